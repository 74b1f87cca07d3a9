/*
 * Adapts an array of contacts to a list, drawing each row as a passenger card whose band colour
 * follows the row position.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Contact;

public class ContactAdapter extends ArrayAdapter {
	private Contact[] contacts;
	
	public ContactAdapter(Context context, Contact[] objItems) {
		super(context, R.layout.listview_item_contact, objItems);
		contacts = objItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new card is built on every call, and convertView is never reused.
		PassengerCardView v = new PassengerCardView(getContext());
		
		v.bind(contacts[position], position);
		
		return v;
	}
}
