/*
 * Tests that PieView redraws with the pieces it was last given, at the size it was laid out at.
 * The pie is measured and laid out once at 100 by 100. It is then drawn twice into a fresh bitmap,
 * each time after a single piece of a new colour was set, and the centre pixel must take that
 * colour. NATIVE graphics mode makes drawing produce real pixels that can be read back.
 */
package com.fenlevex.android.view.statspiechart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The stats pie draws the pieces that it was given last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieViewTest {

    @Test
    public void newPiecesAreDrawnAtTheSameSize() {
        PieView pie = PieView_.build(RuntimeEnvironment.getApplication(), null);
        pie.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        // Layout happens only once, so the second draw shows whether new pieces keep the size that
        // was measured first.
        pie.layout(0, 0, 100, 100);
        assertEquals(Color.RED, centreAfter(pie, Color.RED));
        assertEquals(Color.BLUE, centreAfter(pie, Color.BLUE));
    }

    private static int centreAfter(PieView pie, int color) {
        CategoryPiePiece piece = new CategoryPiePiece("all", 0, 1, color);
        piece.calculateRelativeRatio(1);
        pie.setPies(piece);
        // A new bitmap for each draw means the pixel read can come only from this draw, not the
        // last one.
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(screen));
        // The centre pixel, (50, 50), is the one checked against the piece's colour.
        return screen.getPixel(50, 50);
    }
}
