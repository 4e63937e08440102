/*
 * Checks the screens built from past orders in the local database: the quick order list, an
 * order's details with buy-again, and favourites. order writes a header, one detail line and a
 * favourite entry, as ViewCart does after placing an order. registered saves a user marked as
 * registered, which both list screens need before they show anything. Without it, as the last test
 * shows, both screens show an alert and stay empty even when orders exist.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Orders;
import com.prirenia.model.Product;
import com.prirenia.model.User;
import com.prirenia.util.confogure.UserSettings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick order (orderhistory), order details (Orderfullhist) and Favourites, from the local database. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void registered() {
		User u = new User();
		u.setIs_register(true);
		UserSettings.Save(u, app);
	}

	/** Records an order the way ViewCart does once it is placed. */
	private void order(String id, String date, String amount, String product, String qty) {
		DataHelper db = new DataHelper(app);
		Orders o = new Orders();
		o.setOrder_id(id);
		o.setOrder_date(date);
		o.setOrder_total(amount);
		db.insertOrderHeader(o);
		if (product != null) {
			db.insertOrderDetails(id, product, qty);
			// The favourite is keyed by product and dated with the order date, and that date
			// decides which six are the latest.
			db.updateFavourite(product, date);
		}
		db.Close();
	}

	@Test
	public void aRecordedOrderShowsWithItsLinesAndALineCanBeBoughtAgain() throws Exception {
		registered();
		order("ORD-77", "2025-03-04 10:15:00", "73.10", "1001", "11"); // 73.1 * 100 is 7309.99...
		orderhistory oh = Robolectric.buildActivity(orderhistory.class).setup().get();
		ListView orders = oh.findViewById(R.id.listorderhist);
		assertEquals(1, orders.getAdapter().getCount());
		assertEquals("ORD-77", Ui.text(Ui.row(orders, 0), R.id.TextView01));
		// The stored date and time are shown as day-month-year.
		assertEquals("04-03-2025", Ui.text(Ui.row(orders, 0), R.id.tedate));
		assertEquals("73.10", Ui.text(Ui.row(orders, 0), R.id.teamnt));

		Ui.clickRow(orders, 0);
		Intent details = shadowOf(oh).getNextStartedActivity();
		assertEquals(Orderfullhist.class.getName(), details.getComponent().getClassName());
		assertEquals("ORD-77", details.getStringExtra("order_id"));
		// 73.10 rupees becomes 7310 hundredths; truncating 73.1 * 100 would give 7309, so the
		// amount must be rounded.
		assertEquals(7310, details.getIntExtra("amount", 0));

		Orderfullhist full = Robolectric.buildActivity(Orderfullhist.class, details).setup().get();
		ListView lines = full.findViewById(R.id.listcart);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("Paracetamol 500 mg Tablet", Ui.text(Ui.row(lines, 0), R.id.txtdescr));
		assertEquals("11 Pcs.", Ui.text(Ui.row(lines, 0), R.id.figure));
		// 11 pieces at 5 each make 55.
		assertEquals("Total Rs. 55", Ui.text(Ui.row(lines, 0), R.id.price));

		// The row's buy button adds the product with the line's quantity to the cart and confirms
		// with a toast.
		Ui.clickIn(lines, 0, R.id.call);
		assertEquals("Product added to the cart.", ShadowToast.getTextOfLatestToast());
		ArrayList<Product> cart = Ui.cart(app);
		assertEquals(1, cart.size());
		assertEquals("1001", cart.get(0).getProduct_id());
		assertEquals(11, cart.get(0).getQuantity());

		full.findViewById(R.id.homeguestbutton).performClick();
		assertEquals(homepage.class.getName(), Ui.nextStarted(full));
	}

	@Test
	public void quickOrderListsTheTwelveLatestNewestFirst() {
		registered();
		for (int d = 1; d <= 13; d++)
			order(String.format("O%02d", d), String.format("2025-01-%02d 09:00:00", d), "10", null, null);
		orderhistory oh = Robolectric.buildActivity(orderhistory.class).setup().get();
		ListView orders = oh.findViewById(R.id.listorderhist);
		// Only twelve show, newest first: O13 at the top down to O02; O01, the oldest, is left
		// out.
		assertEquals(12, orders.getAdapter().getCount());
		assertEquals("O13", Ui.text(Ui.row(orders, 0), R.id.TextView01));
		assertEquals("O02", Ui.text(Ui.row(orders, 11), R.id.TextView01));
	}

	@Test
	public void favouritesShowTheSixLatestAndBuyAddsToTheCart() throws Exception {
		registered();
		for (int i = 1; i <= 7; i++)
			order("F" + i, "2025-02-0" + i + " 08:00:00", "10", "100" + i, "1");
		Favourites fav = Robolectric.buildActivity(Favourites.class).setup().get();
		ListView list = fav.findViewById(R.id.listorg);
		// Six show, latest first: 1007 at the top down to 1002; 1001, the oldest, is dropped.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Metformin 500 mg Tablet", Ui.text(Ui.row(list, 0), R.id.txtdescr));
		assertEquals("Ibuprofen 400 mg Tablet", Ui.text(Ui.row(list, 5), R.id.txtdescr));
		assertEquals("0", Ui.text(fav, R.id.cartcount_fav));

		// Buying from favourites adds one piece and updates the cart count in the header.
		Ui.clickIn(list, 0, R.id.call);
		assertEquals("1", Ui.text(fav, R.id.cartcount_fav));
		ArrayList<Product> cart = Ui.cart(app);
		assertEquals("1007", cart.get(0).getProduct_id());
		assertEquals(1, cart.get(0).getQuantity());

		fav.findViewById(R.id.cartbutton_fav).performClick();
		assertEquals(ViewCart.class.getName(), Ui.nextStarted(fav));
	}

	@Test
	public void favouritesWorkOverAnUnreadableCartAndStepAnOddPackSizeByOne() throws Exception {
		registered();
		order("F1", "2025-02-01 08:00:00", "10", "1001", "1");
		// A cart string that cannot be read must not stop favourites from loading or from adding.
		app.getSharedPreferences("Cart", 0).edit().putString("Cart", "not a cart").commit();
		Favourites fav = Robolectric.buildActivity(Favourites.class).setup().get();
		ListView list = fav.findViewById(R.id.listorg);
		((Product) list.getAdapter().getItem(0)).getPackagingquantity().set(0, "10 Tablets");
		Ui.clickIn(list, 0, R.id.ImageButton02);
		assertEquals("2 Pcs.", Ui.text(Ui.row(list, 0), R.id.figure));
		Ui.clickIn(list, 0, R.id.ImageButton01);
		assertEquals("1 Pcs.", Ui.text(Ui.row(list, 0), R.id.figure));

		Ui.clickIn(list, 0, R.id.call);
		assertEquals("1", Ui.text(fav, R.id.cartcount_fav));
		assertEquals("1001", Ui.cart(app).get(0).getProduct_id());
	}

	@Test
	public void anUnregisteredUserIsAlertedOnQuickOrderAndFavourites() {
		// An order exists, but no user has been saved as registered.
		order("ORD-1", "2025-03-04 10:15:00", "55", "1001", "1");
		String message = "You are not a registered user. Please register your number";
		orderhistory oh = Robolectric.buildActivity(orderhistory.class).setup().get();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ((ListView) oh.findViewById(R.id.listorderhist)).getAdapter().getCount());
		Favourites fav = Robolectric.buildActivity(Favourites.class).setup().get();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ((ListView) fav.findViewById(R.id.listorg)).getAdapter().getCount());
	}
}
