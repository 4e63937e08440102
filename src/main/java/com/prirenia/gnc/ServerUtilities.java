/*
 * Sends a device's push registration to the server as a form POST and, on success, records through
 * GCMRegistrar that the server knows the device. Every failure ends in false.
 */
package com.prirenia.gnc;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Talks to the push registration server.
 */
public final class ServerUtilities {

	/**
	 * Posts the GCM registration id and the device id to SERVER_URL. On success the device is marked
	 * registered on the server; returns whether it succeeded.
	 */
	static boolean register(Context context, String regId, String deviceId) {
		try {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("regId", regId));
			param.add(new BasicNameValuePair("deviceId", deviceId));
			// The body is form-encoded as regId=...&deviceId=..., and a new DefaultHttpClient is
			// made for each call.
			HttpPost post = new HttpPost(CommonUtilities.SERVER_URL);
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Only status 200 counts. Any other code, such as 201 or 500, falls through to return
			// false without marking the device.
			if (response.getStatusLine().getStatusCode() == 200) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			}
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Push registration failed: " + e);
		}
		return false;
	}
}
