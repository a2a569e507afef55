/*
 * Before each test it starts a RewardsServer, points Config.Base_Url at it and stores "demo" as
 * the signed-in username, and after each test it stops the server. Subclasses get helpers to post
 * straight to the backend, read the latest toast and clipboard, wait for Volley replies, and lay
 * out list rows so they can be clicked.
 */
package com.app.ibuckspro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rewards.RewardsServer;

// The screens' host: the stand-in backend on a free port with its shipped data, the app pointed at it
// and user "demo" (100 points) signed in.
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected RewardsServer server;

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the server take any free port, which port() then reports.
        server = new RewardsServer(0, Path.of("stubs/server/data"));
        // This must be set before any screen is built, because ActivityBase copies Config.Base_Url
        // into its URL field when each screen is created.
        Config.Base_Url = "http://localhost:" + server.port() + "/";
        // commit() writes at once, so the name is already stored when the first screen reads it.
        prefs().edit().putString("username", "demo").commit();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
    }

    protected String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.Base_Url + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request, and the body is returned as text.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected int points() throws IOException {
        // The backend answers with a bare number, so "100" here means demo's starting points.
        return Integer.parseInt(post("get/gtuspo.php", "username=demo"));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String copied(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing has been copied, because the primary clip is then null.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // Volley answers on its own threads and delivers on the main looper.
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // It tries at most 500 times with a 10 ms pause each, so it waits about five seconds
        // before the assert below fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // the list's row at a position, laid out as the screen shows it
    protected static View row(ListView list, int position) {
        // The ListView creates its child rows only during layout, and a height of 4000 gives room
        // for every row the tests use, so getChildAt(position) matches the adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }
}
