/*
 * Activity that builds a sliding workspace of screens from a raw XML resource and launches the app
 * tied to the current screen. The workspace listener posts START_AUTO when a screen goes idle and
 * START_CLICK on an icon click, and mAppStartHandler turns either one into startActivityForResult.
 * mBlockActivityStart and workspace disable hold off further launches until onActivityResult runs,
 * which may ask for a delayed screen change. It also starts the contacts service, registers screen
 * receivers, keeps the keyguard disabled and shows the EULA on first run before starting the main
 * app.
 */
package org.beltavan.oldroid.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.broadcast.ScreenReceiver;
import org.beltavan.oldroid.sync.Contacts_Service;
import org.beltavan.oldroid.sync.SyncListener;
import org.beltavan.oldroid.xml.DomFeedParser;

public class HL extends Activity implements SyncListener {

	private final String LOG_TAG = "HL";
	private Workspace_Slider mWorkspace;

	private KeyguardManager mKeymanager;
	private KeyguardManager.KeyguardLock mKeylock;
	private BroadcastReceiver mScreenReceiver;
	private BroadcastReceiver mUserPresentReceiver;
	public static final String PREFS_NAME = "EulaAcceptedPref";
	private boolean first_run;

	protected static final int START_AUTO = 1;
	protected static final int START_CLICK = 2;
	/**
	 * Index of the screen whose entry is flagged as main app; stays 0 when no entry has the flag.
	 */
	private int mMainScreenId = 0;

	/**
	 * Set while a launched activity is pending and cleared in onActivityResult or when the start
	 * fails.
	 */
	boolean mBlockActivityStart = false;

