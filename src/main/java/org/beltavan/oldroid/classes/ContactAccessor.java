/*
 * Abstract contact access whose single shared instance is chosen once by platform level:
 * getInstance loads ContactAccessorOldApi for SDK 4 and below and ContactAccessorNewApi otherwise
 * through reflection, then hands it the caller's application context and content resolver before
 * returning it. The abstract methods are the contact operations those subclasses implement against
 * that resolver.
 */
package org.beltavan.oldroid.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import org.beltavan.oldroid.activities.ContactsActivity;

/**
 * A dynamic API-Level dependent accessor to contacts
 * 
 */
public abstract class ContactAccessor
{
	private static ContactAccessor	sInstance;
	private static final String		TAG	= "ContactAccessor";
	protected Context				context;

	public abstract void getContacts(ContactsActivity activity, String show_letter);

	public abstract void setContentResolver(ContentResolver cr);

	public abstract void getPhoneNumbers(Contact contact, Cursor cursor, String id);

	/** Returns false when the contact could not be stored. */
	public abstract boolean addContact(String name, String homeNr, String mobileNr);

	public abstract void editContact(String ID, String name, boolean homeNrExists, String homeNr, boolean mobileNrExists, String mobileNr);

	public abstract void deleteContact(String ID);

	public abstract void setFavorite(String ID, boolean favorite);

	public abstract void deleteContactNumber(String ID, String numberType, String number);

	public static ContactAccessor getInstance(Context context)
	{
		if (sInstance == null)
		{
			String className;
			// Build.VERSION.SDK holds the platform level as a string, parsed here to an int.
			if (Integer.parseInt(Build.VERSION.SDK) <= 4)
				className = "org.beltavan.oldroid.classes.ContactAccessorOldApi";
			else
				className = "org.beltavan.oldroid.classes.ContactAccessorNewApi";

			Class<? extends ContactAccessor> clazz = null;
			try
			{
				clazz = Class.forName(className).asSubclass(ContactAccessor.class);
				// newInstance needs a public no-argument constructor in the chosen class; any
				// failure in loading or creating it is rethrown as IllegalStateException.
				sInstance = clazz.newInstance();
			} catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
		// Runs on every call, so the shared instance always uses the most recently passed
		// context's resolver.
		sInstance.context = context.getApplicationContext();
		sInstance.setContentResolver(context.getContentResolver());

		return sInstance;
	}
}
