/*
 * Pairs a name with a Map of entries, both stored as passed and read back only through getters.
 */
package com.alsavo.airpaz.common;

import java.util.Map;

public class FareGroup {

	private String name;
	private Map entries;
	
	public FareGroup(String name, Map entries) {
		this.name = name;
		this.entries = entries;
	}

	public String getName() {
		return name;
	}

	public Map getEntries() {
		return entries;
	}
	
	
}
