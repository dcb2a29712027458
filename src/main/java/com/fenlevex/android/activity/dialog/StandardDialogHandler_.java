/*
 * Binds the dialog's child views and click handlers once the view hierarchy is inflated, then runs
 * initViews(). The constructor's init_() loads the disabled-button colour and registers this
 * object with its own OnViewChangedNotifier. onFinishInflate() fires that notifier once, which
 * calls onViewChanged() to look up each view by id, attach the yes, no, maybe and dismiss
 * handlers, and finally call initViews(). build() runs the same sequence for instances made in
 * code.
 */
package com.fenlevex.android.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.view.TintedButton;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StandardDialogHandler_
        extends StandardDialogHandler
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate() call from notifying again, which would rebind the views and
     * rerun initViews().
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StandardDialogHandler_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static StandardDialogHandler build(Context context, AttributeSet attrs) {
        StandardDialogHandler_ instance = new StandardDialogHandler_(context, attrs);
        // Called directly because nothing else triggers it for an instance built in code, and view
        // binding happens only from there.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one so registerOnViewChangedListener()
        // attaches to it, then restores the previous notifier so other registrations go where they
        // did before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // Loaded in the constructor, before any view is bound.
        this.greenButtonDisabled = resources_.getColor(R.color.theme_green_button_disabled);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null; the buttons and the dismiss view then get
        // no click handler.
        this.checkBox = ((CheckBox) hasViews.findViewById(R.id.dialog_checkbox));
        this.standardDialog = ((RelativeLayout) hasViews.findViewById(R.id.standard_dialog));
        this.spinnerDialog = ((LinearLayout) hasViews.findViewById(R.id.spinner_dialog));
        this.standardDialogBg = ((LinearLayout) hasViews.findViewById(R.id.standard_dialog_bg));
        this.title = ((TextView) hasViews.findViewById(R.id.dialog_title));
        this.noButton = ((TintedButton) hasViews.findViewById(R.id.on_no_button));
        this.spinnerMessage = ((TextView) hasViews.findViewById(R.id.spinner_dialog_message));
        this.yesButton = ((TintedButton) hasViews.findViewById(R.id.on_yes_button));
        this.maybeButton = ((TintedButton) hasViews.findViewById(R.id.on_maybe_button));
        this.message = ((TextView) hasViews.findViewById(R.id.dialog_message));
        if (noButton != null) {
            noButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StandardDialogHandler_.this.onNoButton();
                }
            });
        }
        if (maybeButton != null) {
            maybeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StandardDialogHandler_.this.onMaybeButton();
                }
            });
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StandardDialogHandler_.this.onYesButton();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.dismiss);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StandardDialogHandler_.this.onDismissButton();
                    }
                });
            }
        }
        // Runs last so every field it reads is already bound; it uses the three buttons' tints and
        // the checkbox padding directly.
        initViews();
    }
}
