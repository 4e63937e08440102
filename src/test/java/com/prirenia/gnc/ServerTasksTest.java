/*
 * The app's server tasks run one after another in a single test against the StoreServer that
 * ServerTest starts. Every listener callback appends to the shared list got, and took() drains it,
 * so each assertion sees only what happened since the previous one. The steps build on each other:
 * the customer registered first is the user the favourite and order tasks are expected to act for,
 * and the order that OrderTask places is the one the detail and history checks read back.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.TextView;

import com.prirenia.model.Product;
import com.prirenia.task.FavAdd;
import com.prirenia.task.FavRemove;
import com.prirenia.task.FavouriteListener;
import com.prirenia.task.FavouritesDetailsTask;
import com.prirenia.task.OrderTask;
import com.prirenia.task.OrderhistoryDetailsTask;
import com.prirenia.task.ProductSyncTask;
import com.prirenia.task.Product_DeatilsTask;
import com.prirenia.task.UpdateProfileTask;
import com.prirenia.util.confogure.UserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tasks no screen starts, each against the store server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest extends ServerTest {
	final List<Object> got = new ArrayList<Object>();

	/**
	 * AsyncTask marks itself FINISHED on the main thread only after onPostExecute has run, and
	 * waitFor keeps idling that thread. So when this returns, the listener has already written
	 * into got; a task still running after 10 s fails the test.
	 */
	static void run(AsyncTask<Void, ?, ?> t) throws InterruptedException {
		t.execute();
		waitFor(() -> t.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Records the status of each successful favourite call and the text of each error; adding the
	 * same product twice is expected to give status 1 and then 2.
	 */
	final FavouriteListener fav = new FavouriteListener() {
		public void OnExecute() {
		}

		public void OnSuccess(int status, int option) {
			got.add(status);
		}

		public void OnError(String error) {
			got.add(error);
		}
	};

	class Lines implements FavouritesDetailsTask.OrderDetailsListener, OrderhistoryDetailsTask.OrderDetailsListener,
			Product_DeatilsTask.ProductListener, UpdateProfileTask.LoginUserListener {
		public void OnExecute() {
		}

		public void OnSuccess() {
			got.add("saved");
		}

		public void OnSuccess(ArrayList<Product> list) {
			for (Product p : list) got.add(p.getProduct_id() + " " + p.getProduct_name());
		}

		/**
		 * The expected text shows the generic name as "[Cetirizine]", which matches the
		 * one-element array the server sends in generic_name.
		 */
		public void OnSuccess(Product p) {
			got.add(p.getProduct_id() + " " + p.getProduct_name() + " " + p.getProdut_price() + " " + p.getGeneric_name());
		}

		public void OnError(String error) {
			got.add(error);
		}
	}

	/**
	 * Copies before clearing, so the returned list stays intact while later callbacks fill got
	 * again.
	 */
	List<Object> took() {
		List<Object> r = new ArrayList<Object>(got);
		got.clear();
		return r;
	}

	@Test
	public void tasksTalkToTheStoreServer() throws Exception {
		String user = customer("Dev Nath", "9830000021", true).getUser_id();
		// The order history screen is the tasks' Context, and it later supplies Async1 and the
		// adapter that Async1 fills.
		orderhistory history = Robolectric.buildActivity(orderhistory.class).setup().get();

		// The server answers the second add of the same product with "Already added" and keeps a
		// single entry for it.
		run(new FavAdd(history, fav, "1001"));
		run(new FavAdd(history, fav, "1001"));
		assertEquals(Arrays.asList(1, 2), took());
		assertEquals(Collections.singletonList("1001"), server.favourites(user));
		run(new FavouritesDetailsTask(history, new Lines(), user));
		assertEquals(Collections.singletonList("1001 Paracetamol 500 mg Tablet"), took());
		run(new FavRemove(history, fav, "1001"));
		assertEquals(Collections.singletonList(1), took());
		assertTrue(server.favourites(user).isEmpty());

		Ui.putCart(app, new ArrayList<Product>(Arrays.asList(product("1003", 10), product("1008", 1))));
		String[] order = new String[1];
		run(new OrderTask(history, new OrderTask.LoginUserListener() {
			public void OnExecute() {
			}

			public void OnSuccess(String orderId, String amount) {
				order[0] = orderId;
			}

			public void OnError(String error) {
			}
		}, 0, null, null));
		// order[0] is set only by OnSuccess; if placing the order failed, it stays null and the
		// detail reply has no lines.
		run(new OrderhistoryDetailsTask(history, new Lines(), order[0]));
		assertEquals(Arrays.asList("1003 Amoxicillin 500 mg Capsule", "1008 Dextromethorphan Cough Syrup 100 ml"), took());

		Product_DeatilsTask details = new Product_DeatilsTask();
		details.setProduct_id("2001");
		details.setListener(new Lines());
		run(details);
		assertEquals(Collections.singletonList("2001 Cetirizine 10 mg Tablet 30 [Cetirizine]"), took());

		run(new ProductSyncTask()); // pages of 5 until one has no products: 8 published, so 3 requests
		// With 8 published products, total_pages is (8 + 4) / 5 = 2. So page 3 gets the reply
		// without products, and the task must stop before asking for page 4.
		assertTrue(server.requests().contains("GET http://api.example/all-product/?page=3"));
		assertFalse(server.requests().contains("GET http://api.example/all-product/?page=4"));

		// Async1 is an inner class, so it is built on the screen instance and fills that screen's
		// adapter; the server lists orders newest first, which puts the single order at 0.
		run(history.new Async1());
		assertEquals(1, history.adapter.getCount());
		assertEquals(order[0], history.adapter.getItem(0).getOrder_id());
		assertEquals("171.00", history.adapter.getItem(0).getOrder_total()); // (85 + 95) less 5 %

		Neworder search = Robolectric.buildActivity(Neworder.class).setup().get();
		((TextView) search.findViewById(R.id.editofneworder)).setText("Cetiri"); // not in the local database
		assertEquals(0, search.adapter.getCount());
		run(search.new Async1());
		assertEquals(1, search.adapter.getCount());
		assertEquals("2001", search.adapter.getItem(0).getProduct_id());

		run(new UpdateProfileTask(history, new Lines(), UserSettings.getdata(app)));
		assertEquals(Collections.singletonList("saved"), took());
		// Log entries keep the scheme and host as sent, so these also check that the tasks posted
		// over https to the api host.
		assertTrue(server.requests().contains("POST https://api.example/update-profile/"));
		assertTrue(server.requests().contains("POST https://api.example/order-details/"));
	}
}
