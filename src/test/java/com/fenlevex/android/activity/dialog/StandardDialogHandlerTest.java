/*
 * Checks, on a Robolectric-built account creation screen, that a check box left checked in one
 * dialog of the shared dialog handler does not hide the yes button of the next dialog that handler
 * shows.
 */
package com.fenlevex.android.activity.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.fenlevex.android.activity.create.usernameonly.CreateUserSetupUsernameOnlyActivity_;
import com.fenlevex.common.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens' shared dialog: each dialog starts from the buttons that hide() leaves. */
@RunWith(RobolectricTestRunner.class)
public class StandardDialogHandlerTest {

    @Test
    public void aBoxCheckedInTheLastDialogLeavesTheNextDialogItsYesButton() {
        Activity screen = Robolectric.buildActivity(CreateUserSetupUsernameOnlyActivity_.class).setup().get();
        StandardDialogHandler dialog = (StandardDialogHandler) screen.findViewById(R.id.dialog);
        dialog.showTitleDialogWithCheckBox("Title", "Message", "Yes", "No", "Box", null);
        ((CheckBox) screen.findViewById(R.id.dialog_checkbox)).setChecked(true);

        // The same handler is reused for a plain OK dialog while the check box from the previous
        // dialog is still checked.
        dialog.showOKDialog("Next", null);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.on_yes_button).getVisibility());
    }
}
