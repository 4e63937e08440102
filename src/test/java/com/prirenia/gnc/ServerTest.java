/*
 * A single StoreServer per test class, held in the static field server, starts before the class's
 * tests and stops after them, and all tests in the class share its state. The app's tasks deliver
 * results through the main looper, which Robolectric runs only when told to, so waitFor idles it
 * in a loop. customer() registers a user over HTTP and saves it as the app's user; tests must call
 * it before running tasks that act for a user.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;
import com.prirenia.model.User;
import com.prirenia.stub.StoreServer;
import com.prirenia.util.confogure.UserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the tests against the store server: one server per class, waiting for tasks, a customer. */
public abstract class ServerTest {
	/**
	 * Stays null when start() throws, which is why stopServer checks it.
	 */
	static StoreServer server;
	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		server = StoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) server.stop();
	}

	/** Runs the main looper while the app's tasks work, until the condition holds (10 s at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything queued on the main looper, including results that background tasks
			// posted there, before the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			// The deadline is checked after the condition, so a condition met on the last round
			// still passes; after 10 s without it, the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		// String.valueOf turns the dialog's CharSequence message into a String for the comparison
		// in dialogSaying.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits until the latest alert dialog says this, and returns it. */
	static AlertDialog dialogSaying(String text) throws InterruptedException {
		waitFor(() -> text.equals(message(dialog())));
		return dialog();
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a customer on the server (optionally activated) and keeps it as the app's user. */
	User customer(String name, String phone, boolean active) throws Exception {
		JSONObject reg = new JSONObject().put("user_name", name).put("phone", phone).put("cust_email", "a@b.in")
				.put("cust_address", "1 Park St").put("cust_pincode", "700016").put("cust_city", "Kolkata")
				.put("cust_state", "West Bengal").put("gold_card_no", "");
		// The reply's data object supplies the id, SMS code, secret and discount fields copied
		// below; a failed registration has no data, so getJSONObject throws and the test fails
		// here.
		JSONObject data = post("http://store.example/add-user/", "reg_data", reg.toString()).getJSONObject("data");
		if (active) post("https://store.example/active-user/", "user_id", data.getString("user_id"));
		User u = new User();
		u.setName(name);
		u.setPhone(phone);
		u.setUser_id(data.getString("user_id"));
		u.setSceauth(data.getString("auth_secreac"));
		u.setSmscode(data.getString("code"));
		u.setDiscount_amount(data.getString("coupon_amount"));
		u.setDiscount_type(data.getString("discount_type"));
		u.setUser_type("customer");
		u.setIs_register(true);
		u.setIs_Active(active);
		UserSettings.Save(u, app);
		return u;
	}

	/**
	 * Sends a single URL-encoded form field and parses the whole reply body as JSON, whatever the
	 * HTTP status.
	 */
	private static JSONObject post(String url, String field, String value) throws Exception {
		HttpPost post = new HttpPost(url);
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair(field, value));
		post.setEntity(new UrlEncodedFormEntity(p));
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
	}

	/** A product of the local database with a quantity, as the screens put it in the cart. */
	Product product(String id, int qty) {
		// An id missing from the local database gives null from getProduct (as SyncTest expects
		// for a deleted product), so setQuantity then throws NullPointerException; the helper is
		// closed either way.
		DataHelper db = new DataHelper(app);
		try {
			Product p = db.getProduct(id);
			p.setQuantity(qty);
			return p;
		} finally {
			db.Close();
		}
	}
}
