/*
 * Refreshes the stored user's profile from the server and merges it into the User kept by
 * UserSettings. The stored user id and auth value are sent as one JSON string in the user_data
 * form field, and the whole reply is read into a string. When the status is success, identity,
 * status and profile fields are copied onto the stored User, which is then saved. Any other
 * status, a missing key or a network error ends up in error. After the progress dialog closes, the
 * listener gets OnError or OnSuccess.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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

public class GetProfileTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog pd;
	private String error = "";

	private Context contect;
	private LoginUserListener listener;

	public GetProfileTask(Context context, LoginUserListener listener) {
		contect = context;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			JSONObject data = new JSONObject();
			// Reads from UserSettings once per field; both values must already be stored,
			// typically by LoginUserTask.
			data.putOpt("user_id", UserSettings.getdata(contect).getUser_id());
			data.putOpt("auth_secreac", UserSettings.getdata(contect)
					.getSceauth());

			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("user_data", data.toString()));
			HttpPost post = new HttpPost("https://shop.example/profile-details/");
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpClient.execute(post);
			InputStream is;
			is = response.getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[2400];
			// Reads 2400-byte chunks until read returns -1, appending each chunk to the builder
			// before the whole text is parsed.
			for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
				sb.append(new String(buffer, 0, len));
			}
			JSONObject temjson = new JSONObject(sb.toString());
			// The comparison ignores case, so "SUCCESS" also passes. A reply with no status makes
			// get throw, which ends in error.
			if (temjson.get("status").toString().equalsIgnoreCase("success")) {
				// Starts from the stored User, so fields this reply does not set keep their saved
				// values.
				User u = UserSettings.getdata(contect);
				JSONObject tempdata = temjson.getJSONObject("data");
				u.setUser_id(tempdata.getString("user_id"));

				u.setSceauth(tempdata.getString("auth_secreac"));
				// Any user_status other than "inactive", in any case, counts as active.
				if (tempdata.getString("user_status").equalsIgnoreCase(
						"inactive")) {
					u.setIs_Active(false);
				} else {
					u.setIs_Active(true);
				}
				u.setIs_register(true);
				JSONObject profile = tempdata.getJSONObject("profile_details");
				u.setFname(profile.getString("first_name"));
				// A non-empty last name is joined with a space: first_name "X" and last_name "Y"
				// give "X Y". getString throws if either key is missing.
				if (profile.getString("last_name").toString() != null
						&& profile.getString("last_name").toString().length() > 0) {
					u.setFname(u.getFname() + " "
							+ profile.getString("last_name"));
				}
				u.setAddress(profile.getString("address_1"));
				// A non-empty address_2 is joined with a comma: "12 Main Rd" and "Flat 3" give "12
				// Main Rd, Flat 3".
				if (profile.getString("address_2").toString() != null
						&& profile.getString("address_2").toString().length() > 0) {
					u.setAddress(u.getAddress() + ", "
							+ profile.getString("address_2"));
				}
				u.setPincode(profile.getString("postcode"));
				
				u.setPhone(profile.getString("phone"));
				u.setCity(profile.getString("city"));
				u.setEmail(profile.getString("email"));
				u.setState(profile.getString("state"));
				u.setGoldcard_number(profile.getString("gold_card_no"));
				
				// Reached only after every getString above succeeds, so a partly filled User is
				// never saved.
				UserSettings.Save(u, contect);
			} else {
				// The server's message becomes error through the catch below and is passed to
				// OnError.
				throw new RuntimeException(temjson.getString("message")
						.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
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

	public interface LoginUserListener {
		public void OnExecute();

		public void OnSuccess();

		public void OnError(String error);
	}
}
