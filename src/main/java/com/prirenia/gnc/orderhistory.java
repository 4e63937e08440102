/*
 * Lists the user's past orders and opens the full order screen for a tapped row. When the saved
 * user is registered, onCreate fills the OrderHistoryadapter from the local DataHelper store;
 * otherwise it shows an alert asking the user to register. Async1 is a network path that posts the
 * user id, adds each returned order to the same adapter and refreshes the list when done, with pd
 * showing progress in between. onStart and onStop report the activity to Google Analytics.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prirenia.adapter.OrderHistoryadapter;
import com.prirenia.db.DataHelper;
import com.prirenia.model.Orders;
import com.prirenia.util.confogure.UserSettings;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class orderhistory extends Activity {

	OrderHistoryadapter adapter;
	List<Itemoforder> item_ordered;
	ImageButton bac_order, homeenc;
	ListView list_order;
	Itemoforder itemorder;
	String url = "http://store.example/order-history/";
	/**
	 * Created in Async1.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pd;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderhistory);
		((GNCApplication) getApplication())
				.getTracker(GNCApplication.TrackerName.APP_TRACKER);
		bac_order = (ImageButton) findViewById(R.id.backoforder);
		bac_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeenc = (ImageButton) findViewById(R.id.homethroughorder);
		homeenc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		item_ordered = new ArrayList<Itemoforder>();
		adapter = new OrderHistoryadapter(this);
		list_order = (ListView) findViewById(R.id.listorderhist);
		// A null divider removes the lines between rows.
		list_order.setDivider(null);

		list_order.setAdapter(adapter);
		// The clicked position indexes the adapter directly, so rows and adapter items must stay
		// in the same order.
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intt = new Intent(orderhistory.this,
						Orderfullhist.class);
				intt.putExtra("order_id", adapter.getItem(arg2).getOrder_id());
				double total=Double.parseDouble(adapter.getItem(arg2).getOrder_total());
				// The total is passed on as an int in hundredths, and rounding matters because
				// doubles are inexact. For example, "1.15" times 100 gives 114.99999999999999,
				// which a plain cast would cut to 114, while Math.round gives 115.
				int inttot=(int) Math.round(total*100);
				intt.putExtra("amount", inttot);
				startActivity(intt);
			}
		});
		// Orders are loaded from the local database only for a registered user, and whatever
		// getOrder returns is handed to the adapter in one add call.
		if (UserSettings.getdata(this).isIs_register()) {
			DataHelper db = null;
			try {
				db = new DataHelper(this);
				adapter.add(db.getOrder());
				adapter.notifyDataSetChanged();

			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.Close();
				}
			}

		} else {
			// An unregistered user gets only this notice and an empty list; nothing is loaded.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage("You are not a registered user. Please register your number");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(
				orderhistory.this);
	}

	/**
	 * The start report here and the stop report in onStop bracket the time the activity is
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Network or parsing failures are only printed, so the list keeps whatever orders were added
	 * before the failure.
	 */
	class Async1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				DefaultHttpClient client = new DefaultHttpClient();
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				// The user id comes from the saved UserSettings record, the same one AddUser
				// writes at registration.
				param.add(new BasicNameValuePair("user_id", UserSettings
						.getdata(orderhistory.this).getUser_id()));
				HttpPost postip = new HttpPost(
						"http://store.example/order-history/");
				postip.setEntity(new UrlEncodedFormEntity(param));

				HttpResponse reponse = client.execute(postip);
				InputStream is = reponse.getEntity().getContent();
				StringBuilder sb = new StringBuilder();
				byte total[] = new byte[2400];
				int c;
				while ((c = is.read(total)) != -1) {
					sb.append(new String(total, 0, c));
				}
				Log.e("Json tag", sb.toString());
				JSONObject temjson = new JSONObject(sb.toString());
				// Each element of the order array must have order_id, order_date and order_total;
				// a missing key throws and ends the loop, keeping the rows already added.
				if (temjson.get("status").toString()
						.equalsIgnoreCase("success")) {
					JSONArray arr = temjson.getJSONArray("order");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						Orders temitem = new Orders();
						temitem.setOrder_id(obj.getString("order_id"));
						temitem.setOrder_date(obj.getString("order_date"));
						temitem.setOrder_total(obj.getString("order_total"));
						adapter.add(temitem);
					}
				} else {
					throw new RuntimeException(temjson.getString("message")
							.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// notifyDataSetChanged makes the rows added in doInBackground appear in the list.
			pd.dismiss();
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(orderhistory.this, "", "Please Wait...");
			super.onPreExecute();
		}

	}

}
