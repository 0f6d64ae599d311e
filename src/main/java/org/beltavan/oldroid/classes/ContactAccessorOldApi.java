/*
 * Performs the same contact operations as ContactAccessorNewApi through the
 * android.provider.Contacts provider, where a contact is a People row and its numbers are Phones
 * rows keyed by PERSON_ID. setContentResolver must be called first, since every method uses the
 * stored resolver. Writes go straight to insert, update and delete on person or phone URIs one row
 * at a time, not as a batch. getContacts stores the activity and the letter filter, and
 * getContactsTask lists people who have a primary phone and belong to a group synced by a
 * "com.google" account, handing each to the activity as it is found.
 */
package org.beltavan.oldroid.classes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.provider.Contacts.GroupMembership;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.util.Log;

import java.util.ArrayList;

import org.beltavan.oldroid.activities.ContactsActivity;

final class ContactAccessorOldApi extends ContactAccessor {
	private static final String TAG = "ContactAccessorOldApi";
	/**
	 * Activity set by getContacts and reported to by getContactsTask.
	 */
	private ContactsActivity ca;

	private ContentResolver cr;
	/**
	 * Letter filter read by the background task, with the same rules as the filter in
	 * getContactsTask below.
	 */
	private String show_letter = "";
	/**
	 * Compared with each group membership's sync account type in isGmailContact.
	 */
	private String accountType = "com.google";

	@Override
	public void setContentResolver(ContentResolver cr) {
		this.cr = cr;
	}

	@Override
	public void getContacts(ContactsActivity ca, String show_letter) {
		this.ca = ca;
		this.show_letter = show_letter;
		new getContactsTask().execute();
	}

	@Override
	public boolean addContact(String name, String homeNr, String mobileNr) {
		Log.v(TAG, "addContact - name: " + name + ", homeNr: " + homeNr
				+ ", mobileNr: " + mobileNr);

		ContentValues values = new ContentValues();
		values.put(People.NAME, name);
		// Only the name is stored on the People row; numbers are separate rows added below.
		Uri personUri = cr.insert(People.CONTENT_URI, values);
		
		// the insert does not add the person to the 'My Contacts' group,
		// so it is added explicitly
		int contactId=Integer.parseInt(personUri.toString().substring(personUri.toString().lastIndexOf("/")+1));
		// The id comes from the last path segment of the returned URI, e.g. 42 from .../people/42.
		People.addToMyContactsGroup(cr, contactId);

		// Phone rows are inserted under the person's "phones" sub-URI. values is reused and
		// cleared after each insert, so keys from one row never carry into the next.
		Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
		values.clear();

		if (!homeNr.equals("")) {
			// The home and mobile types are the codes that getPhoneNumbers maps to the primary and
			// secondary numbers.
			values.put(Phones.TYPE, Phones.TYPE_HOME);
			values.put(Phones.NUMBER, homeNr);
			cr.insert(phonesUri, values);
			values.clear();

		}
		if (!mobileNr.equals("")) {

			values.put(Phones.TYPE, Phones.TYPE_MOBILE);
			values.put(Phones.NUMBER, mobileNr);
			cr.insert(phonesUri, values);
			values.clear();

		}
		// Returns true once the inserts are issued; their results are not checked.
		return true;
	}

