/*
 * Tests the single-field edit screen that the contact form opens. The screen shows the text passed
 * in data and picks its keyboard from the requestCode extra. Save finishes with RESULT_OK and the
 * edited text under data. Cancel finishes with RESULT_CANCELED and no result intent.
 */
package org.beltavan.oldroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.beltavan.oldroid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {

	private static EditTextActivity edit(String data, int requestCode) {
		return Robolectric.buildActivity(EditTextActivity.class, new Intent("org.beltavan.oldroid.EDITTEXT")
				.putExtra("data", data).putExtra("requestCode", requestCode)).setup().get();
	}

	private static EditText field(Activity activity) {
		return (EditText) activity.findViewById(R.id.editTextActivity_editField);
	}

	@Test
	public void saveReturnsTheEditedText() {
		EditTextActivity edit = edit("Anna", 0);
		assertEquals("Anna", field(edit).getText().toString());
		// created once, so its battery receiver is registered once
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
		// Request code 0 gives a plain text field. Only the class bits are compared, so flags
		// added on top do not matter.
		assertEquals(InputType.TYPE_CLASS_TEXT, field(edit).getInputType() & InputType.TYPE_MASK_CLASS);

		field(edit).setText("Anna Maria");
		edit.findViewById(R.id.editTextActivity_buttonsave).performClick();

		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Anna Maria", shadowOf(edit).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void cancelReturnsNothingAndNumbersGetThePhoneKeypad() {
		EditTextActivity edit = edit("0660", 2);
		// Request code 2, the mobile number, gives exactly the phone class with no extra flags.
		assertEquals(InputType.TYPE_CLASS_PHONE, field(edit).getInputType());

		edit.findViewById(R.id.editTextActivity_buttoncancel).performClick();

		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertNull(shadowOf(edit).getResultIntent());
	}
}
