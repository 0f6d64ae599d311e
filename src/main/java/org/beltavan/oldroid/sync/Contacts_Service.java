/*
 * Holds no state and does no work in the code here; because onBind returns null, a bind request
 * gets no binder to talk to.
 */
package org.beltavan.oldroid.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that HL starts with the launcher. It offers no binding.
 */
public class Contacts_Service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
