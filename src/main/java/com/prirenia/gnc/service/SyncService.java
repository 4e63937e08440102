/*
 * Runs a one-shot product sync each time the service is created. onCreate starts SynAsynTask,
 * which does an HTTP GET in the background for changes since the last stored sync time. It then
 * hands the response body to parseJson on the main thread. parseJson upserts or deletes SKU rows
 * through DataHelper, saves the server's current_time as the next starting point and posts a
 * toast. readSyncDate and writeSyncDate share one preferences file, "sync_datetime", under the key
 * "datetime".
 */
package com.prirenia.gnc.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.prirenia.db.DataHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends IntentService {
	/**
	 * The stored sync timestamp is appended directly after the '=' as the query value.
	 */
	public static final String SYNC_URL = "http://sync.example/sync/?sync_date_time=";
    
   
    private SharedPreferences prefs;
	/**
	 * Created in onCreate on the main thread, so toasts posted to it from parseJson run there.
	 */
	private android.os.Handler handler;

    
    public SyncService() {
        super("SyncService");
    }

    /**
     * Delivered intents trigger no work; the sync starts only from onCreate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onCreate() {
          super.onCreate();
          
          handler = new android.os.Handler();
          
          // Network work runs in doInBackground, and the body reaches parseJson via onPostExecute
          // on the main thread.
          new SynAsynTask().execute();
         
    }

    private String serverCallGet(){
    	 // readSyncDate yields an empty string before the first successful sync, so the current
    	 // time is used and only changes from now on are requested.
    	 String datetime_str = readSyncDate(this);
    	 if(datetime_str.equals(""))
    	 {
    		 datetime_str = getDateTimeofToday("yyyy-MM-dd HH:mm:ss");
    	 }
    	 	
    	String Url = SYNC_URL + datetime_str;
    	// The "yyyy-MM-dd HH:mm:ss" pattern puts one space between date and time, which becomes
    	// %20 so the URL is valid.
    	Url=Url.replaceAll(" ", "%20");
        String jsonstring = "";
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout Limit
        HttpResponse response;
        int current = 0;
        try {
        	HttpGet post = new HttpGet(Url);
            response = client.execute(post);
       
            if (response != null) {
            	InputStream in = response.getEntity().getContent();
                BufferedInputStream bis = new BufferedInputStream(in);

                // The initial capacity of 20 only sizes the first allocation; the buffer grows as
                // each byte read is appended until read() returns -1.
                ByteArrayBuffer baf = new ByteArrayBuffer(20);

                while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                }
                // Bytes are decoded with the platform default charset.
                jsonstring = new String(baf.toByteArray());
            }

        } catch (Exception e) {
                e.printStackTrace();
                // On any failure the exception message is returned in place of a body, so
                // parseJson's JSON parsing fails on it.
                jsonstring = e.getMessage();
        }
        return jsonstring;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateTimeofToday(String dateformat)
	{
	    DateFormat dateFormat = new SimpleDateFormat(dateformat);
	    Calendar cal = Calendar.getInstance();
	    String today_str = dateFormat.format(cal.getTime());
	    return today_str;
	}

	/**
	 * Expects an object with "current_time", "change_happend" and, when changes exist, a
	 * "product_info" array. Any missing key throws JSONException, which returns before the sync
	 * date is saved or the toast is shown. The next run therefore asks again from the same
	 * timestamp.
	 */
	private void parseJson(String result)
	{
		try {
			JSONObject outer_obj = new JSONObject(result);
			String crnt_time = outer_obj.getString("current_time");
			String change_happened = outer_obj.getString("change_happend");
			if(change_happened.equalsIgnoreCase("yes")) {
				JSONArray array = outer_obj.getJSONArray("product_info");
				for(int i=0; i< array.length(); i++)
				{
					JSONObject obj=array.getJSONObject(i);
					String post_status = obj.getString("post_status");
					// A new helper is opened per array element and closed at the end of that
					// iteration.
					DataHelper helper=new DataHelper(this);
					if(post_status.equalsIgnoreCase("publish"))
					{
						long upd = helper.updateSkuDetails(obj); 
						// The update count doubles as an existence check, making this an upsert
						// keyed on the SKU.
						if (upd == 0) // No record found for update then insert it 
						{		
							helper.insertSkuDetails(obj);
						}
					}
					else
					{
						// Every status other than "publish" (case-insensitive) removes the SKU.
						helper.deleteSku(obj.getString("sku"));
					}
					helper.Close();
				}
			}
			// The date is saved even when change_happend is not "yes", so the window advances on
			// every parsed response.
			writeSyncDate(this, crnt_time);
		} catch (JSONException e) {
            e.printStackTrace();
            return;
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
		
				Toast toast=Toast.makeText(SyncService.this, "All products updated", Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

    private class SynAsynTask extends AsyncTask<String, Void, String>{
		
        @Override 
        protected String doInBackground(String... params) {
        	
            String response = serverCallGet();
            return response;
        }
       
         protected void onPostExecute(String result) { 
       
        	 parseJson(result);
        	 
         }
	}

  public void writeSyncDate(Context mctx,String datetime)
  {
  	// clear() wipes the whole file before the single key is written; commit() writes
  	// synchronously.
  	prefs = mctx.getSharedPreferences("sync_datetime", Context.MODE_PRIVATE);
   	SharedPreferences.Editor editor = prefs.edit();
   	editor.clear();
   	editor.putString("datetime", datetime);
       editor.commit();
  	
  }

  public String readSyncDate(Context mctx)
  {
  		prefs = mctx.getSharedPreferences("sync_datetime", Context.MODE_PRIVATE);
      	String datetime=prefs.getString("datetime", "");
  		return datetime;
  }
}
