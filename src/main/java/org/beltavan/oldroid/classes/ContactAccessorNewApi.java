/*
 * Reads and writes the device's contacts through the ContactsContract provider, and lists only
 * contacts that have a raw contact of account type "com.google". setContentResolver must be called
 * first, because every other method goes through the stored resolver cr. getContacts stores the
 * activity and the letter filter in fields, then runs getContactsTask, which queries in the
 * background and hands each matching Contact to the activity one at a time before signalling that
 * loading is done. Adding, editing and starring build ContentProviderOperation lists applied in
 * one applyBatch call, while deletes go straight to cr.delete. The numeric phone types 1 and 2
 * (TYPE_HOME and TYPE_MOBILE) tie adding, editing and reading numbers together.
 */
package org.beltavan.oldroid.classes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

import org.beltavan.oldroid.activities.ContactsActivity;

final class ContactAccessorNewApi extends ContactAccessor {
	private static final String TAG = "ContactAccessorNewApi";
	/**
	 * Activity given to getContacts; the background task reports each contact and the end of
	 * loading to it, so each call replaces it.
	 */
	private ContactsActivity ca;

	private ContentResolver cr;
	/**
	 * Letter filter read by getContactsTask on its background thread; "" shows all contacts and
	 * "123" shows names that start with a digit.
	 */
	private String show_letter = "";
	/**
	 * Set by addContact from the first Google account and read by getMyContactsGroupId; it stays
	 * empty until addContact runs.
	 */
	private String accountName = "";
	/**
	 * Written as the account type of new raw contacts and compared in isGmailContact, so contacts
	 * listed by getContactsTask need a raw contact of this type.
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

		// accountName must be set before the ops are built, because getMyContactsGroupId() below
		// uses it as the bound ACCOUNT_NAME in its group query. Without such an account nothing
		// is stored.
		accountName = getAccountName();
		if (accountName == null) {
			return false;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// This insert must stay at index 0: every data row below uses withValueBackReference(...,
		// 0) to take the id of the raw contact it creates, so the whole batch describes one new
		// contact.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(RawContacts.ACCOUNT_NAME, accountName).build());

		// the mimetype determines the data1, data2, data3 etc. fields. Without a 'My Contacts'
		// group the contact is stored in no group.
		String groupId = getMyContactsGroupId();
		if (groupId != null) {
			ops.add(ContentProviderOperation
					.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_SOURCE_ID, groupId).build());
		}

		ops.add(ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());

		// homeNr and mobileNr must be non-null. An empty string adds no phone row. The types are
		// the same that editContact selects on.
		if (!homeNr.equals("")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							homeNr)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_HOME)
					.build());
		}

		if (!mobileNr.equals("")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							mobileNr)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
		}

		// A failure is logged and reported to the caller as false.
		try {
			// applyBatch runs the operations in list order, so the back references resolve against
			// the raw contact inserted first.
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(TAG,
					"Exceptoin encoutered while inserting contact: " + e);
			return false;
		}
		return true;
	}

	@Override
	public void editContact(String id, String name, boolean homeNrExists,
			String homeNr, boolean mobileNrExists, String mobileNr) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// The contact's display name comes from its structured name row.
		ops.add(ContentProviderOperation
				.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
						+ ContactsContract.Data.MIMETYPE + "=?",
						new String[] { id, StructuredName.CONTENT_ITEM_TYPE })
				.withValue(StructuredName.DISPLAY_NAME, name).build());

		// Phone selection for one contact and one phone type: the mime type is inlined as a
		// literal while the contact id and the type are bound in that order, e.g. {id, "1"}
		// selects its home rows. An update by it rewrites every matching row across all raw
		// contacts of the contact.
		String selectPhone = Phone.CONTACT_ID
				+ "=? AND "
				+ ContactsContract.Data.MIMETYPE
				+ "='"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "' AND " + Phone.TYPE + "=?";
		// Stays "" unless a number must be inserted; then lookupRawContactID supplies the raw
		// contact the new phone row belongs to.
		String rawID = "";

		// An existing home number is updated in place; otherwise a non-empty homeNr becomes a new
		// TYPE_HOME row, and an empty homeNr with homeNrExists false changes nothing.
		if (homeNrExists) {
			String[] phoneArgs = new String[] { id, String.valueOf(Phone.TYPE_HOME) };
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(selectPhone, phoneArgs)
					.withValue(Phone.NUMBER, homeNr).build());
		}else if (!"".equals(homeNr)){
			// lookupRawContactID returns the last raw contact of the contact in cursor order, or
			// "" when it has none.
			rawID = lookupRawContactID(id);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, rawID)
					.withValue(Phone.NUMBER, homeNr)
					.withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_HOME).build());
		}

		// Same choice for the mobile number, keyed on TYPE_MOBILE.
		if (mobileNrExists) {
			String[] phoneArgs = new String[] { id, String.valueOf(Phone.TYPE_MOBILE) };
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(selectPhone, phoneArgs)
					.withValue(Phone.NUMBER, mobileNr).build());
		}else if (!"".equals(mobileNr)){
			rawID = lookupRawContactID(id);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(Phone.RAW_CONTACT_ID, rawID)
					.withValue(Phone.NUMBER, mobileNr)
					.withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}

		try {
			// Unlike addContact, a failure here is only logged and the caller gets no result.
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(TAG,
					"Exceptoin encoutered while editing contact: " + e);
		}

	}
	
	@Override
	public void getPhoneNumbers(Contact contact, Cursor cur, String id) {
		// Looks up all phone rows of the contact by its id.
		Cursor pCur = cr.query(CommonDataKinds.Phone.CONTENT_URI, null,
				CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },
				null);

		if (pCur != null) {
			int i = 0;
			int pCount = pCur.getCount();
			// Sized from getCount so each row has a slot; both arrays share the index i.
			String phoneNum[] = new String[pCount];
			String phoneType[] = new String[pCount];

			while (pCur.moveToNext()) {
				phoneNum[i] = pCur.getString(pCur
						.getColumnIndex(CommonDataKinds.Phone.NUMBER));
				phoneType[i] = pCur.getString(pCur
						.getColumnIndex(CommonDataKinds.Phone.TYPE));
				i++;
			}

			// Type "1" (TYPE_HOME) sets the primary number and "2" (TYPE_MOBILE) the secondary;
			// other types are ignored. A later row of the same type overwrites an earlier one,
			// e.g. home rows 555 then 777 leave 777 as primary.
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
	
	@Override
	public void deleteContact(String id) {
		// Deletes the aggregate contact by id, which the provider applies to its raw contacts and
		// their data rows.
		cr.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id), null, null);
	}

	/**
	 * Rows are chosen by type alone: "Home" matches TYPE_HOME and "Mobile" matches TYPE_MOBILE.
	 * Every row of that type for the contact is deleted.
	 */
	@Override
	public void deleteContactNumber(String id, String numberType, String number) {
		// Any other numberType, null included, maps to 0 and nothing is deleted.
		int type = "Home".equals(numberType) ? Phone.TYPE_HOME : "Mobile".equals(numberType) ? Phone.TYPE_MOBILE : 0;
		if (type != 0) {
			cr.delete(ContactsContract.Data.CONTENT_URI, Phone.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
					+ "=? AND " + Phone.TYPE + "=?", new String[] { id, Phone.CONTENT_ITEM_TYPE, String.valueOf(type) });
		}
	}

