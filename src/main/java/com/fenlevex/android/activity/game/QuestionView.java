/*
 * Base view for a four-answer question: it shows the question text and four answer buttons, paints
 * each button's background for its state, and reports the chosen answer to a
 * QuestionActionListener. After the views are bound, createButtonList gathers the buttons into an
 * array indexed 0 to 3 and gives them the normal background. populateQuestionInfo fills the texts
 * and greys out disabled alternatives. A click paints the chosen button, locks all four and
 * forwards the index. setAnswerResult then colours the correct and the chosen wrong answer, and
 * reset returns everything to blank and clickable. prepareQuestionInfo does nothing here, leaving
 * subclasses a step to load data before populating.
 */
package com.fenlevex.android.activity.game;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.QuestionAnswer;
import com.fenlevex.android.view.drawable.AnswerButtonShapeDrawable;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EView
abstract public class QuestionView extends LinearLayout {

  @App
  Fenlevex app;

  @ViewById(resName = "question")
  TextView questionTextView;

  @ViewById(resName = "on_question_answer_one")
  Button answerButton1;
  @ViewById(resName = "on_question_answer_two")
  Button answerButton2;
  @ViewById(resName = "on_question_answer_three")
  Button answerButton3;
  @ViewById(resName = "on_question_answer_four")
  Button answerButton4;

  /**
   * Colour values resolved from the named colour resources, used with AnswerButtonShapeDrawable as
   * fill and border for each button state.
   */
  @ColorRes(resName = "question_button_clicked")
  int clickedButtonColor;
  @ColorRes(resName = "question_button_normal")
  int normalButtonColor;
  @ColorRes(resName = "question_button_disabled")
  int disabledButtonColor;

  @ColorRes(resName = "question_button_correct")
  int correctButtonColor;
  @ColorRes(resName = "question_button_incorrect")
  int incorrectButtonColor;

  @ColorRes(resName = "question_button_clicked_border")
  int clickedButtonBorderColor;
  @ColorRes(resName = "question_button_correct_border")
  int correctButtonBorderColor;
  @ColorRes(resName = "red_incorrect")
  int incorrectButtonBorderColor;

  /**
   * Null until createButtonList runs. Its indexes match those passed by the click handlers and
   * stored in answerIndex.
   */
  private Button[] answerButtons;

  /**
   * Last chosen answer, set by a click or by setAnswer and read by setAnswerResult and
   * getClickedAnswerView; it is 0 before any choice and reset does not clear it.
   */
  private int answerIndex;
  private QuestionActionListener listener;
  /**
   * Kept for building AnswerButtonShapeDrawable backgrounds.
   */
  private final Context context;

  /**
   * Runs only after view injection, so the four button fields are non-null here.
   */
  @AfterViews
  void createButtonList() {
    answerButtons = new Button[4];
    answerButtons[0] = answerButton1;
    answerButtons[1] = answerButton2;
    answerButtons[2] = answerButton3;
    answerButtons[3] = answerButton4;

    answerButton1.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton2.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton3.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton4.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    Utils.setTypeFace(this, app.getTypeFace(), app.getTypeFaceBold());
  }

  public QuestionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public QuestionView(Context context) {
    super(context);
    this.context = context;
  }

  @Click(resName = "on_question_answer_one")
  void onQuestionAnswerOne(View v) {
    handleAnswerButtonClicked(0);
  }

  @Click(resName = "on_question_answer_two")
  void onQuestionAnswerTwo(View v) {
    handleAnswerButtonClicked(1);
  }

  @Click(resName = "on_question_answer_three")
  void onQuestionAnswerThree(View v) {
    handleAnswerButtonClicked(2);
  }

  @Click(resName = "on_question_answer_four")
  void onQuestionAnswerFour(View v) {
    handleAnswerButtonClicked(3);
  }

