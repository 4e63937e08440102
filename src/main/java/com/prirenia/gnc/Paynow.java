/*
 * Builds a signed payment request for one order and loads it in a WebView, with load progress in
 * the title bar and a toast on page errors. The order id and amount come from intent extras. They
 * are joined with fixed merchant settings into a pipe-separated string, which is hashed with
 * SHA-256, and the hex digest travels in the query string next to the same values. The OK button
 * hands the order id back to the caller with result code 10.
 */
package com.prirenia.gnc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.security.MessageDigest;

public class Paynow extends Activity {
	private Button click_ok;
	private String order_id;
	private int amount;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this call stays ahead of
		// it.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paynow);

		click_ok = (Button) findViewById(R.id.bttnok);
		click_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Without an order id the button does nothing and the screen stays open.
				if (order_id != null) {
					Intent n = new Intent();
					n.putExtra("order", order_id);
					setResult(10, n);
					Paynow.this.finish();
				}
			}
		});

		final Activity paynow = this;
		WebView webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0–100 while the window progress bar runs from 0 to 10000, so a
				// reported 100 becomes 10000, a full bar.
				paynow.setProgress(progress * 100);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(paynow, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});

		Bundle b = getIntent().getExtras();
		try {
			order_id = b.getString("order");
			amount = b.getInt("amount");

			String buyer_email_address = "null";
			String transaction_type = "SALE";
			String merchant_id = "YOUR_MERCHANT_ID";
			String payZippy_merchant_key = "YOUR_MERCHANT_KEY";
			String Merchant_Key_Id = "payment";
			String currency = "INR";
			String UI_Mode = "IFRAME";
			String payment_method = "null";
			String return_url = "http://shop.example/complete-order/";
			String webhook_url = "null";

			// The field order here is part of the signature. Reordering the fields, or changing a
			// value here without changing the same value in the URL, makes the hash disagree with
			// the request.
			String key_hash =
					webhook_url + "|"
					+ return_url + "|"
					+ payment_method + "|"
					+ "SHA256" + "|"
					+ merchant_id + "|"
					+ Merchant_Key_Id + "|"
					+ order_id + "|"
					+ buyer_email_address + "|"
					+ amount + "|"
					+ transaction_type + "|"
					+ UI_Mode + "|"
					+ payZippy_merchant_key;

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(key_hash.getBytes());

			byte byteData[] = md.digest();

			// convert the byte to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one,
				// leaving two zero-padded digits: byte 0x0a gives 266, "10a", then "0a"; byte -1
				// gives 255+256=511, "1ff", then "ff".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			Log.i("Hash", sb.toString());
			String url = "https://www.payzippy.com/payment/api/charging/v1?merchant_id="
					+ merchant_id
					+ "&merchant_transaction_id="
					+ order_id
					+ "&merchant_key_id="
					+ Merchant_Key_Id
					+ "&buyer_email_address="
					+ buyer_email_address
					+ "&transaction_type="
					+ transaction_type
					+ "&transaction_amount="
					+ amount
					+ "&payment_method="
					+ payment_method
					+ "&currency="
					+ currency
					+ "&ui_mode="
					+ UI_Mode
					+ "&hash_method=SHA256&hash="
					+ sb.toString()
					+ "&callback_url="
					+ return_url;

			Log.v("Payment url",url);
			webview.loadUrl( url );		
		} catch (Exception e) {
		}
	}
}
