/*
 * Shows a find-booking dialog with a code field and an e-mail field and passes the input to the
 * host activity through OnConfirmListener. onAttach binds the listener and onCreateDialog inflates
 * the fields. onStart then gives the positive button a DialogConfirmClickListener built with this
 * fragment, so the listener and both fields are already set when that handler runs.
 */
package com.alsavo.airpaz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.R;

/**
 * Asks for a booking code and its e-mail address and reports both to the host activity. Invalid
 * input keeps the dialog open.
 */
public class ConfirmDialog extends DialogFragment {

	OnConfirmListener listener;
	FormEditText firstField;
	FormEditText secondField;
	/**
	 * Starts as true, and no method in this class changes it.
	 */
	boolean secondRequired = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time, so a host activity lacking the interface is caught before any
			// dialog is shown.
			listener = (OnConfirmListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnConfirmListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		firstField = (FormEditText) dialogView.findViewById(R.id.cfCode);
		secondField = (FormEditText) dialogView.findViewById(R.id.cfEmail);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.find_booking);
		builder.setView(dialogView);
		// The button gets its own listener in onStart, so that invalid input doesn't close the
		// dialog.
		builder.setPositiveButton(R.string.ok, null);
		builder.setNegativeButton(R.string.cancel2, null);
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			// getDialog is null when the fragment is not shown as a dialog. The button exists only
			// once the dialog is shown, which is why this runs in onStart and not in
			// onCreateDialog.
			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new DialogConfirmClickListener(this));
		}
	}
}
