package com.alsavo.airpaz.common;

import java.util.Comparator;

class FlightSortComparator implements Comparator {

	final FlightSearchResult owner;
	final int sortType;
	
	FlightSortComparator(FlightSearchResult owner, int sortType) {
		this.owner = owner;
		this.sortType = sortType;
	}
	
	/**
	 * Type 1 sorts by price ascending and type 2 by price descending. Type 3 sorts by
	 * getLegTime(0, 0) ascending; any other type sorts by it descending.
	 */
	public int compareFlights(Flight f1, Flight f2) {
		if (sortType == 1) {
			return f1.calculatePrice(0, true)
					.compareTo(f2.calculatePrice(0, true));
		} else if (sortType == 2) {
			return f2.calculatePrice(0, true)
					.compareTo(f1.calculatePrice(0, true));
		} else if (sortType == 3) {
			return f1.getLegTime(0, 0).compareTo(f2.getLegTime(0, 0));
		}
		return f2.getLegTime(0, 0).compareTo(f1.getLegTime(0, 0));
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareFlights(((Flight) o1), ((Flight) o2));
	}

}
