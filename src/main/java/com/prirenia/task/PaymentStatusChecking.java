/*
 * Asks the server for an order's payment status with a GET and reports a single boolean to a
 * listener. The order id goes into the query string, the whole body is read into a string and
 * parsed with org.json, and order_status becomes true only when payment_status matches "on-hold".
 * The dialog and callback flow is the same as in the other tasks: the dialog opens in
 * onPreExecute, and after the run OnError is called if error is non-blank, otherwise OnSuccess.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PaymentStatusChecking extends AsyncTask<Void, Void, Void> {

	private Context contect;
	private String order_id, error = "";
	/**
	 * Stays false unless the reply explicitly says on-hold, so a reply with any other status
	 * reports false.
	 */
	private boolean order_status = false;
	private ProgressDialog pd;
	private PaymentStatusListener listener;

	public PaymentStatusChecking(Context contect, String order_id, PaymentStatusListener listener) {
		this.contect = contect;
		this.listener = listener;
		this.order_id = order_id;
	}

	public interface PaymentStatusListener {
		public void OnExecute();

		public void OnSuccess(boolean order_status);

		public void OnError(String error);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			String url = "http://api.example/order-status/?order_id=" + order_id;
			Log.e("url", url);
			HttpGet post = new HttpGet(url);
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();

			StringBuilder sb1 = new StringBuilder();
			int len;
			byte[] buffer = new byte[2400];
			// Reads in 2400-byte chunks until read returns -1, appending each chunk, so the whole
			// body is in sb1 before parsing.
			while ((len = is.read(buffer)) != -1) {
				sb1.append(new String(buffer, 0, len));
			}
			Log.e("Json", sb1.toString());
			JSONObject temjson = new JSONObject(sb1.toString());
			if (temjson.get("payment_status")!=null) {
				// The match ignores case: "On-Hold" gives true, while "completed" or "processing"
				// gives false.
				if (temjson.getString("payment_status").equalsIgnoreCase("on-hold")) {
					order_status = true;
				} else {
					order_status = false;
				}

			} else {
				order_status = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including malformed JSON, becomes a non-empty error, so OnError is
			// called instead of OnSuccess(false).
			error = e.getMessage() != null ? e.getMessage() : e.toString();
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pd.dismiss();
		if (error.trim().length() > 0) {
			listener.OnError(error);
		} else {
			listener.OnSuccess(order_status);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		pd = ProgressDialog.show(contect, "", "Please Wait...");
		listener.OnExecute();
		super.onPreExecute();

	}

}
