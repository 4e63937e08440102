package com.prirenia.gnc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseActivityReceiver extends BroadcastReceiver {

	public static String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "finishallactivity";

	private Activity activity;

	public BaseActivityReceiver() {
	}

	/**
	 * Finishes the given activity: a host may hand onReceive the activity's base context instead.
	 */
	public BaseActivityReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Finishes whichever activity registered this receiver when the finish-all broadcast
		// arrives. Without an activity given, the context is cast to Activity, so it must be
		// registered through an Activity.
		if (action.equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
			((Activity) (activity != null ? activity : context)).finish();
		}
	}
}
