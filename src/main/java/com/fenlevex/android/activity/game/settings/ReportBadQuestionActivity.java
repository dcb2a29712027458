/*
 * Lets the player pick one of the latest questions in a swipeable pager and send a written
 * complaint about it. Questions are fetched from the game setup on a background thread. The pager
 * is then built on the UI thread with one page per question, starting on the last one. Pressing
 * the keyboard action or Enter in a page's text box hands the text and that question's id to the
 * user's report model. A spinner stays up until the model calls back with success or network
 * failure, and the activity listens to that model only between onStart and onStop.
 */
package com.fenlevex.android.activity.game.settings;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.questionreport.QuestionReport;
import com.fenlevex.android.view.PageIndicatorView;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "report_bad_question")
public class ReportBadQuestionActivity extends FenlevexActivity implements QuestionReport.QuestionReportModelListener {
    @ViewById(resName = "viewPager")
    ViewPager viewPager;
    @ViewById
    PageIndicatorView pageIndicator;
    @ViewById(resName = "bad_question_nothing_to_report")
    TextView nothingToReport;
    @ViewById(resName = "dialog")
    StandardDialogHandler standardDialog;

    @Bean
    GameSetup gameSetup;
    @Bean
    UserDatabase userDatabase;

    /**
     * Fetched from the user database in each onStart; sendReport and onStop use it, so it is only
     * set once the activity has started.
     */
    private QuestionReport questionReport;
    /**
     * Written by the background load and read by the pager, its adapter and the page listener;
     * null or empty means there is nothing to report.
     */
    private List<Question> latestQuestions;

    @AfterInject
    protected void init() {
        // The list is loaded on a background thread, which then builds the pager on the UI thread.
        // initPager treats an empty list as nothing to report.
        getLatestQuestions();
    }

    @Override
    public void onStart() {
        super.onStart();

        questionReport = userDatabase.getQuestionReport();
        // Registering here and removing in onStop means report callbacks only reach the activity
        // while it is started.
        questionReport.addModelListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        questionReport.removeModelListener(this);
    }

    @Background
    void getLatestQuestions() {
        latestQuestions = gameSetup.getLatestQuestions();
        initPager();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReportSent() {
        standardDialog.hideSpinner();
        standardDialog.showOKDialog(getString(R.string.report_sent), new StandardDialogHandler.NoChoiceDialogListener() {
            @Override
            public void onClick() {
                ReportBadQuestionActivity.this.finish();
            }
        });
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetworkFailure() {
        standardDialog.hideSpinner();
        Utils.showTimeoutToast(this);
    }

    @Override
    public void onModelRefresh(AbstractModel<?> abstractModel) {

    }

    @UiThread
    public void initPager() {

        // Nothing else is set up in the empty case, so the pager is left without an adapter.
        if ((latestQuestions == null) || (latestQuestions.size() == 0)) {
            nothingToReport.setVisibility(View.VISIBLE);
        } else {
            // Starts at the last item: with 3 questions the indicator and the pager are both set
            // to index 2 of 3.
            pageIndicator.setPos(latestQuestions.size() - 1, latestQuestions.size());

            viewPager.setAdapter(new BadQuestionAdapter());
            viewPager.setCurrentItem(latestQuestions.size() - 1);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    analytics.onPageView("ReportQuestionPageChanged");
                    // Keeps the indicator in step with swipes, using the list size as the total.
                    pageIndicator.setPos(position, latestQuestions.size());
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Click(resName = "closeBadQuestion")
    void closeBadQuestion() {
        finish();
    }

    class BadQuestionAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page itself as its key, so a page matches only
            // its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // q is final so the editor listener below reports the id of the question this page
            // shows.
            final Question q = latestQuestions.get(position);

            View badQuestionAnswer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.report_bad_question_item, null);

            Utils.setTypeFace(badQuestionAnswer, app.getTypeFace(), app.getTypeFaceBold());

            ((TextView) badQuestionAnswer.findViewById(R.id.bad_question_title)).setText(q.topic);
            ((TextView) badQuestionAnswer.findViewById(R.id.bad_question_question)).setText(q.text);
            ((TextView) badQuestionAnswer.findViewById(R.id.bad_question_answer_one)).setText("- " + q.answerAlternative1);
            ((TextView) badQuestionAnswer.findViewById(R.id.bad_question_answer_two)).setText("- " + q.answerAlternative2);
            ((TextView) badQuestionAnswer.findViewById(R.id.bad_question_answer_three)).setText("- " + q.answerAlternative3);
            ((TextView) badQuestionAnswer.findViewById(R.id.bad_question_answer_four)).setText("- " + q.answerAlternative4);

            ((EditText) badQuestionAnswer.findViewById(R.id.bad_question_report)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Soft keyboards report these actions through the action id. A hardware Enter
                    // arrives as a key event instead and is handled only on key down, so the key
                    // release does not send a second report. Returning true stops the editor's
                    // default action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_SEND) {
                        sendReport(textView, q.id);
                        handled = true;
                    } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        sendReport(textView, q.id);
                        handled = true;
                    }
                    return handled;
                }

            });
            container.addView(badQuestionAnswer);
            return badQuestionAnswer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return latestQuestions.size();
        }

    }

    private void sendReport(TextView comment, long qId) {
        // The spinner is hidden again only by onReportSent or onNetworkFailure.
        standardDialog.showSpinner(getString(R.string.sending_report));
        questionReport.reportQuestion(comment.getText().toString(), qId);
        hideKeyBoard(comment);
    }

    private void hideKeyBoard(TextView view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
