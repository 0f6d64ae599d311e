/*
 * Runs a dial pad that starts on an emergency layout, swaps to the normal dialer on the first key
 * press and swaps back when deletions empty the number. The swap works by flipping show_emergency
 * and calling onStop, onRestart and onStart directly, so onStart rebuilds and sizes the whole view
 * tree each time, while onCreate only registers the SMS result receiver. Digit keys play a DTMF
 * tone and append to the number field. The emergency button, once confirmed, texts each of the
 * first four saved numbers and, after four results are counted, dials the fifth on speakerphone.
 */
package org.beltavan.oldroid.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.home.FlingInformation;

/**
 * This class is responsible for run and handle user action for dialer.xml.
 */
public class DialerActivity extends OldroidActivity implements View.OnClickListener, TextWatcher {
	private final static String TAG = "DialerActivity";

	/**
	 * Progress dialog opened by takeEmergency and dismissed in call_em once count_sms results are
	 * counted.
	 */
	private ProgressDialog dialog;

	/* Some data for get the emergency preferences */
	private SharedPreferences settings;
	/**
	 * Saved emergency numbers, or "FAIL" when a preference is missing; em_1 to em_4 receive the
	 * SMS, em_5 is the number dialed afterwards.
	 */
	private String em_1;
	private String em_2;
	private String em_3;
	private String em_4;
	private String em_5;

	/* Sent broadcast for the SMS */
	private int count_sms;
	/**
	 * Created and registered once in onCreate, unregistered in onDestroy.
	 */
	private sms_broadcast sms_receiver;
	
	/* variable for decide if the emergency layout should be show or not */
	private boolean show_emergency = true;

	/* pressed keys */
	private char temp_edittext = '?';
	
	/* Slide in */
	private boolean first_start = true;
	
	/**
	 * The EditText field, for which automatic calling numbers input
	 */
	private EditText telnum;
	
	/**
	 * Register the sent information
	 */
	private String SENT = "SMS_SENT";
	
	/**
	 * Counts the SMS that were sent or failed
	 */
	private int sms_results = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once: onStart runs again on every layout switch.
		sms_receiver = new sms_broadcast();
		// Filters on the SENT action, the same action the PendingIntent in sendSMS carries, so
		// each send result reaches sms_broadcast while the receiver is registered.
		this.registerReceiver(sms_receiver, new IntentFilter(SENT));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The number on the dialer layout, carried into the new one when onStart rebuilds it, as it
		// does when the dialer comes back after it was left. The emergency layout's field is not.
		String number = "";
		// The emergency-button lookup tells which layout is still on screen: during the first swap
		// away from the emergency layout the button is found, so number stays empty.
		if (!show_emergency && telnum != null && findViewById(R.id.dialer_button_emergency) == null)
			number = telnum.getText().toString();
		if (show_emergency){
			setContentView(R.layout.dialer_emergency);
		} else {
			setContentView(R.layout.dialer);
			setedittext(temp_edittext);
		}
		
		getScreenResolution();
		
		/* rectangle behind time and date */
		LinearLayout secondlevel_container = (LinearLayout) findViewById(R.id.dialer_secondlevel);
		// Splits the remainder of widthPixels divided by three over both sides: with 482 pixels
		// the remainder is 2, giving 1 pixel of padding on each side; with 481 the remainder 1
		// halves to 0 by integer division.
		if (secondlevel_container != null)
			secondlevel_container.setPadding(metrics.widthPixels % 3 / 2, 0, metrics.widthPixels % 3 / 2, 0);
		
		/* headline */
		LinearLayout head_container = (LinearLayout) findViewById(R.id.dialer_head);
		LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(metrics.widthPixels, pixelFailure + 32);
		if (head_container != null)
			head_container.setLayoutParams(lp_head);
		
		/* Container for edittext with number */
		LinearLayout telnum_container = (LinearLayout) findViewById(R.id.dialer_edittext);
		// The number container is one screen width wide and one button row high, the same size
		// given to the field itself below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(metrics.widthPixels, button_height);
		if (telnum_container != null)
			telnum_container.setLayoutParams(lp);
		
		/* phone number */
		telnum = (EditText) findViewById(R.id.dailer_number);
		if(telnum!=null) {
			telnum.setLayoutParams(lp);
			telnum.setBackgroundResource(R.drawable.dialer_edittext);
			telnum.addTextChangedListener(this);
			// Half a button height, in scaled pixels because setTextSize(float) uses sp;
			// afterTextChanged lowers it to a third once the number passes 10 characters.
			telnum.setTextSize(button_height / 2);
			telnum.setTypeface(font);
			// The text-change listener is added above, before this write, so afterTextChanged also
			// sizes a carried-over number.
			telnum.setText(number);
		}
		
