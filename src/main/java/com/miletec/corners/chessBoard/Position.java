/*
 * Mutable board coordinate with value equality, squared Euclidean distance and a square-board
 * bounds check.
 */
package com.miletec.corners.chessBoard;

import com.miletec.framework.tools.Guard;

/**
 * Represents possible position on the board
 */
public final class Position
{
	public int x, y;

	public Position(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Example: (0,0) and (3,4) give 9 + 16 = 25; null arguments are rejected by Guard.
	 */
	public static int sqrDistance(Position left, Position right)
	{
		Guard.nonNullArgument(left, "left");
		Guard.nonNullArgument(right, "right");
		final int x = left.x - right.x;
		final int y = left.y - right.y;
		return x * x + y * y;
	}

	@Override
	public boolean equals(Object pos)
	{
		boolean result = false;
		if (pos instanceof Position)
		{
			final Position p = (Position) pos;
			if (this.x == p.x && this.y == p.y)
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * With boardSize 8, valid coordinates run from 0 to 7 on both axes.
	 */
	static boolean inBounds(final int x, final int y, final int boardSize)
	{
		return x >= 0 && x < boardSize && y >= 0 && y < boardSize;
	}
}
