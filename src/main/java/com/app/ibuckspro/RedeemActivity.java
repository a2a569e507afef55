/*
 * Builds the redeem screen by adding one image view to the rewards layout for each entry of
 * Config.rewardIcons, in that array's order.
 */
package com.app.ibuckspro;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

// The reward options, one icon each.
public class RedeemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        LinearLayout rewards = findViewById(R.id.rewards);
        // The row count always equals Config.rewardIcons.length, and an empty array leaves the
        // layout empty.
        for (int icon : Config.rewardIcons) {
            ImageView option = new ImageView(this);
            option.setImageResource(icon);
            // Only vertical padding is set, in pixels, so the icons are spaced apart without being
            // indented.
            option.setPadding(0, 16, 0, 16);
            rewards.addView(option);
        }
    }
}
