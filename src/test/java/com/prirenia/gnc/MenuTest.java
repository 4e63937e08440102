/*
 * Checks the menu tiles, the store locator and the about page. The locator is one screen with
 * three panels switched by visibility: the zone list, the stores of the chosen zone, and one
 * store's details. The expected rows are read back through DataHelper.getStores, so the test
 * follows whatever the database holds for the zone. Tapping the phone number asks for confirmation
 * before an ACTION_CALL intent is started.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Store;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Menu, store locator and about. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void tilesOpenStoreLocatorAndAbout() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.storelocate_btn).performClick();
		assertEquals(StoreList.class.getName(), Ui.nextStarted(menu));
		menu.findViewById(R.id.about_btn).performClick();
		assertEquals(Aboutus.class.getName(), Ui.nextStarted(menu));
	}

	@Test
	public void storeLocatorGoesFromZoneToStoreToCall() {
		StoreList s = Robolectric.buildActivity(StoreList.class).setup().get();
		ListView zones = s.findViewById(R.id.searchlistofneworder);
		// There are three zones, listed in alphabetical order.
		assertEquals(3, zones.getAdapter().getCount());
		assertEquals("Bengaluru", Ui.text(Ui.row(zones, 0), R.id.textone));
		assertEquals("Chennai", Ui.text(Ui.row(zones, 1), R.id.textone));
		assertEquals("Hyderabad", Ui.text(Ui.row(zones, 2), R.id.textone));

		// Picking a zone swaps the zone list for that zone's store list.
		Ui.clickRow(zones, 1);
		ListView stores = s.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, stores.getVisibility());
		assertEquals(View.GONE, zones.getVisibility());
		DataHelper db = new DataHelper(s);
		ArrayList<Store> chennai = db.getStores("Chennai");
		db.Close();
		assertEquals(2, chennai.size());
		assertEquals(2, stores.getAdapter().getCount());
		assertEquals(chennai.get(0).getStore_name(), Ui.text(Ui.row(stores, 0), R.id.textone));
		assertEquals(chennai.get(1).getStore_name(), Ui.text(Ui.row(stores, 1), R.id.textone));

		// The second store's row fills the details panel with its name, code, phone and address;
		// the code goes into the view with id cartcount.
		Ui.clickRow(stores, 1);
		Store st = chennai.get(1);
		assertEquals(View.VISIBLE, s.findViewById(R.id.storedetails).getVisibility());
		assertEquals(st.getStore_name(), Ui.text(s, R.id.textView1));
		assertEquals(st.getStore_code(), Ui.text(s, R.id.cartcount));
		assertEquals(st.getPhone(), Ui.text(s, R.id.textView3));
		assertEquals(st.getAddress(), Ui.text(s, R.id.textView4));

		s.findViewById(R.id.textView3).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to call " + st.getPhone() + " ?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle();
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + st.getPhone(), call.getData().toString());

		// The search icon returns to the zone list and hides the store details.
		s.findViewById(R.id.searchiconbuttonofneworder).performClick();
		assertEquals(View.VISIBLE, zones.getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.storedetails).getVisibility());
	}

	@Test
	public void aboutShowsItsText() {
		Aboutus a = Robolectric.buildActivity(Aboutus.class).setup().get();
		// The page is the first child of the content view; its first text is the app name and its
		// second is the description.
		ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(a.getString(R.string.app_name), ((TextView) page.getChildAt(0)).getText().toString());
		assertTrue(((TextView) page.getChildAt(1)).getText().toString().startsWith("Order medicines from our pharmacy"));
	}
}
