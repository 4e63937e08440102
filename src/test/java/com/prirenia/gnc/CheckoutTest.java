/*
 * Drives the cart screen through the ServerTest base, which supplies the app, a recording store
 * server and polling helpers. Each test then checks what the server received, what was written to
 * the local database and which screen started next. openCart seeds the stored cart and opens
 * ViewCart into the shared cart field, so applyCoupon and placeOrder always act on the most
 * recently opened cart. placeOrder waits for the payment screen to start, because placing the
 * order finishes later, and lastOrder reads the newest order the server recorded. Amounts handed
 * to the payment screen are in hundredths of a rupee, so Rs. 275.5 is sent as 27550.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Orders;
import com.prirenia.model.Product;
import com.prirenia.stub.StoreServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** My cart: coupons, placing an order (customer, guest), payment, and the retry offer for unpaid orders. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ServerTest {
	/**
	 * Set by openCart, and replaced on every call, so the helpers always work on the latest cart
	 * screen.
	 */
	ViewCart cart;

	/** Opens the cart holding 20 Paracetamol tablets (Rs. 5 each) and 2 cough syrups (Rs. 95): Rs. 290. */
	ViewCart openCart() throws Exception {
		// Product 1001 at Rs. 5 times 20 gives 100, and 1008 at Rs. 95 times 2 gives 190, which is
		// the Rs. 290 every total below starts from.
		Ui.putCart(app, new ArrayList<Product>(Arrays.asList(product("1001", 20), product("1008", 2))));
		return cart = Robolectric.buildActivity(ViewCart.class).setup().get();
	}

	void applyCoupon(String code) {
		((TextView) cart.findViewById(R.id.editcoupon)).setText(code);
		cart.findViewById(R.id.couponbnt).performClick();
	}

	/** Places the cart's order and returns the Paynow start it leads to. */
	IntentForResult placeOrder() throws Exception {
		// Drops any starts left over from earlier steps, so the poll below can only see the one
		// this click causes.
		shadowOf(cart).clearNextStartedActivities();
		cart.findViewById(R.id.placeorder).performClick();
		IntentForResult[] pay = new IntentForResult[1];
		// The payment screen is started only after the order call returns, so the test polls for
		// it; the one-element array lets the lambda hand the start out.
		waitFor(() -> (pay[0] = shadowOf(cart).getNextStartedActivityForResult()) != null);
		// Clearing again means later nextStarted checks, such as the one for the thank-you screen,
		// see only new starts.
		shadowOf(cart).clearNextStartedActivities();
		return pay[0];
	}

	StoreServer.Order lastOrder() {
		return server.orders().get(server.orders().size() - 1);
	}

	@Test
	public void couponsAreCheckedByTheServerAndTakenOffTheOrder() throws Exception {
		customer("Neel Bose", "9830000011", true);
		openCart();
		// The server refuses an unknown code and the app shows a dialog, which must be dismissed
		// before the next code is typed.
		applyCoupon("NOSUCH");
		click(dialogSaying("Invalid coupon code"), AlertDialog.BUTTON_POSITIVE);
		applyCoupon("FLAT50");
		waitFor(() -> Ui.text(cart, R.id.coupontext).equals("Coupon FLAT50 applied."));
		placeOrder();
		StoreServer.Order o = lastOrder();
		assertEquals("FLAT50", o.couponCode);
		assertEquals(290, o.subTotal, 0.001);
		assertEquals(50, o.discount, 0.001);
		// A flat 50 off 290 gives 240; the first line falling from 100 to 75 shows the 50 split
		// evenly, 25 per line.
		assertEquals(240, o.total, 0.001);
		assertEquals(75, o.lines.get(0).lineTotal, 0.001);

		openCart();
		applyCoupon("SAVE10");
		waitFor(() -> Ui.text(cart, R.id.coupontext).equals("Coupon SAVE10 applied."));
		placeOrder();
		o = lastOrder();
		assertEquals("SAVE10", o.couponCode);
		// 10 % of 290 is 29, which leaves 261.
		assertEquals(29, o.discount, 0.001);
		assertEquals(261, o.total, 0.001);
		assertEquals(90, o.lines.get(0).lineTotal, 0.001); // 10 % off the line's Rs. 100
	}

	@Test
	public void customerOrderIsPlacedRecordedAndPaid() throws Exception {
		String user = customer("Ira Paul", "9830000012", true).getUser_id();
		openCart();
		assertEquals("Total Rs. 290", Ui.text(cart, R.id.totalprice));
		IntentForResult pay = placeOrder();

		StoreServer.Order o = lastOrder();
		assertEquals("customer", o.userType);
		assertEquals(user, o.userId);
		assertEquals(2, o.lines.size());
		assertEquals("1001", o.lines.get(0).itemId);
		assertEquals(20, o.lines.get(0).qty);
		assertEquals(100, o.lines.get(0).lineSubtotal, 0.001);
		assertEquals("1008", o.lines.get(1).itemId);
		assertEquals(2, o.lines.get(1).qty);
		assertEquals(190, o.lines.get(1).lineTotal, 0.001);
		assertEquals(290, o.subTotal, 0.001);
		assertEquals(275.5, o.total, 0.001); // the customer's 5 % discount
		assertEquals(14.5, o.discount, 0.001);

		// Placing the order also copies it into the local database: the header total as text, one
		// detail row per line and one favourite per product.
		DataHelper db = new DataHelper(app);
		try {
			ArrayList<Orders> local = db.getOrder(o.id);
			assertEquals("275.5", local.get(0).getOrder_total());
			assertEquals(2, db.getOrderDetails(o.id).size());
			assertEquals(20, db.getOrderDetails(o.id).get(0).getQuantity());
			assertEquals(2, db.getFavourites().size());
		} finally {
			db.Close();
		}
		// After a successful order, the stored cart and the shown total are both emptied.
		assertTrue(Ui.cart(app).isEmpty());
		assertEquals("Total Rs. 0", Ui.text(cart, R.id.totalprice));

		assertEquals(Paynow.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(o.id, pay.intent.getStringExtra("order"));
		assertEquals(27550, pay.intent.getIntExtra("amount", 0));
		// Result code 10 is what Paynow returns on success, as paynowOkReturnsTheOrder checks; it
		// leads to the thank-you screen and closes the cart.
		shadowOf(cart).receiveResult(pay.intent, 10, new Intent().putExtra("order", o.id));
		assertEquals(Thankingyou.class.getName(), Ui.nextStarted(cart));
		assertTrue(cart.isFinishing());
	}

	@Test
	public void guestOrderGoesAsGuestWithTheirDetails() throws Exception {
		openCart();
		cart.findViewById(R.id.placeorder).performClick(); // nobody yet: sign in first
		assertEquals(loginpage.class.getName(), Ui.nextStarted(cart));

		// The guest screen takes the name and phone, then sends the user back to the cart.
		Guest g = Robolectric.buildActivity(Guest.class).setup().get();
		((TextView) g.findViewById(R.id.nmmm)).setText("Kiran Jha");
		((TextView) g.findViewById(R.id.phhh)).setText("9830000013");
		g.findViewById(R.id.buttnforguest).performClick();
		assertEquals(ViewCart.class.getName(), Ui.nextStarted(g));

		openCart();
		placeOrder();
		StoreServer.Order o = lastOrder();
		assertEquals("guest", o.userType);
		assertEquals("Kiran Jha", o.details.get("first_name"));
		assertEquals("9830000013", o.details.get("phone"));
		// A guest gets no customer discount, so the total stays at 290.
		assertEquals(290, o.total, 0.001);
	}

	@Test
	public void paynowOkReturnsTheOrder() {
		Intent start = new Intent(app, Paynow.class).putExtra("order", "5001").putExtra("amount", 27550);
		Paynow p = Robolectric.buildActivity(Paynow.class, start).setup().get();
		p.findViewById(R.id.bttnok).performClick();
		assertEquals(10, shadowOf(p).getResultCode());
		assertEquals("5001", shadowOf(p).getResultIntent().getStringExtra("order"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void orderDetailsOfferARetryOnlyForUnpaidOrders() throws Exception {
		customer("Uma Kar", "9830000014", true);
		openCart();
		String unpaid = placeOrder().intent.getStringExtra("order");
		openCart();
		String onHold = placeOrder().intent.getStringExtra("order");
		// The server now reports the second order as on hold, which must stop the retry offer from
		// appearing.
		server.markOnHold(onHold);

		Orderfullhist h = open(unpaid);
		// The unpaid order shows its two lines from the local record and then offers a retry;
		// accepting starts Paynow with the order id and the amount from the opening intent.
		assertEquals(2, ((ListView) h.findViewById(R.id.listcart)).getAdapter().getCount());
		click(dialogSaying("Previously your transaction are not successfull.\n Do you want to retry?"),
				AlertDialog.BUTTON_POSITIVE);
		Intent pay = shadowOf(h).getNextStartedActivity();
		assertEquals(Paynow.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, pay.getStringExtra("order"));
		assertEquals(27550, pay.getIntExtra("amount", 0));

		// Kept so the checks below can tell the status progress dialog apart from the earlier
		// retry dialog.
		AlertDialog before = dialog();
		h = open(onHold);
		AlertDialog progress = dialog();
		// The progress dialog stays up while the order status is fetched from the server.
		waitFor(() -> !progress.isShowing());
		assertTrue(server.requests().contains("GET http://api.example/order-status/?order_id=" + onHold));
		assertTrue(progress != before && progress == dialog()); // no offer after the status came
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	Orderfullhist open(String orderId) {
		// 27550 is the same amount in hundredths as the orders placed above.
		Intent i = new Intent(app, Orderfullhist.class).putExtra("order_id", orderId).putExtra("amount", 27550);
		return Robolectric.buildActivity(Orderfullhist.class, i).setup().get();
	}
}
