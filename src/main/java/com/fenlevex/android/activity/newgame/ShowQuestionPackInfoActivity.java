/*
 * Looks up the pack named by the questionPackIdentity extra in the QuestionPacks listing, asks it
 * to refresh, and draws it as a single list item that is rebuilt on every change the pack or the
 * listing reports. Both listeners are attached in onStart and detached in onStop, so rebuilds
 * happen only while the screen is started. A tap on the get button goes from confirmBuy to buy to
 * QuestionPacks. The purchase callbacks then hide the spinner and either finish the screen or show
 * a dialog.
 */
package com.fenlevex.android.activity.newgame;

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
import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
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

/**
 * Details of one question pack from the shared listing: its full description and footer, the
 * usage warnings for the chosen opponent, and the button to use it (owned) or to get it (free or
 * for coinz). Finishes with RESULT_OK when the pack is to be used, including right after buying
 * it; back cancels.
 */
@EActivity(resName = "question_packs_list")
public class ShowQuestionPackInfoActivity extends FenlevexActivity
    implements QuestionPack.QuestionPackModelListener, QuestionPacks.QuestionPacksModelListener
{
    @ViewById
    LinearLayout question_packs_list;

    @ViewById(resName = "questionPacksMenu")
    BasicMenu menu;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @Extra
    long questionPackIdentity;

    @Bean
    QuestionPacks questionPacks;

    @Bean
    UserDatabase userDatabase;

    @Bean
    ImageDownloadService imageCache;

    @SystemService
    LayoutInflater inflater;

    private QuestionPack pack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The pack comes from the listing the pack screen shows; its details are loaded here.
        pack = questionPacks.getQuestionPack(questionPackIdentity);
        pack.refresh();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Listeners are added before the first updateView, so a change that arrives while the view
        // is being drawn still triggers another rebuild.
        pack.addModelListener(this);
        questionPacks.addModelListener(this);
        // The menu bar shows the pack's name as its title, together with the current user.
        menu.onStart(this, pack.getName(), userDatabase.getCurrentUser());
        updateView();
    }

    @Override
    protected void onStop()
    {
        // Mirrors onStart: once the screen is stopped, pack and listing changes no longer rebuild
        // its views.
        super.onStop();
        pack.removeModelListener(this);
        questionPacks.removeModelListener(this);
        menu.onStop();
    }

    /**
     * Shows the pack as one question_pack_item; the full description replaces the short one once
     * the details have arrived.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateView()
    {
        // Each call starts from an empty list and adds exactly one item, so repeated refreshes
        // replace the item instead of stacking copies.
        question_packs_list.removeAllViews();
        View packView = inflater.inflate(R.layout.question_pack_item, null);
        Utils.setTypeFace(packView, app.getTypeFace(), app.getTypeFaceBold());

        TextView title = (TextView) packView.findViewById(R.id.list_item_title);
        TextView info = (TextView) packView.findViewById(R.id.list_item_status);
        ImageView image = (ImageView) packView.findViewById(R.id.list_item_pack_image);
        // With only one item on the screen, the separator line between items has no use.
        packView.findViewById(R.id.divider_line).setVisibility(View.GONE);
        Button useButton = (Button) packView.findViewById(R.id.pack_info_button);
        Button buyButton = (Button) packView.findViewById(R.id.pack_buy_button);
        ImageView languageWarning = (ImageView) packView.findViewById(R.id.pack_item_language_warning);
        ImageView opponentPlayedWarning = (ImageView) packView.findViewById(R.id.pack_item_played_warning);

        // The warning icons use the same ChooseQuestionPackActivity checks as the listing, so a
        // pack flagged there is flagged here too.
        QuestionPackUsageDTO usage = questionPacks.getUsageForPack(pack.getIdentity());
        languageWarning.setVisibility(ChooseQuestionPackActivity.warnForLanguage(usage) ? View.VISIBLE : View.GONE);
        opponentPlayedWarning.setVisibility(ChooseQuestionPackActivity.warnForPlayed(usage) ? View.VISIBLE : View.GONE);

        title.setText(pack.getName());
        // Before the details arrive the short description shows. Afterwards the full description
        // shows, with the footer after a blank line when there is one, e.g. "Full text\n\nFooter".
        if (pack.getFullDescription() == null)
        {
            info.setText(pack.getDescription());
        }
        else if (pack.getFooter() == null)
        {
            info.setText(pack.getFullDescription());
        }
        else
        {
            info.setText(pack.getFullDescription() + "\n\n" + pack.getFooter());
        }

        // The image is requested at the height the layout gives it. When that height is 0, 164 is
        // used instead.
        int height = image.getLayoutParams().height;
        if (height == 0) {
            height = 164;
        }
        // The icon URL is sized by that height, and the cache puts the picture into the ImageView.
        imageCache.setCachedImage(app.getPictureQuestionsImageUrl(pack.getIconUrl(), height), image);

        // Exactly one of the two buttons is visible: use for an owned pack, get for any other.
        if (pack.isOwned())
        {
            useButton.setText(getString(R.string.owned_question_packs_button));
            useButton.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
        }
        else
        {
            // A price of 0 labels the button as free; any other price is formatted into the coinz
            // string, e.g. 50 shows as 50 coinz.
            if (pack.getPrice() == 0)
            {
                buyButton.setText(getString(R.string.question_pack_free));
            }
            else
            {
                buyButton.setText(getString(R.string.NN_coinz, pack.getPrice()));
            }
            useButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
        }

        // Both click listeners are set every time, but only the visible button can be tapped.
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                usePack();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                confirmBuy();
            }
        });

        question_packs_list.addView(packView);
    }

    private void usePack()
    {
        // Only the result code is returned, with no data intent; the caller has to know the pack
        // from its own state.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A free pack is taken at once; a priced one asks first.
     */
    private void confirmBuy()
    {
        // The branch matches the label chosen in updateView, so a button labelled free never shows
        // a confirmation dialog.
        if (pack.getPrice() == 0)
        {
            buy();
        }
        else
        {
            String title = getString(R.string.question_pack_buy_confirm_title);
            String body = getString(R.string.question_pack_buy_confirm_body, pack.getName(), pack.getPrice());
            standardDialog.showTitleDialog(title, body, getString(R.string.yes), getString(R.string.no),
                    new StandardDialogHandler.DialogListenerAdapter() {
                        @Override
                        public void onYes()
                        {
                            buy();
                        }
                    });
        }
    }

    /**
     * The outcome arrives through onQuestionPackBought (also when the server says the pack was
     * already bought) or onQuestionPackPurchaseFailed.
     */
    private void buy()
    {
        // The empty-text spinner blocks the screen until one of the purchase callbacks hides it.
        standardDialog.showSpinner("");
        questionPacks.buyQuestionPack(pack);
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onQuestionPackBought(QuestionPack boughtPack)
    {
        standardDialog.hideSpinner();
        // A bought pack is used at once: the screen finishes with RESULT_OK, just as a tap on the
        // use button does.
        usePack();
    }

    @Override
    public void onQuestionPackPurchaseSuccess(String questionPackName)
    {
        // This callback only clears the spinner; finishing the screen is left to
        // onQuestionPackBought.
        standardDialog.hideSpinner();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onQuestionPackPurchaseFailed(ServerConnection.FenlevexErrorCode errorCode)
    {
        standardDialog.hideSpinner();
        // Only a coinz shortfall offers a way on; every other error code ends in the generic
        // could-not-purchase message.
        if (errorCode == ServerConnection.FenlevexErrorCode.NOT_ENOUGH_COINZ)
        {
            // The shortfall: a 50-coinz pack with 30 coinz owned asks for 20 more.
            int neededCoinz = pack.getPrice() - userDatabase.getCurrentUser().getCoinz();
            CharSequence message = getString(R.string.select_question_pack_not_enough_coinz_body, neededCoinz);
            String yes = getString(R.string.select_game_board_not_enough_coinz_ok);
            String no = getString(R.string.cancel);
            standardDialog.showYesOrNoDialog(message, yes, no, new StandardDialogHandler.DialogListenerAdapter() {
                @Override
                public void onYes()
                {
                    // The coin shop opens on top of this screen, which stays open, so the user can
                    // come back and tap the get button again.
                    BuyCoinzActivity_.intent(ShowQuestionPackInfoActivity.this).start();
                }
            });
        }
        else
        {
            // The message names the pack. The null listener means dismissing the dialog does
            // nothing further.
            standardDialog.showOKDialog(getString(R.string.could_not_purchase_xxx, pack.getName()), null);
        }
    }

    /**
     * Only the listing reload after a purchase can fail here, and the screen is finishing then.
     */
    @Override
    public void onQuestionPackListingFailed()
    {
    }

    @Override
    public void onModelRefresh(AbstractModel< ? > model)
    {
        // A refresh from either the pack or the listing rebuilds the item, which picks up new
        // details, ownership and usage warnings.
        updateView();
    }

    @Click(resName = "layout_back_button")
    void back()
    {
        // The on-screen back button takes the same path as the system back key.
        onBackPressed();
    }
}
