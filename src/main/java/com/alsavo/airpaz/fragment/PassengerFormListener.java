/*
 * Host callbacks for baggage choices and for loading a passenger's data.
 */
package com.alsavo.airpaz.fragment;

public interface PassengerFormListener {
	public void onBaggageSelected(int position, int type, int selected);
	public void loadPassengerData(int position);
}
