package com.fenlevex.android.activity.game;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.annotations.EView;

/**
 * Question view for a question without a picture: the text and the four answer buttons of
 * QuestionView only. Root of question_dialog_text.
 */
@EView
public class QuestionViewText extends QuestionView {

  public QuestionViewText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QuestionViewText(Context context) {
    super(context);
  }
}
