/*
 * Drives the password recovery screen against the backend. A known email gets the reset message
 * while a progress dialog shows during the request, and the screen then closes. The other cases
 * are no network, invalid emails, recovery turned off in the settings, an unknown user, a stopped
 * server, and leaving through home and back.
 */
package com.app.ibuckspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RecoveryActivityTest extends BackendTest {

    private RecoveryActivity open() {
        return Robolectric.buildActivity(RecoveryActivity.class).setup().get();
    }

    private static void recover(RecoveryActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.PasswordRecoveryEmail)).setText(email);
        activity.findViewById(R.id.PasswordRecoveryBtn).performClick();
    }

    @Test
    public void aKnownEmailGetsTheResetLink() throws Exception {
        // Setting "recover" to 1 lets the screen send the request. Without it, a valid email only
        // gets the contact-us message, as recoveryRefusals shows.
        prefs().edit().putInt("recover", 1).commit();
        RecoveryActivity activity = open();
        recover(activity, "demo@example.com");
        // The dialog is caught while the request is still pending, so the assert below can see it
        // close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> activity.getString(R.string.msg_password_reset_link_sent).equals(toast()));
        assertTrue(activity.isFinishing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void recoveryRefusals() throws Exception {
        RecoveryActivity activity = open();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network makes the check fail before any request is sent.
        shadowOf(network).setActiveNetworkInfo(null);
        recover(activity, "demo@example.com");
        assertEquals(activity.getString(R.string.msg_network_error), toast());
        shadowOf(network).setActiveNetworkInfo(connected);

        activity = open();
        // An empty string and a string with no domain both fail the email pattern.
        for (String invalid : new String[]{"", "demo"}) {
            recover(activity, invalid);
            assertEquals(activity.getString(R.string.error_email), toast());
        }
        recover(activity, "demo@example.com");
        assertEquals("Contact us through email to reset your password!", toast());

        prefs().edit().putInt("recover", 1).commit();
        // The backend answers with no such user, the dialog closes and the screen stays open for
        // another try.
        recover(activity, "nobody@example.com");
        String noUser = activity.getString(R.string.msg_no_such_user_in_bd);
        waitFor(() -> noUser.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // With the server gone the request fails through Volley's error listener, which has its
        // own message.
        server.stop();
        recover(activity, "demo@example.com");
        String loadingError = activity.getString(R.string.error_data_loading);
        waitFor(() -> loadingError.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
