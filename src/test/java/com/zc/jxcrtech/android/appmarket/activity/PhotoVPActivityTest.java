/*
 * Checks that the photo pager opens on the image index given in its launch intent and that a tap
 * on a page closes the screen.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoVPActivityTest {

	@Test
	public void opensAtTheGivenImageAndATapCloses() {
		// Three URLs and index 2: the pager should open on the third image, since items count from
		// zero.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoVPActivity.class)
				.putExtra("image_urls", new String[] { "file:///1.png", "file:///2.png", "file:///3.png" })
				.putExtra("image_index", 2);
		PhotoVPActivity activity = Robolectric.buildActivity(PhotoVPActivity.class, intent).setup().get();
		// The pager is expected to be the only view the activity put into its content frame.
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}
}
