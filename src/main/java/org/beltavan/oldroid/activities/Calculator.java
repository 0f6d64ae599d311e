package org.beltavan.oldroid.activities;

import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.beltavan.oldroid.home.FlingInformation;

/**
 * This Class extends the OldroidActivity and creates a 
 * calculator, which represents some mathematical operations.
 */

public class Calculator extends OldroidActivity implements View.OnClickListener, View.OnLongClickListener
{
	private static final String TAG = "CalculatorActivity";
 
	private EditText number_field;						// edittext for the mathematical operations
	/**
	 * null means no first operand has been taken yet; a pending operation needs it set.
	 */
	private Double first_number = null; // 	first number for the operation		
	/**
	 * '?' marks that no operation is pending.
	 */
	private char operation = '?'; // 			mathematical operation for the first and second number		
	private Double second_number = null; // second number for the operation		
	/**
	 * This is the length of the operand at the end of the display, which is cut out with
	 * substring(length - count_numbers). It is zero right after an operator, which lets a second
	 * operator replace the first.
	 */
	private int count_numbers = 0; //		count digits of the first or second number	
	/**
	 * Set by onLongClick so that the click following a long press does not also enter '*'.
	 */
	private boolean longclick=false; //			flag for the long click button of "div"	
	
    /**
     * Called when the activity is first created. This function sets the layout.
	 * 
	 * @param savedInstanceState
	 * 				Bundle - saved state of the activity, from a previous run.
     */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
	}
	
	/**
     * Called when the activity is triggered via intent
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		getScreenResolution();
		
		LinearLayout secondlevel_container 	= (LinearLayout)findViewById(R.id.dialer_secondlevel);
		if(secondlevel_container != null)
		{
			// Same split as the other screens: half of widthPixels % 3 on each side. For example,
			// 320 px gives 1 px per side.
			secondlevel_container.setPadding((metrics.widthPixels % 3) / 2, 0, (metrics.widthPixels % 3) / 2, 0);
		}
		LinearLayout head_container = (LinearLayout)findViewById(R.id.calculator_head);
		LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(metrics.widthPixels, pixelFailure + 32);

		if(head_container != null)
		{
			head_container.setLayoutParams(lp_head);
		}
		
		TableLayout table_container = (TableLayout)findViewById(R.id.calculator_table_level);
		if(table_container != null)
		{
			table_container.setPadding(0, pixelFailure * 2, 0, 0);
		}
		
		number_field = (EditText)findViewById(R.id.calculator_number);
		number_field.setTypeface(font);
		// The number field fills the width left beside one button column.
		LinearLayout.LayoutParams lp_edittext = new LinearLayout.LayoutParams(metrics.widthPixels - button_width, button_height);
		if(number_field != null)
		{
			number_field.setLayoutParams(lp_edittext);
			number_field.setBackgroundResource(R.drawable.dialer_edittext);
			number_field.setTextSize(button_height/3);
			number_field.setTypeface(font);
		}
		
		init_Button(R.id.calculator_button0);
		init_Button(R.id.calculator_button1);
		init_Button(R.id.calculator_button2);
		init_Button(R.id.calculator_button3);
		init_Button(R.id.calculator_button4);
		init_Button(R.id.calculator_button5);
		init_Button(R.id.calculator_button6);
		init_Button(R.id.calculator_button7);
		init_Button(R.id.calculator_button8);
		init_Button(R.id.calculator_button9);
		init_Button(R.id.calculator_buttonequal);
		init_Button(R.id.calculator_buttonkomma);
		init_Button(R.id.calculator_buttonMinus);
		init_Button(R.id.calculator_buttonMulti_Div);
		init_Button(R.id.calculator_buttonPlus);
		init_Button(R.id.calculator_buttonDel);
		
		battery_level = (TextView)findViewById(R.id.dialer_battery_level);
		battery_level.setTypeface(font);
		battery_icon = (ImageView)findViewById(R.id.dialer_battery_icon);
		if(battery_level != null && battery_icon != null)
		{
			changeBatterystate(battery_status, saved_battery_level);
		}
		
		network_icon = (ImageView)findViewById(R.id.dialer_network_icon);
		if(network_icon != null)
		{
			onGSMSignalChanged(saved_network_level);
		}
		
		loadConfig();
		
		mFlingInformation = (FlingInformation)findViewById(R.id.calculator_fling);
		mFlingInformation.setOnScreenListener(onScreenListener);
		
		topLayout = (LinearLayout)findViewById(R.id.calculator_toplevel);
		topLayout.setAnimation(animStart);
	}
	
	/**
	 * This method Initialize all Buttons
	 * @param
	 * 		it will be given, which button will be initialized, this it is the id of the button
	 */
	private void init_Button(int id)
	{
		Button button = (Button)findViewById(id);
		if(button != null)
		{
			button.setTypeface(font);
			LinearLayout.LayoutParams lp	= new LinearLayout.LayoutParams(button_width, button_height);
			// Outer columns gain half of the remainder of width / 3, and the middle column loses
			// the whole remainder. With 320 px the remainder is 2, so left and right buttons grow
			// by 1 px and middle buttons shrink by 2 px.
			if(id == R.id.calculator_button7 || id == R.id.calculator_button4 || id == R.id.calculator_button1 || 
					id == R.id.calculator_buttonkomma || id == R.id.calculator_buttonPlus){
				lp.width = lp.width + (metrics.widthPixels % 3) / 2;				
				button.setLayoutParams(lp);
			} 
			else if(id == R.id.calculator_button2 || id == R.id.calculator_button5 || id == R.id.calculator_button8 || 
					id == R.id.calculator_button0 || id == R.id.calculator_buttonMinus) {
				lp.width = lp.width - metrics.widthPixels % 3;		
				button.setLayoutParams(lp);
			} else if(id == R.id.calculator_button3 || id == R.id.calculator_button6 || id == R.id.calculator_button9 || 
					id == R.id.calculator_buttonequal || id == R.id.calculator_buttonMulti_Div || id == R.id.calculator_buttonDel){
				lp.width = lp.width + (metrics.widthPixels % 3) / 2;
				button.setLayoutParams(lp);
			}
			if(id == R.id.calculator_button0)
				button.setBackgroundResource(R.drawable.dialer_button_0);
			else if(id == R.id.calculator_button1)
				button.setBackgroundResource(R.drawable.dialer_button_1);
			else if(id == R.id.calculator_button2)
				button.setBackgroundResource(R.drawable.dialer_button_2);
			else if(id == R.id.calculator_button3)
				button.setBackgroundResource(R.drawable.dialer_button_3);
			else if(id == R.id.calculator_button4)
				button.setBackgroundResource(R.drawable.dialer_button_4);
			else if(id == R.id.calculator_button5)
				button.setBackgroundResource(R.drawable.dialer_button_5);
			else if(id == R.id.calculator_button6)
				button.setBackgroundResource(R.drawable.dialer_button_6);
			else if(id == R.id.calculator_button7)
				button.setBackgroundResource(R.drawable.dialer_button_7);
			else if(id == R.id.calculator_button8)
				button.setBackgroundResource(R.drawable.dialer_button_8);
			else if(id == R.id.calculator_button9)
				button.setBackgroundResource(R.drawable.dialer_button_9);
			else if(id == R.id.calculator_buttonequal)
				button.setBackgroundResource(R.drawable.calculator_button_equal);
			else if(id == R.id.calculator_buttonkomma)
				button.setBackgroundResource(R.drawable.calculator_button_komma);
			else if(id == R.id.calculator_buttonMinus)
				button.setBackgroundResource(R.drawable.calculator_button_minus);
			else if(id == R.id.calculator_buttonMulti_Div)
				{
				 	button.setBackgroundResource(R.drawable.calculator_button_multi_div);
				 	// Only this button listens for long clicks: a long press enters '/' and a
				 	// short press enters '*'.
				 	button.setOnLongClickListener(this);
				}
			else if(id == R.id.calculator_buttonPlus)
				button.setBackgroundResource(R.drawable.calculator_button_plus);
			else if(id == R.id.calculator_buttonDel)
				button.setBackgroundResource(R.drawable.dialer_button_del);
			button.setOnClickListener(this);
		}
	}
	/**
	 * Click handler for all buttons. The resource id decides which button
	 * was clicked and which character is passed on.
	 * 
	 * @param
	 * 		view: the view of the clicked button.
	 */
    public void onClick(View view)
    {
    	// Every button vibrates before its action, including the click that follows a long press.
    	do_vibrate();
        switch (view.getId()) 
        {
        	case R.id.calculator_buttonDel:
        		playtone(ToneGenerator.TONE_DTMF_A);
        		setedittext('C');
        		break;
        		
        	case R.id.calculator_button7:
        		playtone(ToneGenerator.TONE_DTMF_7);
        		setedittext('7');
        		break;
				
        	case R.id.calculator_button8:
        		playtone(ToneGenerator.TONE_DTMF_8);
				setedittext('8');				
        		break;
				
        	case R.id.calculator_button9:
        		playtone(ToneGenerator.TONE_DTMF_9);
				setedittext('9');
        		break;
				
        	case R.id.calculator_button4:
        		playtone(ToneGenerator.TONE_DTMF_4);
				setedittext('4');				
				break;
				
        	case R.id.calculator_button5:
        		playtone(ToneGenerator.TONE_DTMF_5);
				setedittext('5');
        		break;
			
        	case R.id.calculator_button6:
        		playtone(ToneGenerator.TONE_DTMF_6);
				setedittext('6');
        		break;
				
        	case R.id.calculator_button1:
        		playtone(ToneGenerator.TONE_DTMF_1);
				setedittext('1');
        		break;
			
        	case R.id.calculator_button2:
        		playtone(ToneGenerator.TONE_DTMF_2);
  				setedittext('2');
        		break;
        		
        	case R.id.calculator_button3:
        		playtone(ToneGenerator.TONE_DTMF_3);
                setedittext('3');
                break;

        	case R.id.calculator_buttonkomma:
        		playtone(ToneGenerator.TONE_DTMF_B);
        		setedittext('.');
        		break;
				
        	case R.id.calculator_button0:
        		playtone(ToneGenerator.TONE_DTMF_0);
				setedittext('0');
        		break;

			case R.id.calculator_buttonequal:
        		playtone(ToneGenerator.TONE_DTMF_B);
        		setedittext('=');
        		break;
        		
        	case R.id.calculator_buttonPlus:
        		playtone(ToneGenerator.TONE_DTMF_B);
				setedittext('+');
        		break;
        		
        	case R.id.calculator_buttonMinus:
        		playtone(ToneGenerator.TONE_DTMF_B);
  				setedittext('-');
        		break;
        		
        	case R.id.calculator_buttonMulti_Div:
        		// onLongClick returns false, so a click is still delivered after a long press. The
        		// flag swallows that click and is reset here for the next press.
        		if(longclick == false){
        			playtone(ToneGenerator.TONE_DTMF_B);
        			setedittext('*');
        		}
        		longclick=false;
        		break;
		}
    }
    /**
     * This method handles the input of the digits of the first and second number
     * It works with the following flags:
     * 		first_number: the first number of the operation
     * 		second_number: the second number, only used when first_number is set
     * 		operation: describe the mathematical operation for the first number with the second number
     * 		count_numbers: this counts the characters of the number currently entered
     * @param
     * 		in: the char from the click-event in onClick()
     */
    public void setedittext(char in)
    {
    	if(in == 'C')
    	{
    		clear();
    	}
    	else if(in == '+' || in == '-' || in == '/' || in == '*')
    	{
    		// Operators are ignored while the display is empty.
    		if(number_field.getText().toString().length() != 0)
    		{
	    		if(count_numbers != 0)
	    		{
	    			// For chained input, a pending operation is evaluated first and its result
	    			// becomes the new first operand. For example, "2+3" then '*' shows "5*" with
	    			// first_number 5.
	    			if(first_number != null){
	    				String temp_sec = number_field.getText().toString();
		    			// For example, display "12+345" with count_numbers 3 gives second_number
		    			// 345.
		    			second_number = new Double(temp_sec.substring(temp_sec.length()-count_numbers, temp_sec.length()));
		    			calculate();
		    			// calculate empties the display when the result was infinite, and the
		    			// calculator has then been reset.
		    			if(number_field.getText().toString().length() == 0)
		    				return;	// result was infinite, the calculator has been reset
		    			first_number 	 = new Double(number_field.getText().toString());
	    			} else
	    				first_number 	 = new Double(number_field.getText().toString());
	    				// These three steps run after either branch above: the next operand starts
	    				// at zero length and the operator is appended.
	    				count_numbers = 0;
	    				operation 	  = in;
	    				number_field.setText(number_field.getText().toString() + in);
	    		} else {
	    			operation 	  = in;
	    			// No operand has been typed since the last operator, so the trailing operator
	    			// is swapped. For example, "5+" then '-' gives "5-".
	    			number_field.getText().delete(number_field.length()-1, number_field.length());
	    			number_field.setText(number_field.getText().toString() + in);
	    		}
    		}
    	}
    	else if(in == '=')
    	{
    		if(number_field.getText().toString().length() != 0){
    			if(operation != '?' && first_number != null) {
    				String temp_sec = number_field.getText().toString();
	    			// '=' right after an operator does nothing, since no second operand exists
	    			// yet.
	    			if(temp_sec.charAt(temp_sec.length()-1) != '+' && temp_sec.charAt(temp_sec.length()-1) != '-' &&
	    					temp_sec.charAt(temp_sec.length()-1) != '*' && temp_sec.charAt(temp_sec.length()-1) != '/')
	    			{
	    				second_number = new Double(temp_sec.substring(temp_sec.length()-count_numbers, temp_sec.length()));
	    				calculate();
	    			}
	    		}
    		}
    	}
    	else if(in == '.')
    	{
    		// A point is accepted only after at least one digit of the current operand, and only
    		// once per operand.
    		if(count_numbers != 0)
    		{
    			String temp_EditText 	= number_field.getText().toString();
    			if(temp_EditText.substring(temp_EditText.length()-count_numbers, temp_EditText.length()).contains(".") == false)
    			{
    				setOutput(number_field.getText().toString() + in);
    				count_numbers++;
    			}
    		}
    	}
    	else {
    		// Digits are appended to the current operand and extend it by one character.
    		setOutput("" + number_field.getText() + in);
    		count_numbers++;
    	}
    }
    /**
     * This method does the operation "first_number 'operation' second_number".
     * 	When the result is infinite the result won't be given and a message for the user will
     * 	be shown
     * This works with the flags:
     * 		operation: mathematical operation between first and second number from setedittext
     * 		first_number: the number, the operation was performed
     * 		second_number: the number, the operation was done with
     * 		count_numbers: set to the length of the shown result
     */
    public void calculate()
    {
      	// Stays 0.0 if operation is none of the handled characters.
      	Double result 		= 0.0;
    	
    	if(operation == '+')
    		result = first_number + second_number;
    	else if(operation == '-')
    		result = first_number - second_number;
    	else if(operation == '*')
    		result = first_number * second_number;
    	// Double division by zero does not throw in Java; it yields Infinity. That value is
    	// detected here and resets the calculator instead of being shown.
    	if(operation == '/')
    	{
    		try {
				result	= first_number / second_number;
				if(result.isInfinite()) {					
					showMessage(R.string.calc_infinity_msg, R.string.calc_infinity_title);
					clear();
				} else {
					setOutput(result.toString());
					first_number   = null;
					second_number  = null;
					operation      = '?';
					// The shown result becomes the current operand, so a following operator uses
					// it as the first number and further digits extend it. For example, "7.5"
					// gives count_numbers 3.
					count_numbers  = number_field.getText().toString().length();
				}
			} catch (Exception e) {
				Log.i(TAG, "FAIL TO DIV" + e.toString());
				e.printStackTrace();
			}
    	} else {
    		setOutput(result.toString());
			first_number   = null;
    		second_number  = null;
    		operation      = '?';
			count_numbers  = number_field.getText().toString().length();
			// Other operations show the result first, then clear it again if it overflowed to
			// infinity.
			if(result.isInfinite()){					
				showMessage(R.string.calc_infinity_msg, R.string.calc_infinity_title);	
				clear();
			}
    	}
    }
    
    /**
     * This method resets all flags -> first_number, second_number, operation, count_numbers
     */
    public void clear()
    {
    	number_field.setText("");
    	first_number   = null;
		second_number  = null;
		operation      = '?';
		count_numbers  = 0;
    }
    
    /**
     * This method puts the given text in the EditText and manages count_numbers.
     * @param
     * 		in: the string to put in the EditText
     */
    public void setOutput(String in)
    {
    	if(in.length() == 2 && in.substring(in.length()-2, in.length()).equals(".0")) {
			in    		   = in.substring(0, in.length()-2);
			count_numbers -= 2;
    	}
		number_field.setText(in);
    }
    
	/**
	 * This method handles the Long-Click-Event. This is for the "Div"-Button
	 * 		longclick: set to true, when the Long-Click happened
	 */
	@Override
	public boolean onLongClick(View view) {
		do_vibrate();
		switch (view.getId())
		{
		case R.id.calculator_buttonMulti_Div:
			playtone(ToneGenerator.TONE_DTMF_A);
			setedittext('/');
			longclick=true;
			break;			
		}
		// Not consuming the event lets the following click fire; onClick relies on longclick to
		// ignore it.
		return false;
	}
}
