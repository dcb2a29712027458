package com.fenlevex.android.activity.dialog;

/**
 * Marks a screen that is shown as a dialog's content.
 */
public interface DialogContent {
}
