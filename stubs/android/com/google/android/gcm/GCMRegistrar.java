// Stand-in for Google's GCM client registrar (push registration, not served on Maven Central):
// only the members the app calls. The registration id and the registered-on-server flag live in
// preferences; register() gives the device an id as the push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	/**
	 * Stores an id at once and ignores the sender ids; the real method asks the GCM service, and
	 * the id arrives later in a callback intent.
	 */
	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(REG_ID, "APA91-" + UUID.randomUUID()).commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(REG_ID).remove(ON_SERVER).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
	}
}
