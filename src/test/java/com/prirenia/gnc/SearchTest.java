/*
 * Checks the search-by-name screen: nothing happens below three letters, results come ten at a
 * time, and ten more load each time the list is scrolled to its end. It also checks a product's
 * detail panel and adding to the cart. The fields build a new Neworder screen for each test, since
 * JUnit creates a new instance for every test method. insert adds extra products straight into the
 * local database, so paging can be seen over more than ten matches, and setting the name field's
 * text runs the search.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search by name (Neworder): three letters, ten a page, more on scroll, detail, cart. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Built when the test instance is created, so every test starts on a new screen with an empty
	 * search field.
	 */
	private Neworder no = Robolectric.buildActivity(Neworder.class).setup().get();
	private ListView list = no.findViewById(R.id.searchlistofneworder);
	private EditText name = no.findViewById(R.id.editofneworder);

	/** Inserts products as SyncService does, titled prefix + " 01", " 02", ... */
	private void insert(String prefix, int n, int firstSku) throws Exception {
		DataHelper db = new DataHelper(no);
		for (int i = 1; i <= n; i++) {
			// Every inserted product shares these attributes; only the sku, title and slug differ.
			JSONObject att = new JSONObject().put("pa_generic", "G").put("pa_strength", "1 mg")
					.put("pa_producttype", "Tablet").put("pa_packagingquantity", "10").put("pa_packagingtype", "Strip")
					.put("pa_manufacturer", "M").put("pa_contents", "C");
			// SKUs run from firstSku + 1 to firstSku + n, so the two batches below (5001 to 5025
			// and 6001 to 6011) never overlap.
			db.insertSkuDetails(new JSONObject().put("sku", "" + (firstSku + i)).put("product_attribute", att)
					.put("product_cat", "Pain Relief").put("regular_price", "10")
					.put("post_title", String.format("%s %02d", prefix, i)).put("post_name", prefix + i)
					.put("sku_item_id", "" + (firstSku + i)).put("cat_orderid", "1").put("product_image", ""));
		}
		db.Close();
	}

	/** Scrolls to the end of the list, as a user reaching the last row does. */
	private void scrollToEnd() {
		int n = list.getAdapter().getCount();
		// Reports the last five rows as visible, so first plus count reaches the total: for 10
		// rows that is first 5, count 5, total 10; with fewer than five rows, first is 0 and count
		// is n.
		shadowOf(list).getOnScrollListener().onScroll(list, Math.max(0, n - 5), Math.min(n, 5), n);
	}

	private ArrayList<String> titles() {
		Adapter a = list.getAdapter();
		ArrayList<String> t = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			t.add(((Product) a.getItem(i)).getProduct_name());
		return t;
	}

	@Test
	public void scrollingLoadsTenMoreUntilEveryMatchShowsOnce() throws Exception {
		insert("Zolvex", 25, 5000);
		insert("Quorin", 11, 6000);

		name.setText("Quorin");
		// There are 11 Quorin matches: a first page of 10, one more after scrolling, and none on
		// later scrolls.
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Quorin 11", titles().get(10));
		scrollToEnd();
		assertEquals(11, list.getAdapter().getCount());

		name.setText("Zolvex");
		// A new search starts again at 10; the 25 matches take three loads, and the extra scrolls
		// must not add any duplicates.
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd();
		assertEquals(20, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			scrollToEnd();
		ArrayList<String> t = titles();
		assertEquals(25, t.size());
		for (int i = 1; i <= 25; i++)
			assertEquals(1, Collections.frequency(t, String.format("Zolvex %02d", i)));
	}

	@Test
	public void threeLettersSearchThenDetailAddsToCart() throws Exception {
		name.setText("pa");
		// Two letters search nothing and hide the list.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, list.getVisibility());
		name.setText("par");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		Ui.clickRow(list, 0);
		assertEquals(View.VISIBLE, no.findViewById(R.id.lindetofmed).getVisibility());
		assertEquals("Paracetamol 500 mg Tablet", Ui.text(no, R.id.txtdescr));
		assertEquals("5", Ui.text(no, R.id.totalprice));
		no.findViewById(R.id.ImageButton02).performClick();
		assertEquals("11 Pcs.", Ui.text(no, R.id.figure));
		assertEquals("55", Ui.text(no, R.id.totalprice));
		no.findViewById(R.id.addcartbutton).performClick();
		// Adding to the cart clears the search field.
		assertEquals("", name.getText().toString());
		assertEquals("1", Ui.text(no, R.id.cartcount));
		ArrayList<Product> cart = Ui.cart(no);
		assertEquals(1, cart.size());
		assertEquals(11, cart.get(0).getQuantity());
	}

	@Test
	public void nextProductShowsOnlyItsOwnDetailsAndOddPackOrCartDoNotCrash() throws Exception {
		insert("Quorin", 1, 6000);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(no.getDatabasePath("gnc.db").getPath(), null, 0);
		// Removes product 1001's generic name and maker, and makes its pack size text that is not
		// a plain number.
		db.execSQL("UPDATE SKu_details SET pa_generic = NULL, pa_manufacturer = NULL, pa_packagingquantity = '1x10' WHERE SKU = '1001'");
		db.close();
		name.setText("Quorin");
		Ui.clickRow(list, 0); // generic name G, maker M
		// An empty stored cart cannot be read, yet adding must still produce a one-line cart.
		no.getSharedPreferences("Cart", 0).edit().putString("Cart", "").commit();
		name.setText("par");
		Ui.clickRow(list, 0); // Paracetamol, now with no generic name or maker and a pack of "1x10"
		// Values shown for the previous product must not be left behind when the next product has
		// none.
		assertEquals("", Ui.text(no, R.id.TextView01));
		assertEquals("", Ui.text(no, R.id.textcompname));
		no.findViewById(R.id.ImageButton02).performClick();
		assertEquals("2 Pcs.", Ui.text(no, R.id.figure));
		no.findViewById(R.id.addcartbutton).performClick();
		assertEquals(1, Ui.cart(no).size());
	}
}
