/*
 * Activates the stored user through a background HTTP POST and then reports the outcome to a
 * listener. onPreExecute shows a progress dialog and calls OnExecute on the UI thread.
 * doInBackground sends the saved user_id, parses the JSON reply, and on success writes the
 * returned user_id and auth_secreac back into the saved User with both flags set true. Any failure
 * leaves its text in error, and onPostExecute then closes the dialog and calls either OnError or
 * OnSuccess.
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

public class ActivateUserTask extends AsyncTask<Void, Void, Void>
{
	private ProgressDialog pd;
	private Context contect;
	private ActivUserListener listener;
	/**
	 * Empty means success: onPostExecute sends any text that is not blank to OnError.
	 */
	private String error = "";
	
	public ActivateUserTask(Context context,ActivUserListener listener) 
	{
		this.contect = context;
		this.listener = listener;
	}
	
	@Override
	protected  Void doInBackground(Void... params) {
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("user_id", UserSettings.getdata(contect).getUser_id()));
			HttpPost post = new HttpPost("https://store.example/active-user/");	
		
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			byte [] buffer = new byte[2400];
			int len;
			
			// Reads the body 2400 bytes at a time until read returns -1 and appends every chunk,
			// so a longer reply is still read in full.
			while((len = is.read(buffer)) != -1)
				sb.append(new String(buffer,0,len));
			
			JSONObject temjson =  new JSONObject(sb.toString());
			
			
			// The status is compared as text, ignoring case, so "SUCCESS" also passes. Any other
			// status throws the server's message, which the catch below stores as the error.
			if(temjson.get("status").toString().equalsIgnoreCase("success"))
			{
				User u = UserSettings.getdata(contect);
				JSONObject tempdata = temjson.getJSONObject("data");
				u.setUser_id(tempdata.getString("user_id"));
				u.setSceauth(tempdata.getString("auth_secreac"));
				u.setIs_Active(true);
				u.setIs_register(true);
				// The User is saved only on the success branch, so a failed reply leaves the
				// stored user unchanged.
				UserSettings.Save(u, contect);
			}
			else
				throw new RuntimeException(temjson.getString("message").toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Falls back to toString when the exception has no message. For example, a
			// NullPointerException with no message still yields its class name and therefore
			// reaches OnError.
			error  = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// pd is created in onPreExecute, and AsyncTask runs that method before this one.
		pd.dismiss();
		if(error.trim().length() > 0)
			listener.OnError(error);
		else
			listener.OnSuccess();
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		pd = ProgressDialog.show(contect,"", "Please Wait...");
		listener.OnExecute();
		super.onPreExecute();
	}
	
	public interface ActivUserListener 
	{
		public void OnExecute();
		public void OnSuccess();
		public void OnError(String error);
	}
}
