package com.prirenia.gnc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.prirenia.db.DataHelper;
import com.prirenia.gnc.service.SyncService;
import com.prirenia.util.Connection;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Splash screen that waits splash milliseconds (2000, so 2 s), then opens homepage and finishes
 * itself. GCM push registration runs meanwhile.
 */
public class MainActivity extends Activity {

	// Splash screen timer
	private static int splash = 2000;
	AsyncTask<Void, Void, Void> mRegisterTask;
	private final Handler splashHandler = new Handler();

	/**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Get tracker.
		((GNCApplication) getApplication()).getTracker(GNCApplication.TrackerName.APP_TRACKER);

		splashHandler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */
			@Override
			public void run() {

				DataHelper dh = new DataHelper(MainActivity.this);
				dh.Close();
				// The sync service is started only when a connection exists and the service is not
				// already running.
				if (Connection.checkConnection(MainActivity.this)) {
					if (!isMyServiceRunning()) {
						startService(new Intent(MainActivity.this, SyncService.class));
					}
				}

				// This method will be executed once the timer is over

				// Start your app main activity
				Intent i = new Intent(MainActivity.this, homepage.class);
				startActivity(i);
				// close this activity
				finish();
			}
		}, splash);

		// Make sure the device has the proper dependencies.
		checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means this device has no GCM registration yet.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			// Device is already registered on GCM, check server.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				// Try to register again, but not on the UI thread.
				final Context activity = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// Sends the TelephonyManager device id along with the registration id.
						boolean registered = ServerUtilities.register(activity, regId, manager.getDeviceId());
						// Registering with the app server failed, so unregister
						// the device from GCM; the app will try to register
						// again when it is restarted.
						if (!registered) {
							GCMRegistrar.unregister(activity);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the field stops onDestroy from cancelling a task that has
						// already finished.
						mRegisterTask = null;
					}
				};
				mRegisterTask.execute(null, null, null);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the splash runnable if the user left before it ran.
		splashHandler.removeCallbacksAndMessages(null);
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Pairs with the registerReceiver call in onCreate, so the receiver is released before the
		// activity goes away.
		unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(this);
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Throws NullPointerException if the reference is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	public boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so none is missed.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The service is matched by a name string, so this string must change if SyncService
			// is renamed or moved.
			if ("com.prirenia.gnc.service.SyncService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
