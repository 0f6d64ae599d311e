/*
 * Shows the phone's contacts in an expandable list where the user can call a number, edit a
 * contact or toggle favourites, and switches between a full list, a list filtered by a letter
 * pair, and a grid of letter buttons. Each switch in onClick sets show_letter, load_contacts and
 * block_active, replaces the content view and replays onStop, onRestart and onStart, so the views
 * of the new layout are looked up and wired again. When load_contacts is set, onStart builds an
 * empty CustomListAdapter and asks ContactAccessor for contacts; updateList adds each loaded
 * contact and finish_load_list re-enables the grid button. The grid layout keeps the old adapter
 * and reads its counts to grey out letter buttons with no contacts. The adapter's lists and the
 * activity's show_favourites flag together decide which contacts are visible.
 */
package org.beltavan.oldroid.activities;

import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.classes.Contact;
import org.beltavan.oldroid.classes.ContactAccessor;
import org.beltavan.oldroid.home.FlingInformation;

//this is the activity that shows one (or more) of the contact pages
//there are two main kinds of operation, that are depending on show_letter
//1.a compact kind of list to show all contacts with a name beginning with
//one of the letters in show_letters
//2.a vertical list of all contacts, lets you scroll through the list and click on one
//contact to expand it (so getView is getChildView, and getGroupView get the
//contacts name)

//show_favourites controls wether or not just the favourites should be shown
//load_contacts controls if the contacts are actually to be fetched from the
//database, if not the previously loaded content is displayed

