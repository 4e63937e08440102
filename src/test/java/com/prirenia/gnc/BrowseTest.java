/*
 * Exercises NeworderBycategory's category list, product list and detail pane against the products
 * in gnc.db, through Ui helpers that click rows and read texts. The fields are initialised per
 * instance, and JUnit makes a new instance for each test, so every test gets a fresh activity. The
 * expectations trace the per-piece price rule, the strip and piece counters, the cart merge by
 * product id and the back-button order.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prirenia.model.Product;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browse by category (NeworderBycategory): categories, products, search, detail, cart. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private NeworderBycategory nb = Robolectric.buildActivity(NeworderBycategory.class).setup().get();
	private ListView cats = nb.findViewById(R.id.searchlistofneworder);
	private ListView products = nb.findViewById(R.id.listView1);

	private void open(int category, int product) {
		Ui.clickRow(cats, category);
		Ui.clickRow(products, product);
	}

	@Test
	public void categoriesListTheirProductsAndTextSearches() {
		// There are five categories, with Pain Relief first.
		assertEquals(5, cats.getAdapter().getCount());
		assertEquals("Pain Relief", Ui.text(Ui.row(cats, 0), R.id.textone));

		// Picking a category hides the category list and shows that category's two products.
		Ui.clickRow(cats, 0);
		assertEquals(View.VISIBLE, products.getVisibility());
		assertEquals(View.GONE, cats.getVisibility());
		assertEquals(2, products.getAdapter().getCount());
		assertEquals("Ibuprofen 400 mg Tablet", Ui.text(Ui.row(products, 0), R.id.textone));
		assertEquals("Paracetamol 500 mg Tablet", Ui.text(Ui.row(products, 1), R.id.textone));

		EditText search = nb.findViewById(R.id.txtcatsearch);
		// Typing "amox" shows matching products directly; cutting the query to "am" returns to the
		// category view.
		search.setText("amox");
		assertEquals(View.VISIBLE, products.getVisibility());
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("Amoxicillin 500 mg Capsule", Ui.text(Ui.row(products, 0), R.id.textone));
		search.setText("am");
		assertEquals(View.VISIBLE, cats.getVisibility());
		assertEquals(View.GONE, products.getVisibility());

		// The cart button opens ViewCart. This screen's couponbnt opens Neworder and finishes this
		// activity.
		nb.findViewById(R.id.cartbuttontofneworder).performClick();
		assertEquals(ViewCart.class.getName(), Ui.nextStarted(nb));
		nb.findViewById(R.id.couponbnt).performClick();
		assertEquals(Neworder.class.getName(), Ui.nextStarted(nb));
		assertTrue(nb.isFinishing());
	}

	@Test
	public void detailCountersPriceInfoAndCartMergeById() throws Exception {
		// Paracetamol is 50 for a strip of 10 tablets, so one piece costs 5.
		open(0, 1);
		assertEquals(View.VISIBLE, nb.findViewById(R.id.storedetails).getVisibility());
		assertEquals("Paracetamol 500 mg Tablet", Ui.text(nb, R.id.txtdescr));
		assertEquals("Paracetamol", Ui.text(nb, R.id.TextView01));
		assertEquals("50", Ui.text(nb, R.id.price));
		assertEquals("10 in a Strip", Ui.text(nb, R.id.txtdetail));
		assertEquals("1 Pcs.", Ui.text(nb, R.id.figure));
		assertEquals("5", Ui.text(nb, R.id.totalprice));

		// ImageButton02 adds a strip: 1 + 10 = 11 pieces and 11 * 5 = 55. arrowup adds one piece
		// to reach 12 and 60. downarrow and ImageButton01 then return to 1 piece at 5.
		nb.findViewById(R.id.ImageButton02).performClick();
		assertEquals("11 Pcs.", Ui.text(nb, R.id.figure));
		assertEquals("55", Ui.text(nb, R.id.totalprice));
		nb.findViewById(R.id.arrowup).performClick();
		assertEquals("60", Ui.text(nb, R.id.totalprice));
		nb.findViewById(R.id.downarrow).performClick();
		nb.findViewById(R.id.ImageButton01).performClick();
		assertEquals("1 Pcs.", Ui.text(nb, R.id.figure));
		assertEquals("5", Ui.text(nb, R.id.totalprice));
		// This leaves 11 pieces selected for the cart.
		nb.findViewById(R.id.ImageButton02).performClick();

		nb.findViewById(R.id.info).performClick();
		assertEquals("Each tablet contains Paracetamol IP 500 mg.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The first add creates one cart line, so the count badge shows 1.
		nb.findViewById(R.id.addcartbutton).performClick();
		assertEquals("Product added to the cart.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Ui.text(nb, R.id.cartcount));

		// Reopening resets the counter to one piece and marks the product as already in the cart.
		// Adding merges into the existing line, 11 + 1 = 12, and the count stays 1.
		open(0, 1);
		assertEquals("1 Pcs.", Ui.text(nb, R.id.figure));
		assertEquals(View.VISIBLE, nb.findViewById(R.id.imageView1).getVisibility());
		nb.findViewById(R.id.addcartbutton).performClick();
		ArrayList<Product> cart = Ui.cart(nb);
		assertEquals(1, cart.size());
		assertEquals("1001", cart.get(0).getProduct_id());
		assertEquals(12, cart.get(0).getQuantity());
		assertEquals("1", Ui.text(nb, R.id.cartcount));
	}

	@Test
	public void nextProductShowsOnlyItsOwnDetailsAndOddPackOrCartDoNotCrash() throws Exception {
		// Flags 0 opens the database read-write. The edit nulls the generic name and maker and
		// sets a pack size that is not a whole number.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(nb.getDatabasePath("gnc.db").getPath(), null, 0);
		db.execSQL("UPDATE SKu_details SET pa_generic = NULL, pa_manufacturer = NULL, pa_packagingquantity = '1x10' WHERE SKU = '1001'");
		db.close();
		// Viewing Ibuprofen first means its text would stay visible if the detail did not clear
		// fields the next product lacks.
		open(0, 0); // Ibuprofen
		nb.onBackPressed();
		nb.onBackPressed();
		open(0, 1); // Paracetamol, now with no generic name or maker and a pack of "1x10"
		assertEquals("", Ui.text(nb, R.id.TextView01));
		assertEquals("", Ui.text(nb, R.id.textcompname));
		// Pack "1x10" does not parse, so a strip step adds just 1, giving 2 Pcs.
		nb.findViewById(R.id.ImageButton02).performClick();
		assertEquals("2 Pcs.", Ui.text(nb, R.id.figure));

		nb.onBackPressed();
		nb.onBackPressed();
		// An empty stored cart string must not stop adding; the cart ends with one line.
		nb.getSharedPreferences("Cart", 0).edit().putString("Cart", "").commit();
		open(0, 1);
		nb.findViewById(R.id.addcartbutton).performClick();
		assertEquals(1, Ui.cart(nb).size());
	}

	@Test
	public void priceIsPerPieceOnlyForPieceTypes() {
		// 85 / 10 = 8.5 per capsule, and adding a strip gives 11 * 8.5 = 93.5.
		open(1, 0); // Amoxicillin capsule: 85 a strip of 10
		assertEquals("8.5", Ui.text(nb, R.id.totalprice));
		nb.findViewById(R.id.ImageButton02).performClick();
		assertEquals("93.5", Ui.text(nb, R.id.totalprice));

		nb.onBackPressed();
		nb.onBackPressed();
		// The injection pack is 1, so the price stays 150, and the strip controls are hidden in
		// favour of TextView03.
		open(3, 0); // Human Insulin injection: 150 a vial of 1, no strip controls
		assertEquals(View.GONE, nb.findViewById(R.id.ImageButton02).getVisibility());
		assertEquals(View.VISIBLE, nb.findViewById(R.id.TextView03).getVisibility());
		assertEquals("150", Ui.text(nb, R.id.totalprice));

		nb.onBackPressed();
		nb.onBackPressed();
		// Syrup is not a piece type, so it is priced and counted per bottle: arrowup gives 2
		// bottles, 190, shown as 2 x 100.
		open(4, 0); // cough syrup: 95 a bottle, counted in bottles
		assertEquals("95", Ui.text(nb, R.id.totalprice));
		assertEquals("1 x 100", Ui.text(nb, R.id.quants));
		nb.findViewById(R.id.arrowup).performClick();
		assertEquals("190", Ui.text(nb, R.id.totalprice));
		assertEquals("2 x 100", Ui.text(nb, R.id.quants));
	}

	@Test
	public void backWalksDetailListCategoriesThenCloses() {
		// Back closes the detail first, then the product list, and only a third back finishes the
		// activity.
		open(0, 1);
		nb.onBackPressed();
		assertEquals(View.VISIBLE, products.getVisibility());
		assertEquals(View.GONE, nb.findViewById(R.id.storedetails).getVisibility());
		nb.onBackPressed();
		assertEquals(View.VISIBLE, cats.getVisibility());
		assertEquals(View.GONE, products.getVisibility());
		assertTrue(!nb.isFinishing());
		nb.onBackPressed();
		assertTrue(nb.isFinishing());
	}
}
