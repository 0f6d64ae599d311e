/*
 * Tests the dialer screen. It covers the status bar fed by battery broadcasts and signal
 * callbacks, and the keypad switching between the emergency and dialing layouts. It also covers
 * the rules for placing a call, the chain of emergency texts and calls, and how keys and the
 * screen state end the activity. ScreenReceiver.isScreenOn is static and shared by every test in
 * the process, so it is set back to true after each one.
 */
package org.beltavan.oldroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.broadcast.ScreenReceiver;
import org.beltavan.oldroid.home.FlingInformation;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void screenOn() {
		ScreenReceiver.isScreenOn = true;
	}

	private static DialerActivity dialer() {
		return Robolectric.buildActivity(DialerActivity.class,
				new Intent("org.beltavan.oldroid.DIALER").putExtra("information", "mainApplication")).setup().get();
	}

	private static void press(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	private static String number(Activity activity) {
		return ((TextView) activity.findViewById(R.id.dailer_number)).getText().toString();
	}

	private static int drawable(Activity activity, int id) {
		// Gives the resource id the view's drawable was created from, so icons are compared by
		// resource rather than by image.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static TelephonyManager telephony(Activity activity) {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void headBarShowsBatteryAndSignal() {
		DialerActivity dialer = dialer();

		// At 50 while discharging, the level shows as a percentage with the matching icon. At 100
		// while charging, the text becomes Full and the charging icon is used.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50));
		// Broadcasts are delivered on the main looper, so it must be idled before the views
		// change.
		ShadowLooper.idleMainLooper();
		assertEquals("50%", ((TextView) dialer.findViewById(R.id.dialer_battery_level)).getText().toString());
		assertEquals(R.drawable.battery_50per, drawable(dialer, R.id.dialer_battery_icon));

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 100));
		ShadowLooper.idleMainLooper();
		assertEquals("Full", ((TextView) dialer.findViewById(R.id.dialer_battery_level)).getText().toString());
		assertEquals(R.drawable.battery_charging_100per, drawable(dialer, R.id.dialer_battery_icon));

		// Feeds strengths straight into the listener the dialer registered with the telephony
		// manager: 2 gives the 25% icon, 99 gives no reception and 31 gives full.
		shadowOf(telephony(dialer)).getListener().onSignalStrengthChanged(2);
		assertEquals(R.drawable.reception_25per, drawable(dialer, R.id.dialer_network_icon));
		shadowOf(telephony(dialer)).getListener().onSignalStrengthChanged(99);
		assertEquals(R.drawable.reception_none, drawable(dialer, R.id.dialer_network_icon));
		shadowOf(telephony(dialer)).getListener().onSignalStrengthChanged(31);
		assertEquals(R.drawable.reception_100per, drawable(dialer, R.id.dialer_network_icon));

		// Without a SIM, the icon shows no reception whatever the strength, and the status text
		// switches to the sms_msg string.
		shadowOf(telephony(dialer)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(telephony(dialer)).getListener().onSignalStrengthChanged(31);
		assertEquals(R.drawable.reception_none, drawable(dialer, R.id.dialer_network_icon));
		assertEquals(dialer.getString(R.string.sms_msg),
				((TextView) dialer.findViewById(R.id.dialer_network_status)).getText().toString());
	}

	@Test
	public void aModuleNotStartedAsMainAppClosesWhenTheScreenWentOff() {
		// Delivering the screen-off broadcast by hand clears the shared flag. A module built
		// afterwards finishes during setup with RESULT_CANCELED, while the dialer started as main
		// app stays open.
		new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));

		Activity module = Robolectric.buildActivity(Calculator.class).setup().get();
		assertTrue(module.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(module).getResultCode());

		assertFalse(dialer().isFinishing());
	}

	@Test
	public void aFlingFinishesTheModuleWithItsDirection() {
		DialerActivity dialer = dialer();
		FlingInformation fling = (FlingInformation) dialer.findViewById(R.id.dialer_fling);
		long now = SystemClock.uptimeMillis();

		// A 200-pixel move from right to left within 100 ms is taken as a left fling.
		fling.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		fling.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		fling.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));

		// The fling finishes the dialer with RESULT_OK and the direction in the direction int
		// extra.
		assertTrue(dialer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialer).getResultCode());
		assertEquals(FlingInformation.DIRECTION_LEFT, shadowOf(dialer).getResultIntent().getIntExtra("direction", 0));
	}

	@Test
	public void keysSwitchBetweenEmergencyAndDialerLayouts() {
		DialerActivity dialer = dialer();
		// The emergency button exists only in the layout shown while the number is empty.
		assertNotNull(dialer.findViewById(R.id.dialer_button_emergency));

		// The first digit swaps in the dialing layout, which has no emergency button.
		press(dialer, R.id.dialer_button5);
		assertNull(dialer.findViewById(R.id.dialer_button_emergency));
		assertEquals("5", number(dialer));
		press(dialer, R.id.dialer_buttonStar, R.id.dialer_buttonPound, R.id.dialer_button0);
		assertEquals("5*#0", number(dialer));

		// Each delete drops the last character, and deleting the final one brings the emergency
		// layout back.
		press(dialer, R.id.dialer_buttonDel, R.id.dialer_buttonDel, R.id.dialer_buttonDel);
		assertEquals("5", number(dialer));
		press(dialer, R.id.dialer_buttonDel);
		assertNotNull(dialer.findViewById(R.id.dialer_button_emergency));

		// delete on the emergency layout only tells that there is no number
		press(dialer, R.id.dialer_buttonDel);
		assertEquals(dialer.getString(R.string.number_empty_exception_msg), latestMessage());
	}

	@Test
	public void theNumberIsKeptWhenTheDialerComesBack() {
		ActivityController<DialerActivity> controller = Robolectric.buildActivity(DialerActivity.class,
				new Intent("org.beltavan.oldroid.DIALER").putExtra("information", "mainApplication")).setup();
		DialerActivity dialer = controller.get();
		press(dialer, R.id.dialer_button1, R.id.dialer_button2);

		// Pausing, stopping, restarting and resuming the same instance keeps the typed number.
		controller.pause().stop().restart().resume();
		assertEquals("12", number(dialer));

		// emptied with the keyboard, delete goes back to the emergency layout
		((TextView) dialer.findViewById(R.id.dailer_number)).setText("");
		press(dialer, R.id.dialer_buttonDel);
		assertNotNull(dialer.findViewById(R.id.dialer_button_emergency));
	}

	@Test
	public void callDialsNumbersOfThreeOrMoreDigits() {
		DialerActivity dialer = dialer();

		// Two digits are too short: nothing is started and an alert explains why. A third digit
		// makes 123, which is called through a tel: URI.
		press(dialer, R.id.dialer_button1, R.id.dialer_button2);
		press(dialer, R.id.dialer_buttonCall);
		assertNull(shadowOf(dialer).getNextStartedActivity());
		assertEquals(dialer.getString(R.string.number_empty_exception_msg2), latestMessage());

		press(dialer, R.id.dialer_button3, R.id.dialer_buttonCall);
		Intent call = shadowOf(dialer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:123", call.getDataString());

		// The hardware call key places the same call as the on-screen button.
		dialer.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		assertEquals("tel:123", shadowOf(dialer).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutSimOnlyTheEmergencyNumbersAreDialed() {
		// The SIM state is set on the shared telephony service before the dialer is built, so the
		// dialer sees no SIM from the start.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		DialerActivity dialer = dialer();

		// Without a SIM, 555 is refused with the sim_card_msg alert, while 144 is dialed below.
		press(dialer, R.id.dialer_button5, R.id.dialer_button5, R.id.dialer_button5, R.id.dialer_buttonCall);
		assertNull(shadowOf(dialer).getNextStartedActivity());
		assertEquals(dialer.getString(R.string.sim_card_msg), latestMessage());

		press(dialer, R.id.dialer_buttonDel, R.id.dialer_buttonDel, R.id.dialer_buttonDel);
		press(dialer, R.id.dialer_button1, R.id.dialer_button4, R.id.dialer_button4, R.id.dialer_buttonCall);
		assertEquals("tel:144", shadowOf(dialer).getNextStartedActivity().getDataString());
	}

	@Test
	public void addContactButtonOpensTheFormAndLeaves() {
		DialerActivity dialer = dialer();
		press(dialer, R.id.dialer_buttonAddContacts);

		assertEquals("org.beltavan.oldroid.ADD_CONTACT", shadowOf(dialer).getNextStartedActivity().getAction());
		assertTrue(dialer.isFinishing());
	}

	private DialerActivity emergencyConfirmed(String... numbers) {
		// Stores each given number under od_dialer_emergency1 to od_dialer_emergency5 by its
		// position. A null leaves that slot unset, which is how these tests model a missing
		// number.
		android.content.SharedPreferences.Editor prefs = app.getSharedPreferences(OldroidActivity.PREFS_NAME, 0).edit();
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] != null) {
				prefs.putString("od_dialer_emergency" + (i + 1), numbers[i]);
			}
		}
		prefs.commit();
		DialerActivity dialer = dialer();
		press(dialer, R.id.dialer_button5, R.id.dialer_buttonDel);
		press(dialer, R.id.dialer_button_emergency);
		assertEquals(dialer.getString(R.string.emergency_msg), latestMessage());
		// Confirming the alert starts the emergency sequence, and idling lets its texts go out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialer;
	}

	/** What the network does: one sent result for the last message. */
	private static void sent() throws Exception {
		// Fires the sent PendingIntent of the latest text, the callback the dialer counts before
		// it moves on.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void emergencyTextsTheFourNumbersThenCallsTheFifth() throws Exception {
		DialerActivity dialer = emergencyConfirmed("1001", "1002", "1003", "1004", "1005");

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// All four texts go out at once with the sms_msg text: the last one sent is already 1004
		// before any sent result has come back.
		assertEquals("1004", sms.getDestinationAddress());
		assertEquals(dialer.getString(R.string.sms_msg), sms.getText());

		sent();
		sent();
		sent();
		// Three sent results are not enough; the call to the fifth number starts only after the
		// fourth.
		assertNull(shadowOf(dialer).getNextStartedActivity());
		sent();
		assertEquals("tel:1005", shadowOf(dialer).getNextStartedActivity().getDataString());
	}

	@Test
	public void missingEmergencyNumbersCountAsSentAtOnce() throws Exception {
		// Unset slots count as sent at once, so only 1002 is texted, and its single sent result is
		// enough to call 1005.
		DialerActivity dialer = emergencyConfirmed(null, "1002", null, null, "1005");
		assertEquals("1002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		sent();
		assertEquals("tel:1005", shadowOf(dialer).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutAFifthNumberNothingIsDialed() throws Exception {
		// With no fifth number, the finished text chain starts no call.
		DialerActivity dialer = emergencyConfirmed("1001");
		sent();
		assertNull(shadowOf(dialer).getNextStartedActivity());
	}

	@Test
	public void keysAreSwallowedAndTheKeyToneFollowsTheSetting() {
		// The key-sound setting is on and the ring volume is above zero, the conditions this test
		// uses for a tone to play.
		app.getSharedPreferences(OldroidActivity.PREFS_NAME, 0).edit().putString("od_settings_keysound", "1").commit();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		DialerActivity dialer = dialer();

		// Home, camera and clear are all reported as handled, and none of them closes the dialer.
		assertTrue(dialer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertTrue(dialer.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
		assertTrue(dialer.onKeyDown(KeyEvent.KEYCODE_CLEAR, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CLEAR)));
		assertFalse(dialer.isFinishing());

		// A key press puts a new ToneGenerator in tg, and key 7 plays the DTMF 7 tone.
		ToneGenerator before = dialer.tg;
		press(dialer, R.id.dialer_button7);
		assertTrue(before != dialer.tg);
		assertEquals(ToneGenerator.TONE_DTMF_7, ShadowToneGenerator.getPlayedTones().get(0).type());
	}
}
