/*
 * Fills a list with one row per Tasks entry, showing its title, description and points. Its Start
 * and Claim buttons pass the row position back to the screen given to the constructor. Claim also
 * passes the text typed into that row's coupon field. The screen must be a CouponActivity or an
 * OffersActivity, and it is told apart at click time.
 */
package com.app.ibuckspro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ibuckspro.BaseActivity;
import com.app.ibuckspro.CouponActivity;
import com.app.ibuckspro.OffersActivity;
import com.app.ibuckspro.R;
import com.app.ibuckspro.model.Tasks;

import java.text.ParseException;
import java.util.List;

// A row per task; Start and Claim go to the task screen that handed itself in.
public class CouponAdaptor extends BaseAdapter {

    private final Activity activity;
    private final List<Tasks> taskItems;
    /**
     * Receives the button clicks; it is separate from activity, which is only used to inflate
     * rows.
     */
    private final BaseActivity screen;

    public CouponAdaptor(Activity activity, List<Tasks> taskItems, BaseActivity screen) {
        this.activity = activity;
        this.taskItems = taskItems;
        this.screen = screen;
    }

    @Override
    public int getCount() {
        return taskItems.size();
    }

    @Override
    public Object getItem(int location) {
        return taskItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and all its text and listeners are set again below,
        // so nothing from its earlier position stays on it.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_row_task, parent, false);

        Tasks task = taskItems.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(task.getTitle());
        ((TextView) convertView.findViewById(R.id.description)).setText(task.getRating());
        ((TextView) convertView.findViewById(R.id.task_points)).setText(task.getYear() + " Points");
        // Final so that the Claim listener reads this row's field at the moment of the click, not
        // when the row is bound.
        final EditText coupon = convertView.findViewById(R.id.coupon);

        convertView.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any screen that is not a CouponActivity is cast to OffersActivity, so some other
                // BaseActivity here would throw ClassCastException on click.
                if (screen instanceof CouponActivity)
                    ((CouponActivity) screen).startBtnClick(position);
                else
                    ((OffersActivity) screen).startBtnClick(position);
            }
        });
        convertView.findViewById(R.id.claim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon text is read when Claim is pressed, so it may be empty when nothing
                // was typed.
                String coupontext = coupon.getText().toString();
                try {
                    if (screen instanceof CouponActivity)
                        ((CouponActivity) screen).claimBtnClick(position, coupontext);
                    else
                        ((OffersActivity) screen).claimBtnClick(position, coupontext);
                } catch (ParseException e) {
                    // A ParseException from the claim is only printed, so the user sees no change.
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
}
