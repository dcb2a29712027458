/*
 * Shows a pie chart with a six-entry legend, counting rows 1-3 as the left column and 4-6 as the
 * right. Once the views are bound, init sizes the pie to 26% of the screen width and registers one
 * global-layout listener per legend row. Each listener records its row's height and calls
 * adjustLayoutHeight, which acts only when all six are known: it sizes the container and then
 * clears the heights again. setRatios fills the legend, normalizes the ratios by their sum and
 * passes the pieces to PieView.
 */
package com.fenlevex.android.view.statspiechart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.view.DotView;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class StatsPieHandler extends RelativeLayout
{
    @ViewById(resName = "pie_category_1_text") TextView category1View;
    @ViewById(resName = "pie_category_2_text") TextView category2View;
    @ViewById(resName = "pie_category_3_text") TextView category3View;
    @ViewById(resName = "pie_category_4_text") TextView category4View;
    @ViewById(resName = "pie_category_5_text") TextView category5View;
    @ViewById(resName = "pie_category_6_text") TextView category6View;

    /**
     * Legend rows whose measured heights drive the container height.
     */
    @ViewById(resName = "pie_category_1") LinearLayout category1Text;
    @ViewById(resName = "pie_category_2") LinearLayout category2Text;
    @ViewById(resName = "pie_category_3") LinearLayout category3Text;
    @ViewById(resName = "pie_category_4") LinearLayout category4Text;
    @ViewById(resName = "pie_category_5") LinearLayout category5Text;
    @ViewById(resName = "pie_category_6") LinearLayout category6Text;

    /**
     * Color dots tinted with each category's color in setRatios.
     */
    @ViewById(resName = "dot_category_1") DotView category1Dot;
    @ViewById(resName = "dot_category_2") DotView category2Dot;
    @ViewById(resName = "dot_category_3") DotView category3Dot;
    @ViewById(resName = "dot_category_4") DotView category4Dot;
    @ViewById(resName = "dot_category_5") DotView category5Dot;
    @ViewById(resName = "dot_category_6") DotView category6Dot;

    @ViewById(resName = "pie_view") PieView pieView;
    @ViewById(resName = "pie_view_container") RelativeLayout pieContainer;

    /**
     * -1 means the row has not been measured since the last adjustment.
     */
    int heightOfText1 = -1;
    int heightOfText2 = -1;
    int heightOfText3 = -1;
    int heightOfText4 = -1;
    int heightOfText5 = -1;
    int heightOfText6 = -1;

    public StatsPieHandler(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @AfterViews
    void init()
    {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // This is the width of the whole display, not of this view.
        int width = metrics.widthPixels;

        //size the pie relative to the screen width
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pieView.getLayoutParams();
        // For example, a 1080-pixel display gives a 280-pixel square pie.
        int autoSize = (int) (width * 0.26f);
        // Edits the existing LayoutParams in place; the new size applies on the pie's next layout
        // pass.
        layoutParams.height = autoSize;
        layoutParams.width = autoSize;
        pieView.invalidate();

        // The listeners are never removed, so after every layout pass of the tree all six fire and
        // together refill the six heights.
        category1Text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                StatsPieHandler.this.heightOfText1 = category1Text.getHeight();
                StatsPieHandler.this.adjustLayoutHeight();
            }
        });
        category2Text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                StatsPieHandler.this.heightOfText2 = category2Text.getHeight();
                StatsPieHandler.this.adjustLayoutHeight();
            }
        });
        category3Text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                StatsPieHandler.this.heightOfText3 = category3Text.getHeight();
                StatsPieHandler.this.adjustLayoutHeight();
            }
        });
        category4Text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                StatsPieHandler.this.heightOfText4 = category4Text.getHeight();
                StatsPieHandler.this.adjustLayoutHeight();
            }
        });
        category5Text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                StatsPieHandler.this.heightOfText5 = category5Text.getHeight();
                StatsPieHandler.this.adjustLayoutHeight();
            }
        });
        category6Text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                StatsPieHandler.this.heightOfText6 = category6Text.getHeight();
                StatsPieHandler.this.adjustLayoutHeight();
            }
        });

    }

    private void adjustLayoutHeight()
    {
        //called from every layout pass; only acts once all six text heights have been measured
        if (heightOfText1 == -1 || heightOfText2 == -1 || heightOfText3 == -1 || heightOfText4 == -1 || heightOfText5 == -1 || heightOfText6 == -1)
        {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) pieContainer.getLayoutParams();

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int autoSize = (int) (width * 0.26f);

        // Uses the title's declared layout height, not its measured height.
        int extraHeight = this.findViewById(R.id.pie_title).getLayoutParams().height;

        int totalHeightLeftSide = heightOfText1 + heightOfText2 + heightOfText3;
        int totalHeightRightSide = heightOfText4 + heightOfText5 + heightOfText6;

        int finalHeight = -1;

        // if both columns fit beside the pie, the height is pie plus title; otherwise it is the
        // taller column, but never less than pie plus title. e.g. pie 280, title 40: columns 270
        // and 250 give 320, columns 300 and 250 give 320, columns 340 and 250 give 340.
        if (totalHeightLeftSide <= autoSize && totalHeightRightSide <= autoSize)
        {
            finalHeight = autoSize + extraHeight;
        }
        else
        {
            finalHeight = Math.max(autoSize + extraHeight, Math.max(totalHeightLeftSide, totalHeightRightSide));
        }

        // Only a new size asks for another layout, so the passes end once it holds.
        boolean resized = layoutParams.height != finalHeight || layoutParams.width != width;
        layoutParams.height = finalHeight;
        // The container spans the full display width.
        layoutParams.width = width;

        // Cleared so the next adjustment waits until all six rows have been measured again.
        heightOfText1 = heightOfText2 = heightOfText3 = heightOfText4 = heightOfText5 = heightOfText6 = -1;

        if (resized) {
            pieContainer.requestLayout();
        }
    }

    public void setRatios(CategoryPiePiece cat1, CategoryPiePiece cat2, CategoryPiePiece cat3,
                          CategoryPiePiece cat4, CategoryPiePiece cat5, CategoryPiePiece cat6)
    {
        // Shows the raw ratio to one decimal place; for example, name "Food" with ratio 12.34
        // gives "Food (12.3%)".
        category1View.setText(cat1.name + " (" + roundToOneDigit(cat1.ratio) + "%)");
        category2View.setText(cat2.name + " (" + roundToOneDigit(cat2.ratio) + "%)");
        category3View.setText(cat3.name + " (" + roundToOneDigit(cat3.ratio) + "%)");
        category4View.setText(cat4.name + " (" + roundToOneDigit(cat4.ratio) + "%)");
        category5View.setText(cat5.name + " (" + roundToOneDigit(cat5.ratio) + "%)");
        category6View.setText(cat6.name + " (" + roundToOneDigit(cat6.ratio) + "%)");

        category1Dot.setTintColor(cat1.color);
        category2Dot.setTintColor(cat2.color);
        category3Dot.setTintColor(cat3.color);
        category4Dot.setTintColor(cat4.color);
        category5Dot.setTintColor(cat5.color);
        category6Dot.setTintColor(cat6.color);

        //obtain the sum for relative ratios

        float sum = cat1.ratio + cat2.ratio + cat3.ratio + cat4.ratio + cat5.ratio + cat6.ratio;

        // For example, ratios 50, 30, 20, 0, 0 and 0 sum to 100 and give shares 0.5, 0.3, 0.2, 0,
        // 0 and 0. A zero sum makes every share NaN, so PieView draws no wedge.
        cat1.calculateRelativeRatio(sum);
        cat2.calculateRelativeRatio(sum);
        cat3.calculateRelativeRatio(sum);
        cat4.calculateRelativeRatio(sum);
        cat5.calculateRelativeRatio(sum);
        cat6.calculateRelativeRatio(sum);

        // PieView paints in list order clockwise from twelve o'clock, so the slices run 4, 5, 6
        // and then 3, 2, 1.
        pieView.setPies(cat4, cat5, cat6, cat3, cat2, cat1);
    }

    @SuppressLint("DefaultLocale")
    private String roundToOneDigit(float some)
    {
        // String.format uses the default locale, so the decimal separator may be a comma, as in
        // "12,3".
        return String.format("%.1f", some);
    }
}
