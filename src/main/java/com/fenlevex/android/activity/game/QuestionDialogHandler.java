/*
 * Shows a quiz question as a touch-blocking overlay with a countdown, lifeline buttons, point and
 * extra-time animations, and lifeline tutorial bubbles. A question arrives through
 * showQuestionDialog, which shows a loading view, builds the question view on a background thread
 * and then fills it on the UI thread. Either the countdown starts, or an already given answer is
 * replayed. The countdownTimer runnable reschedules itself every 100 ms until it is removed on an
 * answer. setAnswerResult then schedules a close or a tutorial, and hide() resets the shared state
 * for the next question. setQuestionDialogListener and setTextBubbleView must be called before
 * questions are shown, because listener and bubbleView are used without null checks.
 */
package com.fenlevex.android.activity.game;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.config.LocalClientState;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.QuestionAnswer;
import com.fenlevex.android.view.CenteredContainer;
import com.fenlevex.android.view.CountDownView;
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class QuestionDialogHandler extends RelativeLayout implements QuestionActionListener {

    private static final String TAG = "QuestionDialogHandler";
    /**
     * Kept in the same order as the children of lifelinesContainer, because addLifelines adds to
     * both together; the tutorial bubble is anchored to the first child.
     */
    private final List<LifeLineHandler> lifelineButtons = new ArrayList<>();
    /**
     * Runs on the countdown view's message queue and reposts itself every 100 ms until endTime
     * passes or handleAnswerButtonClicked/startCountdown removes it.
     */
    private final Runnable countdownTimer = new Runnable() {
        @Override
        public void run() {
            long time = AnimationUtils.currentAnimationTimeMillis();
            // Past the deadline the ring is drawn red and empty, timeElapsed becomes the overrun
            // in ms, and every lifeline is fully disabled; the runnable stops rescheduling itself
            // here.
            if (time > endTime) {
                countdownView.setColor(redCountDown);
                countdownView.updateCountdown(0, 0, questionTimeOut, 0);
                timeElapsed = (int) (time - endTime);

                for (LifeLineHandler button : lifelineButtons) {
                    button.totalDisableLifeLine();
                }
            } else {
                // Example: with 12000 ms left the ring is green, because 12000 is not below 5000,
                // and the "ff" attention animation starts (12000 < 15000) while "xt" waits until
                // under 7000.
                if (endTime - time < 5000)
                    countdownView.setColor(redCountDown);
                else
                    countdownView.setColor(greenCountDown);

                if(isLifeLinesEnabled) {
                    for (LifeLineHandler button : lifelineButtons) {
                        if (!button.isAttentionAnimShown()) {
                            if (button.lifeline.getIdentifier().equals("ff") && (endTime - time < 15000)) {
                                button.startAttentionAnim();
                            } else if (button.lifeline.getIdentifier().equals("xt") && (endTime - time < 7000)) {
                                button.startAttentionAnim();
                            }
                        }
                    }
                }
                // In this branch timeElapsed holds the time remaining, not the time spent, and it
                // is what handleAnswerButtonClicked and onLifelineClicked report to the listener.
                timeElapsed = (int) (endTime - time);
                int totalTimeLeft = timeElapsed;
                int extraTime = 0;
                // Example: the end was moved from 10000 ms away to 20000 ms away, so
                // timeLeftWhenIncreasingEndTime is 10000 and extratimeRecieved is 10000; with
                // 15000 ms left, extraTime is 15000 - 10000 = 5000.
                if (extratimeRecieved > 0) {
                    extraTime = (int) (timeElapsed - timeLeftWhenIncreasingEndTime);
                }
                countdownView.updateCountdown(totalTimeLeft, extraTime, questionTimeOut, extratimeRecieved);
                // redraw the view
                countdownView.postDelayed(this, 100);
            }
        }
    };
    /**
     * Default answer window in ms; setQuestionTimeOut replaces it with each question's answerTime.
     */
    private final int QUESTION_TIME_OUT = 25000;
    @ViewById(resName = "question")
    FrameLayout questionLayout;
    @ViewById(resName = "points_frame")
    TextView pointsTextView;
    @ViewById(resName = "extratime_frame")
    TextView extratimeFrame;
    @ViewById(resName = "points_container")
    CenteredContainer pointsContainer;
    @ViewById(resName = "extratime_container")
    CenteredContainer extratimeContainer;
    @ViewById(resName = "downloading_question")
    View downloadingQuestionTextView;
    @ViewById(resName = "question_header")
    View questionContainer;
    @ViewById(resName = "question_countdown")
    ImageView countdownImageView;
    @ViewById(resName = "timer_spinner")
    ProgressBar countdownProgress;
    @ViewById(resName = "question_topic")
    TextView topicTextView;
    @ViewById(resName = "lifeline_not_enough_coinz")
    TextView noticeField;
    @ColorRes(resName = "red")
    int noticeFieldExclamationColor;
    @ColorRes(resName = "theme_sponsored_question")
    int noticeFieldStandardColor;
    @ColorRes(resName = "theme_green_countdown")
    int greenCountDown;
    @ColorRes(resName = "theme_red_countdown")
    int redCountDown;
    @ViewById(resName = "life_lines_container")
    ViewGroup lifelinesContainer;
    @ViewById(resName = "question_coundown_shape")
    CountDownView countdownView;
    @Bean
    UserDatabase userDatabase;
    @Bean
    ClientStateHandler tutorialPreferenceHandler;
    @SystemService
    LayoutInflater inflater;
    private TextBubbleView bubbleView;
    private QuestionView questionView;
    private Animation anim;
    /**
     * Deadline on the AnimationUtils clock, in ms; compared against currentAnimationTimeMillis and
     * never against wall-clock time.
     */
    private long endTime;
    private QuestionDialogListener listener;
    private int questionTimeOut = QUESTION_TIME_OUT;
    private boolean tutorialsOn = false;
    private int timeElapsed;
    private Runnable closeTimer;
    /**
     * Milliseconds that were left on the old deadline when startCountdown pushed the deadline
     * later; the runnable uses it to split the remaining time into normal time and extra time.
     */
    private long timeLeftWhenIncreasingEndTime;
    /**
     * Size in ms of the latest deadline extension; zero means the ring has no extra-time segment.
     * reset() and setQuestionTimeOut clear it.
     */
    private long extratimeRecieved = 0;
    /**
     * Set when the "xt" lifeline is used; setQuestionTimeOut uses it to animate the gain when the
     * next timeout is larger.
     */
    private boolean questionExtraTimeUsed = false;
    private boolean isLifeLinesEnabled;
    private LocalClientState stateForUser;
    private boolean timeToShowLifelineTutorial = false;

    public QuestionDialogHandler(Context context, AttributeSet att) {
        super(context, att);
    }

    @AfterViews
    void init() {
        // Per-user tutorial and answer-count state; its flags are changed here and saved through
        // tutorialPreferenceHandler.storeClientState().
        stateForUser = tutorialPreferenceHandler.getStateForUser();

        // Blocks touches from reaching views behind the overlay until scheduleHideQuestionDialog
        // installs a tap-to-close listener.
        setVoidOnTouchListener();
        anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.points_animation);
        addLifelines();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void addLifelines() {
        // Clearing both the list and the container first lets this run more than once without
        // duplicate buttons.
        lifelineButtons.clear();
        lifelinesContainer.removeAllViews();
        List<Lifeline> lifelines = userDatabase.getLifelines().getLifelines();
        for (Lifeline lifeline : lifelines) {
            LifeLineHandler lifelineView = (LifeLineHandler) inflater.inflate(R.layout.life_line_item, null);
            lifelineView.setModel(lifeline, this);
            lifelinesContainer.addView(lifelineView);
            // Free lifelines show the "free" badge in place of the coin icon.
            if (lifeline.getPrice() == 0) {
                lifelineView.findViewById(R.id.life_line_free).setVisibility(View.VISIBLE);
                lifelineView.findViewById(R.id.life_line_coin).setVisibility(View.GONE);

            }
            lifelineButtons.add(lifelineView);
        }
    }

    /**
     * Returning true consumes every touch, so taps on empty overlay space do nothing. closeDialog
     * reinstalls this listener to undo tap-to-close.
     */
    private void setVoidOnTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setQuestionDialogListener(QuestionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread: it shows the loading view and the overlay at once, then hands
     * the inflation and binding to the background method.
     */
    public void showQuestionDialog(Question question, long endTime, int answer, int time, ImageZoom imageZoom) {
        if (pointsContainer != null)
            pointsContainer.setVisibility(View.GONE);
        showDownloadingQuestion();
        this.setVisibility(View.VISIBLE);
        listener.onVisibilityChanged(true);
        backgroundQuestionDialog(question, endTime, answer, time, imageZoom);
    }

    /**
     * Runs off the UI thread; prepareQuestion replaces questionView here, then
     * postShowQuestionDialog switches back to the UI thread to attach it.
     */
    @Background
    public void backgroundQuestionDialog(Question question, long endTime, int answer, int time, ImageZoom imageZoom) {
        prepareQuestion(question, imageZoom);
        postShowQuestionDialog(question, endTime, answer, time);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void postShowQuestionDialog(Question question, long endTime, int answer, int time) {
        if (question != null) {
            Log.d(TAG, "showQuestionDialog()");
            showQuestionViews();
            populateQuestionInfo(question);
            updateLifelineStates(question);
            setQuestionTimeOut(question.answerTime);
            // A negative answer means the question is still open and the countdown runs; otherwise
            // the stored answer and time are shown with notify set, and the ring is frozen at that
            // time.
            if (answer < 0) {
                long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                // With no known end time the question counts as starting now: the listener gets
                // the start time, and startCountdown receives 0 elapsed, which gives the full
                // timeout.
                if (endTime == 0) {
                    listener.setStartTime(currentTimeMillis);
                    endTime = currentTimeMillis;
                }
                // Passes the elapsed time since the given start; startCountdown turns it into a
                // new deadline.
                startCountdown(currentTimeMillis - endTime);
            } else {
                setAnswer(answer, time, true);
                countdownView.updateCountdown(time, 0, questionTimeOut, extratimeRecieved);
            }
            listener.onQuestionShown();
        }
    }

    private void updateLifelineStates(Question question) {
        if (isLifeLinesEnabled) {
            for (LifeLineHandler button : lifelineButtons) {
                button.onQuestion(question);
            }
        }
    }

    /**
     * Synchronous variant for redisplaying a question: it reuses an existing questionView and
     * never starts the countdown. The time reported through setAnswer is questionTimeOut + time.
     */
    public void showQuestionDialogSync(Question question, int answer, int time, boolean notify, ImageZoom imageZoom) {
        if (pointsContainer != null)
            pointsContainer.setVisibility(View.GONE);
        if (question != null) {
            Log.d(TAG, "showQuestionDialogSync()");
            showQuestionViews();
            if (questionView == null)
                prepareQuestion(question, imageZoom);
            populateQuestionInfo(question);
            setQuestionTimeOut(question.answerTime);
            setAnswer(answer, questionTimeOut + time, notify);

            // A positive time is shown as an empty ring with the plain clock icon.
            if (time > 0) {
                time = 0;
                countdownImageView.setImageResource(R.drawable.clock);
            }
            countdownView.updateCountdown(time, 0, questionTimeOut, extratimeRecieved);
        }
        this.setVisibility(View.VISIBLE);
        listener.onVisibilityChanged(true);
    }

    public void hide() {
        // 4 is View.INVISIBLE; reset() then clears all state tied to the question so the next one
        // starts clean.
        this.setVisibility(4);
        this.reset();
        listener.onVisibilityChanged(false);
    }

    private void reset() {
        if (questionView != null) {
            questionLayout.removeView(questionView);
            questionView = null;
        }
        countdownImageView.setImageResource(R.drawable.clock);
        countdownView.reset();
        countdownImageView.setVisibility(View.VISIBLE);
        countdownProgress.setVisibility(View.INVISIBLE);
        pointsContainer.setVisibility(View.INVISIBLE);
        noticeField.setVisibility(View.INVISIBLE);
        noticeField.setText(R.string.lifeline_not_enough_coinz);
        topicTextView.setText("");

        for (LifeLineHandler button : lifelineButtons) {
            button.resetAttentionAnimShown();
        }
        // Clearing these means an extension or an unused "xt" flag never carries into the next
        // question's countdown or timeout animation.
        questionExtraTimeUsed = false;
        extratimeRecieved = 0;
    }

    public void setAnswerResult(QuestionAnswer result) {
        // Hides the spinner shown by handleAnswerButtonClicked and brings back the countdown
        // views.
        countdownProgress.setVisibility(View.INVISIBLE);
        countdownView.setVisibility(View.VISIBLE);
        countdownImageView.setVisibility(View.VISIBLE);
        if (questionView != null) {
            questionView.setAnswerResult(result);
            // Verdict "C" shows the points gain from result.result.s. Any other verdict, once the
            // user has more than 3 recorded answers, marks the lifeline tutorial as due for
            // scheduleHideQuestionDialog.
            if (result.result.verdict.equals("C")) {
                this.showPointsAnimation(String.valueOf(result.result.s));
            } else if(stateForUser.answers > 3) {
                timeToShowLifelineTutorial = true;
            }

            scheduleHideQuestionDialog();
        }
    }

    /**
     * questionView must already exist. The listener receives answer + 1, while
     * handleAnswerButtonClicked passes its answer through unchanged.
     */
    private void setAnswer(int answer, int time, boolean notify) {
        questionView.setAnswer(answer);
        View clickedAnswerView = questionView.getClickedAnswerView();
        // Positions the points popup over the chosen answer before any animation shows it.
        pointsContainer.centerComponentOverView(clickedAnswerView);
        if (notify) {
            listener.onQuestionAnswered(answer + 1, time);
        }
    }

    @Override
    public void handleAnswerButtonClicked(int answer) {
        // Stops the countdown so timeElapsed keeps the value from the last tick; the spinner then
        // stays until setAnswerResult arrives.
        countdownView.removeCallbacks(countdownTimer);
        countdownView.setVisibility(View.INVISIBLE);
        countdownImageView.setVisibility(View.INVISIBLE);
        countdownProgress.setVisibility(View.VISIBLE);

        listener.onQuestionAnswered(answer, timeElapsed);

        pointsContainer.centerComponentOverView(questionView.getClickedAnswerView());
    }

    private void showQuestionViews() {
        downloadingQuestionTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * The argument is the time already spent. Example: 3000 ms spent with a 25000 ms timeout gives
     * endTime = now + 22000.
     */
    private void startCountdown(Long startTime) {
        Log.e("endtime", "" + endTime);
        long oldEndTime = endTime;
        endTime = AnimationUtils.currentAnimationTimeMillis() - startTime + questionTimeOut;
        // Counts as an extension only when a deadline already existed, it actually changed, and
        // the question was not just starting. For example, a larger timeout arriving for the same
        // question moves the deadline and records the gap.
        if(oldEndTime != 0 && oldEndTime != endTime && startTime != 0) {
            timeLeftWhenIncreasingEndTime = oldEndTime - AnimationUtils.currentAnimationTimeMillis();
            extratimeRecieved = endTime - oldEndTime;
        }

        // Removing first keeps only one copy of the runnable scheduled, so the ring does not tick
        // at double rate.
        countdownView.removeCallbacks(countdownTimer);
        countdownView.post(countdownTimer);
    }

    private void showDownloadingQuestion() {
        downloadingQuestionTextView.setVisibility(View.VISIBLE);
    }

    private void showPointsAnimation(String points) {
        pointsTextView.setText(" " + points + "p ");
        this.pointsContainer.setVisibility(View.VISIBLE);
        pointsContainer.startAnimation(anim);
    }

    /**
     * answerTime is in seconds. Example: with 25000 current, answerTime 35 gives 35000; if
     * lifelines are enabled and "xt" was used, a "10s" popup plays and the flags clear before the
     * new timeout is stored.
     */
    private void setQuestionTimeOut(int time) {
        int newtimeout = time * 1000;
        if (questionTimeOut < newtimeout && isLifeLinesEnabled && questionExtraTimeUsed) {
            questionExtraTimeUsed = false;
            extratimeRecieved = 0;
            showExtraTimeAnimation(String.valueOf(newtimeout / 1000 - questionTimeOut / 1000));
        }
        questionTimeOut = newtimeout;
    }

    private void showExtraTimeAnimation(String time) {
        extratimeFrame.setText(" " + time + "s ");
        extratimeContainer.centerComponentOverView(countdownImageView);
        this.extratimeContainer.setVisibility(View.VISIBLE);
        // Loaded fresh each time, so the listener that hides the container is not attached to the
        // shared points animation.
        Animation timeAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.points_animation);
        timeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                extratimeContainer.setVisibility(View.INVISIBLE);
            }
        });

        extratimeContainer.startAnimation(timeAnim);
    }

    private void scheduleHideQuestionDialog() {
        // Tap-to-close is skipped only when the lifeline tutorial is due, lifelines are enabled,
        // the first tutorial is unseen and the user is a guest; in every other case any tap closes
        // the dialog.
        if (!timeToShowLifelineTutorial || !isLifeLinesEnabled || stateForUser.shownLifelinesTutorial || !userDatabase.getCurrentUser().isGuest()) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closeDialog();
                    return true;
                }
            });
        }
        // Runs after the points animation's duration. It shows the first unseen lifeline tutorial
        // when one is due and no bubble is visible, and closes the dialog otherwise.
        closeTimer = new Runnable() {
            @Override
            public void run() {
                if (isLifeLinesEnabled && !bubbleView.isShown() && !stateForUser.shownLifelinesTutorial && timeToShowLifelineTutorial) {
                    pointsContainer.setVisibility(View.INVISIBLE);
                    showTutorialLifelines();
                } else if (isLifeLinesEnabled && !bubbleView.isShown() && !stateForUser.shownLifelinesTutorial2 && timeToShowLifelineTutorial) {
                    pointsContainer.setVisibility(View.INVISIBLE);
                    showTutorialLifelines2();
                } else {
                    closeDialog();
                }
            }
        };

        this.postDelayed(closeTimer, anim.getDuration());
    }


    /**
     * Safe to call repeatedly: it cancels any pending close timer, and it only hides and notifies
     * onDialogCancel while the overlay is still visible, so a tap racing the timer cancels just
     * once.
     */
    private void closeDialog() {
        setVoidOnTouchListener();
        if (closeTimer != null) {
            removeCallbacks(closeTimer);
            closeTimer = null;
        }
        if (getVisibility() == VISIBLE) {
            hide();
            pointsContainer.setVisibility(View.GONE);
            listener.onDialogCancel();
        }
        if (pointsContainer != null)
            pointsContainer.setAnimation(null);
    }

    /**
     * Runs on the UI thread because it is triggered from lifeline button handlers. It notifies the
     * listener only when lifelines are enabled and the user can pay.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onLifelineClicked(Lifeline lifeline) {

        if(isLifeLinesEnabled) {
            if (lifeline.isAffordedBy(userDatabase.getCurrentUser())) {
                for (LifeLineHandler lifelineHandler : lifelineButtons) {
                    // Matches by identifier, so every button with that identifier is marked used,
                    // and its attention pulse is suppressed for the rest of the question.
                    if (lifelineHandler.lifeline.getIdentifier().equals(lifeline.getIdentifier())) {
                        lifelineHandler.onLifeLineUsed();
                        lifelineHandler.setAttentionAnimShown();
                    }
                }
                // Records that extra time was bought, so the larger timeout from the next question
                // update is animated in setQuestionTimeOut.
                if(lifeline.getIdentifier().equals("xt")) {
                    questionExtraTimeUsed = true;
                }
                listener.onLifelineUsed(lifeline, timeElapsed);
            } else {
                noticeField.setVisibility(View.VISIBLE);
                noticeField.setTextColor(noticeFieldExclamationColor);
                noticeField.setText(R.string.lifeline_not_enough_coinz);
                listener.onLifeLineNotUsed();
            }
        }else{
            noticeField.setVisibility(View.VISIBLE);
            noticeField.setTextColor(noticeFieldExclamationColor);
            noticeField.setText(R.string.lifeline_not_available);
        }
    }

    /**
     * Anchors the bubble to the first lifeline button, a third of the way down it. The button
     * handler chains from the first tutorial to the second if the second is unseen, and otherwise
     * re-enables the answers and closes.
     */
    private void prepBubbleViewForLifelinesTutorial(final boolean isShowingFirst) {
        View child = lifelinesContainer.getChildAt(0);
        int[] coordinates = new int[2];
        child.getLocationOnScreen(coordinates);
        // last argument selects the arrow placement of the bubble
        bubbleView.setOrigin(coordinates[0], coordinates[1] + (child.getHeight() / 3), 2);
        bubbleView.setButtonListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTutorial();
                if(isLifeLinesEnabled && isShowingFirst && !stateForUser.shownLifelinesTutorial2) {
                    showTutorialLifelines2();
                } else {
                    if(questionView != null)
                        questionView.enableButtons();
                    closeDialog();
                    bubbleView.bringBackToOriginalZindex();
                }
            }
        });

    }

    /**
     * True only when tutorials were switched on with setTutorialsOn and the user has already seen
     * the actions-left tutorial.
     */
    private boolean timeForLifelineTutorial() {
        boolean timeForTutorial = tutorialsOn;
        if(tutorialsOn)
            timeForTutorial = stateForUser.shownActionsLeftTutorial;

        return timeForTutorial;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showTutorialLifelines() {
        // If the tutorial is not due the dialog closes instead. Otherwise the shown flag is saved
        // before the bubble appears, so it is not shown again even if the user leaves
        // mid-tutorial.
        if (!timeForLifelineTutorial()) {
            closeDialog();
        } else if (lifelinesContainer.getChildCount() > 0 && getVisibility() == View.VISIBLE) {
                stateForUser.shownLifelinesTutorial = true;
                tutorialPreferenceHandler.storeClientState();
                bubbleView.setOriginalZindexAndBringToFront();
                bubbleView.updateUI(true, true, R.string.tutorial_lifeline_intro);
                prepBubbleViewForLifelinesTutorial(true);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showTutorialLifelines2() {
        // Same flow as showTutorialLifelines, for the second lifeline tutorial. Passing false
        // tells the bubble's button to close rather than chain again.
        if (!timeForLifelineTutorial()) {
            closeDialog();
        } else if (lifelinesContainer.getChildCount() > 0 && getVisibility() == View.VISIBLE) {
                stateForUser.shownLifelinesTutorial2 = true;
                tutorialPreferenceHandler.storeClientState();
                bubbleView.setOriginalZindexAndBringToFront();
                bubbleView.updateUI(true, true, R.string.tutorial_lifeline_giveaway);
                prepBubbleViewForLifelinesTutorial(false);

        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideTutorial() {
        bubbleView.hideTutorial();
    }

    public void setTextBubbleView(TextBubbleView bubbleView) {
        this.bubbleView = bubbleView;
    }

    /**
     * When disabled, buttons keep their click handling, so a tap still reaches onLifelineClicked
     * and shows the "not available" notice.
     */
    public void setLifeLinesEnabled(boolean lifeLinesEnabled) {
        this.isLifeLinesEnabled = lifeLinesEnabled;
        if(!lifeLinesEnabled) {
            for (LifeLineHandler button : lifelineButtons) {
                button.disableLifeLineKeepClick();
            }
        }
    }

    /**
     * A question without a picture URL gets the text layout. A null question or a question with a
     * picture gets the image layout, and a null question gets no data bound.
     */
    private void prepareQuestion(Question q, ImageZoom imageZoom) {
        if (q != null && q.pictureUrl == null) {
            questionView = (QuestionView) inflater.inflate(R.layout.question_dialog_text, null);
        } else {
            questionView = (QuestionView) inflater.inflate(R.layout.question_dialog_image, null);
        }
        questionView.setListener(this);
        if (q != null) {
            questionView.prepareQuestionInfo(q, imageZoom);
        }
    }

    private void populateQuestionInfo(Question question) {
        // Strips "- " sequences before rendering the topic as HTML.
        String title = question.topic.replace("- ", "");
        topicTextView.setText(Html.fromHtml(title));

        // Only these three categories set the notice. Other categories leave it as reset() or a
        // lifeline notice left it.
        switch (question.subtitleCategory) {
            case REPEATED_QUESTION:
                noticeField.setVisibility(View.VISIBLE);
                noticeField.setTextColor(noticeFieldStandardColor);
                noticeField.setText(R.string.repeated_question);
                break;
            case SPONSORED_QUESTION:
                noticeField.setVisibility(View.VISIBLE);
                noticeField.setTextColor(noticeFieldStandardColor);
                noticeField.setText(getContext().getString(R.string.question_sponsored_by, question.originSponsor));
                break;
            case USER_CREATED_QUESTION:
                noticeField.setVisibility(View.VISIBLE);
                noticeField.setTextColor(noticeFieldStandardColor);
                noticeField.setText(getContext().getString(R.string.question_created_by, question.originUsername));
                break;
        }

        // Clears the previous child first, since questionView may be new for this question.
        questionLayout.removeAllViews();
        questionLayout.addView(questionView);
        questionView.populateQuestionInfo(question);
    }

    public void setTutorialsOn() {
        tutorialsOn = true;
    }

    /**
     * Callbacks to the screen that hosts the dialog. setStartTime is called only when a question
     * opens without a known end time.
     */
    public static interface QuestionDialogListener {
        public void onDialogCancel();

        public void onQuestionShown();

        public void onQuestionAnswered(int answer, int time);

        public void onLifelineUsed(Lifeline lifeline, int elapsedTime);

        public void onLifeLineNotUsed();

        public void onVisibilityChanged(boolean visible);

        public void setStartTime(long startTime);
    }

}
