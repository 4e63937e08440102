/*
 * Shows the line items of one past order and checks that order's payment status in the background.
 * When the check reports failure, it offers to reopen Paynow for the same order. The order id and
 * amount arrive as intent extras and must be read first: the status check, the local database
 * lookup and the retry dialog all use them.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prirenia.adapter.Orderhistfulladapter;
import com.prirenia.db.DataHelper;
import com.prirenia.task.PaymentStatusChecking;

public class Orderfullhist extends Activity {

	ImageButton backpass;
	ImageButton order_of_med, homelayer;
	private Orderhistfulladapter adapter;
	private String order_id;
	/**
	 * Stays 0 when the "amount" extra is absent, and that 0 is what a retry would pass to Paynow.
	 */
	private int amount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderhistoryfull);

		Bundle b = getIntent().getExtras();
		// If there is no extras bundle, the exception is swallowed and order_id stays null, which
		// skips the database lookup further down.
		try {
			order_id = b.getString("order_id");
			amount = b.getInt("amount");
		} catch (Exception e) {
		}

		new PaymentStatusChecking(this, order_id,
				new PaymentStatusChecking.PaymentStatusListener() {

					@Override
					public void OnSuccess(boolean status) {
						// Only a false status brings up the retry prompt; a true status, OnExecute
						// and OnError all leave the screen as it is.
						if (!status) {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									Orderfullhist.this);
							alert.setTitle(R.string.app_name);
							alert.setMessage("Previously your transaction are not successfull.\n Do you want to retry?");
							alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent i1 = new Intent(
											Orderfullhist.this, Paynow.class);
									// Paynow reads the keys "order" and "amount", not "order_id",
									// so the id is put under a different key than the one it was
									// read from.
									i1.putExtra("order", order_id);
									i1.putExtra("amount", amount);
									startActivity(i1);
								}
							});
							alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							alert.show();
						}
					}

					@Override
					public void OnExecute() {

					}

					@Override
					public void OnError(String message) {

					}
				}).execute();

		ListView lview = (ListView) findViewById(R.id.listcart);
		lview.setDivider(null);
		lview.setDividerHeight(5);
		adapter = new Orderhistfulladapter(
				Orderfullhist.this,
				new com.prirenia.adapter.Orderhistfulladapter.DataChangeListener() {
					@Override
					public void onChange() {
					}
				});
		adapter.setListview(lview);
		lview.setAdapter(adapter);
		// The helper is closed in finally, so the database is released even when getOrderDetails
		// throws.
		DataHelper dh = null;
		try {
			dh = new DataHelper(this);
			if (order_id != null)
				adapter.add(dh.getOrderDetails(order_id));
		} catch (Exception e) {
		} finally {
			if (dh != null)
				dh.Close();
		}

		backpass = (ImageButton) findViewById(R.id.backmovement);
		backpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Orderfullhist.this.finish();
			}
		});
		order_of_med = (ImageButton) findViewById(R.id.homeguestbutton);
		order_of_med.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent n = new Intent(Orderfullhist.this, homepage.class);
				startActivity(n);
			}
		});
	}
}
