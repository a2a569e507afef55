/*
 * Drives the offers screen through its four kinds of task. App installs need the package installed
 * and a wait before Claim pays, and some of them need approval. Site visits and surveys pay only
 * when the user has been away long enough. Waits are simulated by backdating the start times kept
 * in the settings, or by pausing the screen while the main looper clock moves forward. It also
 * checks the menus both task screens share, and the wait-left text that dateDifference stores as
 * "balancetime".
 */
package com.app.ibuckspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Rows as the stand-in lists them: 0 app install (link opened, 2 min), 1 app install (link copied, 1 min,
// approval), 2 site visit (30 s), 3 survey (link copied, 1 min).
public class OffersActivityTest extends BackendTest {

    /**
     * It is kept so that tap and awayFor work on the screen that the last open() built.
     */
    private ActivityController<OffersActivity> controller;

    /**
     * Every call builds a new screen and replaces controller, so the helpers then work on that
     * newest screen.
     */
    private OffersActivity open(int rows) throws InterruptedException {
        controller = Robolectric.buildActivity(OffersActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list);
        // Waits for both the row count and the closing of the loading dialog, as the coupon tests
        // do.
        waitFor(() -> list.getAdapter().getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }

    private void tap(int position, int button) {
        row(controller.get().findViewById(R.id.list), position).findViewById(button).performClick();
    }

    /**
     * Makes the package known to the shadow package manager, which is how the screen sees an
     * installed app.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(controller.get().getPackageManager()).installPackage(info);
    }

    /**
     * Pausing and then resuming while the looper clock moves forward by the given number of
     * seconds is how the screen measures time away for visits and surveys.
     */
    private void awayFor(int seconds) {
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.resume();
    }

    // each request queue starts threads of its own, which nothing stops
    private static long volleyThreads() {
        // Counting the NetworkDispatcher threads shows whether a claim made a new request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void appInstallIsAwardedOnceInstalledForItsTime() throws Exception {
        OffersActivity activity = open(4);
        tap(0, R.id.start);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://play.example/wordgame", download.getDataString());

        install("com.example.wordgame");
        tap(0, R.id.claim);
        assertEquals("Please claim after 2 minutes", toast());
        // The start time kept under down3time1 is moved back by 120000 ms, the 2 minutes row 0
        // asks for, so the next claim is due.
        prefs().edit().putLong("down3time1", new Date().getTime() - 120000).commit();
        long threads = volleyThreads();
        tap(0, R.id.claim);
        waitFor(() -> "100 Points Received !".equals(toast()));
        // The count is unchanged, so the award went through the existing request queue.
        assertEquals(threads, volleyThreads());
        // 100 starting points plus this task's 100 gives 200.
        assertEquals(200, points());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appInstallClaimRules() throws Exception {
        OffersActivity activity = open(4);
        tap(1, R.id.claim);
        assertEquals("Please start the task!", toast());
        tap(1, R.id.start);
        assertEquals("Download Link Copied to Clipboard!", toast());
        assertEquals("play.example/runner", copied(activity));
        tap(1, R.id.claim);
        assertEquals("Please download the app!", toast());

        install("com.example.runner");
        // Being 30 s into a 1-minute wait is too soon, so the claim is put off.
        prefs().edit().putLong("down4time1", new Date().getTime() - 30000).commit();
        tap(1, R.id.claim);
        assertEquals("Please claim later!", toast());
        prefs().edit().putLong("down4time1", new Date().getTime() - 60000).commit();
        tap(1, R.id.claim);
        waitFor(() -> "Submitted! You will get points after admin approval !".equals(toast()));
        // The approval task is submitted without points, so the total stays at 100.
        assertEquals(100, points());

        // installed before Start: recorded, no points
        install("com.example.wordgame");
        tap(0, R.id.start);
        waitFor(() -> "App already Installed !".equals(toast()));
        assertEquals(100, points());
        // The "do" list is posted as JSON and counted by its "id" keys, which finds two recorded
        // tasks: the submitted row 1 and the already installed row 0.
        assertEquals(2, post("videos/tasklistapi.php", "{\"username\":\"demo\",\"type\":\"do\"}").split("\"id\"").length - 1);
    }

    @Test
    public void visitAndSurveyAreAwardedForTheTimeAway() throws Exception {
        open(4);
        tap(3, R.id.start);
        assertEquals("Copied to Clipboard!", toast());
        assertEquals("https://survey.example/s1", copied(controller.get()));
        // 60 s away meets the survey's 1-minute wait.
        awayFor(60);
        tap(3, R.id.claim);
        waitFor(() -> "40 Points Received !".equals(toast()));

        // The paid survey drops out of the list, so three rows remain and the site visit is still
        // at position 2.
        OffersActivity activity = open(3);
        tap(2, R.id.start);
        assertEquals("http://news.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // 29 s is one second short of the visit's 30 s.
        awayFor(29);
        tap(2, R.id.claim);
        assertEquals("You are too early! Try again properly..", toast());
        // The early claim cleared the start, so claiming again asks for Start first.
        tap(2, R.id.claim);
        assertEquals("Please start the task!", toast());

        tap(2, R.id.start);
        // Exactly 30 s is enough, so the limit is inclusive.
        awayFor(30);
        tap(2, R.id.claim);
        waitFor(() -> "10 Points Received !".equals(toast()));
        // 100 plus the survey's 40 plus the visit's 10 gives 150.
        assertEquals(150, points());
    }

    @Test
    public void taskMenusShowInfoOpenTheSiteAndGoUp() throws Exception {
        // Both task screens are checked with the same steps, because they share these menu items
        // and the info text.
        for (Class<? extends Activity> screen : java.util.List.of(CouponActivity.class, OffersActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            RoboMenu menu = new RoboMenu(activity);
            assertTrue(activity.onCreateOptionsMenu(menu));
            assertNotNull(menu.findItem(R.id.info));

            shadowOf(activity).clickMenuItem(R.id.info);
            AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(info.isShowing());
            assertEquals(activity.getString(R.string.info_offers), shadowOf(info).getMessage().toString());

            shadowOf(activity).clickMenuItem(R.id.buy);
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            // Only the scheme is checked, so any http address for the site passes.
            assertTrue(site.getDataString().startsWith("http://"));

            assertFalse(activity.isFinishing());
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }

    // the wait left, as the claim shows it, and its edge: claimable once the time has passed
    @Test
    public void dateDifferenceTellsTheWaitLeft() throws Exception {
        OffersActivity offers = open(4);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // (1440 + 61) minutes is 1 day, 1 hour and 1 minute, which is 90060000 ms.
        long dayHourMinute = (24 * 60 + 61) * 60000L;

        // 1000 ms have passed out of dayHourMinute + 1000 required, which leaves exactly 1 day 1
        // hour 1 minute. The result is false, and that text is stored.
        assertFalse(offers.dateDifference(new Date(0), new Date(1000), dayHourMinute + 1000));
        assertEquals("1 days 1 hours 1 minutes", prefs().getString("balancetime", ""));
        assertFalse(coupons.dateDifference(new Date(0), new Date(1000), dayHourMinute + 1000));
        assertEquals("1 days 1 hours 1 minutes", prefs().getString("balancetime", ""));

        // 1 ms is left, which is under a minute, so the stored text is empty even though the claim
        // is still refused.
        assertFalse(offers.dateDifference(new Date(0), new Date(60000), 60001));
        assertEquals("", prefs().getString("balancetime", ""));
        // When the elapsed time equals the required time, the claim is allowed on both screens.
        assertTrue(offers.dateDifference(new Date(0), new Date(60000), 60000));
        assertTrue(coupons.dateDifference(new Date(0), new Date(60000), 60000));
    }
}
