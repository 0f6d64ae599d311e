/*
 * Robolectric tests of the HL launcher and its Workspace_Slider. Each test builds HL, then reads
 * the slider's children and the intents HL started through shadows. Once the licence is agreed, HL
 * starts its main-app intent, so most tests first drain that intent with getNextStartedActivity
 * before checking later starts. The helpers do the following: agreed skips the licence dialog,
 * slide and settle run the scroll to its end, and resolve maps an intent to a manifest activity.
 * ScreenReceiver.isScreenOn is static and shared across tests, so it is reset after each one.
 */
package org.beltavan.oldroid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.broadcast.ScreenReceiver;
import org.beltavan.oldroid.sync.Contacts_Service;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HLTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void screenOn() {
		// startBuildsOne... turns the screen off by broadcast. Without this reset, later tests
		// would start with the flag false.
		ScreenReceiver.isScreenOn = true;
	}

	private HL agreed() {
		// commit, unlike apply, writes the preference before the activity is built, so HL reads
		// false and shows no licence dialog. setup runs create, start and resume.
		app.getSharedPreferences(HL.PREFS_NAME, 0).edit().putBoolean("first_run_main_activity", false).commit();
		return Robolectric.buildActivity(HL.class).setup().get();
	}

	private static Workspace_Slider workspace(HL hl) {
		return (Workspace_Slider) hl.findViewById(R.id.hl_workspace_slider);
	}

	private static String label(Workspace_Slider workspace, int child) {
		return ((TextView) workspace.getChildAt(child).findViewById(R.id.homelauncherScreenTextView)).getText()
				.toString();
	}

	/** Lets the closing animation delay and the slide run out, as drawing frames would. */
	private static void slide(Workspace_Slider workspace) {
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		workspace.computeScroll();
		workspace.computeScroll();
	}

	/** A slide after which a touch keeps the screen from coming to rest. */
	private static void settle(Workspace_Slider workspace) {
		slide(workspace);
		// With the idle timer cancelled, the screen at rest does not start its app on its own, so
		// no extra started intent reaches later checks.
		workspace.mScreenIdleTimer.cancel();
	}

	/** The simple name of the activity that the manifest gives the intent to. */
	private String resolve(Intent intent) {
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// This keeps the text after the last dot: org.beltavan.oldroid.X gives X. A name with no
		// dot gives -1 + 1 = 0, which keeps the whole name.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	@Test
	public void startBuildsOneScreenPerEntryAndStartsTheServiceAndReceiver() {
		HL hl = Robolectric.buildActivity(HL.class).setup().get();
		Workspace_Slider workspace = workspace(hl);

		// There are six children for four entries. A copy of the last entry sits before the first,
		// and a copy of the first sits after the last, which lets sliding wrap round. Screen i is
		// therefore child i + 1.
		assertEquals(6, workspace.getChildCount());
		assertEquals("Flashlight", label(workspace, 0));
		assertEquals("Telephone", label(workspace, 1));
		assertEquals("Contacts", label(workspace, 2));
		assertEquals("Calculator", label(workspace, 3));
		assertEquals("Flashlight", label(workspace, 4));
		assertEquals("Telephone", label(workspace, 5));
		ImageButton icon = (ImageButton) workspace.getChildAt(2).findViewById(R.id.homelauncherScreenIconImageView);
		assertEquals(R.drawable.home_switch_contact, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Screen 0 (Telephone) is the main app, which matches the DIALER intent started once the
		// licence is agreed.
		assertTrue(workspace.getScreenInfo(0).isMainApp());
		String[] modules = { "DialerActivity", "ContactsActivity", "Calculator", "FlashlightActivity" };
		// getScreenIntent counts screens, not children, so screen 0 is Dialer even though child 0
		// is Flashlight.
		for (int i = 0; i < modules.length; i++) {
			assertEquals(modules[i], resolve(workspace.getScreenIntent(i)));
		}
		assertEquals("AddContactActivity", resolve(new Intent("org.beltavan.oldroid.ADD_CONTACT")));
		assertEquals("EditTextActivity", resolve(new Intent("org.beltavan.oldroid.EDITTEXT")));

		// The service start is recorded on the application's shadow, not on the activity's.
		assertEquals(Contacts_Service.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling delivers the broadcast to the ScreenReceiver that HL registered.
		ShadowLooper.idleMainLooper();
		assertFalse(ScreenReceiver.isScreenOn);
	}

	@Test
	public void eulaAgreeStartsTheMainAppAndIsNotAskedAgain() {
		HL hl = Robolectric.buildActivity(HL.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("Oldroid licence\n"));
		// Nothing starts before the licence is agreed.
		assertNull(shadowOf(hl).getNextStartedActivity());

		// Agree is the neutral button.
		eula.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent main = shadowOf(hl).getNextStartedActivity();
		assertEquals("org.beltavan.oldroid.DIALER", main.getAction());
		assertEquals("mainApplication", main.getStringExtra("information"));

		// Clearing the latest dialog makes the null check below see only what the second build
		// shows.
		ShadowAlertDialog.reset();
		HL again = Robolectric.buildActivity(HL.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The agreement stored by the first activity skips the dialog here and goes straight to
		// the main app.
		assertEquals("org.beltavan.oldroid.DIALER", shadowOf(again).getNextStartedActivity().getAction());
	}

	@Test
	public void eulaDeclineFinishesAndAsksAgain() {
		HL hl = Robolectric.buildActivity(HL.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(hl.isFinishing());

		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HL.class).setup();
		// Declining stores nothing that skips the dialog, so a new build shows it again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void iconClickStartsTheScreensAppMarkedMainOnlyOnTheMainScreen() {
		HL hl = agreed();
		// This discards the main-app intent started by setup.
		shadowOf(hl).getNextStartedActivity();
		Workspace_Slider workspace = workspace(hl);

		workspace.getChildAt(1).findViewById(R.id.homelauncherScreenIconImageView).performClick();
		ShadowLooper.idleMainLooper();
		Intent dialer = shadowOf(hl).getNextStartedActivity();
		// Child 1 is screen 0, the main-app screen, so the extra says mainApplication.
		assertEquals("mainApplication", dialer.getStringExtra("information"));

		// a second click is blocked until the started app returns
		workspace.getChildAt(1).findViewById(R.id.homelauncherScreenIconImageView).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(hl).getNextStartedActivity());

		// The returned result unblocks clicks. Direction -1 moves one screen forward, from 0 to 1.
		shadowOf(hl).receiveResult(dialer, Activity.RESULT_OK, new Intent().putExtra("direction", -1));
		settle(workspace);
		assertEquals(1, workspace.getCurrentScreen());
		// Child 2 is screen 1, Contacts, which is not the main app.
		workspace.getChildAt(2).findViewById(R.id.homelauncherScreenIconImageView).performClick();
		ShadowLooper.idleMainLooper();
		Intent contacts = shadowOf(hl).getNextStartedActivity();
		assertEquals("org.beltavan.oldroid.CONTACTS", contacts.getAction());
		assertEquals("nothing to tell here", contacts.getStringExtra("information"));
	}

	@Test
	public void aScreenAtRestStartsItsAutoStartApp() throws Exception {
		HL hl = agreed();
		Intent dialer = shadowOf(hl).getNextStartedActivity();
		Workspace_Slider workspace = workspace(hl);

		// There is no settle here, so the idle timer stays armed. It runs off the looper, so the
		// loop below polls real time: up to 50 × 100 ms = 5 s.
		shadowOf(hl).receiveResult(dialer, Activity.RESULT_OK, new Intent().putExtra("direction", -1));
		slide(workspace);
		Intent started = null;
		for (int wait = 0; wait < 50 && started == null; wait++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			started = shadowOf(hl).getNextStartedActivity();
		}

		// If nothing started within the wait, started is null and this line throws, failing the
		// test.
		assertEquals("org.beltavan.oldroid.CONTACTS", started.getAction());
	}

	@Test
	public void returnedDirectionsSlideAndWrapRoundAtBothEnds() {
		HL hl = agreed();
		Intent dialer = shadowOf(hl).getNextStartedActivity();
		Workspace_Slider workspace = workspace(hl);

		// from the first screen, back goes to the copy of the last and on to the real last screen
		shadowOf(hl).receiveResult(dialer, Activity.RESULT_OK, new Intent().putExtra("direction", 1));
		settle(workspace);
		assertEquals(3, workspace.getCurrentScreen());
		// Child 4 sits at 4 × width: a width of 480 gives 1920.
		assertEquals(4 * workspace.getWidth(), workspace.getScrollX());

		// Direction -1 from screen 3 slides onto child 5, the copy of the first screen, and comes
		// to rest on child 1, at 1 × width.
		shadowOf(hl).receiveResult(dialer, Activity.RESULT_OK, new Intent().putExtra("direction", -1));
		settle(workspace);
		assertEquals(0, workspace.getCurrentScreen());
		assertEquals(workspace.getWidth(), workspace.getScrollX());

		// no direction, no slide
		shadowOf(hl).receiveResult(dialer, Activity.RESULT_CANCELED, null);
		settle(workspace);
		assertEquals(0, workspace.getCurrentScreen());
	}

	@Test
	public void backIsSwallowedAndHomeStartsTheMainApp() {
		HL hl = agreed();
		shadowOf(hl).getNextStartedActivity();

		// true means the key was consumed, and the launcher stays open.
		assertTrue(hl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(hl.isFinishing());
		assertTrue(hl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		Intent main = shadowOf(hl).getNextStartedActivity();
		assertEquals("org.beltavan.oldroid.DIALER", main.getAction());
		assertEquals("mainApplication", main.getStringExtra("information"));
	}

	@Test
	public void aMessageToTheUiHandlerRemovesThatScreen() {
		HL hl = agreed();
		Workspace_Slider workspace = workspace(hl);

		// The message's what value is the index of the screen to remove. 1 removes Contacts.
		hl.mUiUpdateHander.sendEmptyMessage(1);
		ShadowLooper.idleMainLooper();

		// The five children are: copy of Flashlight, Telephone, Calculator, Flashlight, copy of
		// Telephone.
		assertEquals(5, workspace.getChildCount());
		assertEquals("Calculator", workspace.getScreenInfo(1).getViewName());
		assertEquals("Flashlight", label(workspace, 0));
		assertEquals("Calculator", label(workspace, 2));
		assertEquals("Telephone", label(workspace, 4));
	}

	@Test
	public void removalKeepsTheShownScreenAndAnEmptyWorkspaceTakesADrag() throws Exception {
		HL hl = agreed();
		shadowOf(hl).getNextStartedActivity();
		Workspace_Slider workspace = workspace(hl);
		int width = workspace.getWidth();

		// a screen left of the shown one goes: the shown one stays
		workspace.setCurrentScreen(2, false);
		hl.mUiUpdateHander.sendEmptyMessage(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Calculator", workspace.getScreenInfo(workspace.getCurrentScreen()).getViewName());
		// With Contacts removed, Calculator becomes screen 1, child 2. The scroll position 2 ×
		// width still shows it.
		assertEquals(2 * width, workspace.getScrollX());

		// the shown last screen goes: the one left of it slides in
		workspace.setCurrentScreen(2, false);
		hl.mUiUpdateHander.sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		settle(workspace);
		assertEquals(1, workspace.getCurrentScreen());
		// Calculator, screen 1, is child 2, at 2 × width.
		assertEquals(2 * width, workspace.getScrollX());

		// Removing screen 0 twice takes out the two screens left, and the copies go with them.
		hl.mUiUpdateHander.sendEmptyMessage(0);
		hl.mUiUpdateHander.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, workspace.getChildCount());
		long now = SystemClock.uptimeMillis();
		// The drag moves 200 px to the left on a workspace with no screens. It must pass without
		// error and start nothing.
		workspace.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		workspace.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		workspace.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		slide(workspace);
		Thread.sleep(700);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(hl).getNextStartedActivity());
	}

	@Test
	public void aNarrowerWorkspaceStaysOnItsScreen() {
		Workspace_Slider workspace = workspace(agreed());
		int height = workspace.getHeight();

		// This re-measures the workspace to 200 px wide at the same height.
		workspace.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		workspace.layout(0, 0, 200, height);
		workspace.computeScroll();
		// Screen 0 is child 1, so after layout the scroll is 1 × 200.
		assertEquals(200, workspace.getScrollX());
	}

	/** The device keeps a keyguard disabled while any lock that disabled it is not enabled again. */
	@Test
	public void theKeyguardLockThatDisabledTheKeyguardEnablesItWhenTheLauncherCloses() throws Exception {
		// The lock is read after create alone, so onCreate has already set mKeylock.
		ActivityController<HL> controller = Robolectric.buildActivity(HL.class).create();
		Field lock = HL.class.getDeclaredField("mKeylock");
		lock.setAccessible(true);
		KeyguardManager.KeyguardLock first = (KeyguardManager.KeyguardLock) lock.get(controller.get());

		// A pause and resume cycle keeps the same lock object, so only one lock has disabled the
		// keyguard.
		controller.start().resume().pause().resume();
		assertSame(first, lock.get(controller.get()));
		controller.pause().stop().destroy();
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(first)).isEnabled());
	}
}
