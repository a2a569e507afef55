/*
 * Sends a password-reset request for an email address. A button click first checks connectivity
 * and the email format through Helper, then a "recover" setting in the "MyApp_Settings"
 * preferences, and only when that setting is 1 does it call recovery. recovery shows a progress
 * dialog, posts clientId and email to METHOD_ACCOUNT_RECOVERY, and on a reply whose "error" field
 * is false it confirms and closes the screen.
 */
package com.app.ibuckspro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.ibuckspro.app.App;
import com.app.ibuckspro.common.ActivityBase;
import com.app.ibuckspro.util.CustomRequest;
import com.app.ibuckspro.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryActivity extends ActivityBase {

    EditText emailField;
    Button recoverButton;
    /**
     * The email is assigned on click and read later by getParams when the request body is built,
     * so it must be set before recovery runs.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        // show the Up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        emailField = findViewById(R.id.PasswordRecoveryEmail);
        recoverButton = findViewById(R.id.PasswordRecoveryBtn);

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                email = emailField.getText().toString();

                if(!App.getInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                }
                else if(!new Helper().isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), getText(R.string.error_email), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
                    int recover = appSettings.getInt("recover", 0);

                    // The setting defaults to 0 when absent, so recovery stays off unless the
                    // value 1 was stored; otherwise the user is told to make contact by email.
                    if(recover!=1)
                    {
                        Toast.makeText(getApplicationContext(), "Contact us through email to reset your password!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        recovery();
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

            // Back always finishes this screen.
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void recovery() {

        // The dialog is hidden on every exit path: in the finally block after parsing and in the
        // error listener.
        showpDialog();

        // The body argument is null; getParams below supplies clientId and email as the request
        // fields.
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, METHOD_ACCOUNT_RECOVERY, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleRecoveryResponse(response);
                    }

                    public void handleRecoveryResponse(JSONObject response) {
                        try {
                            Log.i("respppp ",response.toString());
                            // getBoolean throws when "error" is missing or not a boolean; the
                            // exception is then only printed, no toast is shown, and the finally
                            // block still hides the dialog.
                            if (!response.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), getText(R.string.msg_password_reset_link_sent), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Any reply with error set to true is reported as an unknown user.
                                Toast.makeText(getApplicationContext(), getText(R.string.msg_no_such_user_in_bd), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // Network and parsing failures both lead here and show the data-loading message;
                // the screen stays open for another attempt.
                Toast.makeText(getApplicationContext(), getText(R.string.error_data_loading), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", "1");
                params.put("email", email);
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonRequest);
    }
}
