/*
 * Shows the flashlight layout with this window's brightness raised to full each time the activity
 * starts, and sets up the status icons and fling handler as the other screens do.
 */
package org.beltavan.oldroid.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.home.FlingInformation;

public class FlashlightActivity extends OldroidActivity {
	private String LOG_TAG = "FLASHLIGHT";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set once here, so onStart only sizes and refreshes views that already
		// exist.
		setContentView(R.layout.flashlight);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		getScreenResolution();
		
		/* headline */
		LinearLayout head_container = (LinearLayout) findViewById(R.id.dialer_head);
		LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(metrics.widthPixels, pixelFailure + 32);
		if (head_container != null)
			head_container.setLayoutParams(lp_head);
		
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
		
		init();
		
		loadConfig();
		mFlingInformation = (FlingInformation) findViewById(R.id.flashlight_fling);
		mFlingInformation.setOnScreenListener(onScreenListener);
		
		topLayout = (LinearLayout) findViewById(R.id.flashlight_toplevel);

		// No first-start check, so the start animation is set on every onStart.
		topLayout.setAnimation(animStart);
	}
	
	private void init() {
		WindowManager.LayoutParams wpl = getParamsForBrightness();
		// 1.0f is the top of the 0 to 1 brightness range and only overrides this window, not the
		// system setting.
		wpl.screenBrightness = 1.0f;
		getWindow().setAttributes(wpl);
	}
}
