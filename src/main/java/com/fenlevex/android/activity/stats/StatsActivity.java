/*
 * Shows the signed-in user's personal statistics on three swipeable pages: questions, matches and
 * opponents. If the user lacks those statistics, it offers them as an in-app purchase instead.
 * onCreate fetches the Stats model and store inventory and opens the store. The @AfterViews init
 * builds the toggle buttons and pager and requests a refresh. Stats then calls onModelRefresh,
 * which rebuilds the pager so each page is filled from the loaded StatsData. currentSelectedIndex
 * is shared by the buttons, the pager callbacks, setIntent and onResume. The invitation flow
 * chains question-pack and board chooser activities through request codes.
 */
package com.fenlevex.android.activity.stats;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Log;
import com.evdevio.fenlevex.protocol.board.CategorySet;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.game.QuestionDialogHandler;
import com.fenlevex.android.activity.newgame.ChooseBoardActivity_;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity_;
import com.fenlevex.android.billing.iab.Purchase;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.invitation.InvitationOpponent;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.question.QuestionCategory;
import com.fenlevex.android.domain.model.stats.CategoryStats;
import com.fenlevex.android.domain.model.stats.Stats;
import com.fenlevex.android.domain.model.stats.StatsData;
import com.fenlevex.android.domain.model.store.Product;
import com.fenlevex.android.domain.model.store.FenlevexInventory;
import com.fenlevex.android.domain.model.store.FenlevexStoreListener;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.android.view.StatsOpponentAdapter;
import com.fenlevex.android.view.ToggleButton;
import com.fenlevex.android.view.statspiechart.CategoryPiePiece;
import com.fenlevex.android.view.statspiechart.StatsPieHandler;
import com.fenlevex.common.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EActivity(resName = "stats")
public class StatsActivity extends FenlevexActivity implements ModelListener, FenlevexStoreListener, Stats.StatsListener {

    /**
     * Injected page extra; the index actually used comes from currentSelectedIndex, which
     * setIntent fills from the same extra name.
     */
    @Extra String firstPage;

    @ViewById(resName = "viewPager") ViewPager viewPager;

    @ViewById(resName = "matches_button") Button matchesButton;
    @ViewById(resName = "opponents_button") Button opponentsButton;
    @ViewById(resName = "questions_button") Button questionsButton;

    @ViewById(resName = "statsViewMenu") BasicMenu menu;

    @ViewById(resName = "dialog") StandardDialogHandler standardDialog;
    @ViewById(resName = "bad_question_nothing_to_report") TextView nothingToReport;

    @ViewById(resName = "question_dialog") QuestionDialogHandler questionsDialog;

    @Bean UserDatabase userDatabase;
    @Bean ImageDownloadService downloadService;
    @Bean GameSetup gameSetup;

    @SystemService LayoutInflater inflater;

    @ColorRes(resName = "theme_toggle_button_not_selected") int toggleButtonNotSelected;

    /**
     * Model obtained from userDatabase in onCreate; this activity listens to it only between
     * onStart and onStop.
     */
    private Stats stats;
    private FenlevexInventory inventory;
    /**
     * Invitation under construction; set by showInviteDialog and reused by the confirm dialog and
     * the activity-result handler.
     */
    private PendingInvitation invitation;

    /**
     * Re-read in onCreate and onResume, so a purchase made meanwhile is picked up on the next
     * resume.
     */
    boolean userHasStatistics = false;

    /**
     * Page index shared by the toggle buttons and pager: 0 questions, 1 matches, 2 opponents.
     */
    private int currentSelectedIndex = 0;
    /**
     * Created in init, so any use in onResume depends on init having run first.
     */
    private ToggleButton viewToggleButton;

