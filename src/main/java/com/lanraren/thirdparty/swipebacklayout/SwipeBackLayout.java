package com.lanraren.thirdparty.swipebacklayout;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds the window's content; a drag from the left edge slides it right and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final Scroller scroller;
    private final int edgeSize;
    private final int touchSlop;
    private final int minFlingVelocity;
    private Activity activity;
    private int edgeFlags;
    private boolean enableGesture = true;
    private int state = STATE_IDLE;
    private boolean tracking;
    private boolean overThreshold;
    private boolean finishing;
    private float offset;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setOffset(scroller.getCurrX());
                postOnAnimation(this);
                return;
            }
            state = STATE_IDLE;
            setOffset(scroller.getFinalX());
            if (finishing && activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    public SwipeBackLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the decor view's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        settleTo(true);
    }

    private void settleTo(boolean finish) {
        finishing = finish;
        state = STATE_SETTLING;
        int from = (int) offset;
        scroller.startScroll(from, 0, (finish ? getWidth() : 0) - from, 0);
        removeCallbacks(settle);
        postOnAnimation(settle);
    }

    private void setOffset(float value) {
        offset = value;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationX(value);
        }
        float percent = getWidth() > 0 ? value / getWidth() : 0;
        boolean passed = state == STATE_DRAGGING && !overThreshold && percent >= SCROLL_THRESHOLD;
        overThreshold |= passed;
        for (SwipeListener listener : listeners) {
            if (passed) {
                listener.onScrollOverThreshold();
            }
            listener.onScrollStateChange(state, percent);
        }
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (tracking && state != STATE_DRAGGING && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            state = STATE_DRAGGING;
            overThreshold = false;
            lastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            tracking = enableGesture && state == STATE_IDLE && (edgeFlags & EDGE_LEFT) != 0 && downX < edgeSize;
            if (tracking) {
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch(EDGE_LEFT);
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return state == STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            return tracking;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
            if (state == STATE_DRAGGING) {
                setOffset(Math.max(0, Math.min(getWidth(), offset + ev.getX() - lastX)));
                lastX = ev.getX();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (state == STATE_DRAGGING) {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                settleTo(action == MotionEvent.ACTION_UP && (velocity > minFlingVelocity
                        || (velocity > -minFlingVelocity && offset > getWidth() * SCROLL_THRESHOLD)));
            }
            tracking = false;
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return true;
    }
}
