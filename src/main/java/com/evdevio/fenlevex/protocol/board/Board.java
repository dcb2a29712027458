/*
 * Holds a rectangular grid of cells in row-major order and converts it to and from the packed
 * bytes defined by Cell, using one CategorySet in both directions. parse decodes the cells in
 * order from a single stream, and getData joins each cell's bytes back in that same order.
 * toString draws a hex table through the inner OutputBuilder, which reads the enclosing board's
 * size, cells and category set.
 */
package com.evdevio.fenlevex.protocol.board;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Board {

	private static final String NEWLINE = System
			.getProperty("line.separator");
	private final int width;
	private final int height;
	private final Cell[] cells;
	private final CategorySet categorySet;

	protected Board(int width, int height, Cell[] cells, CategorySet categorySet) {
		this.width = width;
		this.height = height;
		this.cells = cells;
		this.categorySet = categorySet;
	}

	public static Board parse(int width, int height, byte[] data) {

		return parse(width, height, data, CategorySet.STANDARD);
	}

	/**
	 * Cells take one to three bytes each, so they are read in sequence from one shared stream
	 * rather than found by offset; data must hold a full cell for each of the width * height
	 * positions.
	 */
	public static Board parse(int width, int height, byte[] data,
			CategorySet categorySet) {
		Cell[] cells = new Cell[width * height];
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = y * width + x;
				cells[index] = Cell.read(in, categorySet);
			}
		}

		return new Board(width, height, cells, categorySet);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Callers must keep 0 <= x < width, because the index is y * width + x; for width 4, (1, 2)
	 * reads slot 9.
	 */
	public Cell getCell(int x, int y) {
		return cells[width * y + x];
	}

	public byte[] getData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(width * height);
		try {
			for (Cell cell : cells) {
				out.write(cell.getData(categorySet));
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write byte array (impossible)", e);
		}

		return out.toByteArray();
	}

	@Override
	public String toString() {
		return new OutputBuilder().build();
	}

	class OutputBuilder {
		private StringBuilder buf = new StringBuilder();

		public String build() {
			appendHorizontalDivider();
			for (int y = 0; y < height; y++) {
				appendVerticalDivider();
				for (int x = 0; x < width; x++) {
					Cell cell = getCell(x, y);
					appendCell(cell);
					appendVerticalDivider();
				}
				appendNewLine();
				appendHorizontalDivider();
			}
			return buf.toString();
		}

		private void appendCell(Cell cell) {
			buf.append(formatCell(cell));
		}

		private String formatCell(Cell cell) {
			return toHex(cell.getData(categorySet)[0] & 0xFF);
		}

		/**
		 * Pads to two hex digits, showing only the first byte of a cell: 10 becomes "0a" and 163
		 * becomes "a3".
		 */
		private String toHex(int value) {
			return value > 0xF ? Integer.toHexString(value) : "0"
					+ Integer.toHexString(value);
		}

		private void appendNewLine() {
			buf.append(NEWLINE);
		}

		private void appendVerticalDivider() {
			buf.append("|");
		}

		private void appendHorizontalDivider() {
			buf.append("-");
			for (int x = 0; x < width; x++) {
				buf.append("---");
			}
			buf.append(NEWLINE);
		}

	}
}
