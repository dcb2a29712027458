/*
 * Converts between the four directions and the two-bit field in bits 2-3 of a board cell's data,
 * so parseBoardData and toBoardData undo each other.
 */
package com.fenlevex.android.domain.model.game;

public enum Direction {
    UP,
    DOWN,
    RIGHT,
    LEFT;

    public static Direction parseBoardData(int data) {
        // Masking with 0b1100 keeps only bits 2-3 and ignores every other bit of the cell.
        // Example: 0b0111 masks to 0b0100, giving DOWN. The mask leaves only four possible values,
        // so the default branch is never reached.
        switch (data & 0b1100) {
            case 0b0000:
                return UP;
            case 0b0100:
                return DOWN;
            case 0b1000:
                return RIGHT;
            case 0b1100:
                return LEFT;
            default:
                // Impossible!
                throw new IllegalArgumentException("Invalid value (impossible)");
        }
    }

    /**
     * The two-bit code in bits 2-3 of a cell's state byte, equal to the ordinal.
     */
    public int getCode() {
        // Example: RIGHT gives 0b1000, and shifting it right by two gives 2.
        return toBoardData() >> 2;
    }

    public int toBoardData() {
        switch (this) {
            case UP:
                return 0b0000;
            case DOWN:
                return 0b0100;
            case RIGHT:
                return 0b1000;
            case LEFT:
                return 0b1100;
            default:
                // Impossible!
                throw new RuntimeException("A new direction has been added in the code without encoding to board data! (impossible)");
        }
    }
}
