/*
 * Checks the ad gallery: start() with three ads, a 2500 ms interval, a dot container and two dot
 * drawables adds one dot per ad, turns one page per interval, wraps from the last page to the
 * first, and reports a clicked page's position to the listener.
 */
package com.zc.jxcrtech.android.appmarket.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zc.jxcrtech.android.appmarket.beans.ADBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyPagerGalleryViewTest {

	@Test
	public void turnsByItselfAndReportsTheClickedAd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyPagerGalleryView gallery = new MyPagerGalleryView(activity, null);
		LinearLayout dots = new LinearLayout(activity);
		LinearLayout root = new LinearLayout(activity);
		// A fixed 480 x 200 size gives the pager room to lay out its pages.
		root.addView(gallery, 480, 200);
		root.addView(dots);
		activity.setContentView(root);
		// Array holder so the lambda can record the clicked position.
		final int[] clicked = { -1 };
		gallery.setMyOnItemClickListener(position -> clicked[0] = position);
		gallery.start(activity, Arrays.asList(new ADBean(), new ADBean(), new ADBean()), 2500,
				dots, android.R.drawable.star_on, android.R.drawable.star_off);
		assertEquals(3, dots.getChildCount());

		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(1, gallery.getCurrentItem());
		// pages are added in order 0, 1, 2 (the third when page 1 came up)
		gallery.getChildAt(2).performClick();
		assertEquals(2, clicked[0]);

		// idleMainLooper moves the clock first, so one turn per call
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		// Three turns in all, 0 → 1 → 2 → 0, bring it back to the first ad.
		assertEquals(0, gallery.getCurrentItem());
	}
}
