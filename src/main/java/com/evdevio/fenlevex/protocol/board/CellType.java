package com.evdevio.fenlevex.protocol.board;

/**
 * Type of a board cell, stored in bits 0-3 of the cell's first byte. The code is the ordinal, so
 * the order must not change and there can be at most 16 types.
 */
public enum CellType {
	PLAIN(1), START(1), GOAL(1), WALL(1), FREE_FIFTY_FIFTY(1), FREE_EXTRA_TIME(1), FREE_COINZ(
			1), TIMES_0(0), TIMES_2(2), TIMES_3(3), TIMES_4(4);

	private final int multiplier;

	CellType(int multiplier) {
		this.multiplier = multiplier;
	}

	public int getCode() {
		return ordinal();
	}

	/**
	 * Points factor of the cell: n for TIMES_n, 1 for every other type.
	 */
	public int getMultiplier() {
		return multiplier;
	}
}
