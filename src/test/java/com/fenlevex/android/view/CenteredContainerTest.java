/*
 * Tests that CenteredContainer, after centerComponentOverView, covers a given view with that
 * view's position and size. A RelativeLayout holds an answer view of 50 by 60 at left margin 100
 * and top margin 200, next to a wrap-content overlay. After a layout pass the overlay's bounds
 * must be 100, 200, 50 and 60.
 */
package com.fenlevex.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An overlay (the points over the clicked answer) covers its view from the layout that it asks for. */
@RunWith(RobolectricTestRunner.class)
public class CenteredContainerTest {

    @Test
    public void theOverlayTakesTheViewsPlaceAndSizeInOneLayout() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(screen);
        View answer = new View(screen);
        LayoutParams answerPlace = new LayoutParams(50, 60);
        answerPlace.leftMargin = 100;
        answerPlace.topMargin = 200;
        parent.addView(answer, answerPlace);
        CenteredContainer overlay = new CenteredContainer(screen, null);
        parent.addView(overlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        screen.setContentView(parent);
        // The first idle lays out the screen, so the answer has its place before the overlay is
        // asked to cover it.
        shadowOf(Looper.getMainLooper()).idle();

        overlay.centerComponentOverView(answer);
        // The second idle runs the layout pass that the call requested.
        shadowOf(Looper.getMainLooper()).idle();

        // The parent has no padding and starts at the origin, so the overlay's left and top equal
        // the answer's margins.
        assertEquals(100, overlay.getLeft());
        assertEquals(200, overlay.getTop());
        assertEquals(50, overlay.getWidth());
        assertEquals(60, overlay.getHeight());
    }
}
