/*
 * Implemented by the host activity to receive the email and complete flag.
 */
package com.alsavo.airpaz.ui;

public interface SendEmailDialogListener {
	void onSend(String email, boolean complete);
}
