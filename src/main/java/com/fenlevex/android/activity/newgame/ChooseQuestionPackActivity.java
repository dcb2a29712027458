/*
 * Shows the question packs, grouped into sections, so the user can pick one for a pending
 * invitation. onCreate asks the QuestionPacks bean to load packs, with usage warnings when the
 * opponent has a fenlevex id. onStart either renders at once or shows a spinner until
 * onModelRefresh calls updateView. Tapping an owned pack with no warnings opens the board picker
 * directly; other taps open the pack info screen, and an OK result from it opens the board picker.
 * Board picker outcomes are handed back to the caller, and a single pack is returned without
 * showing a list.
 */
package com.fenlevex.android.activity.newgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevio.fenlevex.protocol.response.questionpacks.QuestionPackUsageDTO;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.invitation.InvitationOpponent;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.questionpack.QuestionPackSectionOverview;
import com.fenlevex.android.domain.model.questionpack.QuestionPacks;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

/**
 * Screen for picking a question pack for an invitation.
 */
@EActivity(resName = "question_packs_list")
public class ChooseQuestionPackActivity extends FenlevexActivity implements QuestionPacks.QuestionPacksModelListener
{
    /**
     * Result code sent to the caller when exactly one pack exists and updateView selected it
     * automatically.
     */
    public static final int USER_HAVE_ONLY_ONE_QP = 4;
    /**
     * Request code for the pack info screen, matched in handleOnActivityResult; the board picker
     * uses the literal 1002 instead.
     */
    public static final int REQUEST_CODE_PICK_BOARD = 1005;
    
    @ViewById
    LinearLayout question_packs_list;

    @ViewById(resName="questionPacksMenu")
    BasicMenu menu;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @Extra
    PendingInvitation invitation;

    @Bean
    QuestionPacks questionPacks;

    @Bean
    UserDatabase userDatabase;

    @Bean
    ImageDownloadService imageCache;

    @ColorRes(resName = "theme_purple_header")
    int pinkColor;

    @SystemService
    LayoutInflater inflater;

