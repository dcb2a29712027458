/*
 * Describes the movement on a cell: either one of the shared FREE and BLOCKED instances, or a
 * decoded record of category, arrival direction, opponent and streak flags, multiplier and head
 * flag. read parses the bytes that Cell.read finds flagged by bit 7 of a cell's first byte,
 * consuming one byte, or two when the extra-data bit is set.
 */
package com.evdevio.fenlevex.protocol.board;

import com.fenlevex.android.domain.model.game.Direction;

import java.io.ByteArrayInputStream;

public class State {

	public static final State FREE = new State(true, false, null, null, false, false, 1, false);
	public static final State BLOCKED = new State(false, true, null, null, false, false, 1, false);
	private final boolean free;
	private final boolean blocked;
	private final Category category;
	private final Direction arrivedFrom;
	private final boolean opponent;
	private final boolean streak;
	private final int multiplier;
	private final boolean head;
	
	private State(boolean free, boolean blocked, Category category, Direction arrivedFrom,
			boolean opponent, boolean streak, int multiplier, boolean head) {
		this.free = free;
		this.blocked = blocked;
		this.category = category;
		this.arrivedFrom = arrivedFrom;
		this.opponent = opponent;
		this.streak = streak;
		this.multiplier = multiplier;
		this.head = head;
	}

	public static State read(ByteArrayInputStream in) {
		return read(in, CategorySet.STANDARD);
	}

	public static State read(ByteArrayInputStream in, CategorySet categorySet) {
		Category category;
		State movement;
		int movementData = in.read();

		// Category code 7 in bits 4 to 6 marks a blocked cell, and no further bits of this byte
		// are decoded.
		if ((movementData & 0x70) == 0x70) {
			return BLOCKED;
		}

		category = categoryFromBoard(categorySet, movementData);
		// Bit layout: 7 means an extra byte follows, 4-6 hold the category, 2-3 the direction
		// ordinal, 1 opponent and 0 streak. Example: 0x96 gives category 1, direction ordinal 1,
		// opponent true and streak false, then reads an extra byte.
		Direction arrivedFrom = Direction.values()[(movementData & 0x0C) >> 2];
		boolean opponent = (movementData & 2) == 2;
		boolean streak = (movementData & 1) == 1;
		
		int multiplier = 1;
		boolean head = false;
		if ((movementData & 128) == 128) {
			int extraMovementData = in.read();
			// Example: extra byte 0x13 yields multiplier 3 and head true.
			multiplier = extraMovementData & 0x0F;
			head = (extraMovementData & 0x10) == 0x10;
		}

		movement = new State(false, false, category, arrivedFrom, opponent, streak, multiplier, head);

		return movement;
	}

	private static Category categoryFromBoard(
			CategorySet categorySet, int boardData) {
		int boardCategoryCode = (boardData & 0x70) >> 4;
		return categorySet.categoryAtIndex(boardCategoryCode);
	}

	public boolean isFree() {
		return free;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public boolean isHead() {
		return head;
	}
	
	public boolean isOpponent() {
		return opponent;
	}

	public Category getCategory() {
		return category;
	}

	public Direction getArrivedFrom() {
		return arrivedFrom;
	}
	
	public boolean isStreak() {
		return streak;
	}
	
	public int getMultiplier() {
		return multiplier;
	}
	
}
