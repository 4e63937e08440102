/*
 * Loads the cart list from the "Cart" preferences and shows it through ViewcartAdapter. The
 * adapter's change callback keeps the total label current. Applying a coupon stores the returned
 * Coupon in a field, and the later order request carries it. Placing an order checks the cart and
 * the saved user, then runs OrderTask. Its success path writes the order through DataHelper,
 * empties both the preferences and the in-memory list, and starts Paynow for a result. A receiver
 * registered in onCreate and removed in onDestroy lets the finish-all broadcast reach this screen.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.adapter.ViewcartAdapter;
import com.prirenia.db.DataHelper;
import com.prirenia.model.Coupon;
import com.prirenia.model.Orders;
import com.prirenia.model.Product;
import com.prirenia.model.User;
import com.prirenia.task.CouponTask;
import com.prirenia.task.OrderTask;
import com.prirenia.util.ObjectSerializer;
import com.prirenia.util.confogure.UserSettings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * My cart: the products kept in the "Cart" preferences with their quantity controls and total, a
 * coupon, and the order, which opens Paynow. Paynow's result 10 opens Thankingyou.
 */
public class ViewCart extends Activity {

	ArrayList<Product> cart_arr;
	TextView totalprice, coupontext;
	EditText couponcode;
	Coupon coupon;
	ViewcartAdapter adapter;
	/**
	 * The receiver is bound to this activity. It has to be unregistered in onDestroy, or Android
	 * reports the leaked registration.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewcart);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(baseActivityReceiver, intentFilter);

		SharedPreferences prefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);
		try {
			// The default is a serialized empty list, so a missing key decodes to an empty cart
			// rather than null.
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(prefs.getString("Cart",
					ObjectSerializer.serialize(new ArrayList<Product>())));
		} catch (Exception e) {
			e.printStackTrace();
			cart_arr = new ArrayList<Product>();
		}

		totalprice = (TextView) findViewById(R.id.totalprice);
		coupontext = (TextView) findViewById(R.id.coupontext);
		couponcode = (EditText) findViewById(R.id.editcoupon);

		ListView lview = (ListView) findViewById(R.id.listcart);
		// The adapter calls back after it changes a quantity or drops a line. The label is then
		// recomputed from the same list the adapter edits.
		adapter = new ViewcartAdapter(this, cart_arr, new ViewcartAdapter.DataChangeListener() {

			@Override
			public void onChange() {
				showTotal();
			}
		});
		adapter.setListview(lview);
		lview.setAdapter(adapter);
		// This is the first paint of the total; the callback covers only later changes.
		showTotal();

		ImageButton back = (ImageButton) findViewById(R.id.backofcart);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button couponbnt = (Button) findViewById(R.id.couponbnt);
		couponbnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is trimmed before it is sent. Only OnSuccess replaces the stored
				// coupon, so an error keeps any earlier one.
				new CouponTask(ViewCart.this, new CouponTask.CouponApplyListener() {

					@Override
					public void OnExecute() {
					}

					@Override
					public void OnSuccess(Coupon c) {
						coupon = c;
						coupontext.setText("Coupon " + c.getCoupon_code() + " applied.");
					}

					@Override
					public void OnError(String error) {
						showerror(error);
					}
				}, couponcode.getText().toString().trim()).execute();
			}
		});

		Button placeorder = (Button) findViewById(R.id.placeorder);
		placeorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User u = UserSettings.getdata(ViewCart.this);
				// The checks run in order. An empty cart is refused first; then a user who is
				// neither registered nor a guest goes to sign-in without any request.
				if (cart_arr.isEmpty()) {
					showerror("Your cart is empty.");
				} else if (!u.isIs_register() && !u.getUser_type().equalsIgnoreCase("guest")) {
					startActivity(new Intent(ViewCart.this, loginpage.class));
				} else {
					// The coupon field stays null when none was applied, and it is passed as is.
					new OrderTask(ViewCart.this, new OrderTask.LoginUserListener() {

						@Override
						public void OnExecute() {
						}

						@Override
						public void OnSuccess(String order_id, String amount) {
							placed(order_id, amount);
						}

						@Override
						public void OnError(String error) {
							showerror(error);
						}
					}, 0, null, coupon).execute();
				}
			}
		});
	}

	/**
	 * Shows the cart's total: each line's price per piece times its quantity, as the adapter
	 * computes a line.
	 */
	private void showTotal() {
		// Example: a Tablet at 50 with pack "10" and quantity 1 gives 50 / 10 * 1 = 5. A syrup at
		// 95 with quantity 1 adds 95, so the label reads Total Rs. 100.
		double total = 0;
		for (Product p : cart_arr) {
			int qytinpack = 1;
			// Only the first type decides. A product with no types gets "" and keeps a pack of 1.
			String type = p.getProduct_types().size() > 0 ? p.getProduct_types().get(0).trim() : "";
			if ((type.equalsIgnoreCase("Tablet") || type.equalsIgnoreCase("CAPSULE") || type.equalsIgnoreCase("INJECTION"))
					&& p.getPackagingquantity().size() > 0) {
				// A pack size that is not a whole number, such as "10 Tablets", counts as 1, so
				// the price is taken per pack.
				try {
					qytinpack = Integer.parseInt(p.getPackagingquantity().get(0));
				} catch (Exception e) {
					qytinpack = 1;
				}
			}
			// A price that does not parse adds nothing, and that line is left out of the total
			// silently.
			try {
				total += Double.parseDouble(p.getProdut_price()) / qytinpack * p.getQuantity();
			} catch (Exception e) {
			}
		}
		// The pattern prints at most two decimals and no trailing zeros: 8.5 shows as 8.5, 100.0
		// as 100 and 0 as 0.
		totalprice.setText("Total Rs. " + new DecimalFormat("##.##").format(total));
	}

