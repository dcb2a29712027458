/*
 * Shows the current question tiles as tappable rows so the player can mark some for swapping, with
 * a running cost label and an error line. setCurrentQuestionTiles must be called first: it stores
 * the score, clears the selection and rebuilds the rows. Each row's click handler adds or removes
 * its tile, allowing at most five at 100 points each, checked against the score. The swap and
 * cancel buttons report to the single listener and hide the view.
 */
package com.fenlevex.android.activity.game.settings;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class SwapQuestionsView extends LinearLayout {
    @App
    Fenlevex app;

    @ViewById(resName = "swap_questions_menu")
    LinearLayout questionsMenu;

    @ViewById(resName = "swap_questions_cost")
    TextView cost;
    @ViewById(resName = "swap_questions_error")
    TextView error;

    @ViewById(resName = "swap_questions_cost_title")
    TextView title;

    /**
     * Tiles currently picked; contains and remove rely on QuestionTile equality. The swap button
     * passes this very list, and the next setCurrentQuestionTiles replaces it with a new list
     * instead of clearing it.
     */
    private List<QuestionTile> questionsToSwap = new ArrayList<QuestionTile>();
    private SwapQuestionListener listener;
    /**
     * Points available, used only to cap how many tiles can be picked.
     */
    private int score;

    public SwapQuestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SwapQuestionListener {
        void onCancel();

        void onSwapRequested(List<QuestionTile> questionTiles);
    }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void addSwapSwapQuestionListener(SwapQuestionListener listener) {
        this.listener = listener;
    }

    public void setCurrentQuestionTiles(List<QuestionTile> questionTiles, int score) {
        this.score = score;
        this.questionsToSwap = new ArrayList<QuestionTile>();
        title.setText(getContext().getString(R.string.cost_of_swapping_NN_questions, 0));
        cost.setText("0p");
        error.setVisibility(View.INVISIBLE);
        updateQuestionTiles(questionTiles);
        setVisibility(View.VISIBLE);
    }

    private void updateQuestionTiles(List<QuestionTile> questionTiles) {
        questionsMenu.removeAllViews();

        for (final QuestionTile question : questionTiles) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.question, null);
            Utils.setTypeFace(view, app.getTypeFace(), app.getTypeFaceBold());

            TextView textView = (TextView) view.findViewById(R.id.text);
            // Each "- " in the title becomes a line break once parsed as HTML.
            String questionTitle = question.getTitle().replace("- ", "<br/>");
            textView.setText(Html.fromHtml(questionTitle));

            // The multiplier label appears only for multipliers above 1.
            if (question.getMultiplier() > 1) {
                TextView multiplierText = (TextView) view.findViewById(R.id.multiplierText);
                multiplierText.setVisibility(View.VISIBLE);
                multiplierText.setText(getContext().getString(R.string.multiplier, String.valueOf(question.getMultiplier())));
            }

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(question.getQuestionCategory().getCategoryIcon());

            // Up to 5 questions can be selected, each costing 100 points
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (questionsToSwap.contains(question)) {
                        // At most five are ever selected, so after a deselect the count is within
                        // the limit and the error is cleared.
                        if (questionsToSwap.size() - 1 < 6) {
                            error.setVisibility(View.INVISIBLE);
                        }
                        view.setBackgroundResource(R.color.theme_swap_question_not_selected);
                        questionsToSwap.remove(question);
                    } else {
                        final int nbr = questionsToSwap.size() + 1;
                        // nbr is the count this click would reach. Example: a score of 250 with
                        // two picked gives nbr 3, and 300 > 250, so the points error shows. A
                        // score of 1000 with five picked gives nbr 6 and the max-five error. When
                        // both limits fail, the points message wins.
                        if (nbr < 6 && nbr * 100 <= score) {
                            error.setVisibility(View.INVISIBLE);
                            view.setBackgroundResource(R.color.theme_swap_question_selected);
                            questionsToSwap.add(question);
                        } else if (nbr * 100 > score) {
                            error.setVisibility(View.VISIBLE);
                            error.setText(R.string.you_need_more_points_to_swap_more_questions);
                        } else {
                            error.setVisibility(View.VISIBLE);
                            error.setText(getContext().getString(R.string.you_can_swap_max_N_questions, 5));
                        }
                    }

                    final int nbrsToSwap = questionsToSwap.size();
                    // Labels are refreshed after every click, rejected ones included: three picked
                    // shows "300p" with the plural title, and exactly one uses the singular title.
                    cost.setText(Integer.toString(nbrsToSwap * 100) + "p");
                    title.setText(nbrsToSwap == 1 ? getContext().getString(R.string.cost_of_swapping_1_question) : getContext().getString(R.string.cost_of_swapping_NN_questions, nbrsToSwap));
                }
            });

            questionsMenu.addView(view);
        }
    }

    @Click(resName = "doSwapQuestions")
    void doSwapQuestions() {
        if (listener != null) {
            listener.onSwapRequested(questionsToSwap);
        }
        // The listener is called before the view hides itself; the selection is not cleared here.
        this.setVisibility(INVISIBLE);

    }

    @Click(resName = "doCancelSwapQuestions")
    void doCancelSwapQuestions() {
        if (listener != null) {
            listener.onCancel();
        }
        this.setVisibility(INVISIBLE);
    }
}
