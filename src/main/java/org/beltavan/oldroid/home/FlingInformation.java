package org.beltavan.oldroid.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

/**
 * A view that has the ability to handling horizontal motion in the screen
 */
public class FlingInformation extends ViewGroup {
	private static final String LOG_TAG = "FlingInformation";

	/**
	 * Internal constants that decides if the screen is moving or not
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_HORIZONTAL = 1;
	private static final int TOUCH_STATE_VERTICAL = -1;

	/**
	 * Velocity to be achieved before changing the screen
	 */
	private static final int SNAP_VELOCITY_DIP = 600;
	private static final int ANIMATION_SET_DURATION = 500;
	private static final int FRACTION_WIDTH_SWIPE = 5;

	private int mDensityAdjustedSnapVel;
	private int mDirection;
	private Scroller mScroller;
	private VelocityTracker mVelTracker;
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_LEFT = -1;

	private int mMaxVelocity;
	private float mYLastMotion;

	private int mCurrScreen;
	private int mNextScreen = INVALID_SCREEN;
	
	// Remember the position of the last motion
	private float mXLastMotion;
	private int mTouchState = TOUCH_STATE_REST;
	private OnScreenFlingListener mOnScreenListener;

	private static final int INVALID_SCREEN = -1;

	// Tells us how much the user has to drag to start scrolling
	private int mTouchSlop;

	private final static int VELOCITY_UNITS = 1000;
	
	private boolean mFirstLayout = true;
	private int mLastSeenLayoutWidth = -1;

	/**
	 * An interface which is implemented in instantiators to be notified if the
	 * screen is moved
	 */
	public interface OnScreenFlingListener {
		/**
		 * direction is DIRECTION_RIGHT when the last horizontal step moved the finger right and
		 * DIRECTION_LEFT when it moved left.
		 */
		public void onScreenFling(int direction);
	}

	/**
	 * Standard constructor
	 * 
	 * @param context
	 */
	public FlingInformation(Context context) {
		super(context);
		init();
	}

	/**
	 * The standard Android layout inflate constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public FlingInformation(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	public FlingInformation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		mScroller = new Scroller(this.getContext());

		final DisplayMetrics displayMet = new DisplayMetrics();
		((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
				displayMet);

		mDensityAdjustedSnapVel = (int) (displayMet.density * SNAP_VELOCITY_DIP);

		final ViewConfiguration viewconfig = ViewConfiguration.get(this.getContext());
		mTouchSlop = viewconfig.getScaledTouchSlop();
		mMaxVelocity = viewconfig.getScaledMaximumFlingVelocity();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children sit side by side at their measured widths, starting at x 0. For example, three
		// visible 480 px children sit at 0, 480 and 960. GONE children take no space, so later
		// children shift left.
		int childLeft = 0;
		final int children = getChildCount();

		for (int i = 0; i < children; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				final int widthChild = child.getMeasuredWidth();

				child.layout(childLeft, 0, childLeft + widthChild, child.getMeasuredHeight());
				childLeft += widthChild;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);

		// If the FlingView workspace is not in the exactly mode the world is
		// burning
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			Log.e(LOG_TAG, "FlingInformation can only be used in EXACTLY mode");
			throw new IllegalStateException("FlingInformation can only be used in EXACTLY mode");
		}

		// Same if the the height is not exactly
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			Log.e(LOG_TAG, "FlingInformation can only be used in EXACTLY mode");
			throw new IllegalStateException("FlingInformation can only be used in EXACTLY mode");
		}

		// Measure every child with the same specs as this view
		final int children = getChildCount();
		for (int i = 0; i < children; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// The first measure jumps straight to the current screen without animating.
		if (mFirstLayout) {
			scrollTo(mCurrScreen * width, 0);
			mFirstLayout = false;
		} else if (width != mLastSeenLayoutWidth) { // Width has changed

			/*
			 * Recalculate the width and scroll to the right position to be sure
			 * we're in the right place in the event that we had a rotation that
			 * didn't result in an activity restart.
			 */
			Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int dispWidth = display.getWidth();

