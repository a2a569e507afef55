/*
 * Writes boolean settings into the app's private "MyApp_Settings" store, the same file that App
 * and the tests read.
 */
package com.app.ibuckspro;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
    }

    public void setBoolean(String key, boolean value) {
        // apply() saves in the background and returns at once, so a read right after the call
        // still sees the new value.
        pref.edit().putBoolean(key, value).apply();
    }
}
