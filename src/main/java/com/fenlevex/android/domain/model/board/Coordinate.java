/*
 * Mutable integer grid point with value equality on x and y; add returns a shifted copy and leaves
 * the original unchanged.
 */
package com.fenlevex.android.domain.model.board;

public class Coordinate
{
	public int  x;
	public int  y;

	public Coordinate() 
	{}
	
	public Coordinate(Coordinate c)
	{
		x = c.x;
		y = c.y;
	}
	
	public Coordinate(int x, int y) 
	{
		this.x = x;
		this.y = y;
	}
	
	@Override
	public int hashCode()
	{
		// Equal coordinates give equal hashes, e.g. (1,2) hashes to 32715.
		return x * 32713 + y;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Coordinate)
		{
			Coordinate p = (Coordinate)o;
			return x == p.x && y == p.y;
		}
		else
			return false;
	}
	
	public Coordinate add(int dx, int dy) 
	{
		Coordinate ret = new Coordinate(this);
		ret.x+=dx;
		ret.y+=dy;
		return ret;
	}
	
	@Override
	public String toString()
	{
		return "["+x+", "+y+"]";
	}

}
