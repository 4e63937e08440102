/*
 * Sends edited profile fields to the server and, on success, stores the returned discount details
 * locally. doInBackground builds one JSON object from the saved user id and auth value plus the
 * User's fields, and posts it as the single form field user_data. It then reads the reply and
 * treats any status other than success as an error. The User passed in is changed in place and
 * saved through UserSettings.Save, so the caller sees the new discount values. Dialog and
 * callbacks follow the same flow as the other tasks.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prirenia.model.User;
import com.prirenia.util.confogure.UserSettings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateProfileTask extends AsyncTask<Void, Void, Void> {

	private Context contect;
	private String error = "";
	private ProgressDialog pd;
	private LoginUserListener listener;
	/**
	 * Supplies the profile values sent to the server, and on success receives the discount fields
	 * before being saved.
	 */
	private User u;

	public interface LoginUserListener {
		public void OnExecute();

		public void OnSuccess();

		public void OnError(String error);
	}

	public UpdateProfileTask(Context contect, LoginUserListener listener, User u) {
		this.contect = contect;
		this.listener = listener;
		this.u = u;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			JSONObject data = new JSONObject();
			// putOpt skips null values, so a null user id or profile field is left out of the
			// object rather than sent as null.
			data.putOpt("user_id", UserSettings.getdata(contect).getUser_id());
			data.putOpt("auth_secreac", UserSettings.getdata(contect).getSceauth());
			data.putOpt("auth_secreac", UserSettings.getdata(contect).getSceauth());
			data.putOpt("first_name", u.getFname());
			// description, company and address_2 are always sent as empty strings, and country is
			// always the fixed code below.
			data.putOpt("description", "");
			data.putOpt("company", "");
			data.putOpt("address_1", u.getAddress());
			data.putOpt("address_2", "");
			data.putOpt("city", u.getCity());
			data.putOpt("postcode", u.getPincode());
			data.putOpt("country", "IN");
			data.putOpt("state", u.getState());
			data.putOpt("email", u.getEmail());
			data.putOpt("phone", u.getPhone());
			data.putOpt("gold_card_no", u.getGoldcard_number());
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			// The whole JSON object is serialized into one form field, not sent as separate
			// fields.
			param.add(new BasicNameValuePair("user_data", data.toString()));

			HttpPost post = new HttpPost("https://api.example/update-profile/");
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();

			StringBuilder sb = new StringBuilder();
			int len;
			byte[] buffer = new byte[2400];
			while ((len = is.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, len));
			}
			Log.e("Json tag", sb.toString());
			JSONObject temjson = new JSONObject(sb.toString());
			// toString() accepts a non-string status value. A missing "status" key throws
			// JSONException, which ends in OnError.
			if (temjson.get("status").toString().equalsIgnoreCase("success")) {
				JSONObject data_obj = temjson.getJSONObject("data");
				// getString throws if a key is missing. In that case u may already hold the new
				// amount but not the type, and UserSettings.Save is never reached.
				u.setDiscount_amount(data_obj.getString("coupon_amount"));
				u.setDiscount_type(data_obj.getString("discount_type"));
				UserSettings.Save(u, contect);
			} else {
				// The server's message becomes the error text shown through OnError. If "message"
				// is missing, the JSONException text is used instead.
				throw new RuntimeException(temjson.getString("message").toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// pd is set in onPreExecute, so this relies on the task having been started with
		// execute().
		pd.dismiss();
		if (error.trim().length() > 0) {
			listener.OnError(error);
		} else {
			listener.OnSuccess();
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
