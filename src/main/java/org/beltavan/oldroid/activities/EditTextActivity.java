/*
 * Shows one text field for editing a single value passed in the intent extras and returns the
 * edited text to the caller. onStart rebuilds the layout each time the activity becomes visible,
 * refills the field from the "data" extra, picks the header image from "contactEdit" and the
 * keyboard from "requestCode". Save puts the text under "data" with RESULT_OK and finishes; Cancel
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package org.beltavan.oldroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.home.FlingInformation;

public class EditTextActivity extends OldroidActivity implements View.OnClickListener {
	private final static String TAG = "EditTextActivity";
	
	private Button cancel;
	private Button save;
	
	private int requestCode;
	/**
	 * true selects the edit header image; false or a missing extra selects the add header.
	 */
	private boolean contactEdit;
	/**
	 * Initial text from the "data" extra; it outlives onStart, so it is written into each rebuilt
	 * field.
	 */
	private String data;
	
	private TextView header;
	private EditText editField;
	
	/**
	 * Values expected in the "requestCode" extra; only EDIT_NAME_REQUEST is tested here, and the
	 * other two both get the phone keypad.
	 */
	static final int EDIT_NAME_REQUEST = 0;
    static final int EDIT_HOMENR_REQUEST = 1;
    static final int EDIT_MOBILENR_REQUEST = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set here instead of onCreate, so every return to the activity starts with a fresh view
		// tree.
		setContentView(R.layout.edittextactivity);
		
		getScreenResolution();
		
		/* rectangle behind time and date */
		LinearLayout secondlevel_container = (LinearLayout) findViewById(R.id.editTextActivity_secondlevel);
		if (secondlevel_container != null)
			secondlevel_container.setPadding(metrics.widthPixels % 3 / 2, 0, metrics.widthPixels % 3 / 2, 0);
		
		/* headline */
		LinearLayout head_container = (LinearLayout) findViewById(R.id.editTextActivity_head);
		LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(metrics.widthPixels, pixelFailure
				+ 32);
		if (head_container != null)
			head_container.setLayoutParams(lp_head);
		
		/* container for name of the PIM*/
		LinearLayout h1_container = (LinearLayout) findViewById(R.id.editTextActivity_h1_container);
		LinearLayout.LayoutParams lp_name = new LinearLayout.LayoutParams(metrics.widthPixels, button_height);
		if (h1_container != null)
			h1_container.setLayoutParams(lp_name);
		
		editField = (EditText) findViewById(R.id.editTextActivity_editField);
		header = (TextView) findViewById(R.id.editTextActivity_h1);
		if(editField!=null) {
			editField.setBackgroundResource(R.drawable.adr_add_field_background_selector);
			editField.setTextSize(button_height / 2);
			editField.setTypeface(font);
		}

		/* setEditTextFiel */
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the fields keep their previous values, which on a first start are null, 0
		// and false.
		if (bundle != null) {
			data = bundle.getString("data");
			requestCode = bundle.getInt("requestCode");
			contactEdit = bundle.getBoolean("contactEdit");
		}
		if (data != null)
			editField.setText(data);
		if (contactEdit == true)
			header.setBackgroundResource(R.drawable.adr_add_header_edit);
		else
			header.setBackgroundResource(R.drawable.adr_add_header_add);
		
		// Any other code than EDIT_NAME_REQUEST gets the phone keypad. A missing code reads as 0,
		// EDIT_NAME_REQUEST, and keeps the default keyboard used for names.
		if(requestCode != EDIT_NAME_REQUEST) editField.setInputType(InputType.TYPE_CLASS_PHONE);
		
		/* Buttons in the frame */
		cancel = (Button) findViewById(R.id.editTextActivity_buttoncancel);
		save = (Button) findViewById(R.id.editTextActivity_buttonsave);
		// Clicks are wired only when both buttons are found.
		if (cancel != null && save != null) {
			cancel.setOnClickListener(this);
			save.setOnClickListener(this);
		}
		
		/* Battery-information */
		battery_level = (TextView) findViewById(R.id.dialer_battery_level);
		battery_level.setTypeface(font);

		battery_icon = (ImageView) findViewById(R.id.dialer_battery_icon);
		if (battery_level != null && battery_icon != null) {
			changeBatterystate(battery_status, saved_battery_level);
		}
		/* Netzwork-information */
		network_icon = (ImageView) findViewById(R.id.dialer_network_icon);
		if (network_icon != null)
			onGSMSignalChanged(saved_network_level);
		
		loadConfig();
		
		mFlingInformation = (FlingInformation) findViewById(R.id.dialer_fling);
		if(mFlingInformation!=null)
			mFlingInformation.setOnScreenListener(onScreenListener);
		
		topLayout = (LinearLayout) findViewById(R.id.dialer_toplevel);

		// No first-start flag here, so the start animation is set on every onStart.
		if(topLayout!=null) topLayout.setAnimation(animStart);
		// Keeps the soft keyboard shown whenever this window gets input focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.editTextActivity_buttoncancel:
				finish();
				break;
			case R.id.editTextActivity_buttonsave:
				Intent returnIntent = new Intent();
				// The text goes back under the same "data" key it arrived in.
				returnIntent.putExtra("data",editField.getText().toString());
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
		}
	}
}
