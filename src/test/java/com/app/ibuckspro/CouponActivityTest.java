/*
 * Drives the coupon task screen against the backend's two coupon tasks. It checks that Start
 * copies the link and that Claim with the right coupon awards the points and closes the screen. It
 * also covers claiming before Start, a wrong coupon, a task that needs approval, the task limit
 * setting and an empty list.
 */
package com.app.ibuckspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CouponActivityTest extends BackendTest {

    private CouponActivity open(int rows) throws InterruptedException {
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // It waits for the expected row count and for the loading dialog to close, so that the
        // list is final before any row is used.
        waitFor(() -> list.getAdapter().getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static void tap(View row, int button, String coupon) {
        ((EditText) row.findViewById(R.id.coupon)).setText(coupon);
        row.findViewById(button).performClick();
    }

    @Test
    public void startThenClaimWithTheCouponAwardsItsPoints() throws Exception {
        CouponActivity activity = open(2);
        View row = row(activity.findViewById(R.id.list), 0);
        assertEquals("Fashion store coupon", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Start puts the task's link on the clipboard, and the coupon text plays no part in it.
        tap(row, R.id.start, "");
        assertEquals("Copied to Clipboard!", toast());
        assertEquals("shop.example/offers", copied(activity));

        tap(row, R.id.claim, "SAVE50");
        waitFor(() -> "50 Points Received !".equals(toast()));
        // 100 starting points plus this task's 50 gives 150.
        assertEquals(150, points());
        assertTrue(activity.isFinishing());
        // Opening the screen again lists one row, because the claimed task no longer appears.
        open(1);
    }

    @Test
    public void claimNeedsTheStartedTaskAndItsCoupon() throws Exception {
        CouponActivity activity = open(2);
        View first = row(activity.findViewById(R.id.list), 0);
        View second = row(activity.findViewById(R.id.list), 1);
        // The second row was never started, so the claim is refused even with its correct coupon.
        tap(second, R.id.claim, "FOOD20");
        assertEquals("Please start the task!", toast());

        tap(first, R.id.start, "");
        // After Start, a coupon that differs from the stored one is refused.
        tap(first, R.id.claim, "SAVE5");
        assertEquals("Coupon not valid!", toast());

        // approval needed: recorded without points
        tap(second, R.id.start, "");
        tap(second, R.id.claim, "FOOD20");
        waitFor(() -> "Submitted! You will get points after admin approval !".equals(toast()));
        // A task that needs approval is recorded, but the points stay at 100.
        assertEquals(100, points());
        assertTrue(activity.isFinishing());
        open(1);
    }

    @Test
    public void theListKeepsToTheTaskLimit() throws Exception {
        // The limit is stored before the screen opens, so the two tasks the backend has are cut to
        // one row.
        prefs().edit().putInt("coupontasklimit", 1).commit();
        open(1);
    }

    @Test
    public void anEmptyListShowsNoOffers() throws Exception {
        // Both coupon tasks are awarded directly on the backend first, so the list loads empty and
        // the empty view shows.
        post("videos/taskaward.php", "username=demo&type=Coupon&videoid=1");
        post("videos/taskaward.php", "username=demo&type=Coupon&videoid=2");
        CouponActivity activity = open(0);
        TextView empty = activity.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_offers), empty.getText().toString());
    }
}
