/*
 * Removes a product from the stored user's favourites with a background POST. It builds the same
 * favorite_data JSON of customer_id and produt_id that FavAdd sends. Only a reply with status
 * "success" counts as done; any other reply throws its message, which is stored as the error.
 * onPostExecute then calls OnError, or calls OnSuccess with status 1 and the caller-set option. No
 * dialog is shown.
 */
package com.prirenia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class FavRemove extends AsyncTask<Void, Void, Void>
{
	private Context contect;
	private FavouriteListener listener;
	private String error = "";
	private String product_id;
	/**
	 * Defaults to 0 and is only echoed back to the listener, so it must be set before execute to
	 * have any effect.
	 */
	private int option;
	
	public FavRemove(Context context,FavouriteListener listener,String product_id) 
	{
		this.contect = context;
		this.listener = listener;
		this.product_id=product_id;
	}
	
	@Override
	protected  Void doInBackground(Void... params) {
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			JSONObject data = new JSONObject();
			// putOpt leaves out any key whose value is null, in the same way as FavAdd.
			data.putOpt("customer_id", UserSettings.getdata(contect).getUser_id());
			data.putOpt("produt_id", product_id);
			Log.e("Json", data.toString());
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("favorite_data", data.toString()));
			
			HttpPost post = new HttpPost("https://store.example/remove-favorites/");	
		
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			byte [] buffer = new byte[2400];
			int len;
			
			while((len = is.read(buffer)) != -1)
				sb.append(new String(buffer,0,len));
			
			JSONObject temjson =  new JSONObject(sb.toString());
			
			// Unlike FavAdd, no message gets special handling, so every reply that is not success
			// becomes an error.
			if(!temjson.get("status").toString().equalsIgnoreCase("success"))
				throw new RuntimeException(temjson.getString("message").toString());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			error  = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// The status passed to OnSuccess is always 1, so a listener shared with FavAdd must use
		// option, or its own state, to tell a removal from an add.
		if(error.trim().length() > 0)
			listener.OnError(error);
		else
			listener.OnSuccess(1,option);
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		listener.OnExecute();
		super.onPreExecute();
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}
	
}
