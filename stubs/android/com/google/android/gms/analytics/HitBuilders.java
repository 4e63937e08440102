// Stand-in for Google Analytics' HitBuilders (an analytics service, not served on Maven Central):
// only the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		/**
		 * Returns an empty map; the real builder sets the hit type.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
