/*
 * Looks up a coupon code with an HTTP GET in the background and hands the result to a listener.
 * The code is URL-encoded into the query, and the JSON reply is parsed. A numeric status of 1
 * turns the reply into a Coupon. Any other status, or any parse or network failure, becomes the
 * error text. The progress dialog opened in onPreExecute is closed in onPostExecute, which then
 * calls OnError or OnSuccess.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prirenia.model.Coupon;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CouponTask extends AsyncTask<Void, Void, Void>
{
	private ProgressDialog pd;
	private Context contect;
	private CouponApplyListener listener;
	private String error = "";
	/**
	 * Stays null unless the status-1 branch completes, and it reaches OnSuccess only when error is
	 * empty.
	 */
	private Coupon tempcoupon;
	private String couponcode;
	
	public CouponTask(Context c,CouponApplyListener l,String couponcode) 
	{
		this.contect = c;
		this.listener = l;
		this.couponcode = couponcode;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// String.valueOf turns a null code into the text "null" before encoding. Encoding
			// makes the value safe for the query, so "SAVE 10" is sent as "SAVE+10".
			HttpGet post = new HttpGet("https://store.example/get-coupon/?coupon_code="+URLEncoder.encode(String.valueOf(couponcode), "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			InputStream is = response.getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			byte [] buffer = new byte[2400];
			int len;
			
			while((len = is.read(buffer)) != -1)
				sb.append(new String(buffer,0,len));
			
			Log.v("coupon result=====", sb.toString());
			JSONObject temjson =  new JSONObject(sb.toString());
			
			// A missing or non-numeric status makes getInt throw a JSONException, which the catch
			// below turns into the error.
			if(temjson.getInt("status")==1)
			{
				tempcoupon = new Coupon();
				// The id is read as an int and stored as text, so 42 becomes "42"; a non-numeric
				// id throws and fails the whole lookup.
				tempcoupon.setCoupon_id(temjson.getInt("coupon_id")+"");
				tempcoupon.setCoupon_code(temjson.get("coupon_code").toString());
				tempcoupon.setDiscount_type(temjson.get("discount_type").toString());
				// The amount goes through toString before parseDouble, so both 10.5 and "10.5" are
				// accepted. Any other text throws a NumberFormatException, which is caught below.
				tempcoupon.setCoupon_amount(Double.parseDouble(temjson.get("coupon_amount").toString()));
				tempcoupon.setExpiry_date(temjson.get("expiry_date").toString());
				tempcoupon.setMinimum_amount(Double.parseDouble(temjson.get("minimum_amount").toString()));
			}
			else
				throw new RuntimeException(temjson.getString("message").toString());
		}
		catch(Exception e){
			e.printStackTrace();
			error  = e.getMessage() != null ? e.getMessage() : e.toString();
		}
	return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		pd.dismiss();
		// trim makes whitespace-only error text count as no error.
		if(error.trim().length() > 0){
			
			listener.OnError(error);
		}else
			listener.OnSuccess(tempcoupon);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		
		pd = ProgressDialog.show(contect,"", "Please Wait...");
		listener.OnExecute();
		super.onPreExecute();
	}
	
	
	public interface CouponApplyListener 
	{
		public void OnExecute();
		public void OnSuccess(Coupon coupon);
		public void OnError(String error);
	}

}
