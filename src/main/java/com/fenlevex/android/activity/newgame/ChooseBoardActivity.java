/*
 * Lets the user pick a board for a pending invitation, choose how questions are selected and
 * whether lifelines are on, buy boards not yet owned, and then send the invitation. onCreate loads
 * the map model and builds the gallery adapter, and initViews sizes the gallery and wires its
 * listeners. Between onStart and onStop the activity is registered as the model's listener, so
 * refreshes and purchase outcomes come back through onModelRefresh and the purchase callbacks,
 * which call updateView. Sending goes through invitationHelper, and invitationListener records in
 * finishOnBackResult which result code a later back press reports.
 */
package com.fenlevex.android.activity.newgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevex.android.UserPref_;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.BuyCoinzActivity_;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.GameActivity_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.board.BasicGameMaps;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.invitation.InvitationHelper;
import com.fenlevex.android.domain.model.invitation.InvitationOpponent;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.questionpack.QuestionPacks;
import com.fenlevex.android.domain.model.store.FenlevexInventory;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.view.ToggleButton;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * An activity that lets the user choose a board for a new game that is being created.
 */
@EActivity(resName = "choose_board_view")
public class ChooseBoardActivity extends FenlevexActivity implements BasicGameMaps.BasicGameMapModelListener {

    /**
     * Built in onCreate over the map list from the user database; both gallery listeners and
     * updateView read maps from it by position.
     */
    MapsAdapter adapter;

    @ViewById(resName = "chooseBoardViewMenu")
    BasicMenu menu;

    @Bean
    ImageDownloadService imageCache;

    @Bean
    InvitationHelper invitationHelper;

    @Bean
    QuestionPacks questionPacks;

    @Extra
    PendingInvitation invitation;

    @Pref
    UserPref_ userPref;

    @ViewById
    Gallery boardGallery;

    @ViewById(resName = "select_board_button")
    Button playButton;

    @ViewById(resName = "buy_board_button")
    Button buyButton;

    @ViewById(resName = "selected_game_board_title")
    TextView gameBoardTitle;

    @ViewById(resName = "selected_game_board_subtitle")
    TextView gameBoardSubTitle;

    @ViewById(resName = "random_questions_button")
    Button randomQuestionsTogglebutton;

    @ViewById(resName = "individual_questions_button")
    Button individualQuestionsTogglebutton;

    @ViewById(resName = "lifelines_on_button")
    Button lifelinesOnTogglebutton;

    @ViewById(resName = "lifelines_off_button")
    Button lifelinesOffTogglebutton;

    @ViewById(resName = "map_description_header")
    View mapDescriptionLayout;

    @ViewById(resName = "selected_game_board_border_image")
    ImageView selectedIndicator;

    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @ColorRes(resName = "theme_green_button")
    int greenColor;

    @ColorRes(resName = "theme_toggle_button_not_selected")
    int toggleButtonNotSelected;

    @Bean
    UserDatabase userDatabase;

    /**
     * Stays zero until calculateGalleryImageSize runs in initViews; the adapter and the selection
     * indicator both use it as the side length of a square board image.
     */
    int galleryImageHeight = 0;
    int mapDisplaySize;
    /**
     * Set by both gallery listeners; playThisBoard, updateView and the invite dialog do nothing
     * map-specific while it is still null.
     */
    protected BasicGameMap selectedMap;
    int selectedPosition;
    private BasicGameMaps basicGameMaps;
    private FenlevexInventory inventory;
    /**
     * These defaults match index 0 of each ToggleButton, so the first button in each pair starts
     * selected.
     */
    private boolean useLifeLines = true;
    private boolean individualQuestions = true;

    /**
     * Null when the question pack offers fewer than two selection modes; the null value is still
     * passed to the invitation when sending.
     */
    private ReceivedInvitation.QuestionSelectionMode difficulty;

    private ToggleButton difficultyToggleButton;

    private ToggleButton lifelineToggleButton;

    /**
     * Null means back behaves as a cancel; each invitation outcome except an error sets it, so a
     * back press after an invite is handled reports that outcome to the caller instead.
     */
    private Integer finishOnBackResult = null;

