// Stand-in for an obfuscated analytics event builder of an outside services library (HitBuilders.EventBuilder).
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class c {
	private final Map<String, String> hit = new HashMap<String, String>();

	/* setCustomDimension */
	public c a(int index, String dimension) {
		hit.put("&cd" + index, dimension);
		return this;
	}

	/* build */
	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
