/*
 * Prepares each contacts test and fills the contacts provider with data. setUp resets the
 * ContactAccessor singleton by reflection, adds the account, registers an empty
 * ContactsProviderStandIn and makes AsyncTask work run on the calling thread. contact then writes
 * to that provider as a sync would: first a raw contact, then its name row and phone rows. setUp
 * must run first, since contact writes through the provider it registers.
 */
package org.beltavan.oldroid.classes;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.lang.reflect.Field;

import org.beltavan.oldroid.stubs.ContactsProviderStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part for the contacts tests: the account, the provider stand-in and contacts in it. */
public final class ContactsHost {

	public static final String ACCOUNT = "name@example.com";

	private ContactsHost() {
	}

	/** A fresh host: no accessor made yet, the account, an empty provider, loading in line. */
	public static ContentResolver setUp() throws Exception {
		// The static sInstance outlives a single test, so it is set back to null before each
		// test's setup.
		Field instance = ContactAccessor.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		// With Runnable::run as the executor, an AsyncTask's background part runs at once on the
		// thread that calls execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return app.getContentResolver();
	}

	/** Adds a contact as a sync would; returns its id. A null number is left out. */
	public static String contact(String accountType, String name, String home, String mobile, boolean starred) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues raw = new ContentValues();
		raw.put(RawContacts.ACCOUNT_TYPE, accountType);
		raw.put(RawContacts.ACCOUNT_NAME, ACCOUNT);
		raw.put(RawContacts.STARRED, starred ? 1 : 0);
		// insert returns the new row's URI with its id appended, and parseId reads that id back: a
		// URI ending in raw_contacts/3 gives 3.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, raw));
		// A name row has no type, so its DATA2 is null.
		row(cr, id, StructuredName.CONTENT_ITEM_TYPE, name, null);
		if (home != null) {
			row(cr, id, Phone.CONTENT_ITEM_TYPE, home, Phone.TYPE_HOME);
		}
		if (mobile != null) {
			row(cr, id, Phone.CONTENT_ITEM_TYPE, mobile, Phone.TYPE_MOBILE);
		}
		// The id is returned as text: 3 gives "3". In the provider registered by setUp, a raw
		// contact's id is also its contact id.
		return String.valueOf(id);
	}

	/**
	 * DATA1 holds the name or the number and DATA2 holds the phone type. A null data2 is stored as
	 * NULL.
	 */
	private static Uri row(ContentResolver cr, long rawId, String mimetype, String data1, Integer data2) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, data1);
		values.put(Data.DATA2, data2);
		return cr.insert(Data.CONTENT_URI, values);
	}
}
