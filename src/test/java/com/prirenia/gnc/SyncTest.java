/*
 * The first test stores a sync time in the sync_datetime preferences, creates SyncService and
 * waits until that stored time changes. It then checks that the request carried the old time, that
 * the new time is close to now, and that the local database holds the server's changes. The second
 * test calls NetWatcher.onReceive directly, first with the shadow ConnectivityManager reporting no
 * network and then a connected Wi-Fi network, and expects only the second call to start
 * SyncService.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirenia.db.DataHelper;
import com.prirenia.gnc.service.SyncService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Product sync: SyncService against the sync server, and NetWatcher starting it. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTest {

	@Test
	public void syncAppliesTheChangesSinceTheStoredTime() throws Exception {
		SharedPreferences sync = app.getSharedPreferences("sync_datetime", 0);
		// commit writes at once, so the service created next reads this time.
		sync.edit().putString("datetime", "2024-01-01 00:00:00").commit();
		Robolectric.buildService(SyncService.class).create();
		// The service is expected to replace the stored time with the server's current_time when
		// it finishes, so a value not starting with the seeded date means the sync has completed.
		waitFor(() -> !sync.getString("datetime", "").startsWith("2024-01-01"));

		LocalDateTime stored = LocalDateTime.parse(sync.getString("datetime", ""),
				DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		assertTrue(Duration.between(stored, LocalDateTime.now()).abs().getSeconds() < 60);
		// The space in the stored time goes over the wire as %20, and the server log keeps the
		// query as sent.
		assertTrue(server.requests().contains("GET http://sync.example/sync/?sync_date_time=2024-01-01%2000:00:00"));
		DataHelper db = new DataHelper(app);
		try {
			assertEquals("40", db.getProduct("1002").getProdut_price());
			assertEquals("Cetirizine 10 mg Tablet", db.getProduct("2001").getProduct_name());
			assertNull(db.getProduct("1004"));
			assertEquals("50", db.getProduct("1001").getProdut_price());
		} finally {
			db.Close();
		}
	}

	@Test
	public void netWatcherStartsSyncWhenTheNetworkComesUp() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		new NetWatcher().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new NetWatcher().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// getNextStartedService pops the oldest started service; the first onReceive started none,
		// so this one came from the second call.
		assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
