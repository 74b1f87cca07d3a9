/*
 * Fills each contact row with a title-prefixed name, the mobile number and the email, taken from
 * the array by position. Every getView call inflates a new row from listview_item_contact rather
 * than reusing convertView.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Contact;

public class ContactArrayAdapter extends ArrayAdapter {
	private Contact[] contacts;

	public ContactArrayAdapter(Context context, Contact[] contacts) {
		super(context, R.layout.listview_item_contact, contacts);
	
		this.contacts = contacts;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing parent with attachToRoot false gives the row the parent's layout parameters
		// without adding it, which the list does itself.
		final View view = inflater.inflate(R.layout.listview_item_contact,
				parent, false);
		final TextView contactName = (TextView) view.findViewById(R.id.ciName);
		final TextView contactPhone = (TextView) view
				.findViewById(R.id.ciPhone);
		final TextView contactEmail = (TextView) view
				.findViewById(R.id.ciEmail);
		
		// Titles are matched exactly against "Mr", "Mrs" and "Ms", each replaced by its localized
		// string; any other title leaves the name view as inflated, so the name is not shown, and
		// a null title throws here.
		if (contacts[position].getTitle().equals("Mr")) {
			contactName.setText(
					getContext().getString(R.string.mr) +
					" " +
					contacts[position].getDisplayName());
		} else if (contacts[position].getTitle().equals("Mrs")) {
			contactName.setText(
					getContext().getString(R.string.mrs) +
					" " +
					contacts[position].getDisplayName());
		} else if (contacts[position].getTitle().equals("Ms")) {
			contactName.setText(
					getContext().getString(R.string.ms) +
					" " +
					contacts[position].getDisplayName());
		}
		
		// Phone and email are set whatever the title.
		contactPhone.setText(contacts[position].getMobile());
		contactEmail.setText(contacts[position].getEmail());

		return view;
	}
}
