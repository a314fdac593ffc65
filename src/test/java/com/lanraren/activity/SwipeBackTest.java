/*
 * Checks the swipe-back behaviour of AboutActivity. A simulated drag from the left edge must
 * finish the activity only when it travels far enough. The back key must finish it with the
 * slide-in and slide-out animations. JUnit builds a new test instance for each test, so each test
 * gets a fresh activity.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.quareria.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    private final AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();

    private boolean drag(float toX) {
        View d = a.getWindow().getDecorView();
        // Measuring and laying out the decor view at 480 by 800 gives touch handling real sizes;
        // unlaid views report zero width.
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
        long t0 = SystemClock.uptimeMillis(), t = t0;
        // The drag starts at x=10. Thirty moves follow, 20 px and 20 ms apart, with x capped at
        // toX; for toX=100 the cap is reached at k=5 (10+5×20=110, capped to 100).
        d.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int k = 1; k <= 30; k++) {
            d.dispatchTouchEvent(MotionEvent.obtain(t0, t += 20, MotionEvent.ACTION_MOVE, Math.min(toX, 10 + k * 20), 400, 0));
        }
        d.dispatchTouchEvent(MotionEvent.obtain(t0, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
        // One second of looper time lets any slide animation finish before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return a.isFinishing();
    }

    @Test
    public void dragFromLeftEdgeFinishesOnlyPastThreshold() {
        assertFalse(drag(100));
        // The same activity takes both drags: 100 px out of 480 must snap back, while 300 px must
        // finish it.
        assertTrue(drag(300));
    }

    @Test
    public void backKeyFinishesWithSlide() {
        // true from onKeyDown means the back key was consumed by the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_left_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }
}