	/**
	 * Loads contacts off the UI thread. Matches are not collected in the returned list; each is
	 * passed through publishProgress, and onPostExecute only tells the activity that loading is
	 * done.
	 */
	class getContactsTask extends
			AsyncTask<Void, Contact, ArrayList<Contact>> {

		@Override
		protected ArrayList<Contact> doInBackground(Void... urls) {
			// All contacts, sorted by display name with the locale's collation, so the activity
			// receives them in alphabetical order.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, ContactsContract.Contacts.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");

			ArrayList<Contact> contact_list = new ArrayList<Contact>();

			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					// Only contacts that have a phone number and a raw contact of accountType pass
					// on to the letter filter.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						if (isGmailContact(id)) {
							String name = cur
									.getString(cur
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							// Upper-casing makes the first-character test ignore the case of the
							// name, but not of show_letter.
							String name_upperCase = name.toUpperCase();
							boolean fav = false;
							// STARRED is read as the string "1" for a favourite.
							if (cur.getString(
									cur.getColumnIndex(ContactsContract.Contacts.STARRED))
									.equals("1")) {
								fav = true;
							}
							

							// "" passes every contact; "123" passes names whose first character is
							// a digit; otherwise the name's first character must equal the first
							// or second character of show_letter, e.g. "AÄ" passes both "Anna" and
							// "Ärla".
							if (show_letter.equals("")) {
								Contact contact = new Contact(id, name, "");
								// getPhoneNumbers runs one more query per listed contact to fill
								// its primary and secondary numbers.
								getPhoneNumbers(contact, cur, id);
								contact.setFavourite(fav);
								publishProgress(contact);
							} else {
								if (show_letter.equals("123")
										&& (name_upperCase.substring(0, 1)
												.matches("[0-9]"))) {
									Contact contact = new Contact(id, name, "");
									getPhoneNumbers(contact, cur, id);
									contact.setFavourite(fav);
									publishProgress(contact);
								} else if (name_upperCase.charAt(0) == show_letter
										.charAt(0)) {
									Contact contact = new Contact(id, name, "");
									getPhoneNumbers(contact, cur, id);
									contact.setFavourite(fav);
									publishProgress(contact);
								} else if (name_upperCase.charAt(0) == show_letter
										.charAt(1)) {
									Contact contact = new Contact(id, name, "");
									getPhoneNumbers(contact, cur, id);
									contact.setFavourite(fav);
									publishProgress(contact);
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
			// Runs on the UI thread once per published contact, in the order the cursor returned
			// them.
			ca.updateList(progress[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {
			// Called after the loop ends, once every matching contact has been published.
			ca.finish_load_list();
		}
	}

	/**
	 * One contact can have several raw contacts; the loop keeps the last _ID it sees, so the
	 * result is the last row in cursor order, or "" when there is none.
	 */
	private String lookupRawContactID(String id) {

		Cursor pCur = cr.query(
				ContactsContract.RawContacts.CONTENT_URI,
				null,
				ContactsContract.RawContacts.CONTACT_ID
						+ " = ?",
				new String[] { id }, null);

		String rawID = "";
		while (pCur.moveToNext()) {

			rawID = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.RawContacts._ID));
		}
		pCur.close();
		return rawID;
	}

	/**
	 * True when any raw contact of the contact has account type accountType; rows with a null type
	 * fail the null check and are passed over.
	 */
	private boolean isGmailContact(String id) {
		Cursor pCur = cr.query(
				ContactsContract.RawContacts.CONTENT_URI,
				null,
				ContactsContract.RawContacts.CONTACT_ID
						+ " = ?",
				new String[] { id }, null);

		boolean isGmailContact = false;
		if (pCur != null) {
			while (pCur.moveToNext()) {
				if (pCur
						.getString(pCur
								.getColumnIndex(RawContacts.ACCOUNT_TYPE)) != null
						&& pCur.getString(
								pCur.getColumnIndex(RawContacts.ACCOUNT_TYPE))
								.equals(accountType)) {
					isGmailContact = true;
				}
			}
		}
		pCur.close();
		return isGmailContact;
	}

	/**
	 * Uses the first account of type "com.google" that AccountManager returns, or null when the
	 * device has none.
	 */
	private String getAccountName() {
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType("com.google");
		if (accounts.length == 0) {
			return null;
		}

		return accounts[0].name;
	}

	/**
	 * Looks up the 'My Contacts' group of the current account
	 * 
	 * @return the source id of the group, or null if it was not found
	 */
	private String getMyContactsGroupId() {
		String myContactsGroupId = null;

		// The account name is passed as a bound argument and the title is a literal. The query
		// returns the SOURCE_ID of the first matching group. The result is null when no group
		// matches or the query throws, and addContact then adds no group membership.
		String where = Groups.ACCOUNT_NAME + " ==? AND " +
				Groups.TITLE + "=='System Group: My Contacts'"; 
				
		try {
			Cursor cur = cr.query(Groups.CONTENT_URI, null, where, new String[] { accountName }, null);

			if (cur.moveToFirst()) {

				int groupSourceIdIdx = cur.getColumnIndexOrThrow(Groups.SOURCE_ID);

				myContactsGroupId = cur.getString(groupSourceIdIdx);
			} 
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myContactsGroupId;
	}

	@Override
	public void setFavorite(String id, boolean fav) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// STARRED is stored as 1 for a favourite and 0 otherwise.
		int fav_value = 0;
		if (fav) {
			fav_value = 1;
		}

		// One update selected by the contact's _ID; a failure in applyBatch is logged and the
		// method returns without reporting it.
		ops.add(ContentProviderOperation
				.newUpdate(ContactsContract.Contacts.CONTENT_URI)
				.withSelection(
						ContactsContract.Contacts._ID + "=?",
						new String[] { id })
				.withValue(ContactsContract.Contacts.STARRED, fav_value).build());

		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(TAG,
					"Exceptoin encoutered while editing contact: " + e);
			return;
			
		}
	}

}