    /**
     * Pack whose info screen was opened last; onQuestionPackInfoResult chooses it on RESULT_OK.
     * Only one pack is remembered, so each new info screen replaces the earlier one.
     */
    private QuestionPack questionPackForInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The invitation extra must be present. An opponent with a fenlevex id also loads usage
        // warnings for that opponent.
        InvitationOpponent oppoonent = invitation.getSelectedOpponent();
        if (oppoonent != null && oppoonent.getFenlevexId() != null)
        {
            questionPacks.getQuestionPacksAndUsageForUser(oppoonent.getFenlevexId());
        }
        else
        {
            questionPacks.getQuestionPacks();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The listener is added here and removed in onStop, so refreshes that arrive while the
        // activity is stopped never reach it; the size check below renders the data that is
        // already loaded instead.
        questionPacks.addModelListener(this);

        // Packs already loaded, for example after returning from another screen, are drawn now;
        // otherwise the title stays empty and a spinner runs until onModelRefresh sets the title
        // and renders.
        if (questionPacks.size() > 0)
        {
            String title = getResources().getString(R.string.choose_question_pack_screen_title);
            menu.onStart(this, title, userDatabase.getCurrentUser());
            updateView();
        }
        else
        {
            menu.onStart(this, "", userDatabase.getCurrentUser());
            standardDialog.showSpinner("");
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        questionPacks.removeModelListener(this);
        menu.onStop();
    }

    private void showQuestionPackInfo(QuestionPack questionPack)
    {
        this.questionPackForInfo = questionPack;
        // The result comes back in handleOnActivityResult under REQUEST_CODE_PICK_BOARD.
        ShowQuestionPackInfoActivity_.intent(this).questionPackIdentity(questionPack.getIdentity()).startForResult(REQUEST_CODE_PICK_BOARD);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateView()
    {
        // Clearing first keeps repeated refreshes from stacking duplicate sections.
        question_packs_list.removeAllViews();
        standardDialog.hideSpinner();
        // With exactly one pack there is nothing to choose: it is selected on the invitation, its
        // identity and the updated invitation go back to the caller, and the activity closes. With
        // zero packs the else branch runs and adds no section views.
        if (questionPacks.size() == 1)
        {
            invitation.selectQuestionPack(questionPacks.getFirstQuestionPack());
            Intent data = new Intent();
            data.putExtra("questionPackId", questionPacks.getFirstQuestionPack().getIdentity());
            data.putExtra(IntentConstants.INVIATION_EXTRA, invitation);
            setResult(USER_HAVE_ONLY_ONE_QP, data);
            finish();
        }
        else
        {
            // Only the first section keeps its layout's title background and later ones get
            // pinkColor. The flag is cleared after every section, even one that addSection skips,
            // so if the first section is empty every visible title is pink.
            boolean first = true;
            for (QuestionPackSectionOverview section : questionPacks.getSections())
            {
                addSection(section, first);
                first = false;
            }
        }
    }

    private void addSection(QuestionPackSectionOverview section, boolean first)
    {
        // Sections without packs add no view at all.
        if (section.hasAnyPacks())
        {
            View sectionView = inflater.inflate(R.layout.question_pack_section, null);
            Utils.setTypeFace(sectionView, app.getTypeFace(), app.getTypeFaceBold());

            TextView sectionTitle = (TextView) sectionView.findViewById(R.id.question_pack_section_title);

            if (!first)
            {
                sectionTitle.setBackgroundColor(pinkColor);
            }

            String titleText = section.getTitle();
            // The titles "Owned" and "Available" are replaced by localized strings; any other
            // title is shown as it comes.
            if (titleText.equals("Owned"))
            {
                titleText = getString(R.string.question_pack_list_owned);
            }
            else if (titleText.equals("Available"))
            {
                titleText = getString(R.string.question_pack_list_available);
            }

            sectionTitle.setText(titleText);

            int i = 0;
            boolean lastPack;
            for (QuestionPack pack : section.getQuestionPacks())
            {    
                lastPack = false;
                // Marks the final pack so its divider line is hidden; with three packs, i reaches
                // 2 on the third and lastPack becomes true.
                if (section.getQuestionPacks().size() - 1 == i)
                {
                    lastPack = true;
                }                
                
                addPackToSection(sectionView, pack, lastPack);
                i++;
            }

            question_packs_list.addView(sectionView);
        }
    }

    /**
     * Bit flags in usage.w: with w = 3 both warnings show, with w = 2 only the played warning.
     */
    private static final int LANGUAGE_WARNING_MASK    = 0x1;
    private static final int OPPONENT_PLAY_WARNING_MASK = 0x2;
    /**
     * usage.w is read directly, so a null usage throws a NullPointerException.
     */
    public static boolean warnForLanguage(QuestionPackUsageDTO usage)
    {
        return ((usage.w & LANGUAGE_WARNING_MASK) > 0);
    }
    public static boolean warnForPlayed(QuestionPackUsageDTO usage)
    {
        return ((usage.w & OPPONENT_PLAY_WARNING_MASK) > 0);
    }
    
    private void addPackToSection(View sectionView, QuestionPack pack, boolean lastPack)
    {
        LinearLayout list = (LinearLayout) sectionView.findViewById(R.id.question_pack_section_list);
        View packView = inflater.inflate(R.layout.question_pack_item, null);
        Utils.setTypeFace(packView, app.getTypeFace(), app.getTypeFaceBold());

        TextView title = (TextView) packView.findViewById(R.id.list_item_title);
        TextView info = (TextView) packView.findViewById(R.id.list_item_status);
        ImageView image = (ImageView) packView.findViewById(R.id.list_item_pack_image);
        View dividerLine = packView.findViewById(R.id.divider_line);
        
        if (lastPack)
        {
            dividerLine.setVisibility(View.GONE);
        }
        
        Button packInfoButton = (Button) packView.findViewById(R.id.pack_info_button);
        Button packBuyButton = (Button) packView.findViewById(R.id.pack_buy_button);
        
        ImageView languageWarning = (ImageView)packView.findViewById(R.id.pack_item_language_warning);
        ImageView opponentPlayedWarning = (ImageView)packView.findViewById(R.id.pack_item_played_warning);
        
        // The warning icons are only switched to VISIBLE here; without a set bit they keep the
        // visibility from the layout.
        QuestionPackUsageDTO usage = questionPacks.getUsageForPack(pack.getIdentity());
        if (warnForLanguage(usage))
        {
            languageWarning.setVisibility(View.VISIBLE);
        }
        if (warnForPlayed(usage))
        {
            opponentPlayedWarning.setVisibility(View.VISIBLE);
        }
        
        // Set text values.
        title.setText(pack.getName());
        info.setText(pack.getDescription());

        String url = pack.getIconUrl();
        // The icon is requested at the view's layout height in pixels; a height of 0 falls back to
        // 164.
        int height = image.getLayoutParams().height;
        if (height == 0) {
            height = 164;
        }
        imageCache.setCachedImage(app.getPictureQuestionsImageUrl(url, height), image);

        // Set relevant buttons.
        String buttonText;
        // Owned packs show the info button with the owned label, free packs the buy button with
        // the free label, and priced packs the buy button with the price formatted into NN_coinz.
        // Both buttons lead to the same info screen.
        if (pack.isOwned())
        {
            buttonText = getResources().getString(R.string.owned_question_packs_button);
            packInfoButton.setText(buttonText);
            packInfoButton.setVisibility(View.VISIBLE);
            packBuyButton.setVisibility(View.GONE);
        }
        else if (pack.getPrice() == 0) {
            buttonText = getResources().getString(R.string.question_pack_free);
            packBuyButton.setText(buttonText);
            packInfoButton.setVisibility(View.GONE);
            packBuyButton.setVisibility(View.VISIBLE);
        }
        else
        {
           buttonText = getResources().getString(R.string.NN_coinz, pack.getPrice());
           packBuyButton.setText(buttonText);
           packInfoButton.setVisibility(View.GONE);
           packBuyButton.setVisibility(View.VISIBLE);
        }

        // Set click listeners.
        setupClickListeners(pack, packView, packInfoButton, packBuyButton);

        list.addView(packView);
    }

    private void setupClickListeners(final QuestionPack packRef, View packView, View infoButton, View buyButton)
    {
        // Info button
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showQuestionPackInfo(packRef);
            }
        });

