/*
 * Lists the user's favourite products and shows the cart-count badge, with buttons to open the
 * cart or close the screen. onCreate registers the finish-all receiver, reads the serialized cart
 * for the badge, and wires an Orderhistfulladapter to the ListView. Favourites are loaded from the
 * local DataHelper database only when UserSettings marks the user as registered; otherwise an
 * alert asks them to register and the list stays empty. Analytics reporting and unregistering the
 * receiver happen in the matching lifecycle callbacks.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.adapter.Orderhistfulladapter;
import com.prirenia.db.DataHelper;
import com.prirenia.model.Product;
import com.prirenia.util.ObjectSerializer;
import com.prirenia.util.confogure.UserSettings;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class Favourites extends Activity {
	private Orderhistfulladapter adapter;
	ImageButton order_of_med;
	public TextView cartcount_fav;
	ArrayList<Product> cart_arr;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(this);

	ImageButton backpass;
	ImageButton homelayer;

	@Override
	protected void onCreate(Bundle savednew) {
		super.onCreate(savednew);
		setContentView(R.layout.favourites);

		((GNCApplication) getApplication()).getTracker(GNCApplication.TrackerName.APP_TRACKER);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(baseActivityReceiver, intentFilter);

		// Get cart count

		cartcount_fav = (TextView) findViewById(R.id.cartcount_fav);
		SharedPreferences mPrefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);

		try {
			// A missing "Cart" key falls back to a serialized empty list, so the badge reads 0; a
			// deserialization failure leaves cart_arr null, which is also shown as 0.
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(mPrefs.getString("Cart",
					ObjectSerializer.serialize(new ArrayList<Product>())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cart_arr != null) {
			cartcount_fav.setText(cart_arr.size() + "");
		} else {
			cartcount_fav.setText("0");
		}

		ImageButton homeret = (ImageButton) findViewById(R.id.cartbutton_fav);
		homeret.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent hmeback = new Intent(Favourites.this, ViewCart.class);
				startActivity(hmeback);

			}
		});

		ListView lview = (ListView) findViewById(R.id.listorg);
		lview.setDivider(null);
		// Order matters here: setDivider(null) also resets the divider height, so the height is
		// set afterwards to keep a 5-pixel gap between rows.
		lview.setDividerHeight(5);

		adapter = new Orderhistfulladapter(this, new Orderhistfulladapter.DataChangeListener() {

			@Override
			public void onChange() {

			}
		});

		adapter.setListview(lview);
		lview.setAdapter(adapter);

		backpass = (ImageButton) findViewById(R.id.backoffavourite);

		backpass.setOnClickListener(new View.OnClickListener() {

			public void onClick(View e) {
				Favourites.this.finish();
			}
		});

		// Only registered users read favourites; the database is closed in finally even when
		// getFavourites or add throws, and any exception is dropped, so the list simply stays
		// empty.
		if (UserSettings.getdata(this).isIs_register()) {
			DataHelper db = null;
			try {
				db = new DataHelper(this);
				adapter.add(db.getFavourites());
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.Close();
				}
			}
		} else {
			// Unregistered users get a one-button alert; dismissing it leaves this screen open
			// with an empty list.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Favourites.this);

			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setMessage("You are not a registered user. Please register your number");

			alertDialogBuilder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(baseActivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
}
