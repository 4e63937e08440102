/*
 * Covers ViewCart's totals, quantity steps and removal, the empty-cart and sign-in guards, the
 * guest form and the login page's field checks under Robolectric. Carts are built from real
 * product rows in DataHelper and stored with Ui.putCart in the same preferences ViewCart reads.
 * Ui.cart reads them back to prove that changes were saved.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.prirenia.db.DataHelper;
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

/** My cart (ViewCart), guest sign-in and the login page's checks. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each id is looked up in DataHelper, so types, prices and pack sizes match the database.
	 */
	private void cartOf(String... ids) throws Exception {
		DataHelper db = new DataHelper(app);
		ArrayList<Product> cart = new ArrayList<Product>();
		for (String id : ids)
			cart.add(db.getProduct(id));
		db.Close();
		Ui.putCart(app, cart);
	}

	/**
	 * Returns the message of the most recent alert, which showerror creates.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void stepsChangeTheTotalAndAreStoredRemoveDropsTheLine() throws Exception {
		// Product 1001 costs 50 / 10 = 5 per tablet and the syrup 95 a bottle, so the total is 5 +
		// 95 = 100.
		cartOf("1001", "1008"); // 50 a strip of 10 tablets, 95 a bottle of syrup
		ViewCart vc = Robolectric.buildActivity(ViewCart.class).setup().get();
		ListView list = vc.findViewById(R.id.listcart);
		assertEquals("Total Rs. 100", Ui.text(vc, R.id.totalprice));
		assertEquals("Total Rs. 5", Ui.text(Ui.row(list, 0), R.id.price));

		// arrowup adds one tablet, giving 2 * 5 + 95 = 105, and the new quantity is written back
		// to the stored cart.
		Ui.clickIn(list, 0, R.id.arrowup);
		assertEquals("Total Rs. 105", Ui.text(vc, R.id.totalprice));
		assertEquals(2, Ui.cart(vc).get(0).getQuantity());
		// ImageButton02 adds a strip of 10, giving 12 * 5 + 95 = 155.
		Ui.clickIn(list, 0, R.id.ImageButton02);
		assertEquals("Total Rs. 155", Ui.text(vc, R.id.totalprice));
		assertEquals(12, Ui.cart(vc).get(0).getQuantity());
		assertEquals("12 Pcs.", Ui.text(Ui.row(list, 0), R.id.figure));
		Ui.clickIn(list, 0, R.id.ImageButton01);
		assertEquals(2, Ui.cart(vc).get(0).getQuantity());
		// From 2, the first downarrow gives 1 and the second leaves it at 1, so the quantity does
		// not go below one.
		Ui.clickIn(list, 0, R.id.downarrow);
		Ui.clickIn(list, 0, R.id.downarrow);
		assertEquals("Total Rs. 100", Ui.text(vc, R.id.totalprice));
		assertEquals(1, Ui.cart(vc).get(0).getQuantity());

		// Removing the syrup line leaves a total of 5 and drops the line from both the adapter and
		// the preferences.
		Ui.clickIn(list, 1, R.id.cancel);
		assertEquals("Total Rs. 5", Ui.text(vc, R.id.totalprice));
		ArrayList<Product> stored = Ui.cart(vc);
		assertEquals(1, stored.size());
		assertEquals("1001", stored.get(0).getProduct_id());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void packStepsCountAPackSizeThatIsNotAWholeNumberAsOne() throws Exception {
		cartOf("1001");
		ArrayList<Product> cart = Ui.cart(app);
		// "10 Tablets" does not parse, so each strip step moves by one piece, the same fallback
		// showTotal uses.
		cart.get(0).getPackagingquantity().set(0, "10 Tablets");
		Ui.putCart(app, cart);
		ViewCart vc = Robolectric.buildActivity(ViewCart.class).setup().get();
		ListView list = vc.findViewById(R.id.listcart);
		Ui.clickIn(list, 0, R.id.ImageButton02);
		assertEquals(2, Ui.cart(vc).get(0).getQuantity());
		Ui.clickIn(list, 0, R.id.ImageButton01);
		assertEquals(1, Ui.cart(vc).get(0).getQuantity());
	}

	@Test
	public void placingAnEmptyCartIsRefused() {
		// With no stored cart the list is empty, and a total of 0 formats as "0".
		ViewCart vc = Robolectric.buildActivity(ViewCart.class).setup().get();
		assertEquals("Total Rs. 0", Ui.text(vc, R.id.totalprice));
		vc.findViewById(R.id.placeorder).performClick();
		assertEquals("Your cart is empty.", alert());
		// The order is refused before any request or screen change.
		assertNull(Ui.nextStarted(vc));
	}

	@Test
	public void aUserNeitherRegisteredNorGuestIsSentToLogin() throws Exception {
		// The default user is neither registered nor a guest, so placing an order goes to sign-in.
		cartOf("1001");
		ViewCart vc = Robolectric.buildActivity(ViewCart.class).setup().get();
		vc.findViewById(R.id.placeorder).performClick();
		assertEquals(loginpage.class.getName(), Ui.nextStarted(vc));
	}

	@Test
	public void guestOkSavesAGuestAndOpensTheCart() {
		// The name is saved trimmed, the user type becomes guest, and the cart opens.
		Guest g = Robolectric.buildActivity(Guest.class).setup().get();
		((EditText) g.findViewById(R.id.nmmm)).setText(" Asha ");
		((EditText) g.findViewById(R.id.phhh)).setText("9840012345");
		g.findViewById(R.id.buttnforguest).performClick();
		User u = UserSettings.getdata(app);
		assertEquals("guest", u.getUser_type());
		assertEquals("Asha", u.getName());
		assertEquals("9840012345", u.getPhone());
		assertEquals(ViewCart.class.getName(), Ui.nextStarted(g));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndOffersNewUserAndGuest() {
		loginpage l = Robolectric.buildActivity(loginpage.class).setup().get();
		l.findViewById(R.id.signin).performClick();
		assertEquals("Please enter the username", alert());
		((EditText) l.findViewById(R.id.loginname)).setText("Asha");
		l.findViewById(R.id.signin).performClick();
		assertEquals("Invalid Phone no.", alert());
		// The type stays "" because the login page saves the user only after both fields pass.
		assertEquals("", UserSettings.getdata(app).getUser_type());

		// Both buttons start their screens without finishing the login page.
		l.findViewById(R.id.newuserbutton).performClick();
		assertEquals(newuser.class.getName(), Ui.nextStarted(l));
		l.findViewById(R.id.guestbutton).performClick();
		assertEquals(Guest.class.getName(), Ui.nextStarted(l));
	}
}
