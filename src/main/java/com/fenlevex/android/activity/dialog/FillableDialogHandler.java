package com.fenlevex.android.activity.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlevex.android.activity.BackButtonListener;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

/**
 * A dialog window composed of several nested panels
 */
@EView
public class FillableDialogHandler extends RelativeLayout implements DialogController, BackButtonListener {

	@ViewById(resName = "fillable_dialog_content")
	LinearLayout content;

	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	private boolean cancellable;

	private FenlevexActivity activity;

	public FillableDialogHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Click(resName = "fillable_dialog")
	void clickDialog() {
		if (cancellable)
			close();
	}

	@Click(resName = "fillable_dialog_content")
	void clickContent() {
	}


	/**
	 * Attaches a new dialog into a view and make it visible. The view will
	 * consume any touch event (except those consumed by the dialog). By default
	 * the dialog is not cancellable
	 * 
	 * @param dialogView View holding the dialog
	 * @param cancellable True to let user cancel the dialog
	 */
	public void showDialog(View dialogView, boolean cancellable, FenlevexActivity activity) {
		// Read by clickDialog and onBackPressed, which close the dialog only when this is true.
		this.cancellable = cancellable;
		this.activity = activity;
		content.addView(dialogView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setVisibility(View.VISIBLE);
		// Paired with removeBackButtonListener in close.
		activity.addBackButtonListener(this);
	}

	/**
	 * Closes the dialog window, removing any associated view from the visual tree,
	 * preventing it from consuming touch events
	 */
	public void close() {

		// Only the first child is removed, which is the one view each showDialog call adds.
		View child = content.getChildAt(0);
		if (child != null) 
			content.removeView(child);
		
		removeAllViews();

		// The parent is the view that addContentView attached this host to in the static
		// showDialog.
		ViewGroup parentView = (ViewGroup) getParent();

		parentView.removeView(this);
		
		activity.removeBackButtonListener(this);
	}

	@Override
	public void showSpinner(String message) {
		standardDialog.showSpinner(message);
	}

	@Override
	public void hideSpinner() {
		standardDialog.hideSpinner();
	}

	@Override
	public boolean onBackPressed() {
		// This returns true only when cancellable, so a non-cancellable dialog leaves the back
		// press unhandled.
		boolean handled = false;
		if (cancellable) {
			close();
			handled = true;
		}
		return handled;
	}

	/**
	 * Inflates, shows a dialog and obtain a dialog controller that can be used to show further dialogs
	 */
	public static FillableDialogHandler showDialog(FenlevexActivity activity, LayoutInflater inflater, View view, boolean cancellable) {
		// Inflated with no parent, because addContentView below supplies the layout params.
		FillableDialogHandler host = (FillableDialogHandler) inflater.inflate(R.layout.fillable_dialog, null);
		// This runs before attaching, so the view is visible and the back listener registered when
		// the host enters the window.
		host.showDialog(view, cancellable, activity);
		activity.addContentView(host, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		host.requestLayout();
		return host;
	}

	@Override
	public void showDialog(String buttonTitle, String msg, String yesButton, String noButton, StandardDialogHandler.DialogListener dialogListener) {
		standardDialog.showTitleDialog(buttonTitle, msg, yesButton, noButton, dialogListener);
	}

	@Override
	public void showOkDialog(String msg, StandardDialogHandler.NoChoiceDialogListener dialogListener) {
		standardDialog.showOKDialog(msg, dialogListener);
	}

}
