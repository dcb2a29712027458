/*
 * Represents one board square as a type, a category and a State, and converts it to and from
 * bytes. In the first byte the low four bits carry the type, bits 4 to 6 the category's position
 * in the CategorySet, and bit 7 flags that movement data from State follows.
 */
package com.evdevio.fenlevex.protocol.board;

import java.io.ByteArrayInputStream;

public class Cell {

	public final static Cell EMPTY = new Cell(CellType.PLAIN, Category.ANY, State.FREE);
	private final CellType type;
	private final Category category;
	private final State state;

	protected Cell(CellType type, Category category, State movement) {
		this.type = type;
		this.category = category;
		this.state = movement;
	}

	public static Cell read(ByteArrayInputStream in, CategorySet categorySet) {
		int boardData = in.read();
		Category category = categoryFromBoard(categorySet, boardData);
		// The type is read by ordinal, while getData writes type.getCode(). Example: 0x25 gives
		// category index 2 (HISTORY in STANDARD), type ordinal 5 and State.FREE, since bit 7 is
		// clear.
		CellType type = CellType.values()[boardData & 0x0F];

		State state;
		if ((boardData & 128) == 128) {
			state = State.read(in, categorySet);
		} else {
			state = State.FREE;
		}

		return new Cell(type, category, state);
	}

	private static Category categoryFromBoard(CategorySet categorySet, int boardData) {
		int boardCategoryCode = (boardData & 0x70) >> 4;
		return categorySet.categoryAtIndex(boardCategoryCode);
	}

	public Category getCategory() {
		return category;
	}

	public CellType getType() {
		return type;
	}

	public State getState() {
		return state;
	}

	public boolean isGoal() {
		return type == CellType.GOAL;
	}

	public boolean isStart() {
		return type == CellType.START;
	}

	public boolean isWall() {
		return type == CellType.WALL;
	}

	public byte[] getData(CategorySet categorySet) {
		int firstByte = (categorySet.orderInSet(category) << 4) | type.getCode();
		if (state.isFree()) {
			return new byte[] { (byte) firstByte };
		}

		firstByte |= 128; // MOVEMENT
		byte[] bs;
		if (state.isBlocked()) {
			bs = new byte[] { (byte) firstByte, 0x71 };
		} else {

			// A third byte is written only when head is set or the multiplier is above 1; it holds
			// the multiplier in the low four bits and head at bit 4, so multipliers must stay
			// below 16.
			boolean hasExtraData = state.isHead()
					|| state.getMultiplier() > 1;
			int secondByte = hasExtraData ? 128 : 0; // Extra data
			secondByte |= categorySet.orderInSet(state.getCategory()) << 4;
			secondByte |= state.getArrivedFrom().getCode() << 2;
			secondByte |= (state.isOpponent() ? 1 << 1 : 0);
			secondByte |= state.isStreak() ? 1 : 0;
			
			if (hasExtraData) {
				secondByte |= 128; // Meta data
				int thirdByte = state.getMultiplier();
				thirdByte |= state.isHead() ? 1 << 4 : 0;
				bs = new byte[] { (byte) firstByte, (byte) secondByte, (byte) thirdByte };
			} else {
				bs = new byte[] { (byte) firstByte, (byte) secondByte };
			}

		}
		return bs;
	}
}
