/*
 * Stores a move as an ordered list of positions, from the start cell to the final cell; an empty
 * list means the move is skipped. compareTo ranks moves by how closely the start-to-finish
 * direction points at the target cell set through setTargetCell, then by Manhattan length.
 */
package com.miletec.corners.chessBoard;

import java.util.ArrayList;

/**
 * Contains info about certain move
 */
public final class Move implements Comparable<Move>
{
	private static double EPS = 0.0000001;
	private static int VECT_NUM = 2;
	private final ArrayList<Position> move;
	/**
	 * Scratch vectors that every getCos call overwrites: row 0 is start to finish, row 1 is start
	 * to target.
	 */
	private final double[][] dir;
	private double[] targetCell;

	public Move()
	{
		this.move = new ArrayList<Position>();
		this.dir = new double[VECT_NUM][2];
		this.targetCell = null;
	}

	/**
	 * Only the position references are copied into a new list; the target cell is left unset.
	 */
	public Move(Move toClone)
	{
		this.move = new ArrayList<Position>();
		this.dir = new double[VECT_NUM][2];
		this.targetCell = null;
		this.move.addAll(toClone.move);
	}

	public void append(Position pos)
	{
		this.move.add(pos);
	}

	/**
	 * Throws IndexOutOfBoundsException when the move has no positions.
	 */
	void removeLast()
	{
		this.move.remove(this.move.size() - 1);
	}

	public ArrayList<Position> getMoves()
	{
		return this.move;
	}

	public boolean isSkipped()
	{
		return 0 == this.getMoves().size();
	}

	void setTargetCell(double[] targetCell)
	{
		this.targetCell = targetCell;
	}

	private int getMoveDist()
	{
		int dist = 0;
		final int movesNum = this.move.size();
		if (2 <= movesNum)
		{
			Position start = this.move.get(0);
			Position finish = this.move.get(movesNum - 1);
			// Manhattan distance between the first and last cells, e.g. (1,1) to (3,4) gives 2 + 3
			// = 5; fewer than two positions give 0.
			dist = Math.abs(finish.x - start.x) + Math.abs(finish.y - start.y);
		}
		return dist;
	}

	/**
	 * Cosine of the angle between the move direction and the direction to the target. Start (0,0),
	 * finish (1,0) and target (2,2) give roughly 0.707. It is 0 when there is no target, there are
	 * fewer than two positions, or either vector is shorter than EPS.
	 */
	private double getCos()
	{
		double cosf = 0.0;
		final int movesNum = this.move.size();
		if ((2 <= movesNum) && (null != this.targetCell))
		{
			Position start = this.move.get(0);
			Position finish = this.move.get(movesNum - 1);
			this.dir[0][0] = finish.x - start.x;
			this.dir[0][1] = finish.y - start.y;
			this.dir[1][0] = this.targetCell[0] - start.x;
			this.dir[1][1] = this.targetCell[1] - start.y;
			double len;

			for (int k = 0; k < VECT_NUM; ++k)
			{
				len = Math.sqrt(this.dir[k][0] * this.dir[k][0] + this.dir[k][1]
						* this.dir[k][1]);
				if (Math.abs(len) < EPS)
					return 0.0;
				this.dir[k][0] /= len; this.dir[k][1] /= len;
			}
			cosf = this.dir[0][0] * this.dir[1][0] + this.dir[0][1]
					* this.dir[1][1];
		}
		return cosf;
	}

	@Override
	public int compareTo(Move mv)
	{
		// In an ascending sort, moves with a clearly larger cosine come first. When cosines differ
		// by less than EPS, the longer move comes first.
		return Math.abs(mv.getCos() - this.getCos()) >= EPS ? (mv.getCos() > this
				.getCos() ? 1 : -1) : mv.getMoveDist() - this.getMoveDist();
	}
}
