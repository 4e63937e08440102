/*
 * Checks whether the device has a usable active network and performs blocking HTTP GET requests
 * that return the response body as a string. The two static methods share no state and can be
 * called independently.
 */
package com.prirenia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;

public class Connection {

	public static boolean checkConnection(Context ctx) {
		boolean connected = false;
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// test for connection

		NetworkInfo info = conMgr.getActiveNetworkInfo();
		// A null info means there is no active network. The device counts as connected only if the
		// network is both connected and available.
		if (info != null
				&& info.isConnected()
				&& info.isAvailable()) {
			connected = true;
		} else {
			connected = false;
		}
		return connected;
	}

	
	public static String serverCallGet(String Url) {

		// Only spaces are percent-encoded, so "a b" becomes "a%20b". Other reserved characters
		// pass through unchanged.
		Url = Url.replaceAll(" ", "%20");
		Log.d("url---", Url + ">>");

		String jsonstring = "";
		HttpClient client = new DefaultHttpClient();

		// The 10000 ms limit applies to connection setup only. No read timeout is set, so a
		// stalled response can still block this call.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				timeoutConnection);

		try {

			HttpGet post = new HttpGet(Url);
			HttpResponse response = client.execute(post);
			if (response != null) {
				InputStream in = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(in);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;
				// The body is read one byte at a time into a buffer that starts at 20 bytes and
				// grows until end of stream.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				// The bytes are decoded with the platform default charset.
				jsonstring = new String(baf.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the caller gets an empty body, never the exception message.
			jsonstring = "";
		}

		return jsonstring;
	}

}
