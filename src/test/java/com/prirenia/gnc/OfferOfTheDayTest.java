/*
 * Opens the offer screen, waits for the deals server's list to fill the pager, and then checks
 * each of the two slides for its product id and where its button leads. A slide whose product is
 * in the local database opens the deal product screen. A slide whose product is missing there
 * opens the category list instead.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Offer of the day (DealsActivity): the deals server's slides in the pager, and where a slide's button leads. */
@RunWith(RobolectricTestRunner.class)
public class OfferOfTheDayTest extends ServerTest {

	@Test
	public void slidesComeFromTheServerAndOpenTheirProduct() throws Exception {
		DealsActivity a = Robolectric.buildActivity(DealsActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.deals_pager);
		// The adapter is set only once the server's reply arrives.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());

		for (int pos = 0; pos < 2; pos++) {
			// This is the tag that FragmentPagerAdapter gives the fragment at each position.
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.deals_pager + ":" + pos);
			assertEquals(pos == 0 ? "1001" : "2001", f.getArguments().getString("product_id"));
			f.getView().findViewById(R.id.gotit_btn).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (pos == 0) {
				assertEquals(DealsItemActivity.class.getName(), next.getComponent().getClassName());
				assertEquals("1001", next.getStringExtra("product_id"));
			} else { // 2001 is not in the local database
				assertEquals(NeworderBycategory.class.getName(), next.getComponent().getClassName());
			}
		}
	}
}
