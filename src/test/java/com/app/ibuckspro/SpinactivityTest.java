/*
 * Drives the spin wheel screen, with the spins left kept in the "clicks" setting. Start uses up
 * one spin, plays the wheel sound and turns the wheel to a drawn slice of 1 to 4 points, which are
 * credited when the animation ends. Get Spin credits spins only after a 3-hour wait and only once
 * none are left. The menu shows the points, opens the redeem screen and reloads the screen.
 */
package com.app.ibuckspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluehomestudio.luckywheel.LuckyWheel;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SpinactivityTest extends BackendTest {

    /**
     * Set by the create listener, so it refers to the last MediaPlayer the screen made.
     */
    private MediaPlayer player;

    // the host's part: the sound that raw/mus holds, and the player made of it
    @Before
    public void registerSound() {
        // Robolectric plays only sources it knows, so the raw/mus resource URI is registered here
        // with a 200 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.app.ibuckspro/" + R.raw.mus),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    private Spinactivity open(int spins) {
        // Stored before the screen is built, because the count is read when the screen is created.
        prefs().edit().putInt("clicks", spins).commit();
        return Robolectric.buildActivity(Spinactivity.class).setup().get();
    }

    private static String shown(Spinactivity activity) {
        return ((TextView) activity.findViewById(R.id.spinavail)).getText().toString();
    }

    @Test
    public void startTurnsTheWheelToTheDrawnSliceAndAwardsItsPoints() throws Exception {
        Spinactivity activity = open(2);
        assertEquals("SPIN AVAILABLE : 2", shown(activity));
        activity.findViewById(R.id.start).performClick();
        assertEquals("SPIN AVAILABLE : 1", shown(activity));
        // The decremented count is also saved, so a new screen would start from 1.
        assertEquals(1, prefs().getInt("clicks", -1));
        assertTrue(player.isPlaying());

        // Four seconds on the main looper let the wheel animation finish, and the award request
        // starts only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> toast() != null && toast().endsWith("  Points Received !"));
        // The toast begins with the points won, a single digit because only 1 to 4 can be drawn.
        int drawn = Integer.parseInt(toast().substring(0, 1));
        assertTrue(drawn >= 1 && drawn <= 4);
        assertEquals(100 + drawn, points());
        LuckyWheel wheel = activity.findViewById(R.id.lwv);
        // Each slice spans 36 degrees and the wheel stops at the slice's center, so a draw of 2
        // ends at 360 - 1.5 * 36 = 306 degrees.
        assertEquals(360 - (drawn - 0.5f) * 36, wheel.getRotation() % 360, 0.01f);
    }

    @Test
    public void withNoSpinLeftStartSaysSo() {
        Spinactivity activity = open(1);
        activity.findViewById(R.id.start).performClick();
        // A second press with no spin left shows the no-spin dialog and toast and disables Start.
        activity.findViewById(R.id.start).performClick();
        assertEquals("SPIN AVAILABLE : 0", shown(activity));
        assertEquals(activity.getString(R.string.no_spin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Come back later!", toast());
        assertFalse(activity.findViewById(R.id.start).isEnabled());
    }

    @Test
    public void getSpinAfterTheWaitPlaysTheAdAndCreditsSpins() {
        // The last Get Spin is set 10801000 ms ago, one second past 3 hours, so the wait is over.
        prefs().edit().putInt("spinclick", 4).putLong("mLastClickTime", new Date().getTime() - 10801000).commit();
        prefs().edit().putInt("clicks", 0).commit();
        // the user left the screen and came back before asking
        Spinactivity activity = Robolectric.buildActivity(Spinactivity.class).setup().pause().resume().get();
        activity.findViewById(R.id.getspin).performClick();
        assertEquals("5  Spins Received !", toast());
        assertEquals(5, prefs().getInt("clicks", -1));
        assertEquals("SPIN AVAILABLE : 5", shown(activity));
        assertTrue(activity.findViewById(R.id.start).isEnabled());
    }

    @Test
    public void getSpinWaitsForItsTimeWhileNoSpinIsLeft() {
        // With one spin still left, Get Spin credits nothing.
        open(1).findViewById(R.id.getspin).performClick();
        assertEquals("Already credited free spins!", toast());

        // first time: the wait starts now
        open(0).findViewById(R.id.getspin).performClick();
        assertEquals("Come back after 3 hours ", toast());
        // With no stored time, this press starts the 3-hour wait and saves the time.
        assertTrue(prefs().getLong("mLastClickTime", 0) > 0);

        // 3630000 ms is 1 hour 30 seconds ago, which leaves 1 h 59 min 30 s, shown without the
        // seconds.
        prefs().edit().putLong("mLastClickTime", new Date().getTime() - 3630000).commit();
        open(0).findViewById(R.id.getspin).performClick();
        assertEquals("Come back after 1 hours 59 minutes", toast());
    }

    @Test
    public void spinMenuShowsPointsOpensRedeemAndSyncs() throws Exception {
        Spinactivity activity = open(0);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // The points title fills in after the backend answers, so the test waits for it.
        waitFor(() -> "Points : 100".equals(menu.findItem(R.id.points).getTitle().toString()));

        shadowOf(activity).clickMenuItem(R.id.points);
        Intent redeem = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedeemActivity.class.getName(), redeem.getComponent().getClassName());
        LinearLayout rewards = Robolectric.buildActivity(RedeemActivity.class, redeem).setup().get().findViewById(R.id.rewards);
        // The redeem screen gets one child for each reward icon.
        assertEquals(Config.rewardIcons.length, rewards.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.sync);
        // Sync closes the screen and starts a fresh Spinactivity.
        assertTrue(activity.isFinishing());
        assertEquals(Spinactivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = open(0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