		/* container for the keyboard */
		TableLayout table_container = (TableLayout) findViewById(R.id.dialer_table_level);
		if (table_container != null)
			table_container.setPadding(0, pixelFailure * 2, 0, 0);
		
		/* Set all Buttons Style, size and assigned onClickListener */
		init_Button(R.id.dialer_button0);
		init_Button(R.id.dialer_button1);
		init_Button(R.id.dialer_button2);
		init_Button(R.id.dialer_button3);
		init_Button(R.id.dialer_button4);
		init_Button(R.id.dialer_button5);
		init_Button(R.id.dialer_button6);
		init_Button(R.id.dialer_button7);
		init_Button(R.id.dialer_button8);
		init_Button(R.id.dialer_button9);
		init_Button(R.id.dialer_buttonPound);
		init_Button(R.id.dialer_buttonStar);

		init_Button(R.id.dialer_buttonAddContacts);

		init_Button(R.id.dialer_buttonCall);

		init_Button(R.id.dialer_buttonDel);

		init_Button(R.id.dialer_button_emergency);

		/* Battery-information */
		battery_level = (TextView) findViewById(R.id.dialer_battery_level);
		battery_level.setTypeface(font);

		battery_icon = (ImageView) findViewById(R.id.dialer_battery_icon);
		if (battery_level != null && battery_icon != null) {
			changeBatterystate(battery_status, saved_battery_level);
		}
		/* Netzwork-information */
		network_icon = (ImageView) findViewById(R.id.dialer_network_icon);
		if (network_icon != null)
			onGSMSignalChanged(saved_network_level);
		
		/* get all preferences */
		loadConfig();
		
		mFlingInformation = (FlingInformation) findViewById(R.id.dialer_fling);
		if(mFlingInformation!=null)
			mFlingInformation.setOnScreenListener(onScreenListener);
		
		topLayout = (LinearLayout) findViewById(R.id.dialer_toplevel);
		
