/*
 * Checks that starting the app sends the device's push registration id and device id to the push
 * server. It also checks that a second start sends nothing more once the device is marked as
 * registered there. The phone permission is granted and a device id is set first, so the app can
 * read the id it reports, and GCMRegistrar is given a registration id before MainActivity starts.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start: a device that has a push id registers it on the push server, once. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

	@Test
	public void startRegistersThePushIdOnTheServerOnce() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		GCMRegistrar.register(app);
		String regId = GCMRegistrar.getRegistrationId(app);

		Robolectric.buildActivity(MainActivity.class).setup();
		// The registration is sent in the background, so the test waits until GCMRegistrar records
		// the device as registered on the server.
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(1, server.pushRegistrations().size());
		Map<String, String> r = server.pushRegistrations().get(0);
		assertEquals(regId, r.get("regId"));
		assertEquals("356938035643809", r.get("deviceId"));
		assertTrue(server.requests().contains("POST http://www.pushserver.example/event/dataPush.php"));

		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(300); // time for a registration, were one sent
		waitFor(() -> true);
		// The count is still one, because the flag set by the first start stops a second request.
		assertEquals(1, server.pushRegistrations().size());
	}
}
