/*
 * Robolectric records started activities but does not launch them, so the intent HL starts after
 * Agree is built here as its own activity.
 */
package org.beltavan.oldroid.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.beltavan.oldroid.home.HL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start. Oldroid runs here in Robolectric, its host: this class does the host's part
 * and nothing more. It adds the Google account and the contacts provider stand-in, builds the
 * launcher HL, presses Agree in the licence dialog, launches the activity that HL asked for
 * (resolved through the package manager) and prints that activity's class and the texts of its
 * screen. Run it with: mvn -B test -Dtest=OldroidStart
 */
@RunWith(RobolectricTestRunner.class)
public class OldroidStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("name@example.com", "com.google"));
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);

		HL home = Robolectric.buildActivity(HL.class).create().start().resume().visible().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();

		Intent intent = shadowOf(home).getNextStartedActivity();
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity module = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("Started " + name);
		printTexts(module.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
