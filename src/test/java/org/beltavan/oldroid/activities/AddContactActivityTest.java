/*
 * Robolectric tests for the add-and-edit contact form. Each field is filled through a round trip
 * to the text-editing screen. Then Save or Cancel is pressed, and the test checks which screen is
 * started next and what the contacts list shows afterwards. ContactsHost.setUp runs before every
 * test, so each test starts from the same prepared contacts store.
 */
package org.beltavan.oldroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.classes.ContactsHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

	@Before
	public void host() throws Exception {
		ContactsHost.setUp();
	}

	/**
	 * Builds the form from the given intent and takes it through create, start and resume, so its
	 * views exist.
	 */
	private static AddContactActivity form(Intent intent) {
		return Robolectric.buildActivity(AddContactActivity.class, intent).setup().get();
	}

	/** Opens the field's edit screen and returns the text from it, as EditTextActivity does. */
	private static void enter(AddContactActivity form, int field, String text, int requestCode) {
		// The requestCode extra ties the returned text to its field. These tests use 0 for the
		// name, 1 for the home number and 2 for the mobile number.
		form.findViewById(field).performClick();
		Intent edit = shadowOf(form).getNextStartedActivity();
		assertEquals("org.beltavan.oldroid.EDITTEXT", edit.getAction());
		assertEquals(requestCode, edit.getIntExtra("requestCode", -1));
		// receiveResult hands the reply straight to the form, as if the edit screen had finished
		// with RESULT_OK.
		shadowOf(form).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("data", text));
	}

	private static ContactsActivity loadedList() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// Idling the main looper runs any work the list posted during startup, so the adapter is
		// read only after that work is done.
		ShadowLooper.idleMainLooper();
		return contacts;
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void saveStoresANewContactAndGoesToTheDialer() {
		AddContactActivity form = form(new Intent("org.beltavan.oldroid.ADD_CONTACT"));
		enter(form, R.id.add_contact_name, "Eva Ernst", 0);
		enter(form, R.id.add_contact_mobileNumber, "0660123", 2);

		// A name plus a mobile number is enough to save. Opened with the new-contact action, Save
		// goes to the dialer and finishes the form.
		form.findViewById(R.id.addcontact_buttonsave).performClick();
		assertEquals("org.beltavan.oldroid.DIALER", shadowOf(form).getNextStartedActivity().getAction());
		assertTrue(form.isFinishing());

		ContactsActivity contacts = loadedList();
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.list);
		// The group row shows the first name cut to its initial and a point, followed by the last
		// name. The first child row holds the saved number.
		assertEquals("E. Ernst", text((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		assertEquals("0660123",
				text((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)));
	}

	@Test
	public void saveNeedsANameAndANumberAndCancelGoesBack() {
		AddContactActivity form = form(new Intent("org.beltavan.oldroid.ADD_CONTACT"));
		enter(form, R.id.add_contact_homeNumber, "0123", 1);
		// A number without a name is refused: an alert with the error text appears and the form
		// stays open.
		form.findViewById(R.id.addcontact_buttonsave).performClick();
		assertEquals(form.getString(R.string.add_c_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());

		enter(form, R.id.add_contact_name, "Eva Ernst", 0);
		// Returning an empty string clears the home number, so a name alone is refused the same
		// way.
		enter(form, R.id.add_contact_homeNumber, "", 1);
		// Clearing the recorded dialogs makes the next assertion read the dialog raised by this
		// second Save, not by the first one.
		ShadowAlertDialog.reset();
		form.findViewById(R.id.addcontact_buttonsave).performClick();
		assertEquals(form.getString(R.string.add_c_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		form.findViewById(R.id.addcontact_buttoncancel).performClick();
		assertEquals("org.beltavan.oldroid.DIALER", shadowOf(form).getNextStartedActivity().getAction());
		assertTrue(form.isFinishing());
	}

	@Test
	public void withoutAGoogleAccountSaveTellsAndStays() {
		// With every account removed, Save shows the save-error message instead and does not
		// finish.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		AddContactActivity form = form(new Intent("org.beltavan.oldroid.ADD_CONTACT"));
		enter(form, R.id.add_contact_name, "Eva Ernst", 0);
		enter(form, R.id.add_contact_homeNumber, "0123", 1);

		form.findViewById(R.id.addcontact_buttonsave).performClick();
		assertEquals(form.getString(R.string.add_c_save_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
	}

	@Test
	public void editFromTheListSavesNameAndNumbersAndGoesToContacts() {
		// One home number and no mobile gives the group two child rows: the number, then the row
		// with the edit and star buttons at index 1.
		ContactsHost.contact("com.google", "Anna Huber", "111", null, false);
		ContactsActivity contacts = loadedList();
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.list);
		list.getExpandableListAdapter().getChildView(0, 1, true, null, list).findViewById(R.id.editContactButton)
				.performClick();
		// The edit button starts the form with the ADD_CONTACT action. This intent, with its
		// extras, is reused below to open the form in edit mode again.
		Intent edit = shadowOf(contacts).getNextStartedActivity();
		assertEquals("org.beltavan.oldroid.ADD_CONTACT", edit.getAction());

		AddContactActivity form = form(edit);
		// In edit mode the form is prefilled from the intent's extras.
		assertEquals("Anna Huber", text((TextView) form.findViewById(R.id.add_contact_name)));
		assertEquals("111", text((TextView) form.findViewById(R.id.add_contact_homeNumber)));
		enter(form, R.id.add_contact_name, "Anna Maier", 0);
		enter(form, R.id.add_contact_homeNumber, "112", 1);
		enter(form, R.id.add_contact_mobileNumber, "0664", 2);
		form.findViewById(R.id.addcontact_buttonsave).performClick();
		// Saving an edit returns to the contacts screen rather than the dialer.
		assertEquals("org.beltavan.oldroid.CONTACTS", shadowOf(form).getNextStartedActivity().getAction());

		contacts = loadedList();
		list = (ExpandableListView) contacts.findViewById(R.id.list);
		// The rename and both numbers reach the store: the home number comes first and the new
		// mobile number second.
		assertEquals("A. Maier", text((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		assertEquals("112", text((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)));
		assertEquals("0664", text((TextView) list.getExpandableListAdapter().getChildView(0, 1, false, null, list)));

		// Reopening with the same intent shows that Cancel in edit mode also goes back to
		// contacts.
		form = form(edit);
		form.findViewById(R.id.addcontact_buttoncancel).performClick();
		assertEquals("org.beltavan.oldroid.CONTACTS", shadowOf(form).getNextStartedActivity().getAction());

		// edit extras without a name give an empty name
		form = form(new Intent("org.beltavan.oldroid.ADD_CONTACT").putExtra("id", "1"));
		// The name field shows the add_c_name string when no name is passed.
		assertEquals(form.getString(R.string.add_c_name), text((TextView) form.findViewById(R.id.add_contact_name)));
	}
}