//switching between different modes of operation goes like this:
//the user clicks on a button that sets the corresponding values,
//then the content view is replaced and onStop/onRestart/onStart are run again,
//which use the values (show_letter ...) to choose an operation mode
public class ContactsActivity extends OldroidActivity implements
		View.OnClickListener {
	private static final String TAG = "ContactsActivity";

	/**
	 * Obtained once in onCreate through getInstance and reused on every reload; it also receives
	 * favourite changes from the list rows.
	 */
	private ContactAccessor mContactAccessor;
	//fill non constant show_letter with values to display this letter,
	//else it will be the compact contacts list
	private String show_letter = "";
	//is favButton active? then only save the contacts in groups that
	//are in the favourites list
	private boolean show_favourites = false;
	//initial load and updates
	private boolean load_contacts = true;
	/**
	 * Kept as a field because onClick swaps its background to show whether the favourites filter
	 * is on.
	 */
	Button favButton;
	/**
	 * Rebuilt empty by initListView on every reload, but kept as it is when the grid opens with
	 * load_contacts false, so initButton can still count the contacts loaded earlier.
	 */
	private CustomListAdapter adapter;
	/**
	 * Static and reassigned on each reload; the adapter's onGroupExpanded uses it to collapse the
	 * previously open group.
	 */
	private static ExpandableListView listview;
	/**
	 * Lets the start animation run only on the real first onStart, not on the onStart calls that
	 * onClick makes by hand.
	 */
	private boolean first_start = true;
	/**
	 * Set to true only while onStart wires the letter buttons, so that only those calls to
	 * initButton run the contact-count checks.
	 */
	private boolean block_view = false;
	//remembers whether the block layout is currently shown
	private boolean block_active = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window flags and the no-title request come before setContentView, because Android
		// rejects requestWindowFeature once content has been set.
		super.onCreate(savedInstanceState);
		// hide the title bar and the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		mContactAccessor = ContactAccessor.getInstance(this);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// 1.0f asks for full screen brightness while this window is in front.
		wlp.screenBrightness = 1.0f;
		getWindow().setAttributes(wlp);
		setContentView(R.layout.contacts);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Fills metrics and the button sizes that the layout params below rely on.
		getScreenResolution();

		// size the telnum container to the width of the screen and the button height
		LinearLayout telnum_container = (LinearLayout) findViewById(R.id.dialer_edittext);
		// The container is as wide as the screen and as tall as one button; the null check lets
		// layouts without a number field skip it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				metrics.widthPixels, button_height);
		if (telnum_container != null) {
			telnum_container.setLayoutParams(lp);
		}
		TableLayout firstlevel_container = (TableLayout) findViewById(R.id.contacts_table_level);
		// Splits what is left of the width after division by three between the left and right
		// padding. For example, a width of 482 leaves 2, so there is 1 pixel on each side; a width
		// of 480 leaves 0, so there is no padding.
		firstlevel_container.setPadding(metrics.widthPixels % 3 / 2, 0,
				metrics.widthPixels % 3 / 2, 0);
		Button button_ADDCONTACT = (Button) findViewById(R.id.button_ADDCONTACT);		
		initButton(button_ADDCONTACT);
		favButton = (Button) findViewById(R.id.button_FAVCONTACT);		
		initButton(favButton);
		//hardcoded initButton calls for the block
		Button button_DIAL_block = (Button) findViewById(R.id.button_DIAL_block);
		// The grid button stays greyed and unclickable from initButton until finish_load_list
		// enables it.
		initButton(button_DIAL_block);
		Button button_DIAL_list = (Button) findViewById(R.id.button_DIAL_list);
		initButton(button_DIAL_list);
		//check if the blockview is active and init all letter buttons
		if (findViewById(R.id.contacts_table_level_block) != null) {
			block_view = true;
			Button button_AB = (Button) findViewById(R.id.button_AB);
			initButton(button_AB);
			Button button_CD = (Button) findViewById(R.id.button_CD);
			initButton(button_CD);
			Button button_EF = (Button) findViewById(R.id.button_EF);
			initButton(button_EF);
			Button button_GH = (Button) findViewById(R.id.button_GH);
			initButton(button_GH);
			Button button_IJ = (Button) findViewById(R.id.button_IJ);
			initButton(button_IJ);
			Button button_KL = (Button) findViewById(R.id.button_KL);
			initButton(button_KL);
			Button button_MN = (Button) findViewById(R.id.button_MN);
			initButton(button_MN);
			Button button_OP = (Button) findViewById(R.id.button_OP);
			initButton(button_OP);
			Button button_QR = (Button) findViewById(R.id.button_QR);
			initButton(button_QR);
			Button button_ST = (Button) findViewById(R.id.button_ST);
			initButton(button_ST);
			Button button_UV = (Button) findViewById(R.id.button_UV);
			initButton(button_UV);
			Button button_WX = (Button) findViewById(R.id.button_WX);
			initButton(button_WX);
			Button button_YZ = (Button) findViewById(R.id.button_YZ);
			initButton(button_YZ);
			Button button_123 = (Button) findViewById(R.id.button_123);
			initButton(button_123);			
		}	
		// Ends the count-checking window that initButton reads, so later calls leave buttons
		// enabled.
		block_view = false; //needed for resetting blockview after init
		// Every rebuild starts unfiltered. The favourites case in onClick toggles only after its
		// own rebuild, so that click still turns the filter on.
		show_favourites = false;		
		LinearLayout head_container = (LinearLayout) findViewById(R.id.dialer_head);
		LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(
				metrics.widthPixels, pixelFailure + 32);
		if (head_container != null) {
			head_container.setLayoutParams(lp_head);
		}
		battery_level = (TextView) findViewById(R.id.dialer_battery_level);
		battery_level.setTypeface(font);
		battery_icon = (ImageView) findViewById(R.id.dialer_battery_icon);
		// if the values have been saved, set them
		if ((battery_level != null) && (battery_icon != null)) {
			// Restores the last battery and signal readings, so a freshly swapped layout does not
			// show empty icons.
			changeBatterystate(battery_status, saved_battery_level);
		}
		network_icon = (ImageView) findViewById(R.id.dialer_network_icon);
		// if the values have been saved, set them
		if (network_icon != null) {
			onGSMSignalChanged(saved_network_level);
		}
		LinearLayout secondlevel_container = (LinearLayout) findViewById(R.id.listlevel);
		if (secondlevel_container != null) {
			secondlevel_container.setPadding(metrics.widthPixels % 3 / 2, 0,
					metrics.widthPixels % 3 / 2, 0);
		}		
		// When load_contacts is false (grid mode), the list is neither looked up nor refilled, and
		// the existing adapter with its contacts stays in use.
		if (load_contacts) {
			listview = (ExpandableListView) findViewById(R.id.list);
			if(listview!=null){
				// Passing null removes the default expand arrow; the group background in
				// getGroupView shows the expanded state.
				listview.setGroupIndicator(null); 
				initListView();
				// An empty show_letter asks for all contacts and "AB" asks for that letter pair;
				// the adapter must already exist here because updateList adds straight to it.
				mContactAccessor.getContacts(this, show_letter);
			}
		}	
		//shared preferences part
		loadConfig();
		mFlingInformation = (FlingInformation) findViewById(R.id.contacts_fling);
		mFlingInformation.setOnScreenListener(onScreenListener);
		topLayout = (LinearLayout) findViewById(R.id.contacts_toplevel);
		if(first_start){
			if (topLayout != null) {
				// The animation is attached only on the first start, so mode switches redraw
				// without it.
				topLayout.setAnimation(animStart);	
			}		
			first_start = false;			
		}
	}
	
	/**
	 * Gives a button this activity as its click handler, the shared size and font, and greys out
	 * buttons that must not be used.
	 */
	public void initButton(Button button) {
		if (button != null) {
			button.setOnClickListener(this); // sets the onClick listener
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					button_width, button_height); // sets the with and height of
													// the button
			button.setLayoutParams(lp);
			button.setTypeface(font);
			//this looks ugly, but the blockview is the only one with a disabled button
			if(button==findViewById(R.id.button_DIAL_block)){
				button.setClickable(false);	
				// An alpha of 150 out of 255 makes the button look disabled, and finish_load_list
				// sets it back to 255.
				button.getBackground().setAlpha(150);
			}
			// This branch reads adapter, so it needs an adapter filled on an earlier list load. A
			// letter pair with no matching contact gets a greyed, unclickable button.
			if (block_view) {
				if (button==findViewById(R.id.button_AB)) {
					if (adapter.getContacts_Count("AB") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_CD)) {
					if (adapter.getContacts_Count("CD") == 0) {
						button.setClickable(false);		
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_EF)) {
					if (adapter.getContacts_Count("EF") == 0) {
						button.setClickable(false);		
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_GH)) {
					if (adapter.getContacts_Count("GH") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_IJ)) {
					if (adapter.getContacts_Count("IJ") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_KL)) {
					if (adapter.getContacts_Count("KL") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_MN)) {
					if (adapter.getContacts_Count("MN") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_OP)) {
					if (adapter.getContacts_Count("OP") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_QR)) {
					if (adapter.getContacts_Count("QR") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_ST)) {
					if (adapter.getContacts_Count("ST") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_UV)) {
					if (adapter.getContacts_Count("UV") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_WX)) {
					if (adapter.getContacts_Count("WX") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_YZ)) {
					if (adapter.getContacts_Count("YZ") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				} else if (button==findViewById(R.id.button_123)) {
					if (adapter.getContacts_Count("123") == 0) {
						button.setClickable(false);	
						button.getBackground().setAlpha(150);
					}
				}
			}
		}
	}

    public void initListView(){
        // A new empty list on each reload means contacts from the previous mode are dropped before
        // the accessor adds the new ones.
        adapter = new CustomListAdapter(this, new ArrayList<Contact>());
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
	// action callback for the buttons
	// loads the appropriate contacts view or performs some action
	// there is a huge boilerplate part, on every click of a button:
	// vibrate, playtone, setContent(),onStop(),onRestart(),onStart()
	@Override
	public void onClick(View view) {
		// Each button gives feedback first, even when the case below does nothing.
		do_vibrate();
		playtone(ToneGenerator.TONE_DTMF_3);
		// now the different case handling
		switch (view.getId()) {
		case R.id.button_ADDCONTACT: {
			load_contacts = true;
			block_active = false;
			// The add screen is started by its intent action and this activity finishes, so
			// returning means it is created again.
			startActivity(new Intent("org.beltavan.oldroid.ADD_CONTACT"));
			finish();
			break;
		}
		case R.id.button_FAVCONTACT:
			//if blockactive then set normal layout
			if(block_active){
				show_letter="";
				load_contacts=true;	
				setContentView(R.layout.contacts);
				this.onStop();
				this.onRestart();
				this.onStart();
				block_active=false;
			}
			// The flag must be flipped before showFavourites, which reads it to decide whether to
			// filter or to restore.
			if (show_favourites) {
				show_favourites = false;
				favButton.setBackgroundResource(R.drawable.adr_funktion_fav);
			} else {
				show_favourites = true;
				favButton
						.setBackgroundResource(R.drawable.adr_funktion_fav_active);
			}
			// If contacts are still loading, showFavourites filters only what has arrived so far.
			// addContact then sorts later arrivals using the same flag.
			adapter.showFavourites();
			break;
		case R.id.button_DIAL_list:
			show_letter = "";
			load_contacts = true;
			block_active = false;
			// Back to the unfiltered full list, reloaded from the accessor.
			setContentView(R.layout.contacts);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_DIAL_block:
			// The grid keeps the current adapter (load_contacts false), so its letter buttons are
			// checked against the contacts already loaded.
			show_letter = "?";
			load_contacts = false;
			block_active = true;
			setContentView(R.layout.contacts_block);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_AB:
			load_contacts = true;
			block_active = false;
			show_letter = "AB";
			// Each letter button reloads the list with only the contacts for its pair, in the
			// single-letter layout.
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_CD:
			load_contacts = true;
			block_active = false;
			show_letter = "CD";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_EF:
			load_contacts = true;
			block_active = false;
			show_letter = "EF";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_GH:
			load_contacts = true;
			block_active = false;
			show_letter = "GH";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_IJ:
			load_contacts = true;
			block_active = false;
			show_letter = "IJ";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_KL:
			load_contacts = true;
			block_active = false;
			show_letter = "KL";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_MN:
			load_contacts = true;
			block_active = false;
			show_letter = "MN";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_OP:
			load_contacts = true;
			block_active = false;
			show_letter = "OP";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_QR:
			load_contacts = true;
			block_active = false;
			show_letter = "QR";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_ST:
			load_contacts = true;
			block_active = false;
			show_letter = "ST";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_UV:
			load_contacts = true;
			block_active = false;
			show_letter = "UV";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_WX:
			load_contacts = true;
			block_active = false;
			show_letter = "WX";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_YZ:
			load_contacts = true;
			block_active = false;
			show_letter = "YZ";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		case R.id.button_123:
			load_contacts = true;
			block_active = false;
			show_letter = "123";
			setContentView(R.layout.contacts_letter);
			this.onStop();
			this.onRestart();
			this.onStart();
			break;
		default:
			break;
		}
	}
	
	//this is called to signal that the loading of the contacts has finished,
	//it re-enables the block button
	public void finish_load_list(){		
		// The button is looked up each time because it only exists in some layouts; if it is
		// absent, nothing is done.
		Button block = (Button) findViewById(R.id.button_DIAL_block);
		if(block!=null){
			block.getBackground().setAlpha(255);
			block.setClickable(true);
			block.invalidate();	
		}
	}

	//adds a loaded contact to the list
	public void updateList(final Contact contact) {
		// Entry point for each loaded contact; the adapter decides which list it joins.
		adapter.addContact(contact);
	}
	
	/**
	 * Each group is one contact. Its children are one row per non-empty phone number, plus a last
	 * row with the favourite and edit buttons.
	 */
	private class CustomListAdapter extends BaseExpandableListAdapter{
	    //here the logic happens: groups holds all the contacts, allcontacts hold all contacts when favourite are shown
	    private ArrayList<Contact> groups;
	    /**
	     * Holds the full set only while favourites are shown, and is null otherwise. groups and
	     * allcontacts share the same Contact objects, so a changed favourite flag shows in both.
	     */
	    private ArrayList<Contact> allcontacts;
	    private Context context;
	    /**
	     * Starts at 0, so the first expansion of group 0 collapses nothing.
	     */
	    private int lastExpandedGroupPosition=0;

	    public CustomListAdapter(Context context, ArrayList<Contact> groups) {
	        this.context = context;
	        this.groups = groups;
	    }
	    
	    public void addContact(final Contact contact){
	    	// With the filter on, every contact goes into the full list and only favourites become
	    	// visible. With the filter off, contacts go only into the visible list.
	    	if(show_favourites && contact.isFavourite()) {
				groups.add(contact);
				allcontacts.add(contact);
			} else if(show_favourites) {
				allcontacts.add(contact);
			} else {
				groups.add(contact);
			}
			notifyDataSetChanged();
		}
	    /**
	     * The letter key may hold several characters; the match uses the upper-cased first
	     * character of the name, so "anna" gives 'A', and "AB".indexOf('A') is 0, which counts.
	     */
	    public int getContacts_Count(String show_letter){
	    	int count=0;
	    	// The key "123" stands for every digit, as in the letter view.
	    	if(show_letter.equals("123")) show_letter = "0123456789";
	    	// With the filter on, the full list is checked, so a pair is not greyed out just
	    	// because none of its contacts are favourites.
	    	if(show_favourites){
	    		for (int i = 0; i < allcontacts.size();i++) {			
					// A name counts when its first character is one of the key's. The loop stops
					// at the first match, so the result is 0 or 1: a presence test rather than a
					// count.
					if(show_letter.indexOf(allcontacts.get(i).getName().toUpperCase().charAt(0)) >= 0){
						count++;
						break;
					}
				}
	    	}
	    	else{
	    		for (int i = 0; i < groups.size();i++) {			
					if(show_letter.indexOf(groups.get(i).getName().toUpperCase().charAt(0)) >= 0){
						count++;
						break;
					}
				}
	    	}
	    	return count;
	    }
	    public void showFavourites() {
			// Turning the filter on moves the whole list into allcontacts and keeps only
			// favourites visible. Turning it off makes the full list visible again.
			if(show_favourites) {
				allcontacts = groups;
				groups = new ArrayList<Contact>();
				for(int i=0; i< allcontacts.size() ; i++) {
					if(allcontacts.get(i).isFavourite()) groups.add(allcontacts.get(i));
				}
			} else {
				groups = allcontacts;
				allcontacts = null;
			}
			notifyDataSetChanged();
		}
	    @Override
	    public boolean areAllItemsEnabled(){
	        return true;
	    }
		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			// With both numbers, child 0 is the primary and child 1 the secondary. With one
			// number, child 0 is whichever is non-empty. The last row also gets a value, but it
			// has no number text.
			return (groups.get(groupPosition).getPrimaryPhoneNumber() != null
					&& !groups.get(groupPosition).getPrimaryPhoneNumber().equals("")
					&& groups.get(groupPosition).getSecondaryPhoneNumber() != null
					&& !groups.get(groupPosition).getSecondaryPhoneNumber().equals("") ? childPosition == 0 ? groups
					.get(groupPosition).getPrimaryPhoneNumber() : groups.get(
					groupPosition).getSecondaryPhoneNumber() : (childPosition == 0
					&& groups.get(groupPosition).getPrimaryPhoneNumber() != null && !groups.get(
					groupPosition).getPrimaryPhoneNumber().equals("")) ? groups.get(groupPosition)
					.getPrimaryPhoneNumber() : groups.get(groupPosition).getSecondaryPhoneNumber());
		}
		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			// Ids are simply positions. hasStableIds reports true, so the list treats a given
			// position as the same row.
			return childPosition;
		}
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Read before the branch so the call row's click listener can capture it as a final
			// value.
			final String number = (String) getChild(groupPosition, childPosition);
			// The last child always holds the favourite and edit buttons. A new view is inflated
			// each time because the two row types use different layouts, and a recycled view could
			// be of the wrong type.
			if (isLastChild) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.child_item_fav_edit, null);
				final Button buttonfav = (Button) convertView
						.findViewById(R.id.favContactButton);
				
			    // The button image shows the contact's current favourite state and changes when
			    // tapped.
			    if (groups.get(groupPosition).isFavourite()) {
			    	buttonfav.setBackgroundResource(R.drawable.adr_funktion_addtofav_added);
					} else buttonfav.setBackgroundResource(R.drawable.adr_funktion_addtofav);
			    buttonfav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The change is saved through the accessor and shown at once. In
						// favourites mode, an unfavoured contact leaves the visible list but stays
						// in allcontacts, so it comes back when the filter is turned off.
						if(groups.get(groupPosition).isFavourite()){
							groups.get(groupPosition).setFavourite(false);
							mContactAccessor.setFavorite(groups.get(groupPosition)
									.getID(), false);
							  buttonfav.setBackgroundResource(R.drawable.adr_funktion_addtofav);
							if(show_favourites){
							groups.remove(groupPosition);	
							notifyDataSetChanged();
							}
						} else {
							groups.get(groupPosition).setFavourite(true);
							mContactAccessor.setFavorite(groups.get(groupPosition)
									.getID(), true);
							 buttonfav.setBackgroundResource(R.drawable.adr_funktion_addtofav_added);
						}
					}
			    });
			    final Button buttonedit = (Button) convertView
						.findViewById(R.id.editContactButton);
				buttonedit.setBackgroundResource(R.drawable.adr_funktion_edit_selector);

				buttonedit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The add screen gets the id, name and both numbers under these keys, and
						// this activity finishes as it does for a new contact.
						bundle.putString("id", groups.get(groupPosition).getID());
						bundle.putString("name", groups.get(groupPosition).getName());
						bundle.putString("PhoneNumber1",
								groups.get(groupPosition).getPrimaryPhoneNumber());
						bundle.putString("PhoneNumber2", groups.get(groupPosition)
								.getSecondaryPhoneNumber());		
						Intent nextIntent = new Intent("org.beltavan.oldroid.ADD_CONTACT");
						nextIntent.putExtras(bundle);
						startActivity(nextIntent);
						finish();
					}
				});
			} else {			
				LayoutInflater inflater = (LayoutInflater) context.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.child_item, null);
				Button button = (Button) convertView
			    .findViewById(R.id.childitemtext);
				button.setTypeface(font);
				// Tapping a number row calls the number that row shows.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
								docall(number);
					} 
				});
				button.setText(number);
			}
			return convertView;
		}
		@Override
		public int getChildrenCount(final int groupPosition) {
			// One row per non-empty number plus the button row: two numbers give 3, one number
			// gives 2, and none gives 1, which leaves only the button row.
			return (groups.get(groupPosition).getSecondaryPhoneNumber() != null
					&& groups.get(groupPosition).getPrimaryPhoneNumber() != null
					&& !groups.get(groupPosition).getSecondaryPhoneNumber().equals("")
					&& !groups.get(groupPosition).getPrimaryPhoneNumber().equals("")) ? 3
					: (groups.get(groupPosition).getSecondaryPhoneNumber() != null && !groups
							.get(groupPosition).getSecondaryPhoneNumber().equals("")) ? 2
							: (groups.get(groupPosition).getPrimaryPhoneNumber() != null && !groups
									.get(groupPosition).getPrimaryPhoneNumber().equals("")) ? 2 : 1;
		}
		@Override
		public Object getGroup(final int groupPosition) {
			return groups.get(groupPosition);
		}
		@Override
		public int getGroupCount() {
			return groups.size();
		}
		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {
			Contact contact = (Contact) getGroup(groupPosition);
			// Group rows all share one layout, so a recycled view can be reused; only the text and
			// background change.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.listitemtext);
			// expanded groups get the selected background
			if (isExpanded)
				tv.setBackgroundResource(R.drawable.adr_name_sel);
			else
				tv.setBackgroundResource(R.drawable.adr_name);
			// Shows the reduced form of the name rather than the full name.
			tv.setText(contact.getNameReduced());
			return convertView;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public boolean isChildSelectable(final int groupPosition,
				final int childPosition) {
			return true;
		}
		@Override
		public void onGroupExpanded(final int groupPosition) {
			// only one group is expanded at a time
			if(groupPosition != lastExpandedGroupPosition){
            	listview.collapseGroup(lastExpandedGroupPosition);
            }
            lastExpandedGroupPosition = groupPosition;
		}
	}	
	
}
