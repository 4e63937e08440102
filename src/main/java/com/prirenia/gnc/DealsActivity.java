/*
 * Shows a swipeable slider of deals fetched from a remote JSON feed, with a dot indicator, a
 * cart-count badge and buttons to go back or open the cart. onCreate registers the finish-all
 * receiver, reads the serialized cart from the "Cart" preferences to set the badge, then starts
 * DealsAsynTask. The task's success callback fills deals_list and only then attaches PagerAdapter,
 * which builds one ImageSlideFragment per entry. The receiver is unregistered in onDestroy, and
 * start and stop are reported to Google Analytics.
 */
package com.prirenia.gnc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirenia.model.DealsModel;
import com.prirenia.model.Product;
import com.prirenia.task.DealsAsynTask;
import com.prirenia.util.ObjectSerializer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	/**
	 * Built with this activity so a finish-all broadcast finishes this screen; it is registered in
	 * onCreate and unregistered in onDestroy, and the two calls must stay paired.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(this);
	private TextView cartcount;
	private ArrayList<Product> cart_arr;
	private String deals_url = "http://deals.example/app-slider/";
	/**
	 * Filled only by the task's success callback; PagerAdapter reads it by position and size, so
	 * it has to be populated before the adapter is set.
	 */
	private ArrayList<DealsModel> deals_list = new ArrayList<DealsModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deals);

		((GNCApplication) getApplication()).getTracker(GNCApplication.TrackerName.APP_TRACKER);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseActivityReceiver.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(baseActivityReceiver, intentFilter);

		cartcount = (TextView) findViewById(R.id.cartcount);
		mViewPager = (ViewPager) findViewById(R.id.deals_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.circleindicator);

		// Get cart count
		SharedPreferences mPrefs = getSharedPreferences("Cart", Context.MODE_PRIVATE);

		try {
			// A missing "Cart" key falls back to a serialized empty list, so a first run
			// deserializes to an empty cart and the badge shows 0; if deserializing throws,
			// cart_arr stays null and the else branch also shows 0.
			cart_arr = (ArrayList<Product>) ObjectSerializer.deserialize(mPrefs.getString("Cart",
					ObjectSerializer.serialize(new ArrayList<Product>())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cart_arr != null) {
			cartcount.setText(cart_arr.size() + "");
		} else {
			cartcount.setText("0");
		}

		

		// Load Deals
		DealsAsynTask load = new DealsAsynTask("Loading...", this, deals_url);
		load.setOnTaskListener(new DealsAsynTask.TaskListener() {

			@Override
			public void onSuccess(String result) {

				// A null or empty response is ignored, leaving the pager without an adapter.
				if (result != null && !result.equals("")) {

					try {
						JSONObject obj = new JSONObject(result);
						String statuschk = obj.getString("status");
						// Slides are parsed only when status equals "yes" in any letter case; any
						// other value, or a missing key (getString throws JSONException), leaves
						// the pager empty.
						if (statuschk.equalsIgnoreCase("yes")) {

							JSONArray array = obj.getJSONArray("slide_data");

							// Each slide_data element needs product_id and img_link; if one is
							// missing, the thrown JSONException ends the loop, entries already
							// added stay in deals_list, and the adapter below is not set.
							for (int i = 0; i < array.length(); i++) {
								JSONObject inner_obj = array.getJSONObject(i);
								DealsModel deals = new DealsModel();
								deals.setId(inner_obj.getString("product_id"));
								deals.setUrl(inner_obj.getString("img_link"));
								deals_list.add(deals);
							}

							// The adapter is attached after the list is filled because getCount
							// reads deals_list, and the indicator is bound last because
							// setViewPager expects the pager to already have an adapter.
							mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
							mViewPager.setCurrentItem(0);
							mIndicator.setViewPager(mViewPager);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String result) {

			}
		});

		load.execute();

		// Back Button

		ImageButton deals_back = (ImageButton) findViewById(R.id.deals_back);
		deals_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DealsActivity.this.finish();

			}
		});
		
		
		ImageButton cartbuttontofdeals = (ImageButton) findViewById(R.id.cartbuttontofdeals);
		cartbuttontofdeals.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent hmeback= new Intent(DealsActivity.this, ViewCart.class);
				startActivity(hmeback);

			}
		});

	}

	/**
	 * Serves deals_list through the support FragmentPagerAdapter, giving each position an
	 * ImageSlideFragment built from that entry's product id and image URL.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ImageSlideFragment.newInstance(deals_list.get(position).getId(), deals_list.get(position).getUrl());
		}

		@Override
		public int getCount() {
			return deals_list.size();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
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
}
