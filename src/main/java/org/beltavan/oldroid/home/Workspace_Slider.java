package org.beltavan.oldroid.home;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.beltavan.oldroid.R;

/**
 * Child 0 holds a copy of the last screen and the last child holds a copy of the first, so sliding
 * past either end can wrap around. Child index = list index + 1; for example, list A,B gives
 * children B', A, B, A'.
 */
public class Workspace_Slider extends ViewGroup {

	/**
	 * Coefficient for the animation duration
	 */
	private static final int ANIMATION_SET_DURATION = 500;

	/**
	 * Coefficient for the swipe Fraction Width break value
	 */
	private static final int FRACTION_WIDTH_SWIPE = 5;

	/**
	 * Tag for the log entrys
	 */
	private static final String LOG_TAG = "WORKSPACE_SLIDER";

	/**
	 * Coefficient for the minimum snap velocity
	 */
	private static final int SNAP_VELOCITY_DIP = 600;

	/**
	 * Coefficient for the velocity tracking 1000ms that is one second
	 */
	private static final int VELOCITY_UNITS = 1000;

	/**
	 * Coefficient for the invalid screen value
	 */
	private static final int INVALID_SCREEN = -1;

	/**
	 * The constant state for the state of the screen view
	 */

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_HORIZONTAL = 1;
	private static final int TOUCH_STATE_VERTICAL = -1;

	/**
	 * Callback that listens for the motion events occurring on the View
	 */
	private OnScreenMotionListener mOnMotionListener;

	/**
	 * Callback that listens for the screen switching
	 */
	private OnScreenSwitchListener mOnScreenListener;

	/**
	 * Helper class for tracking velocity
	 */
	private VelocityTracker mVelTracker; // used to track speed, e.g. for a fling action

	/**
	 * Scroller used for the slider view
	 */
	private Scroller mScroller;

	/**
	 * Minimum fling velocity adjusted to the display density
	 */
	private int mDensityAdjustedSnapVel;

	/**
	 * Current motion values
	 */
	private float mXLastMotion;
	private float mYLastMotion;

	/**
	 * View configuration for limit values
	 */
	private int mTouchSlop;
	private int mMaxVelocity;

	/**
	 * Current view
	 */
	private int mCurrentView;

	/**
	 * Next screen view 
	 */
	private int mNextScreen = INVALID_SCREEN;

	/**
	 * Current touch state
	 */
	private int mTouchState = TOUCH_STATE_REST;

	/**
	 * First layout flag
	 */
	private boolean mFirstLayout = true;

	/**
	 * last seen layout width
	 */
	private int mLastSeenLayoutWidth = -1;

	/**
	 * motion flag
	 */
	private boolean motion = false;

	/**
	 * timer variable for the idle state
	 */
	Timer mScreenIdleTimer = null;

	/**
	 * View Information list that holds all of the screens
	 */
	private List<ViewInformation> mViewInfoList = new ArrayList<ViewInformation>();

	/**
	 * Flag maintaining if the whole ViewSlider is enabled
	 */
	boolean mEnabled = true;

	/**
	 * Listener interface that listens for the motion events occurring on the screens
	 */
	public interface OnScreenMotionListener {
		/**
		 * This method is called when a motion event on the screen occurs
		 * @param state
		 *            State indicating if the motion had started and ended (press/release) or if the motion is continuously flowing
		 */
		public void onScreenMotion(int state);

	}

	/**
	 * Listener interface that listens for the switching events occurring on the screens
	 */
	public interface OnScreenSwitchListener {

		/**
		 * This method is called when a new screen is completely switched to (after each swipe)
		 * 
		 * @param screen
		 */
		public void onScreenSwitch(int screen);

		/**
		 * This method is called when the application icon was clicked on one of the screens
		 */
		public void onApplicationIconClicked();

		public void onScreenIdle(int screenId);

		/**
		 * Delay in milliseconds before onScreenIdle is reported for the screen just switched to.
		 */
		public static final int REQUIRED_IDLE_DURATION = 500;

	}

