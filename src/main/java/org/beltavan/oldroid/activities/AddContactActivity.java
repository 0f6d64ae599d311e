package org.beltavan.oldroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.classes.ContactAccessor;
import org.beltavan.oldroid.home.FlingInformation;

/**
 * This activity gives the possibility to add a new contact or
 * to edit an existing contact. If the calling intent carries the data
 * of a contact (id, name and numbers), the contact is edited, otherwise
 * a new contact will be added to the contacts list.
 */
public class AddContactActivity extends  OldroidActivity implements View.OnClickListener  
{
	private static final String TAG = "AddContactsActivity";

	/**
	 * Request codes passed to startActivityForResult and also sent in the extras; onActivityResult
	 * uses them to decide which field gets the returned text.
	 */
	final static int EDIT_NAME_REQUEST = 0;		// Request code for edittext
	final static int EDIT_HOMENR_REQUEST = 1;	// Request code for edittext
	final static int EDIT_MOBILENR_REQUEST = 2;	// Request code for edittext
	
	private Button name;			// button name for edittext
	private Button homeNr;			// button homenumber for edittext
	private Button mobileNr;		// button mobilenumber for edittext
	
	private Button cancel;			// button cancel
	private Button save;			// button save
	private TextView header;		// header
	private String id;				// id of the current contact (for editing)
	
	/**
	 * Cleared once the intent extras have been read, so later onStart calls keep the values
	 * changed since then.
	 */
	private boolean firstStart = true; // at this time its the start of the activity
	
	private String stringName = ""; 			// contact name
	private String phoneNumber1 = "";			// contact number 1
	private String phoneNumber2 = "";			// contact number 2
			
	private boolean contactEdit = false;		// flag to show if contact will be edit or not
	
	/**
	 * Each flag is set only when the intent carried the matching number, and is passed to
	 * editContact together with that number.
	 */
	boolean homeNrExists	= false;		// flag, does an home number exists
	boolean mobileNrExists	= false;		// flag, does a mobile number exists
	
