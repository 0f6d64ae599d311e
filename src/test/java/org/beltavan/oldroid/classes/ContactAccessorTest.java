/*
 * Tests the contact accessor's delete methods against the store that ContactsHost prepares.
 * numbers reads a contact's phone rows ordered by type and joins them with spaces. contacts counts
 * the contact rows. Both query the provider directly, so each assertion sees what was actually
 * written.
 */
package org.beltavan.oldroid.classes;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactAccessorTest {

	private ContentResolver cr;

	@Before
	public void host() throws Exception {
		cr = ContactsHost.setUp();
	}

	private String numbers(String id) {
		StringBuilder numbers = new StringBuilder();
		// Ordering by Phone.TYPE keeps the joined string stable when a contact has several
		// numbers.
		Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { id }, Phone.TYPE);
		while (phones.moveToNext()) {
			numbers.append(phones.getString(phones.getColumnIndex(Phone.NUMBER))).append(' ');
		}
		phones.close();
		return numbers.toString().trim();
	}

	private int contacts() {
		Cursor contacts = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		int count = contacts.getCount();
		contacts.close();
		return count;
	}

	@Test
	public void deleteContactRemovesTheContactAndDeleteNumberItsNumbersOfThatKind() {
		String anna = ContactsHost.contact("com.google", "Anna Huber", "111", "222", false);
		String bert = ContactsHost.contact("com.google", "Bert Berger", "333", "444", false);
		ContactAccessor accessor = ContactAccessor.getInstance(RuntimeEnvironment.getApplication());

		// A number is deleted only when both the kind and the number match. Mobile 222 removes
		// that row, Work 111 matches nothing, and Home 111 removes the last one.
		accessor.deleteContactNumber(anna, "Mobile", "222");
		assertEquals("111", numbers(anna));
		accessor.deleteContactNumber(anna, "Work", "111");
		assertEquals("111", numbers(anna));
		accessor.deleteContactNumber(anna, "Home", "111");
		assertEquals("", numbers(anna));

		// Deleting the whole contact removes its contact row and its phone rows, leaving only the
		// other contact.
		accessor.deleteContact(bert);
		assertEquals(1, contacts());
		assertEquals("", numbers(bert));
	}
}
