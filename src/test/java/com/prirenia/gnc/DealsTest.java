/*
 * Opens the deal product screen for a product id from the local database, then checks the details,
 * the piece counter and the cart it writes to shared preferences. The plus and minus buttons step
 * the count by the product's pack size, and the shown total is the count times the unit price. A
 * second test breaks both the pack size and the stored cart, showing that the screen then steps by
 * one and still builds a cart.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deal product screen (DealsItemActivity). */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	/**
	 * The screen reads which product to show from the product_id extra.
	 */
	private static Intent open(String productId) {
		return new Intent(RuntimeEnvironment.getApplication(), DealsItemActivity.class).putExtra("product_id", productId);
	}

	@Test
	public void dealProductShowsDetailsCountsPiecesAndAddsToCart() throws Exception {
		DealsItemActivity d = Robolectric.buildActivity(DealsItemActivity.class, open("1001")).setup().get();
		assertEquals("Paracetamol 500 mg Tablet", Ui.text(d, R.id.txtdescr));
		// The price of 50 is for a strip of 10, so one piece costs 5, which is the starting total.
		assertEquals("50", Ui.text(d, R.id.price));
		assertEquals("10 in a Strip", Ui.text(d, R.id.txtdetail));
		assertEquals("1 Pcs.", Ui.text(d, R.id.figure));
		assertEquals("5", Ui.text(d, R.id.totalprice));
		assertEquals("0", Ui.text(d, R.id.cartcount));

		// Plus adds a whole strip: 1 + 10 = 11 pieces, and 11 × 5 = 55.
		d.findViewById(R.id.ImageButton02).performClick();
		assertEquals("11 Pcs.", Ui.text(d, R.id.figure));
		assertEquals("55", Ui.text(d, R.id.totalprice));
		// Up followed by down leaves the count at 11; adding twice merges into one cart line of 22
		// pieces rather than two lines.
		d.findViewById(R.id.arrowup).performClick();
		d.findViewById(R.id.downarrow).performClick();
		d.findViewById(R.id.addcartbutton).performClick();
		d.findViewById(R.id.addcartbutton).performClick();

		ArrayList<Product> cart = Ui.cart(d);
		assertEquals(1, cart.size());
		assertEquals("1001", cart.get(0).getProduct_id());
		assertEquals(22, cart.get(0).getQuantity());
		assertEquals("1", Ui.text(d, R.id.cartcount));
	}

	@Test
	public void unreadableCartAndPackQuantityNotANumberStillWork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Opening and closing DataHelper creates gnc.db first, so the raw update below has a table
		// to change.
		new DataHelper(app).Close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("gnc.db").getPath(), null, 0);
		db.execSQL("UPDATE SKu_details SET pa_packagingquantity = '1x10' WHERE SKU = '1001'");
		db.close();
		// An empty string cannot be read as a cart.
		app.getSharedPreferences("Cart", 0).edit().putString("Cart", "").commit();

		DealsItemActivity d = Robolectric.buildActivity(DealsItemActivity.class, open("1001")).setup().get();
		// With a pack size of '1x10' the step is one, so the count goes from 1 to 2 and back.
		d.findViewById(R.id.ImageButton02).performClick();
		assertEquals("2 Pcs.", Ui.text(d, R.id.figure));
		d.findViewById(R.id.ImageButton01).performClick();
		assertEquals("1 Pcs.", Ui.text(d, R.id.figure));
		d.findViewById(R.id.addcartbutton).performClick();
		assertEquals(1, Ui.cart(d).size());
	}

	@Test
	public void unknownProductHidesTheDetails() {
		// Id 9999 has no row, so the details panel is hidden instead of being filled.
		DealsItemActivity d = Robolectric.buildActivity(DealsItemActivity.class, open("9999")).setup().get();
		assertEquals(View.GONE, d.findViewById(R.id.lindetofmed).getVisibility());
	}
}