	@Override
	public void editContact(String id, String name, boolean homeNrExists,
			String homeNr, boolean mobileNrExists, String mobileNr) {
		// Person URI for this id, used for the name update and as the parent of any newly inserted
		// phone rows.
		Uri myPerson = Uri.withAppendedPath(People.CONTENT_URI, id);

		ContentValues values = new ContentValues();
		values.put(People.NAME, name);
		cr.update(myPerson, values, null, null);
		values.clear();

		// All phone rows of the person; ids keeps each row's _ID by position to build that row's
		// own Phones URI.
		Cursor pCur = cr.query(Phones.CONTENT_URI, null, Phones.PERSON_ID
				+ " = ?", new String[] { id }, null);

		String[] ids = new String[pCur.getCount()];
		int i = 0;
		
		// When this loop runs, every type "1" (TYPE_HOME) row is rewritten with homeNr even if
		// only mobileNrExists is true, while type "2" rows are rewritten only when mobileNrExists
		// is true.
		if(homeNrExists || mobileNrExists){
			while (pCur.moveToNext()) {
				ids[i] = pCur.getString(pCur.getColumnIndex(Phones._ID));


				if (pCur.getString(pCur.getColumnIndex(Phones.TYPE)).equals("1")) {
					Uri myPhoneID = Uri.withAppendedPath(Phones.CONTENT_URI, ids[i]);
					values.put(Phones.TYPE, Phones.TYPE_HOME);
					values.put(Phones.NUMBER, homeNr);
					cr.update(myPhoneID, values, null, null);
					values.clear();
				} else if (pCur.getString(pCur.getColumnIndex(Phones.TYPE)).equals("2")) {
					Uri myPhoneID = Uri.withAppendedPath(Phones.CONTENT_URI, ids[i]);
					if(mobileNrExists){
						values.put(Phones.TYPE, Phones.TYPE_MOBILE);
						values.put(Phones.NUMBER, mobileNr);
						cr.update(myPhoneID, values, null, null);
						values.clear();
					}
				}
				i++;
			}
		}
		pCur.close();
	
		// Numbers with no existing row are inserted under the person's phones sub-URI after the
		// cursor is closed; an empty string inserts nothing.
		if(!homeNrExists && !homeNr.equals("")){
			Uri phonesUri = Uri.withAppendedPath(myPerson, "phones");
			values.put(Phones.TYPE, Phones.TYPE_HOME);
			values.put(Phones.NUMBER, homeNr);
			cr.insert(phonesUri, values);
			values.clear();
		}
		if(!mobileNrExists && !mobileNr.equals("")){
			Uri phonesUri = Uri.withAppendedPath(myPerson, "phones");
			values.put(Phones.TYPE, Phones.TYPE_MOBILE);
			values.put(Phones.NUMBER, mobileNr);
			cr.insert(phonesUri, values);
			values.clear();
		}
	}

	@Override
	public void deleteContact(String id) {
		Uri myPerson = Uri.withAppendedPath(People.CONTENT_URI, id);
		cr.delete(myPerson, null, null);
	}

	@Override
	public void deleteContactNumber(String id, String numberType, String number) {
		Uri myPerson = Uri.withAppendedPath(People.CONTENT_URI, id);
		ContentValues values = new ContentValues();

		Cursor pCur = cr.query(Phones.CONTENT_URI, null, Phones.PERSON_ID
				+ " = ?", new String[] { id }, null);

		String[] ids = new String[pCur.getCount()];
		int i = 0;

		// Deletes every phone row whose type matches numberType, "1" for "Home" and "2" for
		// "Mobile"; any other numberType deletes nothing.
		while (pCur.moveToNext()) {
			ids[i] = pCur.getString(pCur.getColumnIndex(Phones._ID));

			if (pCur.getString(pCur.getColumnIndex(Phones.TYPE)).equals("1") && "Home".equals(numberType)) {

				Uri myPhoneID = Uri.withAppendedPath(Phones.CONTENT_URI, ids[i]);
				cr.delete(myPhoneID, null, null);
				values.clear();
			} else if (pCur.getString(pCur.getColumnIndex(Phones.TYPE)).equals("2") && "Mobile".equals(numberType)) {
				Uri myPhoneID = Uri.withAppendedPath(Phones.CONTENT_URI, ids[i]);
				cr.delete(myPhoneID, null, null);
			}
			i++;
		}
		pCur.close();
	}

	
	class getContactsTask extends
			AsyncTask<Void, Contact, ArrayList<Contact>> {

		@Override
		protected ArrayList<Contact> doInBackground(Void... urls) {
			// All people sorted by name; filtering happens row by row below.
			Cursor cur = cr.query(People.CONTENT_URI, null, null, null,
					People.NAME + " ASC");
			ArrayList<Contact> contact_list = new ArrayList<Contact>();

			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					// People with a null PRIMARY_PHONE_ID are passed over, and the parsed id must
					// also be positive.
					if (cur.getString(cur.getColumnIndex(People.PRIMARY_PHONE_ID)) == null) {
					} else {
						String id = cur.getString(cur
								.getColumnIndex(People._ID));

						if (Integer
								.parseInt(cur.getString(cur
										.getColumnIndex(People.PRIMARY_PHONE_ID))) > 0) {
							// Requires membership in a group synced by an account of type
							// accountType.
							if (isGmailContact(id)) {
								String name = cur.getString(cur
										.getColumnIndex(People.DISPLAY_NAME));
								String name_upperCase = name.toUpperCase();
								boolean fav = false;
								if (cur.getString(
										cur.getColumnIndex(People.STARRED))
										.equals("1")) {
									fav = true;
								}

								// Same filter as the ContactsContract version: "" passes all,
								// "123" passes names starting with a digit, otherwise the
								// upper-cased first character must equal show_letter's first or
								// second character.
								if (show_letter.equals("")) {
									Contact contact = new Contact(id, name, "");
									getPhoneNumbers(contact, cur, id);
									contact.setFavourite(fav);
									publishProgress(contact);
								} else {
									if (show_letter.equals("123")
											&& (name_upperCase.substring(0, 1)
													.matches("[0-9]"))) {
										Contact contact = new Contact(id, name,
												"");
										getPhoneNumbers(contact, cur, id);
										contact.setFavourite(fav);
										publishProgress(contact);
									} else if (name_upperCase.charAt(0) == show_letter
											.charAt(0)) {
										Contact contact = new Contact(id, name,
												"");
										getPhoneNumbers(contact, cur, id);
										contact.setFavourite(fav);
										publishProgress(contact);
									} else if (name_upperCase.charAt(0) == show_letter
											.charAt(1)) {
										Contact contact = new Contact(id, name,
												"");
										getPhoneNumbers(contact, cur, id);
										contact.setFavourite(fav);
										publishProgress(contact);
									}

								}
							}
						}
					}
				}
			}
			cur.close();

