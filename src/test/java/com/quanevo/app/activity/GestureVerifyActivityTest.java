/*
 * Tests the gesture verify screen. Each test saves an account through StartupTest, starts the
 * activity with a take_type mode string, and draws patterns with touch events on the view in
 * gesture_container. The checks cover the phone number shown, the wrong-pattern tip, and the
 * result code and status extra each path returns.
 */
package com.quanevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gxgranary.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureVerifyActivityTest {

    @Before
    public void saveAccount() throws Exception {
        // Saves the phone and the pattern; drawing 1, 2, 3 matches the saved "123".
        StartupTest.save("13800000000", "123");
    }

    private static GestureVerifyActivity start(String type) {
        return Robolectric.buildActivity(GestureVerifyActivity.class, new Intent().putExtra("take_type", type)).setup().get();
    }

    /** Draws through the grid's points, numbered 1-9 row by row. */
    private static void draw(GestureVerifyActivity activity, int... points) {
        View lock = ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
        // Sends one event per point plus a final UP at the last point. For 1, 4, 7 that is DOWN at
        // index 0, MOVE at 3, MOVE at 6, then UP at 6, because min clamps the index on the last
        // step.
        for (int i = 0; i <= points.length; i++) {
            int point = points[Math.min(i, points.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Uses the same centre formula as the lock grid, so each event lands on a point's
            // centre.
            float x = (point % 3 + 0.5f) * lock.getWidth() / 3;
            float y = (point / 3 + 0.5f) * lock.getHeight() / 3;
            lock.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    private static String text(GestureVerifyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPatternUnlocksAndWrongOneWarns() {
        GestureVerifyActivity activity = start("验证手势密码");
        assertEquals("13800000000", text(activity, R.id.text_phone_number));
        // Verify mode hides the top bar.
        assertEquals(View.GONE, activity.findViewById(R.id.top_layout).getVisibility());

        draw(activity, 1, 4, 7);
        // A wrong pattern shows the error tip and keeps the activity open.
        assertEquals("密码错误", text(activity, R.id.text_tip));
        assertFalse(activity.isFinishing());

        draw(activity, 1, 2, 3);
        assertTrue(activity.isFinishing());
        // The matching pattern finishes the activity with result code 1 and status ok.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("gesture_password_status"));
    }

    @Test
    public void changeModeShowsTitleAndLinksReturnTheirCodes() {
        GestureVerifyActivity activity = start("修改手势密码");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_layout).getVisibility());
        assertEquals("修改手势密码", text(activity, R.id.text_title));
        // Change mode shows the title bar and hides both links. Its cancel button returns code 10.
        assertEquals(View.GONE, activity.findViewById(R.id.text_forget_gesture).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_other_account).getVisibility());
        activity.findViewById(R.id.text_cancel).performClick();
        assertEquals(10, shadowOf(activity).getResultCode());

        // In verify mode, both the forget-gesture link and the other-account link finish with code
        // 2 and status forget.
        for (int link : new int[]{R.id.text_forget_gesture, R.id.text_other_account}) {
            activity = start("验证手势密码");
            activity.findViewById(link).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(2, shadowOf(activity).getResultCode());
            assertEquals("forget", shadowOf(activity).getResultIntent().getStringExtra("gesture_password_status"));
        }
    }
}
