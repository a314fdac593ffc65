/*
 * Replaces an activity's content with two frames: a menu frame 80% as wide, and a full-width
 * content frame drawn above it that slides sideways to uncover the menu. offset, from 0 to
 * menuWidth, is the one position value; setOffset turns it into the content's translation and
 * shows the menu only while it is above zero. Open, close and toggle calls and finger flings run a
 * Scroller stepped each frame, while horizontal drags move offset directly. Each animation ends by
 * settling drawerState to OPEN or CLOSED.
 */
package com.lanraren.thirdparty.menudrawer;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 菜单在内容后面（END 一侧），打开时内容被移到一边
 */
public class MenuDrawer extends ViewGroup {

	public static final boolean USE_TRANSLATIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	public enum Type {
		BEHIND
	}

	public static final int STATE_CLOSED = 0;
	public static final int STATE_CLOSING = 1;
	public static final int STATE_DRAGGING = 2;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	private static final int ANIMATION_DURATION = 400;

	private final Position position;
	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private final int touchSlop;
	private final int minFlingVelocity;
	private int menuWidth;
	private int touchMode = TOUCH_MODE_FULLSCREEN;
	private int drawerState = STATE_CLOSED;
	/**
	 * Where the running animation ends; read when it finishes to snap offset and state.
	 */
	private boolean targetOpen;
	/**
	 * Pixels the content is moved: 0 when closed, menuWidth when open; direction() supplies the
	 * sign.
	 */
	private float offset;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX;
	private boolean dragging;

	/**
	 * Steps one frame per call; when the scroller finishes it snaps exactly to 0 or menuWidth,
	 * removing rounding left by the last frame.
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setOffset(scroller.getCurrX());
				postOnAnimation(this);
			} else {
				setOffset(targetOpen ? menuWidth : 0);
				drawerState = targetOpen ? STATE_OPEN : STATE_CLOSED;
			}
		}
	};

	/**
	 * The menu is added first so the content draws above it, and it starts invisible until offset
	 * is positive.
	 */
	private MenuDrawer(Activity activity, Position position) {
		super(activity);
		this.position = position;
		menuContainer = new FrameLayout(activity);
		contentContainer = new FrameLayout(activity);
		menuContainer.setVisibility(INVISIBLE);
		addView(menuContainer);
		addView(contentContainer);
		ViewConfiguration configuration = ViewConfiguration.get(activity);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/** dragMode: 只支持拖动内容 */
	public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
		// Removes every existing child of the activity's content area, so the activity's layout
		// must then be supplied through setContentView here.
		MenuDrawer drawer = new MenuDrawer(activity, position);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.removeAllViews();
		content.addView(drawer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return drawer;
	}

	public void setContentView(int layoutResId) {
		contentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
	}

	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	public int getDrawerState() {
		return drawerState;
	}

	/**
	 * Any state other than open or opening, including dragging, leads to openMenu.
	 */
	public void toggleMenu() {
		if (drawerState == STATE_OPEN || drawerState == STATE_OPENING) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void openMenu() {
		animateTo(true, new SinusoidalInterpolator());
	}

	public void closeMenu() {
		animateTo(false, new SinusoidalInterpolator());
	}

	/**
	 * Cancels the pending frame so two animations never step together, and starts from the current
	 * offset: with offset 120 and menuWidth 400, opening scrolls 280 pixels over 400 ms.
	 */
	private void animateTo(boolean open, Interpolator interpolator) {
		removeCallbacks(animation);
		targetOpen = open;
		drawerState = open ? STATE_OPENING : STATE_CLOSING;
		int start = (int) offset;
		scroller = new Scroller(getContext(), interpolator);
		scroller.startScroll(start, 0, (open ? menuWidth : 0) - start, 0, ANIMATION_DURATION);
		postOnAnimation(animation);
	}

	/** 菜单所在的一侧是右边时为 -1 */
	private int direction() {
		// With END in left-to-right layout this gives -1, so a positive offset moves the content
		// left; in right-to-left layout it gives +1.
		boolean ltr = ViewHelper.getLayoutDirection(this) == LAYOUT_DIRECTION_LTR;
		return (position == Position.END) == ltr ? -1 : 1;
	}

	private void setOffset(float value) {
		offset = value;
		// Example: offset 400 with direction -1 sets translationX to -400.
		contentContainer.setTranslationX(direction() * value);
		menuContainer.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
	}

	private boolean isOnContent(float x) {
		return x >= ViewHelper.getLeft(contentContainer) && x < ViewHelper.getRight(contentContainer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: width 1080 gives menuWidth 864.
		menuWidth = (int) (width * 0.8f);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menuContainer.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: direction -1, width 1080 and menuWidth 864 put the menu at 216..1080.
		int menuLeft = direction() < 0 ? r - l - menuWidth : 0;
		menuContainer.layout(menuLeft, 0, menuLeft + menuWidth, b - t);
		contentContainer.layout(0, 0, r - l, b - t);
		// Re-applies the open offset after layout so an open drawer tracks a new menuWidth.
		if (drawerState == STATE_OPEN) {
			setOffset(menuWidth);
		}
	}

	private void startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// A drag starts only in full-screen mode, past touch slop, more horizontal than vertical,
		// and while closed only toward opening: with direction -1, dx -30 starts one and dx +30
		// does not.
		if (touchMode != TOUCH_MODE_FULLSCREEN || Math.abs(dx) <= touchSlop
				|| Math.abs(dx) <= Math.abs(ev.getY() - downY)
				|| (drawerState == STATE_CLOSED && dx * direction() < 0)) {
			return;
		}
		removeCallbacks(animation);
		dragging = true;
		drawerState = STATE_DRAGGING;
		// lastX starts at the current point, so the slop distance is not added to offset.
		lastX = ev.getX();
		// Stops parent views from taking the gesture once the drawer owns it.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Each new gesture starts undragged; intercepting a down on the content while open
			// takes the whole gesture from its children.
			dragging = false;
			// 打开时点在内容上只用来关闭菜单
			return drawerState == STATE_OPEN && isOnContent(downX);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			startDrag(ev);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Accepting the down in full-screen mode or while open is what makes later move and up
			// events arrive here.
			return touchMode == TOUCH_MODE_FULLSCREEN || drawerState == STATE_OPEN;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		if (action == MotionEvent.ACTION_MOVE) {
			if (!dragging) {
				startDrag(ev);
			}
			if (dragging) {
				// Finger motion times direction, clamped to 0..menuWidth: with direction -1,
				// moving left 50 pixels adds 50 to offset.
				setOffset(Math.max(0, Math.min(menuWidth, offset + (ev.getX() - lastX) * direction())));
				lastX = ev.getX();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity() * direction();
				// A fling faster than minFlingVelocity picks its side by sign; otherwise the
				// midpoint decides, so offset 500 of 864 opens.
				animateTo(Math.abs(velocity) > minFlingVelocity ? velocity > 0 : offset > menuWidth / 2,
						new SmoothInterpolator());
			} else if (action == MotionEvent.ACTION_UP && drawerState == STATE_OPEN && isOnContent(ev.getX())) {
				closeMenu();
			}
			dragging = false;
			// The tracker is recycled after every gesture and obtained again on the next one.
			velocityTracker.recycle();
			velocityTracker = null;
		}
		return true;
	}
}
