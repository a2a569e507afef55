/*
 * The application object, reachable statically through getInstance once onCreate has run. It gives
 * screens a network check, one shared Volley request queue, and the signed-in user's name from the
 * settings store.
 */
package com.app.ibuckspro.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class App extends Application {

    private static App mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the result is false, and a connection that is still being set up
        // counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is created on first use and reused afterwards, so every request shares its
        // dispatcher threads instead of starting new ones.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    // the signed-in user's name, kept in prefs by the sign-in (not part of this program)
    public String getUsername() {
        // Returns an empty string when no username is stored.
        return getSharedPreferences("MyApp_Settings", MODE_PRIVATE).getString("username", "");
    }
}
