/*
 * Checks that, once set up, the flashlight screen sets its window brightness to the maximum of
 * 1.0, compared with no tolerance.
 */
package org.beltavan.oldroid.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

	@Test
	public void lightsTheWindowAtFullBrightness() {
		Activity flashlight = Robolectric.buildActivity(FlashlightActivity.class).setup().get();

		assertEquals(1.0f, flashlight.getWindow().getAttributes().screenBrightness, 0f);
	}
}
