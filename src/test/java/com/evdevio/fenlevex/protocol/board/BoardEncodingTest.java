/*
 * Checks that board bytes round-trip. A board built with BoardBuilder parses back into the
 * expected cell types and categories. A hand-written stream of cell and state bytes parses into
 * the expected worm states and re-encodes to the identical bytes.
 */
package com.evdevio.fenlevex.protocol.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlevex.android.domain.model.game.Direction;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The board travels as bytes (BoardDTO.data): what BoardBuilder makes must read back through
 * Board, Cell and State unchanged.
 */
public class BoardEncodingTest {

	@Test
	public void builtBoardReadsBackWithCellTypesAndCategories() {
		// A 4-by-2 board, whose cells are indexed row by row as x = i % 4, y = i / 4.
		BoardBuilder builder = BoardBuilder.board(4, 2, CategorySet.STANDARD);
		builder.at(0, 0).start().fiftyFifty().extraTime().coinz();
		byte[] data = builder.wall(0, 1).forced(1, 1, Category.SCIENCE_AND_NATURE).goal(3, 1).build().getData();

		// one byte per free cell: category code in bits 4-6, type code in bits 0-3
		assertEquals(8, data.length);
		// Index 5 is cell (1,1), the forced cell, so its byte must hold category code 4 in the
		// high bits and the wall type code in the low bits.
		assertEquals((4 << 4) | CellType.WALL.getCode(), data[5]);

		Board board = Board.parse(4, 2, data);
		CellType[] types = { CellType.START, CellType.FREE_FIFTY_FIFTY, CellType.FREE_EXTRA_TIME, CellType.FREE_COINZ,
				CellType.WALL, CellType.WALL, CellType.PLAIN, CellType.GOAL };
		Category[] categories = { Category.ANY, Category.ANY, Category.ANY, Category.ANY,
				Category.NOTHING, Category.SCIENCE_AND_NATURE, Category.ANY, Category.ANY };
		for (int i = 0; i < types.length; i++) {
			Cell cell = board.getCell(i % 4, i / 4);
			assertEquals(types[i], cell.getType());
			assertEquals(categories[i], cell.getCategory());
			// Built boards carry no state bytes, so every cell reads back as free.
			assertTrue(cell.getState().isFree());
		}
		assertTrue(board.getCell(0, 0).isStart());
		assertTrue(board.getCell(3, 1).isGoal());
	}

	@Test
	public void wormStatesReadBackWithDirectionsAndWriteTheSameBytes() {
		// Only the cell bytes are taken from the builder. The states below are added by hand.
		byte[] cells = BoardBuilder.board(5, 1, CategorySet.STANDARD).start(0, 0).build().getData();
		// state bytes: bit 7 extra byte follows, category code in bits 4-6, direction in bits 2-3,
		// opponent bit 1, streak bit 0; extra byte: head bit 4, multiplier bits 0-3; 0x71 blocked
		int[][] states = { { 0x80 | (1 << 4) | (0 << 2) | 1, 0x10 | 2 }, { (2 << 4) | (1 << 2) | 2 },
				{ (5 << 4) | (2 << 2) }, { (0 << 4) | (3 << 2) }, { 0x71 } };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < cells.length; i++) {
			// Each cell byte is written with bit 7 set and is followed by that cell's state bytes,
			// so the stream interleaves cells and states.
			out.write(cells[i] | 0x80);
			for (int b : states[i]) {
				out.write(b);
			}
		}
		byte[] data = out.toByteArray();

		Board board = Board.parse(5, 1, data);
		State head = board.getCell(0, 0).getState();
		assertTrue(board.getCell(0, 0).isStart());
		// By these assertions, direction codes 0, 1, 2 and 3 read as UP, DOWN, RIGHT and LEFT, and
		// category codes 1, 2, 5 and 0 read as GEOGRAPHY, HISTORY, SPORTS_AND_LEISURE and
		// ENTERTAINMENT.
		assertEquals(Direction.UP, head.getArrivedFrom());
		assertEquals(Category.GEOGRAPHY, head.getCategory());
		assertTrue(head.isHead() && head.isStreak() && !head.isOpponent());
		assertEquals(2, head.getMultiplier());
		State second = board.getCell(1, 0).getState();
		assertEquals(Direction.DOWN, second.getArrivedFrom());
		assertEquals(Category.HISTORY, second.getCategory());
		assertTrue(second.isOpponent() && !second.isStreak() && !second.isHead());
		// Without an extra byte the multiplier reads as 1.
		assertEquals(1, second.getMultiplier());
		assertEquals(Direction.RIGHT, board.getCell(2, 0).getState().getArrivedFrom());
		assertEquals(Category.SPORTS_AND_LEISURE, board.getCell(2, 0).getState().getCategory());
		assertEquals(Direction.LEFT, board.getCell(3, 0).getState().getArrivedFrom());
		assertEquals(Category.ENTERTAINMENT, board.getCell(3, 0).getState().getCategory());
		assertTrue(board.getCell(4, 0).getState().isBlocked());
		assertFalse(board.getCell(4, 0).getState().isFree());

		// Encoding the parsed board must give back exactly the input, extra bytes included.
		assertArrayEquals(data, board.getData());
	}
}