  /**
   * Locking all four buttons makes only the first click per question count until reset re-enables
   * them. setListener must have been called before any click, since the listener is used without a
   * null check.
   */
  private void handleAnswerButtonClicked(int index) {
    View answerButton = answerButtons[index];
    answerButton.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, clickedButtonColor, clickedButtonBorderColor));
    answerButton1.setClickable(false);
    answerButton2.setClickable(false);
    answerButton3.setClickable(false);
    answerButton4.setClickable(false);
    answerIndex = index;
    listener.handleAnswerButtonClicked(index);
  }

  void setListener(QuestionActionListener listener) {
    this.listener = listener;
  }

  /**
   * Empty here; QuestionViewImage overrides it to load its picture before populateQuestionInfo
   * runs.
   */
  void prepareQuestionInfo(Question question, ImageZoom imageZoom) {
  }

  /**
   * Needs at least four alternatives, otherwise get(3) throws. Only disabled alternatives get a
   * new background; enabled ones keep whatever they had, so reset is what restores the normal
   * colours between questions.
   */
  void populateQuestionInfo(Question question) {
    questionTextView.setText(question.text);
    requestLayout();
    setButtonText(question.alternatives.get(0).text, answerButton1);
    answerButton1.setEnabled(question.alternatives.get(0).enabled);
    if (!question.alternatives.get(0).enabled) {
      answerButton1.setBackgroundDrawable(new AnswerButtonShapeDrawable(
          context, Color.WHITE, disabledButtonColor));
    }
    setButtonText(question.alternatives.get(1).text, answerButton2);
    answerButton2.setEnabled(question.alternatives.get(1).enabled);
    if (!question.alternatives.get(1).enabled) {
      answerButton2.setBackgroundDrawable(new AnswerButtonShapeDrawable(
          context, Color.WHITE, disabledButtonColor));
    }
    setButtonText(question.alternatives.get(2).text, answerButton3);
    answerButton3.setEnabled(question.alternatives.get(2).enabled);
    if (!question.alternatives.get(2).enabled) {
      answerButton3.setBackgroundDrawable(new AnswerButtonShapeDrawable(
          context, Color.WHITE, disabledButtonColor));
    }
    setButtonText(question.alternatives.get(3).text, answerButton4);
    answerButton4.setEnabled(question.alternatives.get(3).enabled);
    if (!question.alternatives.get(3).enabled) {
      answerButton4.setBackgroundDrawable(new AnswerButtonShapeDrawable(
          context, Color.WHITE, disabledButtonColor));
    }
  }

  /**
   * Fitting waits for a layout pass because the button's size is not known before then. The
   * listener removes itself after fitting once.
   */
  private void setButtonText(final String text, final Button button) {
    ViewTreeObserver vo = button.getViewTreeObserver();
    vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        // Removed before fitting, so a layout pass caused by the fitting does not run this again.
        button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Utils.fitTextIntoView(text, button);
      }
    });
  }

  /**
   * Changes visibility only; clickability is restored by reset, not here.
   */
  void enableButtons() {
    answerButton1.setVisibility(VISIBLE);
    answerButton2.setVisibility(VISIBLE);
    answerButton3.setVisibility(VISIBLE);
    answerButton4.setVisibility(VISIBLE);
  }

  /**
   * Restores the normal colours, clickability and empty texts. answerIndex is left unchanged.
   */
  void reset() {
    answerButton1.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton2.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton3.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton4.setBackgroundDrawable(new AnswerButtonShapeDrawable(context, Color.WHITE, normalButtonColor));
    answerButton1.setClickable(true);
    answerButton2.setClickable(true);
    answerButton3.setClickable(true);
    answerButton4.setClickable(true);
    questionTextView.setText("");
    answerButton1.setText("");
    answerButton2.setText("");
    answerButton3.setText("");
    answerButton4.setText("");
  }

  /**
   * A correctIndex of -1 leaves every button as it is; any other value paints that button with the
   * correct colours. Verdict "O" replaces the question text with the too_late string, and "I"
   * paints the button at answerIndex with the incorrect colours.
   */
  public void setAnswerResult(QuestionAnswer answer) {
    if (answer.result.correctIndex != -1) {
      answerButtons[answer.result.correctIndex].setBackgroundDrawable(new AnswerButtonShapeDrawable(
          context, correctButtonColor, correctButtonBorderColor));
    }
    if (answer.result.verdict.equals("O")) {
      questionTextView.setText(R.string.too_late);
    } else if (answer.result.verdict.equals("I")) {

      answerButtons[answerIndex].setBackgroundDrawable(new AnswerButtonShapeDrawable(
          context, incorrectButtonColor, incorrectButtonBorderColor));
    }
  }

  public View getClickedAnswerView() {
    return answerButtons[answerIndex];
  }

  /**
   * Marks the given answer with a drawable resource instead of a shape drawable. Unlike a click,
   * it neither locks the buttons nor calls the listener.
   */
  public void setAnswer(int answer) {
    answerIndex = answer;
    answerButtons[answerIndex].setBackgroundResource(R.drawable.question_dialog_yellow_button_bg);
  }
}
