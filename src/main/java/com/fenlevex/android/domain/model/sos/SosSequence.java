/*
 * Recognises a secret tap pattern on the top corners of the screen. Each finger lift in the
 * upper-left or upper-right quarter adds L or R to a nine-character rolling window. checkForSos
 * returns COMPLETED or RESET when the window equals one of two fixed patterns, and NO_RESULT
 * otherwise. The window lives on the instance and carries over from one call to the next.
 */
package com.fenlevex.android.domain.model.sos;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

/**
 * The order of taps on the corner of the screen is important, this class represents it.
 *
 */
public class SosSequence {

    private static final String CORRECT_CHANGE_SERVER_SEQUENCE = "LLLRRRLLL";
    private static final String CORRECT_RESET_SERVER_SEQUENCE = "RRRLLLRRR";

    private String currentChangeServerSequence;

    public SosSequence() {
        // Nine placeholder characters, the same length as both patterns, so no match is possible
        // until nine qualifying taps have been recorded.
        currentChangeServerSequence = "_________";
    }

    public enum SOS {
        COMPLETED,
        RESET,
        NO_RESULT;
    }

    public SOS checkForSos(MotionEvent me, Activity activity) {
        SOS result = SOS.NO_RESULT;
        // only taps in the upper half count: upper-left adds "L", upper-right adds "R"
        switch (me.getAction()) {
            case MotionEvent.ACTION_UP:
                // The screen size is read on every lift, so the halves follow the display's
                // current metrics.
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics metricsB = new DisplayMetrics();
                display.getMetrics(metricsB);
                int width = metricsB.widthPixels;
                int height = metricsB.heightPixels;

                // Integer division sets the midline. For a width of 1080, x below 540 counts as
                // left and x above 540 counts as right. A tap exactly at 540, or one in the lower
                // half, changes nothing and returns NO_RESULT.
                if (me.getX() < (width / 2) && me.getY() < (height / 2)) {
                    // Dropping the first character before appending keeps the length at nine.
                    // After lifts L,L,L,R,R,R,L,L,L on a fresh instance the window reads
                    // LLLRRRLLL.
                    currentChangeServerSequence = currentChangeServerSequence.substring(1);
                    currentChangeServerSequence = currentChangeServerSequence + "L";
                    result = checkChangeServerSequence();
                } else if (me.getX() > (width / 2) && me.getY() < (height / 2)) {
                    currentChangeServerSequence = currentChangeServerSequence.substring(1);
                    currentChangeServerSequence = currentChangeServerSequence + "R";
                    result = checkChangeServerSequence();
                }
        }
        return result;
    }

    /**
     * The window is not cleared after a match, so later taps keep shifting it.
     */
    private SOS checkChangeServerSequence() {
        SOS result = SOS.NO_RESULT;
        if (currentChangeServerSequence.equals(CORRECT_CHANGE_SERVER_SEQUENCE)) {
            result = SOS.COMPLETED;
        } else if (currentChangeServerSequence.equals(CORRECT_RESET_SERVER_SEQUENCE)) {
            result = SOS.RESET;
        }
        return result;
    }
}
