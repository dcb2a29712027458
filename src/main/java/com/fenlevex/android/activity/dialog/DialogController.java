/*
 * Lets callers show a progress spinner, a two-choice dialog or an OK-only dialog, each reporting
 * to a listener.
 */
package com.fenlevex.android.activity.dialog;

public interface DialogController {

	void showSpinner(String message);

	void hideSpinner();
	
	void showDialog(String buttonTitle, String msg, String yesButton, String noButton, StandardDialogHandler.DialogListener dialogListener);

	void showOkDialog(String msg, StandardDialogHandler.NoChoiceDialogListener dialogListener);
	
}