	/**
	 * A click always launches, but an idle screen launches only if its entry has startAuto; e.g.
	 * what=START_AUTO with getStartAuto() false does nothing.
	 */
	Handler mAppStartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!mBlockActivityStart) {
				int screenCurrently = mWorkspace.getCurrentScreen();
				ViewInformation info = mWorkspace.getScreenInfo(screenCurrently);
				// info is null when every screen has been removed
				if (info != null && !(msg.what == START_AUTO && !info.getStartAuto())) {
					Intent intent = info.getIntent();
					String isMain = "nothing to tell here";

					if (mMainScreenId == screenCurrently) {
						isMain = "mainApplication";
					}

					if (intent != null) {
						// Blocking before the start stops idle or click messages that arrive
						// before the result from launching a second activity.
						mBlockActivityStart = true;
						mWorkspace.disable();

						// The extra is "mainApplication" only for the main screen.
						intent.putExtra("information", isMain);
						try
						{
						startActivityForResult(intent, 1);
						}
						catch (Exception e)
						{
							// Undo the block so the user can still swipe and launch after a failed
							// start.
							mWorkspace.enable();
							mBlockActivityStart = false;
							Toast.makeText(HL.this, "Diese Anwendung kann nicht gestartet werden! Bitte Kontaktieren sie ihren Administrator.", Toast.LENGTH_LONG)
							.show();
						}
					}
				}
			}
		};
	};

	Workspace_Slider.OnScreenSwitchListener onScreenListener = new Workspace_Slider.OnScreenSwitchListener() {

		public void onScreenSwitch(int screen) {

		}

		public void onScreenIdle(int screen) {
			mAppStartHandler.sendEmptyMessage(START_AUTO);
		}

		public void onApplicationIconClicked() {
			mAppStartHandler.sendEmptyMessage(START_CLICK);
		}

	};

	/**
	 * msg.what is the direction from onActivityResult: -1 moves to the next screen and 1 to the
	 * previous one. Both kinds are cleared from the queue first, so a burst of queued switches
	 * ends in one move.
	 */
	Handler mScreenSwitchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			removeMessages(-1);
			removeMessages(1);

			if (msg.what == -1) {
				mWorkspace.nextScreen();
			}

			if (msg.what == 1) {
				mWorkspace.previousScreen();

			}
		};
	};

	/**
	 * msg.what carries the index of the screen to remove.
	 */
	Handler mUiUpdateHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int index = msg.what;

			mWorkspace.removeScreen(HL.this, index);

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

		setContentView(R.layout.hl_main);

		mWorkspace = (Workspace_Slider) findViewById(R.id.hl_workspace_slider);
		mWorkspace.setOnScreenSwitchListener(onScreenListener);

		DomFeedParser domParser = new DomFeedParser(getResources().openRawResource(R.raw.screen_ordering));

		// List order becomes screen order, so index i here is screen i in the workspace.
		List<ViewInformation> list = domParser.parse();

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isMainApp()) {
				// If several entries are flagged, the last one wins.
				mMainScreenId = i;

			}
			mWorkspace.addScreen(this, list.get(i));

		}

		Intent intent = new Intent(this, Contacts_Service.class);
		startService(intent);

		IntentFilter intFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenReceiver = new ScreenReceiver();
		registerReceiver(mScreenReceiver, intFilter);

		handleLockScreen();

		// Same actions as the first filter plus ACTION_USER_PRESENT.
		IntentFilter action = new IntentFilter(Intent.ACTION_SCREEN_ON);
		action.addAction(Intent.ACTION_SCREEN_OFF);
		action.addAction(Intent.ACTION_USER_PRESENT);
		mUserPresentReceiver = new ScreenReceiver();
		registerReceiver(mUserPresentReceiver, action);


		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		first_run = settings.getBoolean("first_run_main_activity", true);
		// The main app starts only after Agree stores the flag; Decline finishes the activity.
		if (first_run) {
			new AlertDialog.Builder(this).setTitle("Welcome to Oldroid!").setMessage(readEula()).setNeutralButton(
					"Agree", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("first_run_main_activity", false);
							editor.commit();
							first_run = false;
							startMainApp();
						}
					}).setNegativeButton("Decline", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			}).show();
		}

		else {
			startMainApp();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		unregisterReceiver(mUserPresentReceiver);
		// mKeylock is non-null here because onCreate calls handleLockScreen.
		mKeylock.reenableKeyguard();
		mKeymanager.exitKeyguardSecurely(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWorkspace.setOnScreenSwitchListener(onScreenListener);
		handleLockScreen();

		// Marks the shared screen flag as on whenever the activity comes back.
		if (!ScreenReceiver.isScreenOn) {
			ScreenReceiver.isScreenOn = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void Sync(HashMap<String, String> map) {

	}

	private void handleLockScreen() {
		mKeymanager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// One lock for the activity's life, so that onDestroy enables the keyguard again.
		if (mKeylock == null)
			mKeylock = mKeymanager.newKeyguardLock(Context.KEYGUARD_SERVICE);
		// Runs on create and on every resume, so the keyguard is disabled again each time the
		// activity returns.
		mKeylock.disableKeyguard();
	}

	// TODO: Find out if this also blocks system keys!
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down is handled: Back is swallowed and Home returns to the main screen and
		// relaunches its app; everything else goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_HOME:
				startMainApp();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * requestCode is not checked. The child may return a "direction" extra, default 0; a non-zero
	 * value is sent after the closing-animation duration, e.g. 1 leads to previousScreen once the
	 * animation ends.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBlockActivityStart = false;
		mWorkspace.enable();
		int direction = 0;
		if (data != null) {
			direction = data.getIntExtra("direction", 0);
		}
		if (direction != 0) {
			mScreenSwitchHandler.sendEmptyMessageDelayed(direction, getResources().getInteger(
					R.integer.ActivityClosingAnimationDuration));
		}
	};

	private void startMainApp() {

		// Moves the workspace to the main screen before launching, so the main screen shows when
		// the launched app returns.
		mWorkspace.setCurrentScreen(mMainScreenId, false);
		Intent intent = mWorkspace.getScreenIntent(mMainScreenId);

		if (intent != null) {
			intent.putExtra("information", "mainApplication");

			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Each line gets a trailing newline; on IOException an empty text is returned, and the stream
	 * is closed either way.
	 */
	private CharSequence readEula() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.eula)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Accepts null and ignores errors on close.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {

			}
		}
	}

}
