/*
 * Board helpers: decode a board from its transfer object and find the worm head, the first start
 * or goal cell, and the legal next moves. Each scan walks columns outer and rows inner, so the
 * first match has the smallest x and, within it, the smallest y. getPossibleMoveCoordinates offers
 * every start cell when no head is on the board, otherwise the head's four neighbours that are in
 * bounds and pass isPossible.
 */
package com.fenlevex.android.domain.model.board;

import android.util.Base64;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.CategorySet;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.evdevio.fenlevex.protocol.board.CellType;
import com.evdevio.fenlevex.protocol.response.structs.BoardDTO;
import com.fenlevex.android.domain.model.game.Direction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BoardUtils
{
	private static final String CHARSET = "ascii";

	public static Board getBoard(BoardDTO dto, CategorySet categories)
	{
		try
		{
			// The data field is Base64 text; its ASCII bytes are decoded to the raw cell bytes
			// that Board.parse reads together with the width and height.
			byte[] byteData = Base64.decode(dto.data.getBytes(CHARSET), Base64.DEFAULT);
			
			return Board.parse(dto.w, dto.h, byteData, categories);
		}
		catch (UnsupportedEncodingException e)
		{
			// Android always supports ASCII, so this branch is not expected to be reached.
			throw new RuntimeException("No ascii support in Android? Not bloody likely!");
		}
	}
	
	public static Coordinate getWormHead(Board board)
	{
		for (int x=0; x<board.getWidth(); x++)
		{
			for (int y=0; y<board.getHeight(); y++)
			{
				Cell cell = board.getCell(x,y);
				if (cell.getState().isHead())
					return new Coordinate(x,y);
			}
		}
		return null;
	}
	
	public static Coordinate getFirstStartCoordinate(Board board)
	{
		for (int x=0; x<board.getWidth(); x++)
		{
			for (int y=0; y<board.getHeight(); y++)
			{
				Cell cell = board.getCell(x, y);
				if (cell.getType() == CellType.START)
					return new Coordinate(x,y);
			}
		}
		return null;
	}
	
	public static Coordinate getFirstGoalCoordinate(Board board)
	{
		for (int x=0; x<board.getWidth(); x++)
		{
			for (int y=0; y<board.getHeight(); y++)
			{
				Cell cell = board.getCell(x, y);
				if (cell.getType() == CellType.GOAL)
					return new Coordinate(x,y);
			}
		}
		return null;
	}
	
	public static List<Coordinate> getPossibleMoveCoordinates(Board board)
	{
		Coordinate wormHead = getWormHead(board);
		List<Coordinate> list;		
		if (wormHead == null)
		{
			list = new ArrayList<Coordinate>();
			for (int x=0; x<board.getWidth(); x++)
			{
				for (int y=0; y<board.getHeight(); y++)
				{
					Cell cell = board.getCell(x,y);
					if (cell.getType() == CellType.START)
						list.add(new Coordinate(x,y));
				}
			}
		}
		else
		{
			list = new ArrayList<Coordinate>();
			// y grows downward: up is y-1 and down is y+1, matching getDirectionFromHead.
			Coordinate up = wormHead.add(0,-1);
			Coordinate down = wormHead.add(0,1);
			Coordinate left = wormHead.add(-1,0);
			Coordinate right = wormHead.add(1,0);
			
			if (isPossible(board, up))
				list.add(up);
			
			if (isPossible(board, down))
				list.add(down);				
			
			if (isPossible(board, left))
				list.add(left);				
			
			if (isPossible(board, right))
				list.add(right);				
		}
		
		return list;
	}

	public static boolean isPossible(Board board, Coordinate coordinate)
	{
		// Bounds are checked first so getCell is only called with coordinates inside the board.
		if (coordinate.x>=board.getWidth() || coordinate.x<0 || coordinate.y>=board.getHeight() || coordinate.y<0)
			return false;
		
		Cell cell = board.getCell(coordinate.x, coordinate.y);
		return isPossible(cell);		
	}

	public static Direction getDirectionFromHead(Board board, Coordinate coord)
	{
		Coordinate headCoordinate = BoardUtils.getWormHead(board);
		if (headCoordinate==null)
			return null;
		
		int headX = headCoordinate.x;
		int headY = headCoordinate.y;
		
		// Expects coord to be one of the head's four neighbours, e.g. head (3,4): (3,5) gives
		// DOWN, (3,3) UP, (4,4) RIGHT, (2,4) LEFT; with the same x any other y gives UP, and any
		// other x gives LEFT.
		if (coord.x==headX)
		{
			if (coord.y==headY+1)
				return Direction.DOWN;
			else
				return Direction.UP;
		}
		else if (coord.x==headX+1)
			return Direction.RIGHT;
		else
			return Direction.LEFT;
	}

	public static boolean isPossible(Cell cell)
	{
		// A cell can be entered when it is free and is either not a wall or a wall tied to a real
		// category, anything other than ANY or NOTHING.
		return cell.getState().isFree() && (cell.getType() != CellType.WALL || (cell.getCategory() != Category.ANY && cell.getCategory() != Category.NOTHING));
	}
	
	public static boolean isPossible(Cell cell, Category category)
	{
		// Narrows the one-argument test: a category wall must also match the given category, while
		// a cell that is not a wall only needs the basic test.
		return isPossible(cell) && (cell.getType() != CellType.WALL || cell.getCategory() == category);
	}
}
