/*
 * Requests numbered product pages one after another and parses each reply as JSON with a "product"
 * array. The loop has no exit of its own: it runs until a request, a read or the JSON parsing
 * throws, and that exception is caught and printed. Nothing is returned or reported to callers.
 */
package com.prirenia.task;

import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		try {
			int pagecount = 0;
			// fetches page after page until a request or parse fails
			while (true) {
				// Incremented before the request, so the first page asked for is 1.
				pagecount++;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet post = new HttpGet("http://api.example/all-product/?page=" + pagecount);
				HttpResponse response = httpClient.execute(post);
				InputStream is = response.getEntity().getContent();
				StringBuilder sb = new StringBuilder();
				int len;
				byte[] b1 = new byte[2000];
				while ((len = is.read(b1)) != -1) {
					sb.append(new String(b1, 0, len));
				}
				JSONObject main = new JSONObject(sb.toString());
				// getJSONArray throws when "product" is missing or is not an array, and that
				// exception ends the loop through the catch block.
				JSONArray temparr = main.getJSONArray("product");
				for (int i = 0; i < temparr.length(); i++) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
