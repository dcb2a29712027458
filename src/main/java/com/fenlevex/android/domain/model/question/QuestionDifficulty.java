/*
 * Wraps a difficulty level restricted to the range 0 through 100 inclusive.
 */
package com.fenlevex.android.domain.model.question;

public class QuestionDifficulty {

    /*====================================================================*/
    /* Constants
    /*====================================================================*/

    private static final int MAX_LEVEL = 100;
    private static final int MIN_LEVEL = 0;

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    private int level;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public QuestionDifficulty(int level) {
        // Out-of-range input is dropped, not clamped, which leaves level at its default 0: 150 and
        // -5 both make level() return 0, while 100 is kept.
        if (inBounds(level)) {
            this.level = level;
        }
    }

    /*====================================================================*/
    /* Private methods
    /*====================================================================*/

    private boolean inBounds(int level) {
        // Both bounds are inclusive, so 0 and 100 pass.
        return level <= MAX_LEVEL && level >= MIN_LEVEL;
    }

    /*====================================================================*/
    /* Getters
    /*====================================================================*/

    public int level() {
        // Never outside 0 to 100, since the constructor is the only writer of level.
        return level;
    }
}