			return contact_list;
		}

		@Override
		protected void onProgressUpdate(Contact... progress) {
			// Runs on the UI thread for each contact passed to publishProgress.
			ca.updateList(progress[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {

			// Signals the end of loading; the result list is not read.
			ca.finish_load_list();
		}
	}

	@Override
	public void getPhoneNumbers(Contact contact, Cursor cur, String id) {
		// Phone rows by PERSON_ID; type "1" fills the primary number and "2" the secondary, and a
		// later row of a type overwrites an earlier one.
		Cursor pCur = cr.query(Phones.CONTENT_URI, null,
				Phones.PERSON_ID + " = ?", new String[] { id }, null);

		if (pCur != null) {
			int i = 0;
			int pCount = pCur.getCount();
			String phoneNum[] = new String[pCount];
			String phoneType[] = new String[pCount];

			while (pCur.moveToNext()) {
				phoneNum[i] = pCur.getString(pCur
						.getColumnIndex(Phones.NUMBER));
				phoneType[i] = pCur.getString(pCur
						.getColumnIndex(Phones.TYPE));
				i++;
			}

			for (int j = 0; j < phoneType.length; j++) {
				if (phoneType[j].equals("1")) {
					contact.setPrimaryPhoneNumber(phoneNum[j]);
				} else if (phoneType[j].equals("2")) {
					contact.setSecondaryPhoneNumber(phoneNum[j]);
				}
			}
		}
		pCur.close();
	}

	/**
	 * Scans the person's group memberships and returns true if any group's sync account type
	 * equals accountType.
	 */
	private boolean isGmailContact(String id) {
		Cursor pCur = cr.query(GroupMembership.CONTENT_URI, null,
				GroupMembership.PERSON_ID + " = ?", new String[] { id }, null);

		boolean isGmailContact = false;
		if (pCur != null) {
			while (pCur.moveToNext()) {
				try {
					// A group without a sync account type, such as a local group, reads as null.
					if (accountType.equals(pCur
							.getString(pCur
									.getColumnIndex(GroupMembership.GROUP_SYNC_ACCOUNT_TYPE)))) {
						isGmailContact = true;
					}
				} catch (IllegalStateException e) {
					// A row that cannot be read is logged and skipped, so the scan goes on with
					// the next membership.
					Log.w(TAG, e.getStackTrace().toString());
					
				}
			}
		}
		pCur.close();
		return isGmailContact;
	}

	@Override
	public void setFavorite(String id, boolean fav) {
		Uri myPerson = Uri.withAppendedPath(People.CONTENT_URI, id);

		ContentValues values = new ContentValues();
		int fav_value = 0;
		if (fav) {
			fav_value = 1;
		}
		// STARRED is 1 for a favourite and 0 otherwise, written directly on the person row.
		values.put(People.STARRED, fav_value);
		cr.update(myPerson, values, null, null);
		values.clear();
	}

}
