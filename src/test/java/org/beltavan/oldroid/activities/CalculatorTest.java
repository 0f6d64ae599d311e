/*
 * Drives the calculator activity by clicking its buttons from a short key string and reads the
 * display after each run. Equals leaves the result as a decimal string such as 15.0, and later
 * keys are appended to that text. Operators and points are accepted only where the current operand
 * allows them. Division has no button of its own; it is entered by a long press on the multiply
 * button.
 */
package org.beltavan.oldroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.beltavan.oldroid.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private Calculator calculator;

	@Before
	public void start() {
		calculator = Robolectric.buildActivity(Calculator.class).setup().get();
	}

	/** Presses the buttons for the keys: digits, . + - * = and C. */
	private String type(String keys) {
		for (char key : keys.toCharArray()) {
			int id;
			switch (key) {
			case '.': id = R.id.calculator_buttonkomma; break;
			case '+': id = R.id.calculator_buttonPlus; break;
			case '-': id = R.id.calculator_buttonMinus; break;
			case '*': id = R.id.calculator_buttonMulti_Div; break;
			case '=': id = R.id.calculator_buttonequal; break;
			case 'C': id = R.id.calculator_buttonDel; break;
			// Digit buttons are found by their resource name, calculator_button plus the digit,
			// looked up at run time.
			default: id = calculator.getResources().getIdentifier("calculator_button" + key, "id", "org.beltavan.oldroid");
			}
			calculator.findViewById(id).performClick();
		}
		return ((TextView) calculator.findViewById(R.id.calculator_number)).getText().toString();
	}

	/** A long press enters the division; the click that ends it enters nothing. */
	private void divide() {
		calculator.findViewById(R.id.calculator_buttonMulti_Div).performLongClick();
		calculator.findViewById(R.id.calculator_buttonMulti_Div).performClick();
	}

	@Test
	public void calculatesAndChainsOperations() {
		assertEquals("15.0", type("12+3="));
		assertEquals("", type("C"));
		// An operator typed after a complete pair evaluates that pair first: 7-2 becomes 5.0 and
		// the new operator is appended.
		assertEquals("5.0*", type("7-2*"));
		assertEquals("15.0", type("3="));
		// A digit typed after a result is appended to the result text; it does not start a new
		// number.
		assertEquals("15.05", type("5"));
	}

	@Test
	public void operatorsNeedAnOperandAndPointsComeOncePerOperand() {
		// With nothing typed, both the operator and the point are ignored.
		assertEquals("", type("+."));
		// A second operator replaces the first instead of stacking.
		assertEquals("5-", type("5+-"));
		// Equals with no right operand leaves the display as it is.
		assertEquals("5-", type("="));
		// The second point is ignored because the operand already has one, so the operand is 1.5.
		assertEquals("5-1.5", type("1..5"));
		assertEquals("3.5", type("="));
	}

	@Test
	public void longPressDividesAndDivisionByZeroClears() {
		type("9");
		divide();
		assertEquals("9/", type(""));
		assertEquals("4.5", type("2="));

		type("C1");
		divide();
		// Dividing by zero clears the display and shows the infinity alert instead of a result.
		assertEquals("", type("0="));
		assertEquals(calculator.getString(R.string.calc_infinity_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
