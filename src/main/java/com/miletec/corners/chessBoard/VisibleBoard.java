/*
 * Snapshot of a square byte grid with content-based equality and hashing, used as a set key for
 * recorded layouts. The constructor copies the cells, so later changes to the source array do not
 * alter the snapshot.
 */
package com.miletec.corners.chessBoard;

import java.util.Arrays;

final class VisibleBoard
{
	@Override
	public int hashCode()
	{
		// Folds the cells in row-major order with multiplier 953, letting int overflow wrap.
		int hash = 37;
		final int size = this.board.length;
		for (int i = 0; i < size; ++i)
		{
			for (int j = 0; j < size; ++j)
			{
				hash = hash * 953 + this.board[i][j];
			}
		}
		return hash;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		if (other == null)
		{
			return false;
		}
		final boolean result;
		if (other instanceof VisibleBoard)
		{
			final VisibleBoard that = (VisibleBoard) other;
			final int size = this.board.length;
			if (size == that.board.length)
			{
				for (int i = 0; i < size; ++i)
				{
					if (!Arrays.equals(this.board[i], that.board[i]))
					{
						return false;
					}
				}
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	private final byte[][] board;

	/**
	 * Treats the grid as square: size entries are copied from each row, so every row must be at
	 * least as long as the number of rows.
	 */
	VisibleBoard(byte[][] toCloneFrom)
	{
		final int size = toCloneFrom.length;
		this.board = new byte[size][size];
		for (int i = 0; i < size; ++i)
		{
			System.arraycopy(toCloneFrom[i], 0, this.board[i], 0, size);
		}
	}

}
