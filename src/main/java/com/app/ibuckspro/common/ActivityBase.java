/*
 * The base for screens that load data over the network. It gives each screen the account recovery
 * URL and a blocking "Loading..." progress dialog that it shows and hides around requests.
 */
package com.app.ibuckspro.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.ibuckspro.Config;

public class ActivityBase extends AppCompatActivity {

    // built with each screen, so that it follows Config.Base_Url
    public final String METHOD_ACCOUNT_RECOVERY = Config.Base_Url + "account/recovery.php";

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Non-cancelable, so back or an outside touch cannot dismiss it while a request runs.
        pDialog.setCancelable(false);
    }

    protected void showpDialog() {
        // Both calls check the current state, so calling either one twice does nothing the second
        // time.
        if (!pDialog.isShowing()) pDialog.show();
    }

    protected void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}