	/**
	 * Constructor using a context as an argument
	 * 
	 * @param context
	 */
	public Workspace_Slider(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor using a context and attributes as an argument
	 * 
	 * @param context
	 * @param attrs
	 */
	public Workspace_Slider(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	/**
	 * Constructor using a context and attributes and style as an argument
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public Workspace_Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Init method for the object initialization
	 */
	private void init() {

		// init scroller
		mScroller = new Scroller(getContext());

		// determine density of display
		DisplayMetrics displayMet = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMet);

		// Converts the fling threshold from dip to pixels. For example, density 2.0 gives 1200
		// px/s.
		mDensityAdjustedSnapVel = (int) (displayMet.density * SNAP_VELOCITY_DIP);

		// get view configuration cast to take the OS specified values for swiping and others
		ViewConfiguration viewconfig = ViewConfiguration.get(getContext());
		mTouchSlop = viewconfig.getScaledTouchSlop();
		mMaxVelocity = viewconfig.getScaledMaximumFlingVelocity();
	}

	/**
	 * Method that handles the layout of the child views
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// place the visible children side by side from left to right
		int xpos = 0;

		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(xpos, 0, xpos + childWidth, child.getMeasuredHeight());

				xpos += childWidth;

			}
		}
	}

	/**
	 * Method that handles the measurements taken from the views
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// set width specified by view group
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// check if mode == exact here
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Children are measured with the same exact specs, so every child is one workspace wide
		// and child i starts at i * width. Scroll positions depend on this.
		if (widthMode != MeasureSpec.EXACTLY) {
			Log.e(LOG_TAG, "Workspace_Slider can only be used in EXACTLY mode");
			throw new IllegalStateException("Workspace_Slider can only be used in EXACTLY mode");
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			Log.e(LOG_TAG, "Workspace_Slider can only be used in EXACTLY mode");
			throw new IllegalStateException("Workspace_Slider can only be used in EXACTLY mode");
		}

		// The children are given the same width and height as the workspace
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// The first measure places the view on mCurrentView without animation.
		if (mFirstLayout) {
			scrollTo(mCurrentView * width, 0);
			mFirstLayout = false;
		}

		// TODO: can we do this with orientation changes?  It would be nice if we didn't
		// snap to the proper screen on each orientation change (esp. rotating 180 degrees)
		else if (width != mLastSeenLayoutWidth) { // Width has changed

			// A width change, such as after rotation, re-targets the current screen with a
			// zero-length scroll. computeScroll then applies it and clears mNextScreen. Every
			// child is as wide as the workspace, which need not be the display's width.
			mNextScreen = Math.max(0, Math.min(getCurrentViewIndex(), getChildCount() - 1));
			final int newX = mNextScreen * width;
			final int delta = newX - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, 0);
		}

		mLastSeenLayoutWidth = width;
	}

	/**
	 * Method that returns the index of the current view
	 */
	private int getCurrentViewIndex() {
		return mCurrentView;
	}

	/**
	 * Method overwritten from the superclass
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (mVelTracker == null) {
			mVelTracker = VelocityTracker.obtain();

		}
		mVelTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN: // pressed down event

			// unregister current motions on the screen
			if (!mScroller.isFinished()) {
				// Stops a running snap so the finger takes over from here.
				mScroller.abortAnimation();
			}

			mXLastMotion = x;

			if (mScroller.isFinished()) {
				mTouchState = TOUCH_STATE_REST;
			} else {
				mTouchState = TOUCH_STATE_HORIZONTAL;
			}

			break;

		case MotionEvent.ACTION_MOVE: // move event

			// get the calculated difference between x up and down events
			int deltaX = (int) Math.abs(x - mXLastMotion);
			boolean xMoved = deltaX > mTouchSlop;
			if (xMoved) {
				// set the state to scrolling
				mTouchState = TOUCH_STATE_HORIZONTAL;
			}
			
			if (mTouchState == TOUCH_STATE_HORIZONTAL) {
				// Scroll to follow the motion event
				final int deltaX2 = (int) (mXLastMotion - x);
				mXLastMotion = x;
				final int scrollX = getScrollX();

				// Clamps dragging to the children's extent: never left of 0, and never past the
				// right edge of the last child.
				if (deltaX2 < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, deltaX2), 0);
					}
				} else if (deltaX2 > 0 && getChildCount() > 0) {
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX2), 0);
					}
				}
			}

			// Since motion is cleared again right after, the listener receives 1 on every move
			// event.
			if (!motion) {
				motion = true;
				if (mOnMotionListener != null) {
					mOnMotionListener.onScreenMotion(1);
				}
			}
			motion = false;
			break;

		case MotionEvent.ACTION_UP: // released event
			if (mTouchState == TOUCH_STATE_HORIZONTAL) {
				mVelTracker.computeCurrentVelocity(VELOCITY_UNITS, mMaxVelocity);

				int velocityX = (int) mVelTracker.getXVelocity();

				// A positive x velocity means the finger moved right, which reveals the screen on
				// the left.
				if (velocityX > mDensityAdjustedSnapVel && mCurrentView > 0) {

					// Fling hard enough to move left
					snapToScreen(mCurrentView - 1);

				} else if (velocityX < -mDensityAdjustedSnapVel && mCurrentView < getChildCount() - 1) {

					// Fling hard enough to move right
					snapToScreen(mCurrentView + 1);

				} else {
					snapToDestination();
				}

				if (mVelTracker != null) {
					mVelTracker.recycle();
					mVelTracker = null;
				}
			}
			mTouchState = TOUCH_STATE_REST;
			motion = false;
			break;

		case MotionEvent.ACTION_CANCEL: // cancelled event

			mTouchState = TOUCH_STATE_REST;
			motion = false;
			break;

		}
		return true;
	}

	/**
	 * Snapping of a desire slide
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		final int scrollX = getScrollX();
		int whichScreen = mCurrentView;
		int deltaX = scrollX - (mCurrentView * screenWidth);

		// Check if they want to go to the left    
		if (deltaX < 0 && mCurrentView != 0 && screenWidth / FRACTION_WIDTH_SWIPE < -deltaX) { // They want to go left
			whichScreen--;
		}
		//Check if they want to go to the right
		else if (deltaX > 0 && mCurrentView + 1 != getChildCount() && screenWidth / FRACTION_WIDTH_SWIPE < deltaX) { // They want to go right
			whichScreen++;
		}

		snapToScreen(whichScreen);
	}

	/**
	 * View of the screen with the scrolling effect
	 */
	@Override
	public void computeScroll() {

		if (mScroller.computeScrollOffset()) {
			// While disabled, the scroller keeps advancing but the view does not follow it.
			if (mEnabled) {
				// Keep on drawing until the animation has finished.
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postInvalidate();
			}
		} else if (mNextScreen != INVALID_SCREEN) { // scrolling to the next screen
			mCurrentView = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));

			// reached the copy of the first screen at the end: jump to the real first screen
			if (mCurrentView == getChildCount() - 1) {
				setCurrentScreen(0, false);
			}

			// reached the copy of the last screen at the start: jump to the real last screen
			else if (mCurrentView == 0) {
				setCurrentScreen(getChildCount() - 1, false);
			}

			// notify the listener about the switched screen
			mOnScreenListener.onScreenSwitch(getCurrentScreen());

			// The idle callback fires 500 ms after a switch unless a new touch or an icon click
			// cancels the timer first. java.util.Timer runs the task on its own thread, not on the
			// UI thread.
			final MyTimerTask task = new MyTimerTask();

			task.setScreen(getCurrentScreen());

			if (mScreenIdleTimer != null) {
				mScreenIdleTimer.cancel();
				mScreenIdleTimer.purge();
				mScreenIdleTimer = null;
			}

			mScreenIdleTimer = new Timer();
			mScreenIdleTimer.schedule(task, OnScreenSwitchListener.REQUIRED_IDLE_DURATION);

			mNextScreen = INVALID_SCREEN;
		}
	}

	/**
	 * check if previous sliding has already been finished
	 * @return
	 */
	public boolean isIdle() {
		// True when the scroller has reached its target. This includes the case where no scroll
		// was ever started.
		return mScroller.getCurrX() == mScroller.getFinalX();
	}

	/**
	 * Intercepts the touch events once a horizontal scroll has been detected
	 * @return true if the events should be handled by this view instead of its children
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		boolean intercept = false;

		// Any touch reaching this view cancels a pending idle notification for the screen just
		// switched to.
		if (mScreenIdleTimer != null) {
			mScreenIdleTimer.cancel();
			mScreenIdleTimer.purge();
			mScreenIdleTimer = null;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: // move event
			/*
			 * If we're in a horizontal scroll event, take it (intercept further events). But if we're mid-vertical-scroll, don't get
			 * involved.
			 */
			if (mTouchState == TOUCH_STATE_HORIZONTAL) {
				intercept = true;
				break;

			} else if (mTouchState == TOUCH_STATE_VERTICAL) {
				intercept = false;
				break;
			}

			/*
			 * Check if there has being enough movement to be considered a scroll
			 */

			final float x = ev.getX();
			final int xDiff = (int) Math.abs(x - mXLastMotion);
			boolean xMoved = xDiff > mTouchSlop;

			// When x and y both pass the slop in one event, the vertical check runs last and wins,
			// so the children keep the gesture.
			if (xMoved) {
				mTouchState = TOUCH_STATE_HORIZONTAL;
				mXLastMotion = x;
			}

			final float y = ev.getY();
			final int yDiff = (int) Math.abs(y - mYLastMotion);
			boolean yMoved = yDiff > mTouchSlop;

			if (yMoved) {
				mTouchState = TOUCH_STATE_VERTICAL;
			}

			break;

		case MotionEvent.ACTION_DOWN:
			/*
			 * Remember location of down touch
			 */
			mXLastMotion = ev.getX();
			mYLastMotion = ev.getY();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			/*
			 * Release the drag
			 */
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return intercept;
	}

	/**
	 * Slides to the next screen
	 */
	public void nextScreen() {
		// Programmatic slides use a fixed 1300 ms regardless of distance.
		snapToView(mCurrentView + 1, 1300);
	}

	/**
	 * Slides to the previous screen
	 */
	public void previousScreen() {
		snapToView(mCurrentView - 1, 1300);
	}

	/**
	 * Snaps sliding to the desired view
	 * 
	 * @param numberScreen
	 */
	protected void snapToScreen(int numberScreen) {

		snapToView(numberScreen, -1);
	}

	/**
	 * Scrolling to the next slide
	 * 
	 * @param numberScreen
	 * @param duration
	 */
	private void snapToView(int numberScreen, int duration) {

		/**
		 * Snapping of the current desired view
		 */
		mNextScreen = Math.max(0, Math.min(numberScreen, getChildCount() - 1));
		final int newX = mNextScreen * getWidth();
		final int delta = newX - getScrollX();

		if (duration < 0) {
			// Duration scales with distance: a full screen width takes 500 ms, and half a width
			// takes 250 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) / (float) getWidth() * ANIMATION_SET_DURATION));
		} else {
			mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		}
		invalidate();
	}

	/**
	 * Set on screen switch listener
	 * 
	 * @param onScreenListener
	 */
	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenListener) {
		mOnScreenListener = onScreenListener;
	}

	/**
	 * Set current screen
	 * 
	 * @param currScreen
	 * @param animate
	 */
	public void setCurrentScreen(int currScreen, boolean animate) {
		// Maps a list index to a child index and keeps it off the two copies, in the range [1,
		// childCount - 2]. For example, with 3 screens (5 children), currScreen 7 gives child 3.
		mCurrentView = Math.max(1, Math.min(currScreen + 1, getChildCount() - 2));
		if (animate) {
			snapToView(mCurrentView, ANIMATION_SET_DURATION);
		} else {
			scrollTo(mCurrentView * getWidth(), 0);
		}
		invalidate();
	}

	/**
	 * Set on screen motion listener
	 * 
	 * @param onMotionListener
	 */
	public void setOnScreenMotionListener(OnScreenMotionListener onMotionListener) {
		mOnMotionListener = onMotionListener;
	}

	/**
	 * Get touch slop
	 * 
	 * @return
	 */
	public int getTouchSlop() {
		return mTouchSlop;
	}

	/**
	 * Get Maximum velocity
	 * 
	 * @return
	 */
	public int getMaxVelocity() {
		return mMaxVelocity;
	}

	/**
	 * Add a screen to the layout
	 */
	public void addScreen(Context context, ViewInformation info) {
		// append to the end
		mViewInfoList.add(info);
		final int childCount = getChildCount();
		// delete first and last element
		if (childCount > 1) {
			removeViewAt(childCount - 1);
			removeViewAt(0);
		}
		View newScreen = inflateNewView(context, info);
		addView(newScreen);
		// add new first and last element
		View lastScreen = inflateNewView(context, mViewInfoList.get(0));
		View firstScreen = inflateNewView(context, mViewInfoList.get(mViewInfoList.size() - 1));
		addView(lastScreen);
		addView(firstScreen, 0);
	}

	/**
	 * Delete a screen from the layout with all its content and view, stay at same screen if the current Screen is not on the right
	 * side of the removed screen otherwise jump to the next left screen
	 */
	public void removeScreen(Context context, int index) {

		if (index >= 0 && index < mViewInfoList.size()) {

			// list index of the screen shown, before the removal moves it
			final int current = getCurrentViewIndex() - 1;
			mViewInfoList.remove(index);
			final int childCount = getChildCount();

			// After removing child 0, real screen i sits at child i, so index can be removed
			// directly. If the list becomes empty, no copies are re-added and the slider has no
			// children.
			if (index >= 0 && index < childCount - 2) {

				// remove view with first and last item
				removeViewAt(childCount - 1);
				removeViewAt(0);
				removeViewAt(index);

				// add view appended by new first and last item
				if (!mViewInfoList.isEmpty()) {
					View lastScreen = inflateNewView(context, mViewInfoList.get(0));
					View firstScreen = inflateNewView(context, mViewInfoList.get(mViewInfoList.size() - 1));
					addView(lastScreen);
					addView(firstScreen, 0);
				}

				// a screen left of the shown one went: it now sits one child further left
				if (current > index) {
					setCurrentScreen(current - 1, false);
				}
				// if delete current screen jump to the next left screen
				else if (current == index) {
					previousScreen();
				}
			}

		}
	}

	/**
	 * Inflates the new view and sets values given in the ViewInformation
	 */
	private View inflateNewView(Context context, ViewInformation info) {
		View newScreen;
		int iCustomLayoutResource = 0;
		String newScreenLayout = info.getCustomLayoutResource();

		if (newScreenLayout != null) {
			// getIdentifier returns 0 for an unknown name, which falls back to the default layout
			// below.
			iCustomLayoutResource = context.getResources().getIdentifier(newScreenLayout, "layout", "org.beltavan.oldroid");
		}

		if (iCustomLayoutResource == 0) {
			iCustomLayoutResource = R.layout.home_launcher_schreen;
		}

		// sets the custom layout (if it's null setting default layout) 
		newScreen = View.inflate(context, iCustomLayoutResource, null);

		// gets icon information and sets it on ImageView
		int iCustomIconResource = 0;

		String customIcon = info.getCustomIconResource();
		if (customIcon != null) {
			// An unknown icon name also yields 0 and falls back to the default launcher icon.
			iCustomIconResource = context.getResources().getIdentifier(customIcon, "drawable", "org.beltavan.oldroid");
		}

		if (iCustomIconResource == 0) {
			iCustomIconResource = R.drawable.ic_launcher_home;
		}

		ImageButton ivIcon = (ImageButton) newScreen.findViewById(R.id.homelauncherScreenIconImageView);
		if (ivIcon != null) {
			ivIcon.setImageResource(iCustomIconResource);

			// register OnClickListener only when an action was passed
			Intent action = info.getIntent();
			if (action != null) {
				// The click listener is attached only when the entry has an intent. A click also
				// cancels any pending idle notification.
				ivIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mScreenIdleTimer != null) {
							mScreenIdleTimer.cancel();
							mScreenIdleTimer.purge();
							mScreenIdleTimer = null;
						}

						mOnScreenListener.onApplicationIconClicked();
					}
				});
			}
		}

		// get label and sets it on the labels TextView
		String label = null;
		String customLabelResource = info.getCustomLabelResource();
		if (customLabelResource != null) {
			int iCustomLabelResource = context.getResources().getIdentifier(customLabelResource, "string", "org.beltavan.oldroid");
			if (iCustomLabelResource != 0) {
				label = getResources().getString(iCustomLabelResource);
			}
		}

		// Falls back to the view name when there is no label resource or it cannot be resolved.
		if (label == null) {
			label = info.getViewName();
		}

		TextView tvLabel = (TextView) newScreen.findViewById(R.id.homelauncherScreenTextView);
		if (tvLabel != null) {
			tvLabel.setText(label);
		}

		return newScreen;
	}

	/**
	 * return the intent from the ViewInformation given by the index order of the screens
	 * 
	 * @param index
	 * @return
	 */
	public Intent getScreenIntent(int index) {
		// Out-of-range indices return null rather than throwing.
		if (index >= mViewInfoList.size()) {
			return null;
		} else if (index < 0) {
			return null;
		}
		return mViewInfoList.get(index).getIntent();
	}

	/**
	 * return the ViewInformation given by the index order of the screens
	 * 
	 * @param index
	 * @return
	 */
	public ViewInformation getScreenInfo(int index) {
		if (index >= mViewInfoList.size()) {
			return null;
		} else if (index < 0) {
			return null;
		}
		return mViewInfoList.get(index);
	}

	/**
	 * Returns the index of the current screen.
	 * 
	 * @return Index of the current screen in the backing mViewInfoList, or 0 if the index is out of range.
	 */
	public int getCurrentScreen() {
		// Subtracts the leading copy to get the list index. The result is clamped to 0 when it
		// falls outside the list.
		final int currScreen = getCurrentViewIndex() - 1;
		if (currScreen >= mViewInfoList.size()) {
			return 0;
		}
		return Math.max(currScreen, 0);
	}

	public void enable() {
		mEnabled = true;
	}

	public void disable() {
		mEnabled = false;
	}

	/**
	 * Container class for holding the parameters such as: screen index etc.
	 */
	private class MyTimerTask extends TimerTask {

		int mScreen = 0;

		public void setScreen(int screen) {
			mScreen = screen;
		}

		/**
		 * Notifies the listener about the screen idle event.
		 */
		@Override
		public void run() {
			// Runs on the timer thread. A listener that touches views must post back to the UI
			// thread.
			if (mOnScreenListener != null) {
				mOnScreenListener.onScreenIdle(mScreen);
			}
		}
	}

}
