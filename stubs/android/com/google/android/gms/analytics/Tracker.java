// Stand-in for Google Analytics' Tracker (an analytics service, not served on Maven Central):
// only the members the app calls; hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Drops the hit; the real tracker dispatches it.
	 */
	public void send(Map<String, String> hit) {
	}
}