    private ContactAccessor mContactAccessor;
    
	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 * 				Bundle - saved state of the activity, from a previous run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)  
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called when the activity is triggered via intent
	 */
	@Override
	public void onStart() 
	{
		// The layout is built here rather than in onCreate, so it is rebuilt every time the
		// activity becomes visible again, including on return from the edit-text screen.
		super.onStart();
		setContentView(R.layout.addcontact);
		getScreenResolution();
		
		LinearLayout secondlevel_container 	= (LinearLayout)findViewById(R.id.add_contact_secondlevel);
		if(secondlevel_container != null)
		{
			// Side padding is half of the width left over after dividing by three. For example, a
			// 320 px screen gives 320 % 3 = 2, so 1 px on each side; a 480 px screen gives none.
			secondlevel_container.setPadding((metrics.widthPixels % 3)/ 2, 0, (metrics.widthPixels % 3)/2, 0);
		}
		
		// Any extras at all switch the activity into edit mode, even if id, name or numbers are
		// absent.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{				
			if(firstStart)  //only use infoData on first Start
			{
				id 				= bundle.getString("id");
				stringName	 	= bundle.getString("name");
				phoneNumber1 	= bundle.getString("PhoneNumber1");
				if (phoneNumber1 != null) {
					homeNrExists 	= true;									
				}
				phoneNumber2 	= bundle.getString("PhoneNumber2");
				if (phoneNumber2 != null) {
					mobileNrExists 	= true;			
				}
				
				// Without this, returning from the edit-text screen would run onStart again and
				// reload the original intent values over the user's changes.
				firstStart	 	= false;
				contactEdit  	= true;
			}
		}
		
		LinearLayout head_container = (LinearLayout)this.findViewById(R.id.add_contact_head);
		// The header spans the full screen width and is pixelFailure plus 32 px high.
		LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(metrics.widthPixels, pixelFailure + 32);

		if(head_container != null)
		{
			head_container.setLayoutParams(lp_head);
		}
		
		LinearLayout h1_container 	= (LinearLayout)this.findViewById(R.id.add_contact_h1_container);
		LinearLayout.LayoutParams lp_name = new LinearLayout.LayoutParams(metrics.widthPixels, button_height);
		
		if(h1_container != null)
		{
			h1_container.setLayoutParams(lp_name);
		}
		
		LinearLayout name_container 			= (LinearLayout)this.findViewById(R.id.add_contact_name_con);
		LinearLayout homenumber_container 		= (LinearLayout)this.findViewById(R.id.add_contact_homeNumber_con);
		LinearLayout mobilenumber_container 	= (LinearLayout)this.findViewById(R.id.add_contact_mobileNumber_con);
		LinearLayout space_container 			= (LinearLayout)this.findViewById(R.id.add_contact_space_con);
		LinearLayout cancel_container	 		= (LinearLayout)this.findViewById(R.id.add_contact_buttonCancel_con);


		if(head_container != null)
		{
			name_container.setLayoutParams(lp_name);
		}

		if(head_container != null)
		{
			homenumber_container.setLayoutParams(lp_name);
		}
		
		if(mobilenumber_container != null)
		{
			mobilenumber_container.setLayoutParams(lp_name);
		}

		space_container.setLayoutParams(lp_name);
		cancel_container.setLayoutParams(lp_name);
		header = (TextView)this.findViewById(R.id.add_contact_h1);
	
		if(contactEdit)
		{
			header.setBackgroundResource(R.drawable.adr_add_header_edit);
		}
		else
		{
			header.setBackgroundResource(R.drawable.adr_add_header_add);
		}
		
		header.setLayoutParams(lp_name);
		name 		= (Button)this.findViewById(R.id.add_contact_name);
		homeNr 		= (Button)this.findViewById(R.id.add_contact_homeNumber);
		mobileNr 	= (Button)this.findViewById(R.id.add_contact_mobileNumber);
		
		if (name != null && homeNr != null && mobileNr != null) {
			name.setLayoutParams(lp_name);
			name.setBackgroundResource(R.drawable.adr_add_field_background_selector);
			// Text size is half the button height, so 60 px buttons give size 30.
			name.setTextSize(button_height/2);
			name.setTypeface(font);
			name.setOnClickListener(this);
			
			homeNr.setLayoutParams(lp_name);
			homeNr.setBackgroundResource(R.drawable.adr_add_field_background_selector);
			homeNr.setTextSize(button_height/2);
			homeNr.setTypeface(font);
			homeNr.setOnClickListener(this);
			
			mobileNr.setLayoutParams(lp_name);
			mobileNr.setBackgroundResource(R.drawable.adr_add_field_background_selector);
			mobileNr.setTextSize(button_height/2);
			mobileNr.setTypeface(font);
			mobileNr.setOnClickListener(this);
		}
		
		cancel = (Button)this.findViewById(R.id.addcontact_buttoncancel);
		save = (Button)this.findViewById(R.id.addcontact_buttonsave);
		
		if (cancel != null && save != null) {
			cancel.setTextSize(button_height/2);
			cancel.setTypeface(font);
			cancel.setOnClickListener(this);
			
			save.setTextSize(button_height/2);
			save.setTypeface(font);
			save.setOnClickListener(this);
		}
		
		battery_level = (TextView)this.findViewById(R.id.dialer_battery_level);
		battery_level.setTypeface(font);
		battery_icon = (ImageView)this.findViewById(R.id.dialer_battery_icon);
		if(battery_level != null && battery_icon != null)
		{
			changeBatterystate(battery_status, saved_battery_level);
		}
		
		network_icon = (ImageView)this.findViewById(R.id.dialer_network_icon);
		if(network_icon != null)
		{
			onGSMSignalChanged(saved_network_level);
		}
		
		loadConfig();
		
		mFlingInformation = (FlingInformation)findViewById(R.id.dialer_fling);
		if(mFlingInformation != null)
		{
			mFlingInformation.setOnScreenListener(onScreenListener);
		}
		
		topLayout = (LinearLayout)this.findViewById(R.id.dialer_toplevel);
		if(topLayout != null)
		{	
			topLayout.setAnimation(animStart);
		}
		
		mContactAccessor = ContactAccessor.getInstance(this);
		
		// A missing name extra arrives as null and becomes an empty string, as the numbers do below.
		if (stringName == null) {
			stringName = "";
		}
		
		// if this is a contact edit, set the text of the buttons
		if (stringName.equals("") == false) {
			name.setText(stringName);
		}
		else {
			name.setText(R.string.add_c_name);
		}
		
		// Missing number extras arrive as null and become empty strings here, so the equals checks
		// below and the save check in onClick do not meet null. The exists flags were already set
		// from the raw values, so a missing extra still counts as absent.
		if (phoneNumber1 == null) {
			phoneNumber1 = "";
		}
		
		if (phoneNumber2 == null) {
			phoneNumber2 = "";
		}
		
		// An empty field shows its label resource instead of an empty button.
		if (phoneNumber1.equals("") == false) {
			homeNr.setText(phoneNumber1);
		}
		else {
			homeNr.setText(R.string.add_c_homeNumber);
		}
		
		if (phoneNumber2.equals("") == false) {
			mobileNr.setText(phoneNumber2);
		}
		else {
			mobileNr.setText(R.string.add_c_mobileNumber);
		}
	}
	  
	/**
	 * Functions to handle click-events of every button.
	 * 
	 * @param view
	 *            The view of the button on that the user has pressed.
	 */
	public void onClick(View view) 
	{
		Intent nextIntent=null;
		switch (view.getId()) 
		{
			case R.id.add_contact_name:
				// This is declared in the first case but is in scope for the whole switch, so the
				// later cases reuse it. Each request sends the current value as "data", the
				// request code and the mode.
				Bundle bundle 			= new Bundle();
				bundle.putString("data", stringName);
				bundle.putInt("requestCode", EDIT_NAME_REQUEST);
				bundle.putBoolean("contactEdit", contactEdit);
				nextIntent 				= new Intent("org.beltavan.oldroid.EDITTEXT");
				nextIntent.putExtras(bundle);
				startActivityForResult(nextIntent, EDIT_NAME_REQUEST);
				break;
				
			case R.id.add_contact_homeNumber:
				bundle 			= new Bundle();
				bundle.putString("data", phoneNumber1);
				bundle.putInt("requestCode", EDIT_HOMENR_REQUEST);
				bundle.putBoolean("contactEdit", contactEdit);
				nextIntent 		= new Intent("org.beltavan.oldroid.EDITTEXT");
				nextIntent.putExtras(bundle);
				startActivityForResult(nextIntent, EDIT_HOMENR_REQUEST);
				break;
				
			case R.id.add_contact_mobileNumber:
				bundle 			= new Bundle();
				bundle.putString("data", phoneNumber2);
				bundle.putInt("requestCode", EDIT_MOBILENR_REQUEST);
				bundle.putBoolean("contactEdit", contactEdit);
				nextIntent 		= new Intent("org.beltavan.oldroid.EDITTEXT");
				nextIntent.putExtras(bundle);
				startActivityForResult(nextIntent, EDIT_MOBILENR_REQUEST);
				break;
				
			case R.id.addcontact_buttoncancel:
				// if it is a contact edit, go back to the contacts activity
				if (contactEdit) {
					nextIntent = new Intent("org.beltavan.oldroid.CONTACTS");
				}
				// otherwise new contact is added, so go back to the dialer activity
				else {
					nextIntent = new Intent("org.beltavan.oldroid.DIALER");
				}
				
				startActivity(nextIntent); 
				this.finish();
				break;
				
			case R.id.addcontact_buttonsave:
				// Editing saves without the emptiness check used for new contacts and always
				// returns to the contacts list.
				if(contactEdit) // if this an contact edit we shall update the contact	
				{
					mContactAccessor.editContact(id, stringName, homeNrExists, phoneNumber1, mobileNrExists, phoneNumber2);
					
					nextIntent 				= new Intent("org.beltavan.oldroid.CONTACTS");
					startActivity(nextIntent); 
					this.finish();
				} 
				else {	// if we are not editing contacts, a new one is added
					// A new contact needs a name and at least one of the two numbers.
					if ((stringName.equals("") == false) && 
							((phoneNumber1.equals("") == false) || (phoneNumber2.equals("") == false))) {
						if (mContactAccessor.addContact(stringName, phoneNumber1, phoneNumber2)) {
							nextIntent 				= new Intent("org.beltavan.oldroid.DIALER");
							startActivity(nextIntent); 
							this.finish();
						}
						else { // not stored, e.g. the phone has no Google account
							showMessage(R.string.add_c_save_error_message, R.string.add_c_save_error_title);
						}
					}
					else { // error, the user must enter both a name AND a number
						showMessage(R.string.add_c_error_message, R.string.add_c_error_title);
					}
				}
				
				break;
				
			default:
				break;
		} 

	}
	/**
	 * This function is called when a called activity is finished.
	 * This function gets the results from the edittext activity
	 * and stores them in the contact fields.
	 * 
	 * @param requestCode
	 * 			This code is called from finished activity.
	 * @param resultCode
	 * 		 	This code shows if the called activity has finished with
	 * 			no errors (RESULT_OK) or not.
	 * @param data
	 * 			Holds the datas which the result activity has send.
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK replaces a field; a cancelled edit keeps the previous value, and unknown
		// request codes are ignored.
		switch (requestCode) {
			
			case EDIT_NAME_REQUEST:
				if (resultCode == RESULT_OK) 
				{
					stringName = data.getStringExtra("data");
				}
				break;
				
			case EDIT_HOMENR_REQUEST:
				if (resultCode == RESULT_OK) 
				{
					phoneNumber1 = data.getStringExtra("data");
				}
				break;
			case EDIT_MOBILENR_REQUEST:
				if (resultCode == RESULT_OK) 
				{
					phoneNumber2= data.getStringExtra("data");
				}
				break;
				
		}
	}
	
}