			// Clamps the screen to 0 to childCount-1. With no children, min gives -1 and max lifts
			// it back to 0.
			mNextScreen = Math.max(0, Math.min(getCurrScreen(), getChildCount() - 1));
			// The target offset is the screen index times the display width, not the measured
			// width. For example, screen 2 on an 800 px display gives 1600.
			final int xNew = mNextScreen * dispWidth;
			final int delta = xNew - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, 0);
		}

		// Remembered so that later measures re-scroll only when the width changes.
		mLastSeenLayoutWidth = width;

	}

	public int getCurrScreen() {
		return mCurrScreen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is obtained lazily and released on ACTION_UP after a horizontal gesture.
		if (mVelTracker == null) {
			mVelTracker = VelocityTracker.obtain();
		}
		mVelTracker.addMovement(ev);

		final int action = ev.getAction();

		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// sort out where we pressed
			mXLastMotion = x;

			if (mScroller.isFinished()) {
				mTouchState = TOUCH_STATE_REST;
			} else {
				mTouchState = TOUCH_STATE_HORIZONTAL;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Checks if the move movement is big enough to move the view
			int xDiff = (int) Math.abs(x - mXLastMotion);
			boolean xMoved = xDiff > mTouchSlop;

			if (xMoved) {

				// The user is on the move
				mTouchState = TOUCH_STATE_HORIZONTAL;
			}
			if (mTouchState == TOUCH_STATE_HORIZONTAL) {

				// Remember the direction of the latest horizontal movement
				final int xDelta = (int) (mXLastMotion - x);
				// The last x advances only while horizontal, so before the slop is crossed the
				// distance is measured from the down point.
				mXLastMotion = x;
				
					if (xDelta < 0) {
						mDirection = DIRECTION_RIGHT;
					} else if (xDelta > 0) {
						mDirection = DIRECTION_LEFT;
					} 
				break;
			}
			break;
		case MotionEvent.ACTION_UP:

			// The listener is told once per gesture, on lift, with the direction of the last
			// nonzero step. Overall displacement and velocity are not considered.
			if (mTouchState == TOUCH_STATE_HORIZONTAL) {
				if(mOnScreenListener != null)
				{
					mOnScreenListener.onScreenFling(mDirection);
				}
				if (mVelTracker != null) {

					mVelTracker.recycle();
					mVelTracker = null;
				}
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
		}

		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		boolean intercept = false;

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Once a gesture is classified, it stays so until UP or CANCEL. Horizontal steals the
			// remaining events from children; vertical leaves them with the children.
			if (mTouchState == TOUCH_STATE_HORIZONTAL) {
				intercept = true;
				break;
			} else if (mTouchState == TOUCH_STATE_VERTICAL) {
				intercept = false;
				break;
			}

			final float x = ev.getX();
			int xDiff = (int) Math.abs(x - mXLastMotion);
			boolean xMoved = xDiff > mTouchSlop;

			if (xMoved) {
				mTouchState = TOUCH_STATE_HORIZONTAL;
				// Resetting x here makes onTouchEvent measure from the point where the gesture was
				// taken over.
				mXLastMotion = x;
			}

			final float y = ev.getY();
			int yDiff = (int) Math.abs(y - mYLastMotion);
			boolean yMoved = yDiff > mTouchSlop;

			// The y test runs after the x test, so if both exceed the slop in one event, vertical
			// wins.
			if (yMoved) {
				mTouchState = TOUCH_STATE_VERTICAL;
			}

			break;
		case MotionEvent.ACTION_DOWN:
			// DOWN is never intercepted, so children still get the press. Only the start point is
			// recorded.
			mXLastMotion = ev.getX();
			mYLastMotion = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;

		}
		return intercept;
	}

	public void setOnScreenListener(OnScreenFlingListener onScreenListener) {
		mOnScreenListener = onScreenListener;
	}
}
