/*
 * Checks whether a string is a non-empty email address using Android's built-in pattern.
 */
package com.app.ibuckspro.util;

import android.text.TextUtils;
import android.util.Patterns;

public class Helper {

    public boolean isValidEmail(String email) {
        // The emptiness check comes first, so null and "" return false without reaching the
        // matcher.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
