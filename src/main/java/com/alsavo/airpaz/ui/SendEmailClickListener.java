/*
 * Handles the send button of SendEmailDialog: on a valid email it dismisses the dialog and passes
 * the email and the complete flag to the listener; otherwise the dialog stays open.
 */
package com.alsavo.airpaz.ui;

import android.view.View;

class SendEmailClickListener implements
		View.OnClickListener {

	final SendEmailDialog dialogFragment;

	SendEmailClickListener(SendEmailDialog dialog) {
		dialogFragment = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialogFragment.emailField.testValidity()) {
			dialogFragment.dismiss();
			dialogFragment.listener.onSend(
					dialogFragment.emailField.getText().toString(),
					dialogFragment.sendComplete);
		}
	}
}