    /**
     * Groups digits in threes using the French locale's grouping separator, e.g. 1234567 becomes
     * 1, 234 and 567 separated by that character.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("#,###,###",new DecimalFormatSymbols(Locale.FRENCH));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before views are injected, so init sees this value when deciding whether to
        // refresh.
        userHasStatistics = userDatabase.getCurrentUser().hasPersonalStats();
        stats = userDatabase.getStats(serverConnection);
        inventory = userDatabase.getStoreInventory();
        // Opens the store early so product prices and purchases are available when the upgrade
        // dialog is shown.
        this.store.openStore(this,inventory);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removal in onStop, so refresh callbacks reach this activity only while it is
        // started.
        stats.addModelListener(this);
        String title = this.getResources().getString(R.string.stats_title);
        this.menu.onStart(this,title,userDatabase.getCurrentUser());
    }


    @Override
    protected void onStop() {
        super.onStop();
        stats.removeModelListener(this);
        this.menu.onStop();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // When present, firstPage must hold a numeric page index, or Integer.valueOf throws.
        String page = newIntent.getStringExtra("firstPage");
        if (page != null) {
            // Stored only; it takes effect when the pager is next initialised or onResume selects
            // the button.
            currentSelectedIndex = Integer.valueOf(page);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        userHasStatistics = userDatabase.getCurrentUser().hasPersonalStats();
        // Three mutually exclusive states: entitled but data not loaded shows a spinner; not
        // entitled shows the upgrade offer; entitled with data selects the current tab.
        if (userHasStatistics && stats.getStats() == null) {
            standardDialog.showSpinner("");
        } else if (!userHasStatistics) {
            String price = getPrice();
            standardDialog.showTitleDialog(getResources().getString(R.string.stats_upgrade_dialog_title),
                    getResources().getString(R.string.stats_upgrade_dialog_body, price),
                    getResources().getString(R.string.upgrade), getResources().getString(R.string.cancel),
                    new StandardDialogHandler.DialogListener() {

                        @Override
                        public void onYes() {
                            analytics.selectedToPurchasePersonalStats();
                            if (store.isBillingSupported()) {
                                // The activity acts as the purchase listener, so the outcome
                                // arrives in onProductPurchased or onProductPurchaseFailed.
                                store.purchaseProduct(StatsActivity.this, store.getInventory().getPersonalStatsProduct(), StatsActivity.this);
                            } else {
                                standardDialog.showOKDialog(getString(R.string.billing_not_supported_message), null);
                            }
                        }

                        @Override
                        public void onNo() {
                            analytics.declinedToPurchasePersonalStats();
                            // Declining or closing the offer leaves the screen, since there is
                            // nothing to show without statistics.
                            onBackPressed();
                        }

                        @Override
                        public void onClose() {
                            analytics.declinedToPurchasePersonalStats();
                            onBackPressed();
                        }
                    }

            );
        } else if (userHasStatistics && stats.getStats() != null) {
            standardDialog.hideSpinner();
            viewToggleButton.selectIndex(currentSelectedIndex);
        }
    }

    private String getPrice() {
            // Fallback text shown in the upgrade dialog when the inventory has no product for the
            // personal statistics id.
            String price = "<unknown price>";
            Product product = inventory.getProduct(getString(R.string.personal_statistics_product_id));
            if (product != null) {
                price = product.getPrice();
            }
            return price;
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onModelRefresh(AbstractModel<?> abstractModel) {
        refreshViews();
    }

    private void refreshViews() {
        StatsData statsData = stats.getStats();
        if (statsData != null) {
            standardDialog.hideSpinner();
        }

        // A new adapter is built so every page is re-inflated and populateView sees the latest
        // StatsData.
        initViewPager();
        viewPager.setVisibility(View.VISIBLE);
    }


    private void initButtons(int screenHeight) {
        // Buttons are passed in page order (questions, matches, opponents) so index 0, 1 and 2
        // match the pager positions.
        this.viewToggleButton = new ToggleButton(screenHeight,0, toggleButtonNotSelected, this.questionsButton, this.matchesButton, this.opponentsButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's reference and asks userDatabase to discard its Stats model as
        // well.
        stats = null;
        userDatabase.removeStats();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetworkFailure() {
        Utils.showTimeoutToast(this);
        // A network failure closes the screen after the timeout toast.
        finish();
    }

    @AfterViews void init() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The screen height in pixels is passed on to ToggleButton.
        int screenHeight = outMetrics.heightPixels;
        initButtons(screenHeight);

        // The pager is built before data arrives, so pages start empty until onModelRefresh
        // rebuilds it.
        initViewPager();

        if (userHasStatistics) {
            // Only entitled users trigger a load; others see the upgrade dialog from onResume.
            stats.refresh();
        }
    }

    private void initViewPager() {
        viewPager.setAdapter(new StatsPagerAdapter());
        viewPager.setCurrentItem(currentSelectedIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the toggle buttons in step when the user swipes rather than taps.
                viewToggleButton.selectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fixed three-page adapter; each page is inflated fresh and filled from the current StatsData,
     * or left unfilled when none is loaded yet.
     */
    class StatsPagerAdapter extends PagerAdapter {


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The view itself is the page key returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                // Inflated without a parent, then attached to the container explicitly below.
                view = inflater.inflate(R.layout.stats_questions, null);
                populateView(position, view);
            } else if (position == 1) {
                view = inflater.inflate(R.layout.stats_matches, null);
                populateView(position, view);
            } else if (position == 2) {
                view = inflater.inflate(R.layout.stats_opponents, null);
                populateView(position, view);
            }
            // Applies the app fonts to the whole page, including views filled in by populateView.
            Utils.setTypeFace(view,app.getTypeFace(),app.getTypeFaceBold());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not cached; a page scrolled away is removed and rebuilt by instantiateItem
            // when it returns.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private void populateView(int index, View layout) {
        StatsData statsData = stats.getStats();
        // With no data loaded yet, the page keeps its layout defaults.
        if (statsData != null) {
            if (index == 0) {
                populateQuestionsView(layout, statsData);
            } else if (index == 1) {
                populateMatchesView(layout, statsData);
            } else if (index == 2) {
                populateOpponentsView(layout, statsData);
            }
        }
    }

    private void populateOpponentsView(View layout, StatsData statsData) {
        ListView view = (ListView) layout.findViewById(R.id.opponentList);

        View header = inflater.inflate(R.layout.stats_opponents_header, null);
        // The header becomes the list's first row, so it scrolls with the opponents.
        view.addHeaderView(header);
        Utils.setTypeFace(header,app.getTypeFace(),app.getTypeFaceBold());

        StatsOpponentAdapter adapter = new StatsOpponentAdapter(this, statsData.opponents, downloadService);
        view.setAdapter(adapter);
    }

    private void populateMatchesView(View layout, StatsData statsData) {
        ((TextView)layout.findViewById(R.id.matches_played)).setText(formatAmount(statsData.matchesPlayed));
        String won = formatAmount(statsData.matchesWon) +
                (statsData.matchesPlayed != 0 ? " (" + roundToOneDigit(statsData.matchesWon/(float)statsData.matchesPlayed*100) + "%)" : "");
        String lost = formatAmount(statsData.matchesLost) +
                (statsData.matchesPlayed != 0 ? " (" + roundToOneDigit(statsData.matchesLost/(float)statsData.matchesPlayed*100) + "%)" : "");
        String drawn = formatAmount(statsData.matchesDrawn) +
                (statsData.matchesPlayed != 0 ? " (" + roundToOneDigit(statsData.matchesDrawn/(float)statsData.matchesPlayed*100) + "%)" : "");
        ((TextView)layout.findViewById(R.id.matches_won)).setText(won);
        ((TextView)layout.findViewById(R.id.matches_lost)).setText(lost);
        ((TextView)layout.findViewById(R.id.matches_drawn)).setText(drawn);
        ((TextView)layout.findViewById(R.id.highest_score_in_match)).setText(
                formatAmount(statsData.highestTotalScoreInMatch) +
                        (blank(statsData.highestTotalScoreInMatchOpponent) ? "" : " (" + getString(R.string.against) + " " + statsData.highestTotalScoreInMatchOpponent + ")"));

        ((TextView)layout.findViewById(R.id.highest_score_one_question)).setText(formatAmount(statsData.highestScoreForOneQuestion));
        ((TextView)layout.findViewById(R.id.average_score_per_match)).setText(formatAmount(statsData.averageScorePerMatch));

        ((TextView)layout.findViewById(R.id.average_correct_per_round)).setText(roundToOneDigit(statsData.averageCorrectPerRound));
        ((TextView)layout.findViewById(R.id.longest_correct_streak)).setText(String.valueOf((int)statsData.longestCorrectStreak));
        // A zero or negative value means no recorded match duration, so the whole row is hidden.
        if (statsData.fastestMatch <= 0) {
            layout.findViewById(R.id.fastest_match_container).setVisibility(View.GONE);
        } else {
            ((TextView)layout.findViewById(R.id.fastest_match)).setText(getTimeFormat(statsData.fastestMatch * 1000, true, true, true, true, false));
        }

        if (statsData.longestMatch <= 0) {
            layout.findViewById(R.id.longest_match_container).setVisibility(View.GONE);
        } else {
            ((TextView)layout.findViewById(R.id.longest_match)).setText(getTimeFormat(statsData.longestMatch * 1000, true, true, true, false, false));
        }
    }

    private boolean blank(String stringToCheck) {
        // Null and whitespace-only names both count as blank, so no "against" suffix is added.
        return (stringToCheck == null || stringToCheck.trim().equals(""));
    }

    private String roundToOneDigit(double d) {
        // Uses the device locale, so the decimal mark may differ from the French grouping used by
        // formatAmount.
        return String.format(Locale.getDefault(),"%.1f",d);
    }

    private String formatAmount(long number) {
        return amountFormat.format(number);
    }

    private void populateQuestionsView(View layout, StatsData statsData) {
        ((TextView)layout.findViewById(R.id.total_questions)).setText(formatAmount(statsData.totalQuestionsAnswered));
        // Same zero guard as the match percentages: no answered questions means no percentage
        // suffix.
        String totalCorrect = formatAmount(statsData.totalCorrectAnswers) +
                (statsData.totalQuestionsAnswered == 0 ? "" : " (" +
                        roundToOneDigit(statsData.totalCorrectAnswers / (float) statsData.totalQuestionsAnswered * 100)
                        + "%)");
        ((TextView)layout.findViewById(R.id.total_correct)).setText(totalCorrect);

        String averageTimePQuestion = getTimeFormat(statsData.averageTimePerQuestionsSeconds * 1000, true, true, true, true, true);
        ((TextView)layout.findViewById(R.id.average_time_question)).setText(averageTimePQuestion);
        // A non-positive fastest time means no correct answer was recorded, so that row is hidden.
        if (statsData.fastestCorrectQuestionSeconds > 0) {
            String fastestCorrect = getTimeFormat(statsData.fastestCorrectQuestionSeconds * 1000, true, true, true, true, true);
            ((TextView)layout.findViewById(R.id.fastest_question)).setText(fastestCorrect);
        } else {
            layout.findViewById(R.id.fastest_correct_container).setVisibility(View.GONE);
        }

        List<CategoryPiePiece> catsList = new ArrayList<CategoryPiePiece>();
        // Keyed by category id so the pie slices can be looked up in category-set order below.
        android.util.SparseArray<CategoryPiePiece> catMap = new SparseArray<CategoryPiePiece>();

        for (Map.Entry<Integer, CategoryStats> catStatsEntry : statsData.categoryStats.entrySet()) {
            float ratio = 0f;
            // A category with no correct answers keeps ratio 0, which also avoids dividing by a
            // zero total; e.g. 3 correct of 4 gives 75.0.
            if (catStatsEntry.getValue().correct > 0) {
                ratio = catStatsEntry.getValue().correct / (float) catStatsEntry.getValue().total * 100;
            }
            QuestionCategory category = QuestionCategory.categoryFromId(catStatsEntry.getKey());
            String name = getResources().getString(category.categoryNameRes);
            int color = getResources().getColor(category.categoryColorRes);
            CategoryPiePiece holder = new CategoryPiePiece(name, category.categoryIconRes,ratio,color);
            catsList.add(holder);
            // A second reference to the same piece so the pie and the best/worst labels share one
            // object.
            catMap.put(catStatsEntry.getKey(),holder);
        }
        Collections.sort(catsList, new Comparator<CategoryPiePiece>() {
            @Override
            public int compare(CategoryPiePiece piece, CategoryPiePiece piece1) {
                // Arguments are swapped to sort by descending ratio, so the first entry is the
                // best category.
                return Float.compare(piece1.ratio, piece.ratio);
            }
        });
        ((TextView)layout.findViewById(R.id.best_category)).setText(catsList.get(0).name);
        ((ImageView)layout.findViewById(R.id.best_category_image)).setImageResource(catsList.get(0).imageRes);
        ((TextView)layout.findViewById(R.id.worst_category)).setText(catsList.get(5).name);
        ((ImageView)layout.findViewById(R.id.worst_category_image)).setImageResource(catsList.get(5).imageRes);
        // With nothing answered every ratio is 0, so best and worst would be arbitrary and are
        // hidden.
        if (statsData.totalQuestionsAnswered == 0) {
            layout.findViewById(R.id.worst_category_container).setVisibility(View.GONE);
            layout.findViewById(R.id.best_category_container).setVisibility(View.GONE);
        }

        CategorySet categorySet = app.getCategorySet();

        // Slices are passed in category-set order 2, 1, 4, 0, 3, 5; a category missing from the
        // stats yields null from catMap for its slot.
        CategoryPiePiece pieRatio0 = catMap.get(categorySet.categoryAtIndex(2).getCategoryId());
        CategoryPiePiece pieRatio1 = catMap.get(categorySet.categoryAtIndex(1).getCategoryId());
        CategoryPiePiece pieRatio2 = catMap.get(categorySet.categoryAtIndex(4).getCategoryId());
        CategoryPiePiece pieRatio3 = catMap.get(categorySet.categoryAtIndex(0).getCategoryId());
        CategoryPiePiece pieRatio4 = catMap.get(categorySet.categoryAtIndex(3).getCategoryId());
        CategoryPiePiece pieRatio5 = catMap.get(categorySet.categoryAtIndex(5).getCategoryId());
        ((StatsPieHandler)layout.findViewById(R.id.stats_pie_view)).setRatios(pieRatio0, pieRatio1, pieRatio2, pieRatio3, pieRatio4, pieRatio5);
    }

    /**
     * Splits a duration into days, hours, minutes and seconds and joins the enabled, non-zero
     * parts. Example: 3723500 ms gives 3723 s, so seconds 3, then 62 minutes giving minutes 2,
     * then 1 hour and 0 days. With msOnly the seconds part is 3000 + 500 = 3500 ms, shown as 3.5
     * followed by the seconds unit.
     */
    private String getTimeFormat(double millis, boolean days, boolean hours, boolean min, boolean sec, boolean msOnly) {
        String timeString = "";
        long secondsLeft = (long) (millis / 1000);
        long[] diff = {0,0,0,0};
        // Values under the limit are kept as they are; larger ones keep only the remainder, and
        // the quotient carries into the next unit.
        if (secondsLeft >= 60) {
            diff[3] = secondsLeft % 60;
        } else {
            diff[3] = secondsLeft;
        }
        secondsLeft = secondsLeft / 60;
        if (secondsLeft >= 60) {
            diff[2] = secondsLeft % 60;
        } else {
            diff[2] = secondsLeft;
        }
        secondsLeft = secondsLeft / 60;
        if (secondsLeft >= 24) {
            diff[1] = secondsLeft % 24;
        } else {
            diff[1] = secondsLeft;
        }
        secondsLeft = secondsLeft / 24;
        diff[0] = secondsLeft;
        if (days && diff[0] > 0) {
            timeString = timeString + String.format("%d" + getResources().getString(R.string.days_short) + " ", Long.valueOf(diff[0]));
        }
        if (hours && diff[1] > 0) {
            timeString = timeString + String.format("%d" + getResources().getString(R.string.hours_short) + " ", Long.valueOf(diff[1]));
        }
        if (min && diff[2] > 0) {
            timeString = timeString + String.format("%d" + getResources().getString(R.string.minutes_short) + " ", Long.valueOf(diff[2]));
        }
        // Seconds are always appended when enabled, so a zero duration still yields "0" plus the
        // seconds unit rather than an empty string.
        if (sec && diff[3] >= 0) {
            long miliseconds = (long)(millis % 1000);
            miliseconds += (diff[3] * 1000);
            // msOnly keeps the fractional part, e.g. 3.5 seconds; otherwise only the whole seconds
            // in diff[3] are shown.
            if (miliseconds > 0 && msOnly) {
                timeString = timeString + String.format(Locale.getDefault(), "%.1f" + getResources().getString(R.string.seconds_short), miliseconds / 1000f);
            } else {
                timeString = timeString + String.format("%d" + getResources().getString(R.string.seconds_short), Long.valueOf(diff[3]));
            }
        }
        // Trims the trailing space left by the day, hour or minute parts when seconds are
        // disabled.
        return timeString.trim();
    }


    @Click (resName = "questions_button")
    void onChangeToQuestionsView() {
        analytics.onPageView("StatsQuestions");
        // Each tab button sets the shared index, then syncs both the button state and the pager to
        // it.
        currentSelectedIndex = 0;
        viewToggleButton.selectIndex(currentSelectedIndex);
        viewPager.setCurrentItem(currentSelectedIndex);
    }

    @Click (resName = "matches_button")
    void onChangeToMatchesView() {
        analytics.onPageView("StatsMatches");
        currentSelectedIndex = 1;
        viewToggleButton.selectIndex(currentSelectedIndex);
        viewPager.setCurrentItem(currentSelectedIndex);
    }

    @Click (resName = "opponents_button")
    void onChangeToOpponentsView() {
        analytics.onPageView("StatsOpponents");
        currentSelectedIndex = 2;
        viewToggleButton.selectIndex(currentSelectedIndex);
        viewPager.setCurrentItem(currentSelectedIndex);
    }

    @Click(resName = "layout_back_button")
    void back() {
        onBackPressed();
    }

    @Override
    public void onProductPurchased(final Purchase purchase) {
        Toast.makeText(getApplication(),getString(R.string.thanks_for_upgrading),Toast.LENGTH_LONG).show();
        // Reloads the statistics so the newly bought data arrives through onModelRefresh.
        stats.refresh();
    }

    @Override
    public void onProductPurchaseFailed(String errorMessage, int resultCode) {
        // Failures carrying this result code close the screen without a toast; all others show the
        // error message first.
        if (resultCode != -1005) {
            Toast.makeText(getApplication(), getString(R.string.could_not_purchase_xxx, errorMessage), Toast.LENGTH_LONG).show();
        }
        // Whatever the cause, a failed purchase leaves the screen, since it only exists to show
        // purchased data.
        finish();
    }

    @Override
    public void onProductPurchaseRegistrationFailed(Product product) {
        // Still refreshes, so the data is reloaded even when registering the purchase failed.
        stats.refresh();
    }


    @Override
    public void willShowLoadingSpinner() {
        standardDialog.showSpinner("");
    }

    @Override
    public void willHideLoadingSpinner() {
        standardDialog.hideSpinner();
    }

    public void showInviteDialog(String playerUsername,long opponentId, PendingInvitation.Origin selectedFrom) {
        this.invitation = new PendingInvitation();
        // Only the id and name are known here; the other opponent fields are filled with null,
        // zero and false.
        invitation.selectOpponent(new Opponent(opponentId,playerUsername,null,0,false),selectedFrom);
        showReallyInviteDialog();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showReallyInviteDialog() {
        String username = invitation.getSelectedOpponent().getName();
        standardDialog.showTitleDialog(getString(R.string.invite_user),getString(R.string.do_you_want_to_invite_XXX, username),
                getString(R.string.OK),getString(R.string.cancel),new StandardDialogHandler.DialogListenerAdapter() {
                    @Override
                    public void onYes() {
                        // Continues only when the user confirms; cancelling leaves the invitation
                        // unused.
                        startChooseQuestionPack(invitation.getSelectedOpponent(),invitation.getOrigin());
                    }
                });
    }

    private void startChooseQuestionPack(InvitationOpponent selectedOpponent, PendingInvitation.Origin invitationOrigin) {
        if (selectedOpponent != null) {
            invitation.selectOpponent(selectedOpponent, invitationOrigin);
            // Request code 1005 routes the result back to handleOnActivityResult.
            ChooseQuestionPackActivity_.intent(StatsActivity.this).invitation(invitation).startForResult(1005);
        }
    }

    @Override
    public void onFailed(String errorMessage, String userMessage) {
        standardDialog.hideSpinner();
        // The user's message is shown and the screen closes when it is dismissed, while the
        // technical message is logged.
        standardDialog.showOKDialog(userMessage, new StandardDialogHandler.NoChoiceDialogListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        Log.e(errorMessage);
    }


    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005) {
            // When the user has only one question pack to choose from, the flow skips straight to
            // choosing a board for the same invitation.
            if (resultCode == ChooseQuestionPackActivity.USER_HAVE_ONLY_ONE_QP) {
                ChooseBoardActivity_.intent(StatsActivity.this).invitation(invitation).startForResult(1002);
            }
        }
    }
}
