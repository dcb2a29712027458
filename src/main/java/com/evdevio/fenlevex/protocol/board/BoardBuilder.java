/*
 * Assembles a Board in memory by overwriting chosen positions of a grid that starts entirely as
 * Cell.EMPTY. The absolute methods take explicit coordinates, while at() returns a RelativeBuilder
 * cursor that writes at its position and then steps one column right after each call, so a row can
 * be laid out left to right in one chain. Both routes go through setCell, which checks bounds and
 * gives every new cell State.FREE.
 */
package com.evdevio.fenlevex.protocol.board;

public class BoardBuilder {

	private final int width;
	private final int height;
	private CategorySet categorySet;
	private final Cell[] cells;

	private BoardBuilder(int width, int height, CategorySet categorySet) {
		this.width = width;
		this.height = height;
		this.categorySet = categorySet;
		cells = new Cell[width * height];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = Cell.EMPTY;
		}
	}

	public static BoardBuilder board(int width, int height,
			CategorySet categorySet) {
		return new BoardBuilder(width, height, categorySet);
	}

	/**
	 * The Board receives this same cells array, so cells set after build() also appear in boards
	 * already built.
	 */
	public Board build() {
		return new Board(width, height, cells, categorySet);
	}

	/**
	 * The start position is not checked here; a bad x or y fails on the first write.
	 */
	public RelativeBuilder at(int x, int y) {
		return new RelativeBuilder(x, y);
	}

	public BoardBuilder start(int x, int y) {
		setCell(x, y, CellType.START, Category.ANY);
		return this;
	}

	public BoardBuilder goal(int x, int y) {
		setCell(x, y, CellType.GOAL, Category.ANY);
		return this;
	}

	public BoardBuilder wall(int x, int y) {
		setCell(x, y, CellType.WALL, Category.NOTHING);
		return this;
	}

	public BoardBuilder forced(int x, int y, Category category) {
		setCell(x, y, CellType.WALL, category);
		return this;
	}

	public BoardBuilder fiftyFifty(int x, int y) {
		setCell(x, y, CellType.FREE_FIFTY_FIFTY, Category.ANY);
		return this;
	}

	public BoardBuilder extraTime(int x, int y) {
		setCell(x, y, CellType.FREE_EXTRA_TIME, Category.ANY);
		return this;
	}

	public BoardBuilder coinz(int x, int y) {
		setCell(x, y, CellType.FREE_COINZ, Category.ANY);
		return this;
	}

	/**
	 * Row-major index, matching Board.getCell: in a board 5 wide, (2, 1) is slot 7.
	 */
	private void setCell(int x, int y, CellType type, Category category) {
		if (x < 0 || x >= width) {
			throw new IllegalArgumentException("Invalid x position");
		}
		if (y < 0 || y >= height) {
			throw new IllegalArgumentException("Invalid y position");
		}
		cells[width * y + x] = new Cell(type, category, State.FREE);
	}

	public class RelativeBuilder {

		private int x;
		private int y;

		public RelativeBuilder(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public RelativeBuilder start() {
			setCell(x, y, CellType.START, Category.ANY);
			moveRight();
			return this;
		}

		/**
		 * There is no wrap to the next row; writing past the last column makes setCell throw
		 * IllegalArgumentException, so at(3, 0) on a board 4 wide allows one write.
		 */
		private void moveRight() {
			x++;
		}

		public RelativeBuilder goal() {
			setCell(x, y, CellType.GOAL, Category.ANY);
			moveRight();
			return this;
		}

		public RelativeBuilder wall() {
			setCell(x, y, CellType.WALL, Category.NOTHING);
			moveRight();
			return this;
		}

		public RelativeBuilder forced(Category category) {
			setCell(x, y, CellType.WALL, category);
			moveRight();
			return this;
		}

		public RelativeBuilder fiftyFifty() {
			setCell(x, y, CellType.FREE_FIFTY_FIFTY, Category.ANY);
			moveRight();
			return this;
		}

		public RelativeBuilder extraTime() {
			setCell(x, y, CellType.FREE_EXTRA_TIME, Category.ANY);
			moveRight();
			return this;
		}

		public RelativeBuilder coinz() {
			setCell(x, y, CellType.FREE_COINZ, Category.ANY);
			moveRight();
			return this;
		}

		public Board build() {
			return BoardBuilder.this.build();
		}
	}
}
