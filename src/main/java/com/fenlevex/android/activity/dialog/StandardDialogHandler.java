/*
 * Drives an in-layout overlay that shows either a progress spinner with an optional message or a
 * modal dialog with a title, a scrolling message, up to three tinted buttons and an optional
 * checkbox. Each dialog method first calls hideSpinner(). That runs hide(), which returns every
 * child to its default visibility and drops both listeners. The method then sets only what its
 * variant changes and makes the panel and the overlay visible. Button taps report to whichever
 * listener the last show call stored, and the variant is chosen by which method is called.
 */
package com.fenlevex.android.activity.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.view.TintedButton;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class StandardDialogHandler extends LinearLayout {

    /**
     * Receives yes, no and close from the two-button variants; showOKDialog stores a wrapped
     * NoChoiceDialogListener here. hide() clears it.
     */
    private DialogListener dialogListener;
    /**
     * Receives yes, no, maybe and close from the checkbox and three-button variants. The click
     * handlers notify both listeners when both are set, but each show method sets only one after
     * hide() has cleared both.
     */
    private MaybeDialogListener maybeDialogListener;
    /**
     * When false, yes, no and maybe taps leave the dialog open. Only the checkbox variant sets it
     * to false, and hide() sets it back to true. The dismiss view ignores it.
     */
    boolean hideOnButtonClick = true;

    @ViewById(resName = "spinner_dialog_message")
    TextView spinnerMessage;

    @ViewById(resName = "spinner_dialog")
    LinearLayout spinnerDialog;

    @ViewById(resName = "standard_dialog")
    RelativeLayout standardDialog;

    @ViewById(resName = "standard_dialog_bg")
    LinearLayout standardDialogBg;

    @ViewById(resName = "on_no_button")
    TintedButton noButton;

    @ViewById(resName = "on_yes_button")
    TintedButton yesButton;

    @ViewById(resName = "on_maybe_button")
    TintedButton maybeButton;

    @ViewById(resName = "dialog_message")
    TextView message;

    @ViewById(resName = "dialog_title")
    TextView title;

    @ViewById(resName = "dialog_checkbox")
    CheckBox checkBox;

    @ColorRes(resName = "theme_green_button_disabled")
    int greenButtonDisabled;

    /**
     * These tints are read from the buttons once the views are bound, so
     * resetDefaultButtonColors() can undo tints set by showTitleDialog or the checkbox variant.
     * hide() does not restore them.
     */
    int yesButtonColor;
    int noButtonColor;
    int maybeButtonColor;

    public StandardDialogHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click listener makes the overlay clickable, so taps on the area around the dialog are
        // consumed here instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Quiz", "StandardDialogHandler.onClick");
            }
        });
    }

    @AfterViews
    void initViews() {
        yesButtonColor = yesButton.getTintColor();
        noButtonColor = noButton.getTintColor();
        maybeButtonColor = maybeButton.getTintColor();

        // At density 2.0 the extra padding is (int)(10 * 2.0 + 0.5) = 20 px. Adding 0.5 rounds to
        // the nearest pixel before the cast truncates.
        final float scale = this.getResources().getDisplayMetrics().density;

        // extra 10dp of left padding between the box and its label
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight(),
                checkBox.getPaddingBottom());
    }

    public void showSpinner(CharSequence message) {
        // Null or empty text hides the message line, leaving only the spinner. Unlike the dialog
        // methods, this does not call hide(), so a visible dialog panel stays as it is.
        if (TextUtils.isEmpty(message)) {
            spinnerMessage.setVisibility(View.GONE);
        } else {
            spinnerMessage.setVisibility(View.VISIBLE);
            spinnerMessage.setText(message);
        }
        spinnerDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showSpinner(int messageId) {
        showSpinner(getContext().getText(messageId));
    }

    /**
     * Resets the whole overlay, not just the spinner, so it also closes any dialog and clears both
     * listeners. The show methods rely on this as their reset step.
     */
    public void hideSpinner() {
        hide();
    }

    public void showDialog(String message, String yes, String no, DialogListener listener) {
        hideSpinner();
        // Set after hideSpinner(), because hide() nulls the listener fields.
        dialogListener = listener;
        this.message.setText(message);
        title.setVisibility(View.GONE);
        // A null label hides a button. A non-null label needs no explicit VISIBLE, because hide()
        // has just restored it. Max lines and movement method aren't set here, so any left by an
        // earlier title dialog still apply.
        if (no == null) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(no);
        }
        if (yes == null) {
            yesButton.setVisibility(View.GONE);
        } else {
            yesButton.setText(yes);
        }
        maybeButton.setVisibility(View.GONE);

        standardDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showTitleDialog(String title, String message,
                                String yes, String no,
                                int yesColor, int noColor,
                                DialogListener dialogListener) {
        hideSpinner();
        // -1 keeps the button's current tint. Tints survive hide(), so they carry into later
        // dialogs until resetDefaultButtonColors() is called.
        if (yesColor != -1) {
            yesButton.setTintColor(yesColor);
        }
        if (noColor != -1) {
            noButton.setTintColor(noColor);
        }
        showTitleDialog(title, message, yes, no, dialogListener);
    }

    public void showTitleDialog(CharSequence title, CharSequence message,
                                CharSequence yes, CharSequence no,
                                DialogListener dialogListener) {
        hideSpinner();
        this.dialogListener = dialogListener;
        this.title.setText(title);
        // Caps the message at five lines and lets it scroll within that height.
        this.message.setMaxLines(5);
        this.message.setMovementMethod(new ScrollingMovementMethod());
        this.message.setText(message);
        yesButton.setText(yes);
        maybeButton.setVisibility(View.GONE);
        this.title.setVisibility(View.VISIBLE);
        // Null or empty no text drops the no button, leaving a single-button dialog.
        if (!TextUtils.isEmpty(no)) {
            noButton.setText(no);
            noButton.setVisibility(View.VISIBLE);
        } else {
            noButton.setVisibility(View.GONE);
        }
        standardDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showTitleDialogWithCheckBox(CharSequence title, CharSequence message,
                                            CharSequence yes, CharSequence no,
                                            CharSequence boxText, MaybeDialogListener maybeDialogListener) {
        hideSpinner();
        this.maybeDialogListener = maybeDialogListener;
        this.title.setText(title);
        this.message.setMaxLines(5);
        this.message.setMovementMethod(new ScrollingMovementMethod());
        this.message.setText(message);

        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(boxText);

        // until the box is checked, a disabled-looking copy of the yes button stands in its place
        yesButton.setText(yes);
        yesButton.setVisibility(View.GONE);
        // While the box is unchecked, the no button shows the yes label in the disabled tint.
        // Tapping it calls maybeDialogListener.onNo(), and the dialog stays open. The maybe button
        // carries the no label and reports onMaybe().
        noButton.setText(yesButton.getText());
        noButton.setVisibility(View.VISIBLE);
        noButton.setTintColor(greenButtonDisabled);
        maybeButton.setVisibility(View.VISIBLE);
        maybeButton.setText(no);
        // Keeps the dialog open on button taps so the user can tick the box. After a choice,
        // something must call hide() to close it; the dismiss view still closes it.
        hideOnButtonClick = false;

        this.title.setVisibility(View.VISIBLE);

        // hide() detaches the listener before it unchecks the box.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    yesButton.setVisibility(View.VISIBLE);
                    noButton.setVisibility(View.GONE);
                } else {
                    yesButton.setVisibility(View.GONE);
                    noButton.setVisibility(View.VISIBLE);
                }
            }
        });
        standardDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showMaybeTitleDialog(CharSequence title, CharSequence message,
                                     CharSequence yes, CharSequence no, CharSequence maybe,
                                     MaybeDialogListener dialogListener) {
        hideSpinner();
        this.maybeDialogListener = dialogListener;
        this.title.setText(title);
        this.message.setMaxLines(5);
        this.message.setMovementMethod(new ScrollingMovementMethod());
        this.message.setText(message);
        yesButton.setText(yes);
        // All three buttons show, and the maybe button reports onMaybe() to the stored
        // MaybeDialogListener.
        maybeButton.setVisibility(View.VISIBLE);
        maybeButton.setText(maybe);
        this.title.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(no)) {
            noButton.setText(no);
            noButton.setVisibility(View.VISIBLE);
        } else {
            noButton.setVisibility(View.GONE);
        }
        standardDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

    }

    public void showWinnerDialog(CharSequence title, CharSequence message,
                                 CharSequence yes, CharSequence no,
                                 DialogListener dialogListener) {
        hideSpinner();
        // hide() does not restore this background, and nothing in this class sets another, so
        // later dialogs keep it.
        standardDialogBg.setBackgroundResource(R.drawable.dialog_winner_bg);
        showTitleDialog(title, message, yes, no, dialogListener);
    }

    public void showOKDialog(CharSequence message, StandardDialogHandler.NoChoiceDialogListener dialogListener) {
        // A null title makes the overload hide the title view.
        showOKDialog(null, message, dialogListener);
    }

    public void showOKDialog(CharSequence title, CharSequence message, StandardDialogHandler.NoChoiceDialogListener dialogListener) {
        showOKDialog(title, message, getContext().getText(R.string.OK), dialogListener);
    }

    public void showOKDialog(CharSequence title, CharSequence message, CharSequence button, StandardDialogHandler.NoChoiceDialogListener dialogListener) {
        hideSpinner();
        // With a null listener, the OK and dismiss taps only close the dialog.
        if (dialogListener == null) {
            this.dialogListener = null;
        } else {
            this.dialogListener = wrapDialogListener(dialogListener);
        }
        if (title != null) {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
        } else {
            this.title.setVisibility(View.GONE);
        }
        this.message.setText(message);
        yesButton.setText(button);
        noButton.setVisibility(View.GONE);
        maybeButton.setVisibility(View.GONE);
        standardDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

    }

    /**
     * Adapts a one-callback listener so that yes, no and close (the dismiss view) all call its
     * onClick().
     */
    public static DialogListener wrapDialogListener(final StandardDialogHandler.NoChoiceDialogListener dialogListener) {
        return new DialogListener() {
            @Override
            public void onYes() {
                dialogListener.onClick();
            }

            @Override
            public void onNo() {
                dialogListener.onClick();
            }

            @Override
            public void onClose() {
                dialogListener.onClick();
            }
        };
    }

    public void showOKDialog(int titleResId, int messageResId, NoChoiceDialogListener dialogListener) {
        showOKDialog(getContext().getText(titleResId), getContext().getText(messageResId), dialogListener);
    }

    public void showOKDialog(int messageResId, NoChoiceDialogListener dialogListener) {
        showOKDialog(getContext().getText(messageResId), dialogListener);
    }

    /**
     * No button visibility is set here, so both yes and no show because of the reset in hide().
     * The message keeps whatever max lines an earlier call set.
     */
    public void showYesOrNoDialog(CharSequence message,
                                  CharSequence yes, CharSequence no,
                                  DialogListener dialogListener) {
        hideSpinner();
        this.dialogListener = dialogListener;
        title.setVisibility(View.GONE);
        this.message.setMovementMethod(new ScrollingMovementMethod());
        this.message.setText(message);
        yesButton.setText(yes);
        noButton.setText(no);
        maybeButton.setVisibility(View.GONE);
        standardDialog.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Click(resName = "on_no_button")
    void onNoButton() {
        // The listeners are saved before hide() nulls them. hide() runs before the callback, so a
        // callback that opens another dialog isn't closed straight after.
        DialogListener savedListener = dialogListener;
        MaybeDialogListener savedMaybeListener = maybeDialogListener;
        if (hideOnButtonClick) {
            hide();
        }
        if (savedListener != null) {
            savedListener.onNo();
        }
        if (savedMaybeListener != null) {
            savedMaybeListener.onNo();
        }
    }

    @Click(resName = "on_yes_button")
    void onYesButton() {
        DialogListener savedListener = dialogListener;
        MaybeDialogListener savedMaybeListener = maybeDialogListener;
        if (hideOnButtonClick) {
            hide();
        }
        if (savedListener != null) {
            savedListener.onYes();
        }
        if (savedMaybeListener != null) {
            savedMaybeListener.onYes();
        }
    }

    /**
     * Always hides, whatever hideOnButtonClick is, and then reports onClose().
     */
    @Click(resName = "dismiss")
    void onDismissButton() {
        DialogListener savedListener = dialogListener;
        MaybeDialogListener savedMaybeListener = maybeDialogListener;
        hide();
        if (savedListener != null) {
            savedListener.onClose();
        }
        if (savedMaybeListener != null) {
            savedMaybeListener.onClose();
        }
    }

    /**
     * Only a MaybeDialogListener is told; a stored DialogListener gets nothing from this button.
     */
    @Click(resName = "on_maybe_button")
    void onMaybeButton() {
        MaybeDialogListener savedMaybeListener = maybeDialogListener;
        if (hideOnButtonClick) {
            hide();
        }
        if (savedMaybeListener != null) {
            savedMaybeListener.onMaybe();
        }
    }

    public void hide() {
        // The overlay becomes INVISIBLE, which keeps its place in the layout, while its two panels
        // become GONE.
        setVisibility(View.INVISIBLE);
        spinnerDialog.setVisibility(View.GONE);
        standardDialog.setVisibility(View.GONE);
        // The title and all three buttons return to VISIBLE, so each show method only has to hide
        // what its variant lacks.
        title.setVisibility(View.VISIBLE);

        yesButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
        maybeButton.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        dialogListener = null;
        maybeDialogListener = null;
        hideOnButtonClick = true;
    }

    /**
     * Returns false before the views are bound. hide() unchecks the box, so the box state is still
     * readable inside a callback only when hideOnButtonClick was false, as in the checkbox
     * variant. onClose always sees false.
     */
    public boolean isChecked() {
        boolean checked = false;
        if (checkBox != null) {
            checked = checkBox.isChecked();
        }
        return checked;
    }

    /**
     * Restores the tints captured in initViews().
     */
    public void resetDefaultButtonColors() {
        yesButton.setTintColor(yesButtonColor);
        noButton.setTintColor(noButtonColor);
        maybeButton.setTintColor(maybeButtonColor);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface DialogListener {
        void onYes();

        void onNo();

        void onClose();
    }

    /**
     * No-op defaults, so a listener overrides only the callbacks it needs.
     */
    public static abstract class DialogListenerAdapter implements DialogListener {
        public void onYes() {
        }

        public void onNo() {
        }

        public void onClose() {
        }
    }

    public interface NoChoiceDialogListener {
        void onClick();
    }


    public interface MaybeDialogListener {
        void onYes();

        void onNo();

        void onMaybe();

        void onClose();
    }

}
