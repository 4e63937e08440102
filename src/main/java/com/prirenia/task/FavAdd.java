/*
 * Adds a product to the stored user's favourites with a background POST. The customer_id and
 * produt_id are wrapped in JSON and sent as the single form field favorite_data. The reply maps to
 * status 1 for success or 2 when the message is "Already added", and anything else becomes the
 * error. onPostExecute passes that status, plus the caller-set option, to the FavouriteListener.
 * No dialog is shown.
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

public class FavAdd extends AsyncTask<Void, Void, Void>
{
	private Context contect;
	private FavouriteListener listener;
	private String error = "";
	private String product_id;
	/**
	 * status stays 0 unless the reply matches one of the two accepted cases. option is 0 unless
	 * setOption is called before execute.
	 */
	private int option,status=0;
	
	public FavAdd(Context context,FavouriteListener listener,String product_id) 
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
			// putOpt skips a null value, so a null user id or product id leaves that key out of
			// the JSON entirely.
			data.putOpt("customer_id", UserSettings.getdata(contect).getUser_id());
			data.putOpt("produt_id", product_id);
			Log.e("Json", data.toString());
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("favorite_data", data.toString()));
			
			HttpPost post = new HttpPost("https://store.example/add-favorites/");	
		
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			byte [] buffer = new byte[2400];
			int len;
			
			while((len = is.read(buffer)) != -1)
				sb.append(new String(buffer,0,len));
			
			JSONObject temjson =  new JSONObject(sb.toString());
			
			// Success is checked first, and "Already added" is matched ignoring case. A failed
			// reply with no message field makes getString throw, which also ends in the error.
			if(temjson.get("status").toString().equalsIgnoreCase("success"))
				status=1;
			else if(temjson.getString("message").toString().equalsIgnoreCase("Already added"))
				status=2;
			else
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
		
		// A non-blank error goes to OnError, so OnSuccess only ever receives status 1 or 2.
		if(error.trim().length() > 0)
			listener.OnError(error);
		else
			listener.OnSuccess(status,option);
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

	/**
	 * The value is never sent to the server; it is only echoed back through OnSuccess so the
	 * caller can tell its requests apart.
	 */
	public void setOption(int option) {
		this.option = option;
	}
	
	

	
	
}
