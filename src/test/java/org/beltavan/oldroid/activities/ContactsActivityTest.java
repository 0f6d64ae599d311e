/*
 * Tests the contacts list screen against a seeded store. It covers which contacts appear, how
 * names are shortened and sorted, and the number and button rows under each name. It also covers
 * calling a number, the favourites filter and the letter-block navigation. The setup seeds six
 * contacts so that each case the list must drop or keep is present: a second account, a contact
 * with no numbers, a starred contact, a name with a double space, a three-word name and a name
 * starting with a digit.
 */
package org.beltavan.oldroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.classes.ContactsHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	private ContentResolver cr;
	private String anna;

	@Before
	public void host() throws Exception {
		cr = ContactsHost.setUp();
		ContactsHost.contact("com.google", "Zoe  Zett", "555", "556", false); // two spaces
		// The id is kept so the star tests can read STARRED straight from the provider.
		anna = ContactsHost.contact("com.google", "Anna Maria Huber", "111", null, false);
		ContactsHost.contact("com.google", "Bert Berger", null, "222", true);
		ContactsHost.contact("com.other", "Carl Other", "333", null, false);
		ContactsHost.contact("com.google", "Dora Nonumber", null, null, false);
		ContactsHost.contact("com.google", "24h Service", "444", null, false);
	}

	private static ContactsActivity contacts() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return contacts;
	}

	private static ExpandableListView list(ContactsActivity contacts) {
		return (ExpandableListView) contacts.findViewById(R.id.list);
	}

	/** The names that the list shows. */
	private static List<String> names(ContactsActivity contacts) {
		ExpandableListView list = list(contacts);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View group = adapter.getGroupView(i, false, null, list);
			names.add(((TextView) group.findViewById(R.id.listitemtext)).getText().toString());
		}
		return names;
	}

	private static View child(ContactsActivity contacts, int group, int child) {
		ExpandableListView list = list(contacts);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// isLastChild is worked out from the child count, as the list itself would pass it, so the
		// final button row is built the same way.
		return adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1, null, list);
	}

	private static void press(ContactsActivity contacts, int id) {
		contacts.findViewById(id).performClick();
		// Idling runs any work the click posted, so the next read sees the rebuilt list.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsTheAccountsContactsWithNumbersSortedAndCallsANumber() {
		ContactsActivity contacts = contacts();
		// Only com.google contacts with at least one number appear, and they are sorted by the
		// shown text. Every word before the last name shrinks to its initial plus a point, so a
		// leading digit gives 2. and sorts before the letters. The double space adds no extra
		// initial.
		assertEquals(List.of("2. Service", "A. M. Huber", "B. Berger", "Z. Zett"), names(contacts));

		ExpandableListView list = list(contacts);
		// Each group holds its numbers plus one button row: two numbers give three rows, one
		// number gives two.
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(3));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));
		assertEquals("556", ((TextView) child(contacts, 3, 1)).getText().toString());
		// A contact with only a mobile number has it as its first row, so a missing kind leaves no
		// gap.
		assertEquals("222", ((TextView) child(contacts, 2, 0)).getText().toString());

		// Clicking a number row starts a direct call to that number.
		child(contacts, 1, 0).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:111", call.getDataString());

		// Expanding a group collapses the one already open, so at most one group is open at a
		// time.
		list.expandGroup(1);
		list.expandGroup(3);
		assertFalse(list.isGroupExpanded(1));
		assertTrue(list.isGroupExpanded(3));
	}

	@Test
	public void theStarButtonsFilterFavouritesAndSetTheStar() {
		ContactsActivity contacts = contacts();

		// The favourites button toggles: the first press shows only starred contacts, and the
		// second press brings back all four.
		press(contacts, R.id.button_FAVCONTACT);
		assertEquals(List.of("B. Berger"), names(contacts));
		press(contacts, R.id.button_FAVCONTACT);
		assertEquals(4, names(contacts).size());

		// The star button in a contact's last row sets STARRED to 1 in the provider.
		child(contacts, 1, 1).findViewById(R.id.favContactButton).performClick();
		assertEquals("1", starred(anna));
		press(contacts, R.id.button_FAVCONTACT);
		assertEquals(List.of("A. M. Huber", "B. Berger"), names(contacts));

		// taking the star off in the filtered list drops the contact from it
		child(contacts, 0, 1).findViewById(R.id.favContactButton).performClick();
		// Unstarring writes 0, and the filtered list is rebuilt at once without pressing the
		// filter again.
		assertEquals("0", starred(anna));
		assertEquals(List.of("B. Berger"), names(contacts));
	}

	private String starred(String id) {
		// Looks up the contact row by _id in the provider itself, not through the activity.
		Cursor contact = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "_id = ?", new String[] { id }, null);
		contact.moveToFirst();
		String starred = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.STARRED));
		contact.close();
		return starred;
	}

	@Test
	public void blockViewOpensTheLetterViews() {
		ContactsActivity contacts = contacts();

		press(contacts, R.id.button_DIAL_block);
		// A letter-pair button is clickable only if a listed contact starts with one of its
		// letters. CD stays disabled because its only candidates are filtered out: one is from
		// another account and one has no number. The digit-led name falls under 123.
		assertTrue(contacts.findViewById(R.id.button_AB).isClickable());
		assertFalse(contacts.findViewById(R.id.button_CD).isClickable());
		assertTrue(contacts.findViewById(R.id.button_YZ).isClickable());
		assertTrue(contacts.findViewById(R.id.button_123).isClickable());

		// Choosing a block shows only the contacts under those letters.
		press(contacts, R.id.button_AB);
		assertEquals(List.of("A. M. Huber", "B. Berger"), names(contacts));

		press(contacts, R.id.button_DIAL_block);
		press(contacts, R.id.button_123);
		assertEquals(List.of("2. Service"), names(contacts));
	}
}