		// onStart runs again on every layout swap, so the start animation is only set the first
		// time the activity shows.
		if (first_start == true) {
			if(topLayout!=null) topLayout.setAnimation(animStart);
			first_start=false;
		}
	}

	/**
	 * Widths follow the three keypad columns: left and right columns gain half the remainder of
	 * widthPixels divided by three and the middle column loses the whole remainder. With a
	 * remainder of 2 the row changes by +1, -2, +1 and keeps three button widths; with a remainder
	 * of 1 it changes by 0, -1, 0.
	 */
	private void init_Button(int id) {
		Button button = (Button) findViewById(id);
		if (button != null) {
			button.setTypeface(font);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(button_width, button_height);
			if (id == R.id.dialer_button1 || id == R.id.dialer_button4 || id == R.id.dialer_button7
					|| id == R.id.dialer_buttonStar || id == R.id.dialer_buttonAddContacts) {
				lp.width = lp.width + metrics.widthPixels % 3 / 2;
				button.setLayoutParams(lp);
			} else if (id == R.id.dialer_button2 || id == R.id.dialer_button5 || id == R.id.dialer_button8
					|| id == R.id.dialer_button0 || id == R.id.dialer_buttonCall) {
				lp.width = lp.width - metrics.widthPixels % 3;
				button.setLayoutParams(lp);
			} else if (id == R.id.dialer_button3 || id == R.id.dialer_button6 || id == R.id.dialer_button9
					|| id == R.id.dialer_buttonPound || id == R.id.dialer_buttonDel) {
				lp.width = lp.width + metrics.widthPixels % 3 / 2;
				button.setLayoutParams(lp);
			}

			/* Set backgroundimage */
			if (id == R.id.dialer_button0) {
				button.setBackgroundResource(R.drawable.dialer_button_0);
			} else if (id == R.id.dialer_button1) {
				button.setBackgroundResource(R.drawable.dialer_button_1);
			} else if (id == R.id.dialer_button2) {
				button.setBackgroundResource(R.drawable.dialer_button_2);
			} else if (id == R.id.dialer_button3) {
				button.setBackgroundResource(R.drawable.dialer_button_3);
			} else if (id == R.id.dialer_button4) {
				button.setBackgroundResource(R.drawable.dialer_button_4);
			} else if (id == R.id.dialer_button5) {
				button.setBackgroundResource(R.drawable.dialer_button_5);
			} else if (id == R.id.dialer_button6) {
				button.setBackgroundResource(R.drawable.dialer_button_6);
			} else if (id == R.id.dialer_button7) {
				button.setBackgroundResource(R.drawable.dialer_button_7);
			} else if (id == R.id.dialer_button8) {
				button.setBackgroundResource(R.drawable.dialer_button_8);
			} else if (id == R.id.dialer_button9) {
				button.setBackgroundResource(R.drawable.dialer_button_9);
			} else if (id == R.id.dialer_buttonStar) {
				button.setBackgroundResource(R.drawable.dialer_button_star);
			} else if (id == R.id.dialer_buttonPound) {
				button.setBackgroundResource(R.drawable.dialer_button_pound);
			} else if (id == R.id.dialer_buttonCall) {
				button.setBackgroundResource(R.drawable.dialer_button_call);
			} else if (id == R.id.dialer_buttonDel) {
				button.setBackgroundResource(R.drawable.dialer_button_del);
			} else if (id == R.id.dialer_buttonAddContacts) {
				button.setBackgroundResource(R.drawable.dialer_buttonaddcontacts);
			} else if (id == R.id.dialer_button_emergency) {
				button.setBackgroundResource(R.drawable.dialer_button_emergency);
			}
			// The activity handles every click itself, dispatching on the view id in onClick.
			button.setOnClickListener(this);
		}
	}

	/**
	 * Button onclick listener.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Vibration comes first for every button, including call and emergency.
		do_vibrate();
		switch(v.getId())
		{
			case R.id.dialer_button1:
				playtone(ToneGenerator.TONE_DTMF_1);
				setedittext('1');
				break;
			case R.id.dialer_button2:
				playtone(ToneGenerator.TONE_DTMF_2);
				setedittext('2');
				break;
			case R.id.dialer_button3:
				playtone(ToneGenerator.TONE_DTMF_3);
				setedittext('3');
				break;
			case R.id.dialer_button4:
				playtone(ToneGenerator.TONE_DTMF_4);
				setedittext('4');
				break;
			case R.id.dialer_button5:
				playtone(ToneGenerator.TONE_DTMF_5);
				setedittext('5');
				break;
			case R.id.dialer_button6:
				playtone(ToneGenerator.TONE_DTMF_6);
				setedittext('6');
				break;
			case R.id.dialer_button7:
				playtone(ToneGenerator.TONE_DTMF_7);
				setedittext('7');
				break;
			case R.id.dialer_button8:
				playtone(ToneGenerator.TONE_DTMF_8);
				setedittext('8');
				break;
			case R.id.dialer_button9:
				playtone(ToneGenerator.TONE_DTMF_9);
				setedittext('9');
				break;
			case R.id.dialer_buttonStar:
				playtone(ToneGenerator.TONE_DTMF_P);
				setedittext('*');
				break;
			case R.id.dialer_button0:
				playtone(ToneGenerator.TONE_DTMF_0);
				setedittext('0');
				break;
			case R.id.dialer_buttonPound:
				playtone(ToneGenerator.TONE_DTMF_S);
				setedittext('#');
				break;
			case R.id.dialer_buttonAddContacts:
				playtone(ToneGenerator.TONE_DTMF_B);
				startActivity(new Intent("org.beltavan.oldroid.ADD_CONTACT"));
				// finish() ends the dialer after starting the add-contact action, so its field and
				// layout state go with it.
				finish();
				break;
			case R.id.dialer_buttonCall:
				// docall gets the raw field text, including any * or # typed.
				docall(telnum.getText().toString());
				break;
			case R.id.dialer_buttonDel:
				// On the dialer layout Del removes the last character; the emergency layout has no
				// number to remove, so a message says so instead.
				if (show_emergency == false){
					playtone(ToneGenerator.TONE_DTMF_A);
					setedittext('-');
				}else{
					playtone(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE);
					showMessage(R.string.number_empty_exception_msg, R.string.number_empty_exception_title);
				}
				break;
			case R.id.dialer_button_emergency:
				playtone(ToneGenerator.TONE_DTMF_A);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.emergency_msg);
				builder.setTitle(R.string.emergency_title);
				// Not cancelable, so the back key cannot dismiss it: Yes starts the SMS round in
				// takeEmergency, No only closes the dialog.
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						takeEmergency();
					}

				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create();
				// show() does not block, so sms_results is reset before "Yes" can start takeEmergency()
				// counting.
				builder.show();
				sms_results = 0;
				break;
		}
	}


	/**
	 * Applies one key to the number: a digit or symbol is appended, '-' removes the last character
	 * and '?' changes nothing. On the emergency layout it first switches to the dialer, then the
	 * key lands in the newly built field. Pressing 1, 2, Del, Del gives "1", "12", "1", "", and
	 * the empty field brings back the emergency layout.
	 */
	public void setedittext(char in) {
		
		/* Control if start Emergency-layout */
		if (show_emergency) {
			show_emergency = false;
			// Saved because onStart calls setedittext(temp_edittext) after loading the dialer
			// layout.
			temp_edittext = in;
			// Called directly to rerun the rebuild the system does on a return to the activity;
			// onStart loads whichever layout show_emergency now picks.
			onStop();
			onRestart();
			onStart();
		}
		
		if (in == '-') {
			// the field may have been emptied with the keyboard
			if (telnum.length() > 0)
				telnum.getText().delete(telnum.length() - 1, telnum.length());
			
			/* Control if del emergency-layout */
			if (telnum.length() == 0){
				// Back on the emergency layout the field starts empty, because onStart only
				// carries a number over from the dialer layout.
				show_emergency = true;
				onStop();
				onRestart();
				onStart();
			}
		}
		else if (in != '?')
			telnum.setText("" + telnum.getText() + in);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With button_height 90 the size is 45 up to ten characters and 30 from the eleventh, both
		// by integer division.
		if (telnum.length() > 10)
			telnum.setTextSize(button_height / 3);
		else
			telnum.setTextSize(button_height / 2);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held hardware call key dials; repeats and every other key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL && event.getRepeatCount() == 0) {
			docall(telnum.getText().toString());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/********** Emergency Stuff ************/
	
	private void takeEmergency() {
		// Sends one alert text to each of the first four saved numbers; em_5 is only read here and
		// dialed later by call_em. The wait target of 4 matches the four sendSMS calls, one result
		// each, so call_em runs once all four are skipped or reported.
		String message = getString(R.string.sms_msg);
		
		/* Number of SMS to wait for before calling the emergency number */
		count_sms = 4;
		
		/* create dialog */
		dialog = ProgressDialog.show(this, "", "Send SMS...", true);
		dialog.show();
		
		/* Get the settings */
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing preference reads as the "FAIL" default, which sendSMS and call_em test for
		// instead of null.
		em_1 = settings.getString("od_dialer_emergency1", "FAIL");
		if (em_1.equals("FAIL")) Log.i(TAG, "Fail to get emergency number 1");
		em_2 = settings.getString("od_dialer_emergency2", "FAIL");
		if (em_2.equals("FAIL")) Log.i(TAG, "Fail to get emergency number 2");
		em_3 = settings.getString("od_dialer_emergency3", "FAIL");
		if (em_3.equals("FAIL")) Log.i(TAG, "Fail to get emergency number 3");
		em_4 = settings.getString("od_dialer_emergency4", "FAIL");
		if (em_4.equals("FAIL")) Log.i(TAG, "Fail to get emergency number 4");
		em_5 = settings.getString("od_dialer_emergency5", "FAIL");
		if (em_5.equals("FAIL")) Log.i(TAG, "Fail to get emergency number 5");
		
		/* send SMS */
		sendSMS(em_1, message);
		sendSMS(em_2, message);
		sendSMS(em_3, message);
		sendSMS(em_4, message);
	}

	/**
	 * A missing number counts toward count_sms straight away. If all four are missing, call_em()
	 * runs before takeEmergency() returns.
	 */
	private void sendSMS(String phoneNumber, String message) {
		if (phoneNumber.equals("FAIL")) {
			sms_results++;
			if (sms_results == count_sms) call_em();
		}else{
			// Request code 0 and the bare SENT intent are the same for every message and carry no
			// number, so the receiver can only count results, not tell which recipient they belong
			// to.
			PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
			SmsManager sms = SmsManager.getDefault();
			// The delivery intent is null, so only the sent result comes back.
			sms.sendTextMessage(phoneNumber, null, message, sentIntent, null);
		}
	}
	
	/**
	 * Dials em_5 through the field, with the speakerphone on and the audio in call mode. Without a
	 * saved fifth number nothing is dialed.
	 */
	private void call_em() {

		// Dismissed before the em_5 check so the progress dialog closes even when nothing is
		// dialed.
		dialog.dismiss();
		if (em_5.equals("FAIL")) return;
		
		// docall reads the number back from the field, so the field shows the number being dialed.
		telnum.setText(em_5);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
		docall(telnum.getText().toString());
	}
	/* End emergecy */
	
	public void onDestroy() {
		// Pairs with the single registration in onCreate; the restarts done by setedittext never
		// call onDestroy, so it runs once per instance.
		this.unregisterReceiver(sms_receiver);
		super.onDestroy();
	}
	
	/**** Sms BroadcastReceiver ******/
	
	private class sms_broadcast extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The switch has only a default branch, so every result code, success or failure,
			// counts once. With em_2 and em_4 missing, sendSMS counts 2 at once and the two sent
			// results raise sms_results to 3 and then 4, which starts call_em.
			switch (getResultCode()) {
			default:
				sms_results++;
				if (sms_results == count_sms) call_em();
				return;
			} 
		}
	}
	/* End Broadcast */
}
