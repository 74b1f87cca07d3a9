/*
 * A dialog fragment that asks for an email and a send type, then reports both to its hosting
 * activity, which must implement SendEmailDialogListener. onAttach takes the activity as listener,
 * onCreate reads a preset "email" from the arguments, onCreateDialog builds the AlertDialog and
 * wires the field and radio group, and onStart, once the buttons exist, sets the send button's
 * enabled state and its click handler. The text watcher keeps that button enabled only while the
 * field is not empty.
 */
package com.alsavo.airpaz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.R;

public class SendEmailDialog extends DialogFragment implements
	TextWatcher, RadioGroup.OnCheckedChangeListener {

	SendEmailDialogListener listener;
	FormEditText emailField;
	/**
	 * Stays true until the radio group reports a checked id other than seComplete.
	 */
	boolean sendComplete = true;
	private AlertDialog dialog;
	private Button positiveButton;
	private RadioGroup typeGroup;
	private String presetEmail = "";

	@Override
	public void afterTextChanged(Editable s) {
		// positiveButton is null until onStart, so edits before that are ignored here and onStart
		// sets the state itself.
		if (s.toString().equals("") && positiveButton != null) {
			positiveButton.setEnabled(false);
		} else if (positiveButton != null) {
			positiveButton.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is the only place the email and flag are sent, so a host that
			// doesn't implement the interface fails right away with a message naming it.
			listener = (SendEmailDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SendEmailDialogListener");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.seComplete) {
			sendComplete = true;
		} else {
			sendComplete = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is null when no bundle was set, which throws here; a missing key gives
		// null, which onStart treats as no preset.
		presetEmail = getArguments().getString("email");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_sendemail, null);

		builder.setTitle(R.string.send_email);
		builder.setView(dialogView);
		// No listener here, because a builder button dismisses on every click; onStart attaches a
		// handler that dismisses only after validation.
		builder.setPositiveButton(R.string.send, null);
		builder.setNegativeButton(R.string.cancel2, null);

		emailField = (FormEditText) dialogView.findViewById(R.id.seEmail);
		emailField.addTextChangedListener(this);
		typeGroup = (RadioGroup) dialogView.findViewById(R.id.seType);
		typeGroup.setOnCheckedChangeListener(this);

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs once the dialog is shown, so getButton can now return the real buttons.
		dialog = (AlertDialog) getDialog();

		if (dialog != null) {
			positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

			if (positiveButton != null) {
				// A later start keeps what the field holds, typed or preset, and its button.
				if (emailField.getText().length() > 0) {
					positiveButton.setEnabled(true);
				} else if (presetEmail == null || presetEmail.equals("")) {
					positiveButton.setEnabled(false);
				} else {
					// Runs after positiveButton is set, so the text watcher enables the button.
					emailField.setText(presetEmail);
				}

				// Replaces the button's default dismiss behavior with validation first.
				positiveButton
						.setOnClickListener(new SendEmailClickListener(this));
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
