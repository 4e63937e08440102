/*
 * Starts SyncService whenever a received broadcast finds a connection available and the service is
 * not already running. isMyServiceRunning scans the running-service list for the service's fully
 * qualified class name, so renaming or moving SyncService also means changing that string.
 */
package com.prirenia.gnc;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirenia.gnc.service.SyncService;
import com.prirenia.util.Connection;

public class NetWatcher extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Connection.checkConnection(context)) {
			if (!isMyServiceRunning(context))
				context.startService(new Intent(context,
						SyncService.class));
		}

	}

	public boolean isMyServiceRunning(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean b = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.prirenia.gnc.service.SyncService".equals(service.service
					.getClassName())) {
				b = true;
				break;
			}
		}
		return b;
	}
}
