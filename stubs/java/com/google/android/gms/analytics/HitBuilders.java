// Stand-in for Google Analytics' HitBuilders: the event builder's custom dimensions as hit parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCustomDimension(int index, String dimension) {
			hit.put("&cd" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			// Unlike Analytics, no event hit type is added.
			return new HashMap<String, String>(hit);
		}
	}
}