	/**
	 * Records the placed order locally (Quick Order and Favourites read it), empties the cart and
	 * opens Paynow with the amount in paise.
	 */
	private void placed(String order_id, String amount) {
		// One timestamp serves the header and every favourite update, so they agree.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		DataHelper db = new DataHelper(this);
		try {
			Orders order = new Orders();
			order.setOrder_id(order_id);
			order.setOrder_date(date);
			order.setOrder_total(amount);
			db.insertOrderHeader(order);
			for (Product p : cart_arr) {
				db.insertOrderDetails(order_id, p.getProduct_id(), p.getQuantity() + "");
				db.updateFavourite(p.getProduct_id(), date);
			}
		} finally {
			// Closing in finally releases the database even when an insert throws; the exception
			// still escapes before the cart is cleared.
			db.Close();
		}
		// The stored cart is cleared only after the local order rows exist. The list and label
		// follow, so the screen shows an empty cart.
		getSharedPreferences("Cart", Context.MODE_PRIVATE).edit().clear().commit();
		cart_arr.clear();
		adapter.notifyDataSetChanged();
		showTotal();
		Intent pay = new Intent(this, Paynow.class);
		pay.putExtra("order", order_id);
		// The amount text becomes paise: "123.45" times 100 is 12345. Rounding absorbs float
		// error, so 0.29 * 100, which is 28.999..., becomes 29.
		pay.putExtra("amount", (int) Math.round(Double.parseDouble(amount) * 100));
		startActivityForResult(pay, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on the result code, not the request code. Paynow's 10 opens Thankingyou and
		// closes the cart.
		if (resultCode == 10) {
			startActivity(new Intent(this, Thankingyou.class));
			finish();
		}
	}

	/**
	 * A one-button alert titled with the app name, used for every error on this screen.
	 */
	private void showerror(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", null);
		alert.show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(baseActivityReceiver);
		super.onDestroy();
	}
}