    /**
     * Offset from RESULT_FIRST_USER so these codes cannot clash with the platform's RESULT_OK and
     * RESULT_CANCELED.
     */
    public static final int USER_HAD_PENDING_INVITE_RESULT = RESULT_FIRST_USER + 1;
    public static final int USER_HAD_MAX_GAMES = RESULT_FIRST_USER + 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basicGameMaps = userDatabase.getBasicGameMaps();
        adapter = new MapsAdapter(this, basicGameMaps.getBasicGameMaps());
        // Asks the model to reload; the results come back through onModelRefresh once the listener
        // is added in onStart.
        basicGameMaps.refresh();
        mapDisplaySize = getResources().getDimensionPixelSize(R.dimen.map_actual_size);
        inventory = userDatabase.getStoreInventory();
        store.openStore(this, inventory);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so model callbacks only reach this activity while it
        // is visible.
        basicGameMaps.addModelListener(this);
        String title = getResources().getString(R.string.select_game_board);
        menu.onStart(this, title, userDatabase.getCurrentUser());
        // Refreshes the buttons on every return, for example after coins were bought on another
        // screen.
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        basicGameMaps.removeModelListener(this);
        menu.onStop();
    }

    @AfterViews
    public void initViews() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        // Both toggle pairs are built from the same screen height that scales the indicator
        // stroke.
        initButtons(screenHeight);
        calculateGalleryImageSize();
        // Must follow calculateGalleryImageSize, because the indicator bitmap is
        // galleryImageHeight pixels square and a zero size would make createBitmap fail.
        drawSelectedIndicator(screenHeight);
        boardGallery.setAnimationDuration(1500);
        adjustSubtitle();

        // Selection fires as the gallery settles on a board. It only updates the title and
        // subtitle and switches between the buy button and the play button. Clicks, handled below,
        // open a dialog.
        boardGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                BasicGameMap map = adapter.getItem(position);
                gameBoardTitle.setText(map.name);
                gameBoardSubTitle.setText(map.desc);
                selectedMap = map;
                selectedPosition = position;
                // An unowned map shows a buy button labelled with its price, and the play button
                // is hidden.
                if (!map.isOwned) {
                    String buyForCoinz = getResources().getString(R.string.buy_for_coinz, map.price);
                    buyButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    buyButton.setText(buyForCoinz);
                } else {
                    buyButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        boardGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BasicGameMap map = adapter.getItem(position);
                // Clicking an unowned board goes to the purchase confirmation, and clicking an
                // owned board asks whether to send the invitation on it.
                if (!map.isOwned) {
                    showBuyBoardDialog(map);
                } else {
                    gameBoardTitle.setText(map.name);
                    gameBoardSubTitle.setText(map.desc);
                    selectedMap = map;
                    showReallyInviteDialog();
                }
            }

        });

        boardGallery.setAdapter(adapter);

        // Without a chosen question pack no invitation can be configured, so the screen closes
        // right away.
        if (!invitation.hasSelectedQuestionPack()) {
            this.finish();
        } else {
            QuestionPack questionPack = questionPacks.getQuestionPack(invitation.getSelectedQuestionPackId());
            List<ReceivedInvitation.QuestionSelectionMode> availAlgos = questionPack.getAvailableQuestionSelectionAlgorithms();
            // With one mode or none there is nothing to choose, so both difficulty buttons are
            // hidden; otherwise the default INDIVIDUAL matches individualQuestions being true.
            if (availAlgos.size() < 2) {
                individualQuestionsTogglebutton.setVisibility(View.GONE);
                randomQuestionsTogglebutton.setVisibility(View.GONE);
                difficulty = null;
            } else {
                difficulty = ReceivedInvitation.QuestionSelectionMode.INDIVIDUAL;
            }
        }
    }

    /**
     * Dynamically adjust the number of lines of text that is shown by the map's description. This is needed to properly
     * align the sub-title with the main title and the rest of the overall UI.
     */
    private void adjustSubtitle() {
        // Heights are only known after layout, so the calculation waits for the first global
        // layout pass.
        ViewTreeObserver vto = gameBoardSubTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int containerHeight = mapDescriptionLayout.getLayoutParams().height;
                int titleHeight = gameBoardTitle.getLineHeight();
                int lineHeight = gameBoardSubTitle.getLineHeight();
                int maxLines = (containerHeight - titleHeight) / lineHeight;
                gameBoardSubTitle.setMaxLines(maxLines);

                ViewTreeObserver obs = gameBoardSubTitle.getViewTreeObserver();
                // Removing the listener makes the line limit be computed once instead of on every
                // later layout pass.
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initButtons(int screenHeight) {
        // Index 0 is the first button passed and index 1 the second, which the click handlers rely
        // on: individual or lifelines on is 0, random or lifelines off is 1.
        difficultyToggleButton = new ToggleButton(screenHeight, 0, toggleButtonNotSelected,
                individualQuestionsTogglebutton, randomQuestionsTogglebutton);
        lifelineToggleButton = new ToggleButton(screenHeight, 0, toggleButtonNotSelected, lifelinesOnTogglebutton,
                lifelinesOffTogglebutton);
    }

    private void drawSelectedIndicator(int screenHeight) {
        Bitmap selectorbitmap = null;
        boolean outOfMemory = false;
        try {
            // On OutOfMemoryError it runs a garbage collection and tries once more. If the second
            // attempt also fails it returns, leaving the indicator without a border image.
            selectorbitmap = Bitmap.createBitmap(galleryImageHeight, galleryImageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            if (!outOfMemory) {
                System.gc();
                try {
                    selectorbitmap = Bitmap.createBitmap(galleryImageHeight, galleryImageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e1) {
                    return;
                }
            }
        }
        Canvas canvas = new Canvas(selectorbitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(greenColor);
        // Stroke width scales with screen height, e.g. a 1360 px screen gives 1360 * 14 / 680 = 28
        // px.
        paint.setStrokeWidth(screenHeight * 14 / 680f);
        // The clip bounds of a fresh bitmap canvas cover the whole bitmap, so this draws a square
        // frame around its edge.
        canvas.drawRect(canvas.getClipBounds(), paint);
        selectedIndicator.setImageBitmap(selectorbitmap);
    }

    /**
     * Calculates the size of the boards that should be shown in the gallery.
     */
    private void calculateGalleryImageSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int heightOfOtherComponents = 0;
        galleryImageHeight = 0;
        // Sums the declared layout heights of the fixed parts of the screen. This gives real pixel
        // values only when those views have explicit heights rather than match_parent or
        // wrap_content.
        heightOfOtherComponents += findViewById(R.id.menuContainer).getLayoutParams().height;
        heightOfOtherComponents += findViewById(R.id.game_board_selection_config_area).getLayoutParams().height;
        heightOfOtherComponents += findViewById(R.id.game_board_selection_divider).getLayoutParams().height;
        heightOfOtherComponents += findViewById(R.id.map_description_header).getLayoutParams().height;
        galleryImageHeight = screenHeight - heightOfOtherComponents;

        // we need to account for the selection indicator taking up extra room.
        float padding = 0.151515f * galleryImageHeight;
        // Example: a 1280 px screen with 500 px of other parts leaves 780, minus 0.151515 * 780
        // (about 118) gives 661, which the cap below reduces to 640.
        galleryImageHeight = (int) (galleryImageHeight - padding);
        // never use more than half of the screen height
        if (galleryImageHeight > screenHeight / 2) {
            galleryImageHeight = screenHeight / 2;
        }
    }

    /**
     * Adapter that shows each map as a square image of galleryImageHeight pixels, with a price tag
     * on maps not yet owned.
     */
    public class MapsAdapter extends ArrayAdapter<BasicGameMap> {

        public MapsAdapter(Context context, List<BasicGameMap> maps) {
            super(context, 0, maps);
        }

        @Override
        public int getPosition(BasicGameMap item) {
            return super.getPosition(item);
        }

        @Override
        public BasicGameMap getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; inflation, font setup and the price tag happen only when
            // a new view is created.
            View view = convertView;
            if (view == null) {
                LayoutInflater li = LayoutInflater.from(getContext());
                view = li.inflate(R.layout.board_item_view, null);
                com.fenlevex.android.Utils.setTypeFace(view, app.getTypeFace(), app.getTypeFaceBold());
                // The price tag reflects the map at the position the view was first inflated for.
                adjustPriceTag(position, view);
            }
            BasicGameMap item = getItem(position);
            ImageView image = (ImageView) view.findViewById(R.id.boardImage);
            ViewGroup.LayoutParams imageViewParams = image.getLayoutParams();
            // Width is set equal to height so every board image is square at the computed gallery
            // size.
            imageViewParams.height = galleryImageHeight;

            imageViewParams.width = galleryImageHeight;
            // The image URL is requested for the same pixel size the view will display.
            String imageUrl = app.getMapsImageUrl(item, galleryImageHeight);
            image.setTag(position);
            // Loading goes through the image download bean, which places the image into this view
            // by URL.
            imageCache.setCachedImage(imageUrl, image, 1f, false);
            return view;
        }

        private void adjustPriceTag(final int position, View view) {
            View priceView = view.findViewById(R.id.price_view);
            BasicGameMap map = getItem(position);
            priceView.setVisibility(map.isOwned == false ? View.VISIBLE : View.GONE);
            TextView price = (TextView) priceView.findViewById(R.id.price);
            price.setText(Integer.toString(map.price));
        }
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        store = null;
    }

    /**
     * Asks for confirmation with the opponent's name and the board title on screen. On yes it
     * copies the map, question mode and lifeline choice into the invitation and sends it, with the
     * same steps as playThisBoard.
     */
    protected void showReallyInviteDialog() {

        String username = invitation.getSelectedOpponent().getName();
        String body = getString(R.string.do_you_want_to_invite_XXX_to_board_YYY, username, gameBoardTitle.getText());
        standardDialog.showTitleDialog(getString(R.string.invite_user), body, getString(R.string.OK),
                getString(R.string.cancel), new StandardDialogHandler.DialogListenerAdapter() {
                    @Override
                    public void onYes() {
                        if (selectedMap != null) {
                            invitation.selectMap(selectedMap);
                            invitation.selectQuestionSelectionAlgorithm(difficulty);
                            invitation.setUseLifelines(useLifeLines);
                            invitationHelper.sendInvitation(invitation, invitationListener);
                        }
                    }
                });
    }

    Activity getActivity() {
        return this;
    }

    /**
     * Receives the result of every invitation send made from this screen.
     */
    private final PendingInvitation.UserPendingInvitationModelListener invitationListener = new PendingInvitation.UserPendingInvitationModelListener() {

        @Override
        public void onUserHasPendingInvite(InvitationOpponent opponent) {
            // Recorded before the dialog so that backing out of it still reports the
            // pending-invite result.
            finishOnBackResult = USER_HAD_PENDING_INVITE_RESULT;
            standardDialog.showTitleDialog(getString(R.string.user_already_invited_title), getString(
                    R.string.user_XXX_already_invited_body, opponent.getName()), getString(R.string.OK), null,

            new StandardDialogHandler.DialogListenerAdapter() {
                @Override
                public void onYes() {
                    setResult(USER_HAD_PENDING_INVITE_RESULT);
                    finish();
                };
            });
        }

        @Override
        public void onInvitationSent(GameOverview gameOverview) {
            finishOnBackResult = RESULT_OK;
            if (gameOverview != null && gameOverview.isPlayer) {
                setResult(RESULT_OK);
                finish();
                // If the sender is a player in the created game, the confirmation dialog is
                // skipped and the game screen is opened directly with the new game's id.
                GameActivity_.intent(ChooseBoardActivity.this).gameId(gameOverview.id).startForResult(0);
            } else {
                // Otherwise it confirms the invitation was sent and closes with RESULT_OK once the
                // user dismisses the dialog.
                standardDialog.showTitleDialog(getString(R.string.invite_sent),
                        getString(R.string.invitation_was_successfully_sent_etc), getString(R.string.OK), null, (StandardDialogHandler.wrapDialogListener(new StandardDialogHandler.NoChoiceDialogListener() {
                            @Override
                            public void onClick() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })));
            }
        }

        @Override
        public void onMaxGamesReached() {
            // The max-games dialog closes without setting a result itself; finishOnBackResult
            // holds RESULT_OK for a back press made while the dialog is showing.
            finishOnBackResult = RESULT_OK;
            standardDialog.showOKDialog(getString(R.string.max_allowed_games_reached_title),
                    getString(R.string.max_allowed_games_reached_body), new StandardDialogHandler.NoChoiceDialogListener() {

                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
        }

        @Override
        public void onInvitationError(String errorMessage) {
            // Hides the spinner started in playThisBoard, then reports the failure the same way as
            // a network timeout.
            standardDialog.hideSpinner();
            onNetworkFailure();
        }
    };

    /**
     * REUSE runs the method immediately when already on the UI thread and posts it there
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showBuyBoardDialog(final BasicGameMap map) {
        String title = getString(R.string.question_pack_buy_confirm_title);
        String body = getString(R.string.question_pack_buy_confirm_body, map.name, map.price);
        standardDialog.showTitleDialog(title, body, getString(R.string.yes), getString(R.string.no),
                new StandardDialogHandler.DialogListenerAdapter() {
                    @Override
                    public void onYes() {
                        buyGameBoard(map);
                    }
                });
    }

    /**
     * The purchase outcome arrives later through onGameMapsPurchaseSuccess or
     * onGameMapsPurchaseFailed; the spinner is hidden in updateView.
     */
    protected void buyGameBoard(BasicGameMap map) {
        standardDialog.showSpinner("");
        userDatabase.getBasicGameMaps().buyMap(map);
    }

    /**
     * Uses the board chosen by gallery selection; the spinner stays up until a listener callback
     * or a view refresh hides it.
     */
    @Click(resName = "select_board_button")
    public void playThisBoard() {
        if (selectedMap != null) {
            standardDialog.showSpinner("");
            invitation.selectMap(selectedMap);
            invitation.selectQuestionSelectionAlgorithm(difficulty);
            invitation.setUseLifelines(useLifeLines);
            invitationHelper.sendInvitation(invitation, invitationListener);
        }
    }

    @Click(resName = "buy_board_button")
    public void buyThisBoard() {
        // The buy button is visible only while the selected map is unowned, so selectedMap is set
        // whenever this click can happen.
        showBuyBoardDialog(selectedMap);
    }

    /**
     * Runs on every model refresh. Besides redrawing the gallery, it re-checks ownership of the
     * selected map, so a board bought a moment ago switches from the buy button to the play
     * button.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void updateView() {
        standardDialog.hideSpinner();
        adapter.notifyDataSetChanged();
        String title = getResources().getString(R.string.select_game_board);
        menu.setTitle(title);
        if (selectedMap != null) {
            if (!selectedMap.isOwned) {
                String buyForCoinz = getResources().getString(R.string.buy_for_coinz, selectedMap.price);
                buyButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                buyButton.setText(buyForCoinz);
            } else {
                buyButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Click(resName = "random_questions_button")
    void onChangeToRandomDifficultyLevel() {
        // The guard skips work when random is already chosen; the flag and difficulty change
        // together so the two stay in step.
        if (individualQuestions == true) {
            difficultyToggleButton.selectIndex(1);
            individualQuestions = false;
            difficulty = ReceivedInvitation.QuestionSelectionMode.RANDOM;
        }
    }

    @Click(resName = "individual_questions_button")
    void onChangeToIndividualDifficultyLevel() {
        if (individualQuestions == false) {
            difficultyToggleButton.selectIndex(0);
            individualQuestions = true;
            difficulty = ReceivedInvitation.QuestionSelectionMode.INDIVIDUAL;
        }
    }

    @Click(resName = "lifelines_off_button")
    void onChangeLifelinesToOff() {
        // Index 1 is the lifelines-off button, per the order given in initButtons.
        if (useLifeLines == true) {
            lifelineToggleButton.selectIndex(1);
            useLifeLines = false;
        }
    }

    @Click(resName = "lifelines_on_button")
    void onChangeLifelinesToOn() {
        if (useLifeLines == false) {
            lifelineToggleButton.selectIndex(0);
            useLifeLines = true;
        }
    }

    @Override
    protected void handleOnBackPressed() {
        // If an invitation outcome already happened, back closes with that recorded result;
        // otherwise it leaves through the base class and reports a cancel.
        if (finishOnBackResult != null) {
            setResult(finishOnBackResult);
            finish();
        } else {
            super.forceBack();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onModelRefresh(AbstractModel<?> abstractModel) {
        updateView();
    }

    @Click(resName = "layout_back_button")
    void back() {
        onBackPressed();
    }

    @Override
    public void onGameMapsPurchaseFailed(BasicGameMap board, ServerConnection.FenlevexErrorCode errorCode) {
        if (errorCode == ServerConnection.FenlevexErrorCode.NOT_ENOUGH_COINZ) {
            // Shows the shortfall, e.g. a 500-coin board with 320 coins in hand gives 180 needed.
            int neededCoinz = board.price - userDatabase.getCurrentUser().getCoinz();
            CharSequence message = getString(R.string.select_game_board_not_enough_coinz_body, neededCoinz);
            String yes = getString(R.string.select_game_board_not_enough_coinz_ok);
            String no = getString(R.string.cancel);
            // On yes the coin store opens while this screen stays on the back stack, so onStart
            // refreshes the view on return.
            standardDialog.showYesOrNoDialog(message, yes, no, new StandardDialogHandler.DialogListenerAdapter() {
                @Override
                public void onYes() {
                    BuyCoinzActivity_.intent(ChooseBoardActivity.this).start();
                };
            });
        } else {
            // All other error codes get a generic failure message with no follow-up action.
            standardDialog.showOKDialog(R.string.could_not_upgrade_to_premium, null);
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetworkFailure() {
        Utils.showTimeoutToast(this);
    }

    @Override
    public void onGameMapsPurchaseSuccess(BasicGameMap boardsToBuy) {
        // Only records the purchase for analytics.
        analytics.purchaseGameboardComplete(boardsToBuy);
    }

}
