/*
 * Subclass of QuestionDialogHandler that supplies its resources, singletons and child view
 * references, and moves several of its calls onto the right thread. The constructor runs init_,
 * which reads colours, the layout inflater and two singletons while this instance's notifier is
 * current, and registers the instance as a view-change listener on it. The first onFinishInflate
 * makes that notifier call onViewChanged, which looks up every child view and then calls init().
 * Each view-touching method runs directly when called on the main thread and is otherwise posted
 * to it through handler_. backgroundQuestionDialog is always handed to BackgroundExecutor.
 */
package com.fenlevex.android.activity.game;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlevex.android.domain.UserDatabase_;
import com.fenlevex.android.domain.model.game.Lifeline;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.view.CenteredContainer;
import com.fenlevex.android.view.CountDownView;
import com.fenlevex.common.android.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionDialogHandler_
    extends QuestionDialogHandler
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the notify step so the child-view lookup and init() happen once, even though
     * onFinishInflate can be reached both from build and from XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, after the posting
     * call has already returned.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public QuestionDialogHandler_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For instances created in code: no XML inflation will call onFinishInflate, so it is called
     * here to run the view lookup and init() the same way.
     */
    public static QuestionDialogHandler build(Context context, AttributeSet attrs) {
        QuestionDialogHandler_ instance = new QuestionDialogHandler_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs after the view fields are bound.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Colours are read once here, so later changes to the resources are not picked up by this
        // instance.
        Resources resources_ = getContext().getResources();
        redCountDown = resources_.getColor(R.color.theme_red_countdown);
        greenCountDown = resources_.getColor(R.color.theme_green_countdown);
        noticeFieldExclamationColor = resources_.getColor(R.color.red);
        noticeFieldStandardColor = resources_.getColor(R.color.theme_sponsored_question);
        inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Both are per-context singletons fetched through their getInstance_ methods, not new
        // objects per dialog.
        tutorialPreferenceHandler = ClientStateHandler_.getInstance_(getContext());
        userDatabase = UserDatabase_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast expects the view with that id to be of the given type; a different type fails
        // here with ClassCastException.
        extratimeFrame = ((TextView) hasViews.findViewById(R.id.extratime_frame));
        downloadingQuestionTextView = hasViews.findViewById(R.id.downloading_question);
        questionContainer = hasViews.findViewById(R.id.question_header);
        countdownView = ((CountDownView) hasViews.findViewById(R.id.question_coundown_shape));
        noticeField = ((TextView) hasViews.findViewById(R.id.lifeline_not_enough_coinz));
        extratimeContainer = ((CenteredContainer) hasViews.findViewById(R.id.extratime_container));
        topicTextView = ((TextView) hasViews.findViewById(R.id.question_topic));
        questionLayout = ((FrameLayout) hasViews.findViewById(R.id.question));
        pointsTextView = ((TextView) hasViews.findViewById(R.id.points_frame));
        pointsContainer = ((CenteredContainer) hasViews.findViewById(R.id.points_container));
        lifelinesContainer = ((ViewGroup) hasViews.findViewById(R.id.life_lines_container));
        countdownImageView = ((ImageView) hasViews.findViewById(R.id.question_countdown));
        countdownProgress = ((ProgressBar) hasViews.findViewById(R.id.timer_spinner));
        // Called last so that init() in the base class sees every view field already assigned.
        init();
    }

    public void hideTutorial() {
        // On the main thread the base method runs before this returns. From any other thread it is
        // posted, so it runs later and the caller cannot rely on its effects yet.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideTutorial();
        } else {
            handler_.post(
                new Runnable() {


                    public void run() {
                        QuestionDialogHandler_.super.hideTutorial();
                    }

                }
            );
        }
    }

    /**
     * The lifeline is captured as a final local so the posted Runnable can pass it on when it
     * runs.
     */
    public void onLifelineClicked(final Lifeline lifeline) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLifelineClicked(lifeline);
        } else {
            handler_.post(
                new Runnable() {


                    public void run() {
                        QuestionDialogHandler_.super.onLifelineClicked(lifeline);
                    }

                }
            );
        }
    }

    public void addLifelines() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addLifelines();
        } else {
            handler_.post(
                new Runnable() {


                    public void run() {
                        QuestionDialogHandler_.super.addLifelines();
                    }

                }
            );
        }
    }

    public void showTutorialLifelines2() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTutorialLifelines2();
        } else {
            handler_.post(
                new Runnable() {


                    public void run() {
                        QuestionDialogHandler_.super.showTutorialLifelines2();
                    }

                }
            );
        }
    }

    public void showTutorialLifelines() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTutorialLifelines();
        } else {
            handler_.post(
                new Runnable() {


                    public void run() {
                        QuestionDialogHandler_.super.showTutorialLifelines();
                    }

                }
            );
        }
    }

    /**
     * When posted, the time values are those captured at call time; any delay before the main
     * thread runs the Runnable is not reflected in them.
     */
    public void postShowQuestionDialog(final Question question, final long questionStartedTime, final int timeLeftWhenServerStarted, final int timeLeft) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.postShowQuestionDialog(question, questionStartedTime, timeLeftWhenServerStarted, timeLeft);
        } else {
            handler_.post(
                new Runnable() {


                    public void run() {
                        QuestionDialogHandler_.super.postShowQuestionDialog(question, questionStartedTime, timeLeftWhenServerStarted, timeLeft);
                    }

                }
            );
        }
    }

    /**
     * Always runs on a BackgroundExecutor thread, even if the caller is already off the main
     * thread, and returns at once without waiting for the work.
     */
    public void backgroundQuestionDialog(final Question question, final long startTime, final int goToTime, final int timePlayed, final ImageZoom imageZoom) {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {


                public void execute() {
                    try {
                        QuestionDialogHandler_.super.backgroundQuestionDialog(question, startTime, goToTime, timePlayed, imageZoom);
                    } catch (Throwable e) {
                        // Anything thrown in the task is passed to the default uncaught-exception
                        // handler, so it is reported the same way an uncaught exception on a
                        // normal thread would be.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }

            }
        );
    }

}
