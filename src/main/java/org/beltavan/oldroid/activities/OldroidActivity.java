/*
 * Shared base for the launcher's full-screen activities: it sets the backlight to full, hides the
 * title and status bar, swallows the Home, camera and clear keys, and keeps battery and signal
 * icons current from a battery broadcast receiver and a signal-strength listener. The update
 * methods draw into battery_icon, battery_level, network_icon and the dialer_network_status view,
 * which subclasses assign. Subclasses call loadConfig so the launch intent is known; a screen
 * fling stores its direction in that intent and finishes with RESULT_OK. Helpers for key tones,
 * vibration, dialogs, button sizes and placing calls are offered to subclasses.
 */
package org.beltavan.oldroid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.broadcast.ScreenReceiver;
import org.beltavan.oldroid.home.FlingInformation;
import org.beltavan.oldroid.home.Workspace_Slider;

/**
 * Base Activity for Oldroid Launcher
 */

public class OldroidActivity extends Activity {
	protected Animation						animStart;
	protected Workspace_Slider				mWorkspaceSlider;
	protected Typeface						font;
	protected FlingInformation				mFlingInformation;
	/**
	 * Starts at minimum volume; playtone releases it and replaces it with a generator at the
	 * current key-sound volume, and onDestroy releases whichever one is current.
	 */
	protected ToneGenerator					tg						= new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MIN_VOLUME);
	/** Ends the key tone that playtone started, once it has been heard. */
	private Handler							toneHandler				= new Handler();
	private Runnable						stopTone				= new Runnable()
																{
																	public void run()
																	{
																		tg.stopTone();
																	}
																};
	/**
	 * Vibration length in milliseconds used by do_vibrate.
	 */
	protected int							vibrate_time			= 40;
	protected LinearLayout					topLayout;
	protected myBatteryReceiver				battery_state			= new myBatteryReceiver();
	protected TelephonyManager				Tel;
	protected MyPhoneStateListener			MyListener				= new MyPhoneStateListener();
	protected int							saved_battery_level		= 0;
	/**
	 * Holds the last status passed to changeBatterystate; 999 only marks that no battery broadcast
	 * has been handled yet.
	 */
	protected int							battery_status			= 999;
	protected int							saved_network_level		= 0;
	protected TextView						battery_level;
	protected ImageView						battery_icon;
	protected ImageView						network_icon;
	/**
	 * Set by getScreenResolution from the display metrics; both stay 0 until it runs.
	 */
	protected int							button_height			= 0;
	protected int							button_width			= 0;
	protected boolean						sim_card;
	protected int							pixelFailure			= 0;

	// Intent Data
	private static final String	TAG						= "OldroidActivity";
	public static final String	PREFS_NAME				= "olddroid_properties";
	protected Intent			myIntent;
	public static final String	EXTRA_DIRECTION			= "direction";
	protected String			mainInformation;
	protected String			myMsg;
	private SharedPreferences	settings;
	protected DisplayMetrics	metrics					= new DisplayMetrics();

	/**
	 * Set on the first fling so further flings arriving before the activity is gone do not call
	 * setResult and finish again.
	 */
	private boolean				isEnding				= false;
	/**
	 * True only when loadConfig found the extra "information" equal to "mainApplication" (case
	 * ignored); onResume uses it to decide whether a dark screen closes the activity.
	 */
	private boolean				mainApp					= false;

	protected FlingInformation.OnScreenFlingListener	onScreenListener	= new FlingInformation.OnScreenFlingListener()
															{
																@Override
																public void onScreenFling(int direction)
																{
																	// just to prevent execution of multiple events:
																	if (!isEnding)
																	{
																		// myIntent comes from loadConfig, so a subclass must
																		// call that before flings can arrive; the caller
																		// reads the direction back under EXTRA_DIRECTION in
																		// the result.
																		myIntent.putExtra(EXTRA_DIRECTION, direction);
																		setResult(RESULT_OK, myIntent);
																		isEnding = true;
																		finish();
																	}

																}
															};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// set bright backlight
		setBrightness(100);

		// requestWindowFeature only takes effect before content is set, so subclasses must call
		// setContentView after this super.onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// battery receiver
		this.registerReceiver(this.battery_state, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// The font asset is loaded once here and shared with subclasses through the font field.
		font = Typeface.createFromAsset(getAssets(), "trebucbd.ttf");
	}

	/**
	 * Set Backlight of the Display. Takes integer as parameter. In the Range of
	 * 0 - 100
	 * 
	 * @param value
	 */
	public void setBrightness(int value)
	{
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// Maps 0–100 onto the window's 0.0–1.0 brightness scale, e.g. 100 gives 1.0 and 40 gives
		// 0.4.
		wlp.screenBrightness = (float) value / 100;
		getWindow().setAttributes(wlp);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Tel is first obtained here, so onPause, onResume and onGSMSignalChanged rely on onStart
		// having run.
		Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops signal updates while the activity is not in front; onResume registers the listener
		// again.
		Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onResume()
	{
		// A module launched without the mainApplication marker closes itself with RESULT_CANCELED
		// when ScreenReceiver reports the screen off.
		if (!mainApp && !ScreenReceiver.isScreenOn)
		{
			setResult(RESULT_CANCELED, null);
			finish();
		}
		super.onResume();
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; the pending stop-tone callback is dropped
		// before tg is released so it cannot run on a released generator.
		this.unregisterReceiver(this.battery_state);
		toneHandler.removeCallbacks(stopTone);
		tg.release();
	}

	/**
	 * loads the Intent Information or passed on Information
	 */
	public void loadConfig()
	{
		myIntent = getIntent();
		// Null when the extra is absent, in which case mainApp stays false.
		mainInformation = myIntent.getStringExtra("information");

		// check if the module was launched by its own
		if (mainInformation != null)
		{
			if (mainInformation.equalsIgnoreCase("mainApplication"))
				mainApp = true;
		}

	}

	/**
	 * returns Layout Parameters to set backlight
	 */
	public WindowManager.LayoutParams getParamsForBrightness()
	{
		return getWindow().getAttributes();
	}

	/**
	 * Disable the Hardware buttons
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only a key-down of HOME is consumed; its key-up and every other key go on to the normal
		// dispatch.
		boolean handled = false;
		switch (event.getAction())
		{
			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode())
				{
				// disable Home Button
					case KeyEvent.KEYCODE_HOME:
						handled = true;
						break;
				}
		}
		return handled ? true : super.dispatchKeyEvent(event);
	}

	/**
	 * default method to avoid multiple code later
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Call vibration service
	 */
	public void do_vibrate()
	{
		// Vibrates for vibrate_time ms in normal and vibrate ringer modes; only silent mode
		// suppresses it.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// vibrate unless in silent mode
		if (audiomanager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
			vibrator.vibrate(vibrate_time);
	}

	/**
	 * Play Key Sound. Passed on ToneGenerator Type
	 * 
	 * @param tone_type
	 */
	public void playtone(int tone_type)
	{
		AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = 0;
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The setting is stored as a string; "FAIL" is the default that marks a missing entry,
		// which leaves volume at 0.
		String sound_on = settings.getString("od_settings_keysound", "FAIL");
		if (sound_on.equals("FAIL"))
			Log.i(TAG, "Fail to get key sound setting");
		else if (sound_on.equals("1"))
		{
			int old_volume = audiomanager.getStreamVolume(AudioManager.STREAM_RING);
			int max_old_volume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_RING);
			// Scales the ring volume to a 0–100 percentage, e.g. ring level 5 of 7 gives 500 / 7 =
			// 71.
			volume = (old_volume * 100) / max_old_volume;
		}
		else if (sound_on.equals("0"))
			volume = 0;
		// Cancels a stop still pending from an earlier tone so it cannot cut the new tone short,
		// then releases the old generator before building one at the new volume.
		toneHandler.removeCallbacks(stopTone);
		tg.stopTone();
		tg.release();
		tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, volume);
		tg.startTone(tone_type);
		// a short beep, as a key press gives
		toneHandler.postDelayed(stopTone, 150);
	}

	/**
	 * This will display an Popup Dialog with an single OK button.
	 */

	public void showMessage(int msg, int title)
	{
		// The dialog has one OK button whose handler does nothing, so tapping it just dismisses
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Swallow presses of the camera and clear keys.
	 */

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Only the first press of each key is swallowed; repeats with a count above 0 go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_CAMERA) && event.getRepeatCount() == 0)
		{
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_CLEAR && event.getRepeatCount() == 0)
		{
			handled = true;
		}
		return handled ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * the battery receiver to catch the battery intents.
	 * 
	 */
	private class myBatteryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
			{
				// A missing status reads as unknown and is treated as not charging.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				// A missing level reads as 0, which shows the lowest icon.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				changeBatterystate(status, level);
			}
		}
	}

	/**
	 * change the battery symbol based on status and level
	 * 
	 * @param status
	 * @param level
	 */
	public void changeBatterystate(int status, int level)
	{
		// Does nothing until a subclass has assigned battery_icon, and assumes battery_level is
		// assigned whenever battery_icon is.
		if (battery_icon != null)
		{
			battery_status = status;
			String out;

			if (battery_status == BatteryManager.BATTERY_STATUS_CHARGING)
			{
				out = getString(R.string.battery_charging);
				// Charging example: level 60 falls in 50 < level <= 99 and gets the 75 percent
				// charging icon with the charging text; only exactly 100 switches to the full icon
				// and text.
				if (level <= 5)
					battery_icon.setImageResource(R.drawable.battery_charging_5per);
				else if (5 < level && level <= 25)
					battery_icon.setImageResource(R.drawable.battery_charging_25per);
				else if (25 < level && level <= 50)
					battery_icon.setImageResource(R.drawable.battery_charging_50per);
				else if (50 < level && level <= 99)
					battery_icon.setImageResource(R.drawable.battery_charging_75per);
				else if (level == 100)
				{
					battery_icon.setImageResource(R.drawable.battery_charging_100per);
					out = getString(R.string.battery_full);
				}
			}
			else
			{
				// Not charging example: level 60 shows "60%" and the 75 percent icon, since here
				// the upper bands run 50–75 and 75–100.
				out = level + "%";
				if (level <= 5)
					battery_icon.setImageResource(R.drawable.battery_5per);
				else if (5 < level && level <= 25)
					battery_icon.setImageResource(R.drawable.battery_25per);
				else if (25 < level && level <= 50)
					battery_icon.setImageResource(R.drawable.battery_50per);
				else if (50 < level && level <= 75)
					battery_icon.setImageResource(R.drawable.battery_75per);
				else if (75 < level && level <= 100)
					battery_icon.setImageResource(R.drawable.battery_100per);
			}
			saved_battery_level = level;
			battery_level.setText(out);
		}
	}

	/**
	 * the TelephoneStateListener to catch the network intents
	 * 
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{

		@Override
		public void onDataConnectionStateChanged(int state)
		{
		}

		@Override
		public void onSignalStrengthChanged(int asu)
		{
			// Forwards the raw ASU value to onGSMSignalChanged on the enclosing activity.
			onGSMSignalChanged(asu);
			super.onSignalStrengthChanged(asu);
		}

	}

	/**
	 * change the network symbol if there is a new intent
	 * 
	 * @param level
	 */
	public void onGSMSignalChanged(int level)
	{

		TextView network_status = (TextView) findViewById(R.id.dialer_network_status);
		// Only the absent and ready SIM states change the display or sim_card; any other state
		// leaves both as they were.
		int sim_state = Tel.getSimState();
		switch (sim_state)
		{
			case TelephonyManager.SIM_STATE_ABSENT:
				sim_card = false;
				network_icon.setImageResource(R.drawable.reception_none);
				network_status.setText(R.string.sms_msg);
				break;
			case TelephonyManager.SIM_STATE_READY:
				sim_card = true;
				if (network_icon != null)
				{

					// ASU bands: -1 and 99 show no reception, 0–1 the empty bars, 2–9, 10–16 and
					// 17–23 the next three icons, anything higher full bars; e.g. 12 gives the 50
					// percent icon.
					if (level == -1 || level == 99)
						network_icon.setImageResource(R.drawable.reception_none);
					else if (level == 0 || level == 1)
						network_icon.setImageResource(R.drawable.reception_0per);
					else if (1 < level && level <= 9)
						network_icon.setImageResource(R.drawable.reception_25per);
					else if (9 < level && level <= 16)
						network_icon.setImageResource(R.drawable.reception_50per);
					else if (16 < level && level <= 23)
						network_icon.setImageResource(R.drawable.reception_75per);
					else
						network_icon.setImageResource(R.drawable.reception_100per);
					saved_network_level = level;
					network_status.setText("Roaming");
				}
				break;
		}

	}

	/**
	 * Get the screen resolution to correctly layout the buttons
	 */
	protected void getScreenResolution()
	{

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 480 pixel tall, 320 wide display gives (480 - 32) / 6 = 74 high and 320 / 3 =
		// 106 wide buttons, leaving 448 % 6 = 4 pixels, so pixelFailure = 4 / 3 = 1.
		button_height = (metrics.heightPixels - 32) / 6;
		button_width = metrics.widthPixels / 3;
		// share of the leftover pixels that the button rows cannot fill
		pixelFailure = (metrics.heightPixels - 32) % 6 / 3;
	}

	/**
	 * starts a call to the given number. Numbers with less than 3 characters
	 * cannot handle
	 * 
	 * @param number
	 */
	public void docall(String number)
	{
		// Null or empty numbers are ignored; one or two characters get a tone and an error dialog;
		// longer numbers are dialled through the SIM branch below.
		if (number != null && number.length() != 0)
		{
			if (number.length() > 2)
			{
				// sim_card is only set by onGSMSignalChanged, so before the first signal update it
				// is false and calls take the no-SIM path.
				if (sim_card)
				{
					playtone(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE);
					try
					{
						// ACTION_CALL dials at once; a failure to start it is only logged.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
					} catch (Exception e)
					{
						Log.w(TAG, "cannot start call --> " + e.getMessage());
						e.printStackTrace();
					}
				}
				else
				{
					// Without a SIM only these three numbers are dialled, and the SIM message is
					// shown afterwards in every case.
					if (number.equals("122") || number.equals("133") || number.equals("144"))
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
					showMessage(R.string.sim_card_msg, R.string.sim_card_title);
				}
			}
			else
			{
				playtone(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE);
				showMessage(R.string.number_empty_exception_msg2, R.string.number_empty_exception_title2);
			}
		}
	}

}
