/*
 * Lets the user drill down from a list of zones to the stores in one zone, then to one store's
 * details; the search button returns to the zone list. Four views share the screen, and each tap
 * shows one stage and hides the others. Zones are read from the local database once at creation,
 * stores are queried again on every zone tap, and details are filled from the tapped Store.
 * Tapping the phone number asks for confirmation and then places a call.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.adapter.StoreAdapter;
import com.prirenia.adapter.ZoneAdapter;
import com.prirenia.db.DataHelper;
import com.prirenia.model.Store;
import com.google.android.gms.analytics.GoogleAnalytics;

public class StoreList extends Activity {
	private TextView stcode;
	private TextView stname;
	private TextView stphone;
	private TextView staddress;
	private ListView zonelist;
	private ImageButton listdisplay;
	private LinearLayout layoutsum;
	private LinearLayout details;
	private ZoneAdapter zadapter;
	private ListView storeliListView;
	private StoreAdapter stoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeloactor);

		// Get tracker.
		((GNCApplication) this.getApplication())
				.getTracker(GNCApplication.TrackerName.APP_TRACKER);

		ImageButton backonce = (ImageButton) findViewById(R.id.backbuttnofneworder);
		backonce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listdisplay = (ImageButton) findViewById(R.id.searchiconbuttonofneworder);
		listdisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only the zone list is shown again; the store list, the summary layout and the
				// details are hidden, but the store adapter keeps its last rows until the next
				// zone tap.
				zonelist.setVisibility(View.VISIBLE);
				storeliListView.setVisibility(View.GONE);
				layoutsum.setVisibility(View.GONE);
				details.setVisibility(View.GONE);
			}
		});
		// Zone rows are loaded only here, so later database changes are not seen until the
		// activity is created again.
		zadapter = new ZoneAdapter(this);
		zonelist = (ListView) findViewById(R.id.searchlistofneworder);
		zonelist.setAdapter(zadapter);
		DataHelper dh = null;
		try {
			dh = new DataHelper(this);
			zadapter.add(dh.getZone());
			zadapter.notifyDataSetChanged();
		} catch (Exception e) {
		} finally {
			if (dh != null)
				dh.Close();
		}
		zonelist.setVisibility(View.GONE);
		// These listeners use stoAdapter, storeliListView, layoutsum and details, which are
		// assigned further down; that works because clicks can only arrive after onCreate has
		// finished.
		zonelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				DataHelper dh = null;
				try {
					dh = new DataHelper(StoreList.this);
					// Clearing first keeps stores from an earlier zone out of the list; if the
					// query then throws, the list is left empty and the zone list stays visible.
					stoAdapter.clear();
					stoAdapter.add(dh.getStores(zadapter.getItem(arg2)));
					stoAdapter.notifyDataSetChanged();
					storeliListView.setVisibility(View.VISIBLE);
					layoutsum.setVisibility(View.VISIBLE);
					zonelist.setVisibility(View.GONE);
				} catch (Exception e) {
				} finally {
					if (dh != null)
						dh.Close();
				}
			}
		});
		storeliListView = (ListView) findViewById(R.id.listView1);
		stoAdapter = new StoreAdapter(this);
		storeliListView.setAdapter(stoAdapter);
		storeliListView.setVisibility(View.GONE);
		storeliListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The details replace the store list, but layoutsum is not touched here
						// and stays visible from the zone tap.
						details.setVisibility(View.VISIBLE);
						storeliListView.setVisibility(View.GONE);
						Store st = stoAdapter.getItem(arg2);
						stname.setText(st.getStore_name());
						stcode.setText(st.getStore_code());
						stphone.setText(st.getPhone());
						staddress.setText(st.getAddress());
					}
				});
		details = (LinearLayout) findViewById(R.id.storedetails);
		details.setVisibility(View.GONE);
		layoutsum = (LinearLayout) findViewById(R.id.lindetofmed);
		layoutsum.setVisibility(View.GONE);
		stname = (TextView) findViewById(R.id.textView1);
		stcode = (TextView) findViewById(R.id.cartcount);
		stphone = (TextView) findViewById(R.id.textView3);
		stphone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alter = new AlertDialog.Builder(
						StoreList.this);
				alter.setTitle(R.string.app_name);
				alter.setMessage("Would you like to call " + stphone.getText()
						+ " ?");
				alter.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// ACTION_CALL places the call without showing a dialer first, so this
						// confirmation is the only step before the call starts.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent
								.setData(Uri.parse("tel:" + stphone.getText()));
						startActivity(callIntent);
					}
				});
				alter.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alter.show();
			}
		});
		staddress = (TextView) findViewById(R.id.textView4);
		// These settings override the GONE set on the zone list earlier, so the screen always
		// opens on the zone stage.
		zonelist.setVisibility(View.VISIBLE);
		storeliListView.setVisibility(View.GONE);
		layoutsum.setVisibility(View.GONE);
		details.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with reportActivityStart in onStart, so analytics counts only the time this
		// screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
}
