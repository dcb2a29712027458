/*
 * Binds one question tile's view to drag and drop: it fills the view from a QuestionTile, starts a
 * transfer on touch, and serves as a drop target for other tiles. On touch it hands the tile to
 * the TransferLayer and hides the icon, multiplier and sponsored badges while the tile is held.
 * The TransferSource callbacks show again only the badges that were showing. As a target, hint
 * previews the combined multiplier, endHint restores the title, and drop reports the combination
 * to the listener. A drop is accepted only from a tile of the same category with a different id.
 */
package com.fenlevex.android.activity.game;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.android.view.DropTarget;
import com.fenlevex.android.view.TransferLayer;
import com.fenlevex.android.view.TransferSource;
import com.fenlevex.common.android.R;

public class QuestionDragDropHandler implements View.OnTouchListener, DropTarget {

  private final QuestionTile question;
  private final QuestionDragDropListener listener;
  private final TransferLayer transferLayer;
  /**
   * Assigned in setQuestionData; hint, endHint and drop all rewrite this text.
   */
  private TextView textView;
  private final Resources resources;

  /**
   * The first argument is the tile shown by this view (the target), the second the tile dropped
   * onto it.
   */
  public interface QuestionDragDropListener {
    void onQuestionCombined(QuestionTile heldQuestion, QuestionTile droppedQuestion);
  }

  public QuestionDragDropHandler(TransferLayer transferLayer, QuestionTile question,
      QuestionDragDropListener listener, final View view, Resources resources) {
    this.transferLayer = transferLayer;
    this.question = question;
    this.listener = listener;
    this.resources = resources;
    view.setOnTouchListener(this);

    setQuestionData(view);
  }

  @Override
  public boolean onTouch(final View view, MotionEvent event) {
    // Visibility is captured before anything is hidden, so the callbacks restore only what was
    // showing; a tile that is not sponsored keeps its sponsored text hidden after the drag.
    final boolean multiplierWasShowing = view.findViewById(R.id.multiplierText).getVisibility() == View.VISIBLE;
    final boolean sponsoredIsShowing = view.findViewById(R.id.sponsoredText).getVisibility() == View.VISIBLE;
    // transfer reports whether a drag began. Both outcomes restore the same badges, so success and
    // failure leave the view looking the same.
    boolean okToTransfer = transferLayer.transfer(new TransferSource() {
      public void onTransferOk() {
        view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        if (multiplierWasShowing) {
          view.findViewById(R.id.multiplierText).setVisibility(View.VISIBLE);
        }
        if (sponsoredIsShowing) {
          view.findViewById(R.id.sponsoredText).setVisibility(View.VISIBLE);
        }
      }

      public void onTransferFailed() {
        view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        if (multiplierWasShowing) {
          view.findViewById(R.id.multiplierText).setVisibility(View.VISIBLE);
        }
        if (sponsoredIsShowing) {
          view.findViewById(R.id.sponsoredText).setVisibility(View.VISIBLE);
        }
      }
    }, question);
    if (okToTransfer) {
      view.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.multiplierText).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.sponsoredText).setVisibility(View.INVISIBLE);
    }
    // The event is not consumed, so other touch handling on this view still receives it.
    return false; // not handled
  }

  @Override
  public void hint(QuestionTile held, int x, int y) {
    if (canDrop(held)) {
      int heldMultiplier = held.getMultiplier();
      int myMultiplier = question.getMultiplier();
      // Example: held multiplier 2 on a tile with multiplier 3 gives the string formatted with 5.
      // Removing "- " keeps the title on a single line below the added break.
      String combinedText =
          resources.getString(R.string.drop_to_create_MUL, heldMultiplier + myMultiplier) + "<br/>"
              + question.getTitle().replace("- ", "");

      textView.setText(Html.fromHtml(combinedText));
      textView.requestLayout();
    }
  }

  public void endHint() {
    // Puts back the title exactly as setQuestionData first formatted it, with "- " turned into a
    // line break.
    String questionText = question.getTitle().replace("- ", "<br/>");
    textView.setText(Html.fromHtml(questionText));
    textView.requestLayout();
  }

  @Override
  public boolean drop(QuestionTile held, int x, int y) {
    boolean changed = false;
    // The text is collapsed to one ellipsized line on any valid drop, but changed becomes true
    // only when a listener exists to receive it.
    if (canDrop(held)) {
      if (listener != null) {
        listener.onQuestionCombined(question, held);
        changed = true;
      }
      String questionText = question.getTitle().replace("- ", "<br/>");
      textView.setLines(1);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      textView.setText(Html.fromHtml(questionText));
      textView.setSingleLine();
    }
    return changed;
  }

  private void setQuestionData(View view) {
    textView = (TextView) view.findViewById(R.id.text);
    // Starts at two lines; the "- " replaced by <br/> becomes a real line break once Html.fromHtml
    // parses it.
    textView.setLines(2);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    String questionText = question.getTitle().replace("- ", "<br/>");
    textView.setText(Html.fromHtml(questionText));
    ImageView icon = (ImageView) view.findViewById(R.id.icon);
    icon.setImageResource(question.getQuestionCategory().getCategoryIcon());
    if (question.isSponsored()) {
      TextView sponsoredText = (TextView) view.findViewById(R.id.sponsoredText);
      sponsoredText.setVisibility(View.VISIBLE);
    }
    // The badge is shown only above 1; for a multiplier of 3 the multiplier string is formatted
    // with "3".
    if (question.getMultiplier() > 1) {
      TextView multiplierText = (TextView) view.findViewById(R.id.multiplierText);
      multiplierText.setVisibility(View.VISIBLE);
      multiplierText.setText(resources.getString(R.string.multiplier, String.valueOf(
          question.getMultiplier())));
    }
  }

  private boolean canDrop(QuestionTile held) {
    // The id check stops a tile from being dropped onto itself even though its category matches.
    boolean sameType = held.getQuestionCategory() == question.getQuestionCategory();
    boolean sameQuestion = held.getId() == question.getId();
    return sameType && !sameQuestion;
  }
}
