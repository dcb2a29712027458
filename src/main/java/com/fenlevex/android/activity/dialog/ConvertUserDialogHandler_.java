/*
 * Subclass of the dialog view that fills its injected fields and binds its child views and
 * listeners. The constructor sets the preferences, the disabled color and the shared beans, and
 * registers this view for view-change notification. When inflation finishes, onViewChanged looks
 * up each child by id, attaches click and editor listeners that call the parent's handlers, then
 * runs initViews. build gives the same result for a view created in code without a layout.
 */
package com.fenlevex.android.activity.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex_;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.activity.game.ClientStateHandler_;
import com.fenlevex.android.analytics.FenlevexAnalytics_;
import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.server.ServerConnection_;
import com.fenlevex.android.tango.TangoHelper_;
import com.fenlevex.android.view.TintedButton;
import com.fenlevex.common.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConvertUserDialogHandler_
    extends ConvertUserDialogHandler
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so views are bound and initViews runs at most once even if inflation
     * finishes twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConvertUserDialogHandler_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself, since no layout inflation does so for a view created in code.
     */
    public static ConvertUserDialogHandler build(Context context, AttributeSet attrs) {
        ConvertUserDialogHandler_ instance = new ConvertUserDialogHandler_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's handling runs only after the views are bound.
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only during field setup so the registration below goes to
        // this instance's notifier, then the previous one is restored so other views are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new UserPref_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read from the same color resource named in the field's ColorRes annotation.
        greenButtonDisabled = getContext().getResources().getColor(R.color.theme_green_button_disabled);
        app = Fenlevex_.getInstance();
        clientStateHandler = ClientStateHandler_.getInstance_(getContext());
        analytics = FenlevexAnalytics_.getInstance_(getContext());
        serverConnection = ServerConnection_.getInstance_(getContext());
        tangoHelper = TangoHelper_.getInstance_(getContext());
        userDatabase = UserDatabase_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputField = ((EditText) hasViews.findViewById(R.id.dialog_input));
        title = ((TextView) hasViews.findViewById(R.id.dialog_title));
        inviteAllFriends = ((CheckBox) hasViews.findViewById(R.id.invite_all_friends));
        errorMessage = ((TextView) hasViews.findViewById(R.id.dialog_error_text));
        dismissButton = (hasViews.findViewById(R.id.dismiss));
        nextButton = ((TintedButton) hasViews.findViewById(R.id.next_button));
        spinner = (hasViews.findViewById(R.id.dialog_spinner));
        // Each listener is attached only when its view was found, so a layout without that id
        // leaves the handler unbound.
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ConvertUserDialogHandler_.this.checkUsername();
                }

            }
            );
        }
        if (dismissButton!= null) {
            dismissButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ConvertUserDialogHandler_.this.onDismissButton();
                }

            }
            );
        }
        if (inputField!= null) {
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // The handler's false return is passed on, so the default editor action still
                    // runs.
                    return ConvertUserDialogHandler_.this.characterEntered();
                }

            }
            );
        }
        // initViews runs last so the views and beans it reads are already set.
        initViews();
    }

}
