/*
 * Handles the confirm button of ConfirmDialog: it validates the first field, and the second only
 * when secondRequired is set, then dismisses and passes both field texts to the dialog's listener.
 */
package com.alsavo.airpaz.ui;

import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
	
	final ConfirmDialog dialog;

	DialogConfirmClickListener(ConfirmDialog dialogFragment) {
		dialog = dialogFragment;
	}

	@Override
	public void onClick(View v) {
		boolean second = false;
		
		if (dialog.secondRequired) {
			second = dialog.secondField.testValidity();
		} else {
			second = true;
		}
		
		// Nothing happens on a failed check, so the dialog stays open; the second text is passed
		// even when it was not required.
		if (dialog.firstField.testValidity() && second) {
			dialog.dismiss();
			dialog.listener.onConfirm(
					dialog.firstField.getText().toString(),
					dialog.secondField.getText().toString());
		}
	}
}
