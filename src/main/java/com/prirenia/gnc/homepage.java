/*
 * Main menu: builds six rows from rowtitles, shows them through homeadapter and opens a different
 * activity for each row by position. Until the user has agreed once, a full-screen disclaimer is
 * shown on top of it; agreeing stores a flag in shared preferences, and declining closes the menu.
 * A BaseActivityReceiver for the finish-all action is registered in onCreate and unregistered in
 * onDestroy, and pressing back sends that action.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prirenia.adapter.homeadapter;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

public class homepage extends Activity {
	/**
	 * Order matters: a row's index is both what itemsofrow gets and what onItemClick switches on,
	 * so inserting or reordering titles changes which screen a row opens.
	 */
	public static final String[] rowtitles = { "Offer of the day",
			"GNC Products", "My Cart", "Quick Order", "Favourites",
			"Update Profile" };
	List<itemsofrow> rowItems;
	ListView listview;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
	 * receiver outlives the activity.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Get tracker.
		((GNCApplication) this.getApplication()).getTracker(
				GNCApplication.TrackerName.APP_TRACKER);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(baseActivityReceiver, filter);
		rowItems = new ArrayList<itemsofrow>();
		for (int i = 0; i < rowtitles.length; i++) {
			itemsofrow item = new itemsofrow(i, rowtitles[i]);
			rowItems.add(item);
		}

		SharedPreferences d = homepage.this.getSharedPreferences("disclamer",
				MODE_PRIVATE);
		// Defaults to false, so a fresh install or cleared app data shows the disclaimer.
		boolean s = d.getBoolean("agreestatus", false);
		if (!s) {
			Log.e("disclamer status ", "not Aggredd");
			// Showing the dialog does not stop onCreate, so the menu list is still built
			// underneath it.
			showdisclamer();

		}
		homeadapter adapter = new homeadapter(this, rowItems);
		listview = (ListView) findViewById(R.id.homelist);

		listview.setAdapter(adapter);

		listview.setDividerHeight(5);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 3, titled "Quick Order", opens orderhistory; a position past 5 matches
				// no branch and does nothing.
				if (pos == 0) {

					Intent intent1 = new Intent(homepage.this,
							DealsActivity.class);
					startActivity(intent1);

				} else if (pos == 1) {

					Intent intent1 = new Intent(homepage.this,
							NeworderBycategory.class);
					startActivity(intent1);
				}

				else if (pos == 2) {
					Intent intent2 = new Intent(homepage.this, ViewCart.class);
					startActivity(intent2);
				} else if (pos == 3) {
					Intent order = new Intent(homepage.this,
							orderhistory.class);
					startActivity(order);
				} else if (pos == 4) {
					Intent order = new Intent(homepage.this, Favourites.class);
					startActivity(order);
				} else if (pos == 5) {
					Intent settingstart = new Intent(homepage.this,
							settings.class);
					startActivity(settingstart);

				}
			}
		});
		ImageButton menu_btn = (ImageButton) findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(homepage.this, MenuActivity.class));
			}
		});
	}

	private void showdisclamer() {

		final Dialog ad = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ad.setContentView(R.layout.disclamer);
		// Not cancelable, so back cannot dismiss the disclaimer; one of the two buttons has to be
		// pressed.
		ad.setCancelable(false);
		ImageButton aggreed = (ImageButton) ad.findViewById(R.id.couponbnt);
		ImageButton disaggreed = (ImageButton) ad.findViewById(R.id.imageButton2);

		aggreed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sh = homepage.this.getSharedPreferences(
						"disclamer", MODE_PRIVATE);
				SharedPreferences.Editor ed = sh.edit();
				ed.putBoolean("agreestatus", true);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				ed.commit();
				ad.dismiss();
			}
		});

		disaggreed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ad.dismiss();
				// Declining stores nothing, so the disclaimer appears again on the next launch.
				homepage.this.finish();
			}
		});

		ad.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The action reaches every registered BaseActivityReceiver, including this activity's own
		// until onDestroy unregisters it.
		sendBroadcast(new Intent(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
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
