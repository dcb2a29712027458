/*
 * Rebuilds a chain of occupied board cells starting from a head coordinate. getWorm steps from
 * cell to cell using each cell's arrivedFrom direction, through getNextPosition and getNextCell.
 * It stops at a free, unlinked, off-board or already visited cell. It returns the chain as linked
 * WormSegments whose first element is the head.
 */
package com.fenlevex.android.view;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.fenlevex.android.domain.model.board.Coordinate;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Worm {

    private final WormSegment wormHead;

    public Worm(Board board, Coordinate wormHead) {
        this.wormHead = getWorm(board, wormHead);
    }

    private static WormSegment getWorm(Board board, Coordinate wormHead) {
        Set<Cell> processedCells = new HashSet<>();
        Cell currentCell = board.getCell(wormHead.x, wormHead.y);
        Coordinate pos = wormHead;

        LinkedList<WormSegment> segments = new LinkedList<>();

        // processedCells ends the walk if the chain loops back on itself; currentCell becomes null
        // once getNextCell finds no continuation.
        while (currentCell != null && !processedCells.contains(currentCell)) {
            processedCells.add(currentCell);

            // Inserting at index 0 leaves the list ordered from the last visited cell back to the
            // head.
            segments.add(0, new WormSegment(currentCell, pos));

            Coordinate nextPos = getNextPosition(currentCell, pos, board);
            Cell nextCell = getNextCell(board, currentCell, nextPos);

            currentCell = nextCell;
            pos = nextPos;
        }

        // Link the segments together, so we can use the worm as a linked list
        WormSegment x = null;
        // Walking that reversed list, each segment points to the one before it, so the tail gets
        // null and the final x is the head. Example: cells A (head), B, C give the list C,B,A,
        // links A→B→C, and A is returned.
        for (WormSegment segment : segments) {
            segment.nextSegment = x;
            x = segment;
        }

        return x;
    }

    /**
     * Returns a view of worm from the first element identical (==) to c through the end, or an
     * empty list if c is absent; the returned sublist is backed by worm.
     */
    List<Cell> getSubWorm(List<Cell> worm, Cell c) {
        int i = 0;
        for (Cell wormCell : worm) {
            if (c == wormCell) {
                return worm.subList(i, worm.size());
            }
            i++;
        }
        return Collections.emptyList();
    }

    private static Cell getNextCell(Board board, Cell wormCell, Coordinate pos) {
        Cell c;
        // A cell with no arrivedFrom ends the chain at itself.
        if (wormCell.getState().getArrivedFrom() == null) {
            return null;
        } else if (pos.y < 0 || pos.x < 0 || pos.x >= board.getWidth() || pos.y >= board.getHeight()) {
            return null;
        } else {
            c = board.getCell(pos.x, pos.y);
            // A free cell, or one with no arrivedFrom, is not a continuation, so the chain stops
            // before it; only the head is added without this check.
            if (c.getState().isFree()) {
                c = null;
            } else if (c.getState().getArrivedFrom() == null) {
                c = null;
            }
        }
        return c;
    }

    private static Coordinate getNextPosition(Cell wormCell, Coordinate pos, Board board) {
        Coordinate newPoint = new Coordinate(pos);
        if (wormCell.getState().getArrivedFrom() == null) {
            return newPoint;
        }

        // UP steps to y+1, DOWN to y-1, LEFT to x+1 and RIGHT to x-1. Only newPoint is written, so
        // the pos held by the segment just created is not changed.
        switch (wormCell.getState().getArrivedFrom()) {
            case UP:
                newPoint.y++;
                break;
            case DOWN:
                newPoint.y--;
                break;
            case LEFT:
                newPoint.x++;
                break;
            case RIGHT:
                newPoint.x--;
                break;
        }
        return newPoint;
    }

    public WormSegment getHead() {
        return wormHead;
    }

    public static class WormSegment {
	    public final Cell cell;
		public final Coordinate pos;
        private WormSegment nextSegment;
        public WormSegment getNext() {
            return nextSegment;
        }

		private WormSegment(Cell cell, Coordinate pos) {
            this(cell, pos, null);
        }

        public WormSegment(Cell cell, Coordinate pos, WormSegment nextSegment) {
			this.cell = cell;
			this.pos = pos;
            this.nextSegment = nextSegment;
        }
	}

}