        // Buy button
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showQuestionPackInfo(packRef);
            }
        });

        // Main view.
        packView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Usage is read again at click time. Only an owned pack with neither warning bit
                // set is chosen directly; anything else goes through the info screen first.
                QuestionPackUsageDTO usage = questionPacks.getUsageForPack(packRef.getIdentity());
                if (packRef.isOwned() && !warnForLanguage(usage) && !warnForPlayed(usage))
                {
                    chooseQuestionPack(packRef);
                }
                else
                {
                   showQuestionPackInfo(packRef);
                }
            }
        });
    }

    private void chooseQuestionPack(QuestionPack packRef)
    {
        invitation.selectQuestionPack(packRef);
        // Request code 1002 routes the result to onBoardPickerResult.
        ChooseBoardActivity_.intent(this).invitation(invitation).startForResult(1002);
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code are ignored.
        if (requestCode == 1002)
        {
            onBoardPickerResult(resultCode, data);
        }
        else if (requestCode == REQUEST_CODE_PICK_BOARD)
        {
            onQuestionPackInfoResult(resultCode, data);
        }
    }

    private void onQuestionPackInfoResult(int resultCode, Intent data)
    {
        // Any other result code leaves the user on the list.
        if (resultCode == RESULT_OK)
        {
            chooseQuestionPack(questionPackForInfo);
        }
    }

    private void onBoardPickerResult(int resultCode, Intent data)
    {
        // The result is passed to the caller and the list closes when a board was picked, when the
        // board picker reported a pending invite or the maximum number of games, or when there is
        // only one pack and the list has no use. Other codes, such as a cancel, keep the list
        // open.
        if (questionPacks.size() == 1 
            || resultCode == RESULT_OK
            || resultCode == ChooseBoardActivity.USER_HAD_PENDING_INVITE_RESULT 
            || resultCode == ChooseBoardActivity.USER_HAD_MAX_GAMES)
        {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * REUSE runs the body at once when the call is already on the UI thread and posts it
     * otherwise.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onModelRefresh(AbstractModel< ? > model)
    {
        String title = getResources().getString(R.string.choose_question_pack_screen_title);
        menu.setTitle(title);
        updateView();
    }

    @Override
    public void onQuestionPackListingFailed()
    {
        // Dismissing the error dialog finishes the activity without setting a result.
        standardDialog.showOKDialog(getString(R.string.unknown_server_error_dialog_text), new StandardDialogHandler.NoChoiceDialogListener() {
            @Override
            public void onClick()
            {
                finish();
            }
        });
    }

    /**
     * Purchase callbacks are part of the listener interface and have no effect on this screen.
     */
    @Override
    public void onQuestionPackPurchaseFailed(ServerConnection.FenlevexErrorCode errorCode) {}

    @Override
    public void onQuestionPackPurchaseSuccess(String questionPackName) {}

    /**
     * The header's back button behaves the same as the system back key.
     */
    @Click(resName = "layout_back_button")
    void back()
    {
        onBackPressed();
    }
}
