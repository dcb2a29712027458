/*
 * Question view that adds a picture to the inherited text and answers, and lets the user tap it to
 * open a zoomed copy through ImageZoom. prepareQuestionInfo loads the bitmap and
 * populateQuestionInfo shows it, so prepare must run first.
 */
package com.fenlevex.android.activity.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.server.ImageDownloadService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class QuestionViewImage extends QuestionView {
  @Bean
  ImageDownloadService downloadService;

  @ViewById(resName = "question_image")
  ImageView questionImage;

  /**
   * Null until prepareQuestionInfo runs; zoom does nothing while it is null.
   */
  private ImageZoom imageZoom;

  public QuestionViewImage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QuestionViewImage(Context context) {
    super(context);
  }

  private Bitmap bmp;

  void prepareQuestionInfo(Question question, ImageZoom imageZoom) {
    this.imageZoom = imageZoom;
    // The picture was fetched into the cache before the tile's move was sent.
    bmp = downloadService.download(question.pictureUrl).getBitmap();
  }

  void populateQuestionInfo(Question question) {
    questionImage.setImageBitmap(bmp);

    super.populateQuestionInfo(question);
  }

  void reset() {
    super.reset();
    ColorDrawable transparentBG = new ColorDrawable();
    transparentBG.setAlpha(100);
    questionImage.setImageDrawable(transparentBG);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Shows the image again on detach, so a zoom still running does not leave it hidden.
    cancel();
  }

  public void cancel() {
    questionImage.setVisibility(View.VISIBLE);
    questionImage.invalidate();
  }

  @Click(resName = "question_image")
  public void zoom() {
    cancel();
    if (imageZoom != null) {
      // The on-screen rectangle is taken before the image is hidden and is where the zoom starts;
      // the Runnable shows the image again when the zoom ends.
      final Rect startBounds = new Rect();

      questionImage.getGlobalVisibleRect(startBounds);
      questionImage.setVisibility(View.INVISIBLE);

      imageZoom.zoomImage(bmp, startBounds, new Runnable() {
        @Override
        public void run() {
          questionImage.setVisibility(View.VISIBLE);
        }
      });
    }
  }
}
