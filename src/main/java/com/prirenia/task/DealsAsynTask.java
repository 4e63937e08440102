/*
 * Runs Connection.serverCallGet on the URL given to the constructor in the background and passes
 * the reply to a TaskListener. A non-empty reply goes to onSuccess, and a null or empty one goes
 * to onFailure. A progress dialog is shown only when a dialog message is given. setOnTaskListener
 * must be called before execute, because onPostExecute calls the listener without a null check.
 */
package com.prirenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prirenia.util.Connection;

public class DealsAsynTask extends AsyncTask<String, Void, String> {

	private ProgressDialog pd;
	private TaskListener taskListener;	
	private String dialogMsg = "";
	private String url = "";
	private Context context;

	public DealsAsynTask(String dialogMsg, Context context, String url) {
		this.dialogMsg = dialogMsg;
		this.context = context;
		this.url = url;
	}

	
	protected void onPreExecute() {
		// With a null or empty message no dialog is created and pd stays null, which is why the
		// dismiss below checks for null.
		if (dialogMsg != null && !dialogMsg.equals("")) 
		{
			pd = ProgressDialog.show(context, "", dialogMsg);
		}		
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// The params passed to execute are ignored; only the constructor's url is fetched.
		return Connection.serverCallGet(url);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		Log.v("result----", result+">>>");
		if (result != null && !result.equals("")) {
			taskListener.onSuccess(result);
		} else {
			taskListener.onFailure(result);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	public void setOnTaskListener(TaskListener listener) {
		this.taskListener = listener;
	}

	public interface TaskListener {
		public void onSuccess(String response);		
		public void onFailure(String response);
	}

}
