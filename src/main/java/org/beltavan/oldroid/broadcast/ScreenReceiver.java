/*
 * Keeps a static flag in step with screen broadcasts: screen-off clears it, screen-on sets it, and
 * any other action leaves it unchanged.
 */
package org.beltavan.oldroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Remembers whether the screen is on. HL registers it; the modules read isScreenOn in onResume.
 */
public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Starts true, so a reader that runs before any broadcast arrives treats the screen as on.
	 */
	public static boolean isScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			isScreenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			isScreenOn = true;
		}
	}
}
