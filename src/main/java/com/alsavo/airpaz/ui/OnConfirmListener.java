/*
 * Callback with two strings, airpazCode then email, for a confirm action.
 */
package com.alsavo.airpaz.ui;

public interface OnConfirmListener {
	void onConfirm(String airpazCode, String email);
}
