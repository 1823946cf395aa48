/*
 * Keeps a set of board layouts and drops candidate moves that would recreate one of them. Layouts
 * are recorded with addState, addStates and removeState. filterMoves tries each move on a private
 * clone, undoes it, and keeps only the moves whose resulting layout is not in the set.
 */
package com.miletec.corners.chessBoard;

import com.miletec.framework.tools.Guard;

import java.util.ArrayList;
import java.util.HashSet;

final class LoopsFilter
{

	private final HashSet<VisibleBoard> states;
	/**
	 * Scratch list refilled on each filterMoves call; entry i says whether moves[i] leads to an
	 * unrecorded layout.
	 */
	private final ArrayList<Boolean> moveProducesNewState;

	LoopsFilter()
	{
		this.states = new HashSet<VisibleBoard>();
		this.moveProducesNewState = new ArrayList<Boolean>();
	}

	Move[] filterMoves(ChessBoard boardParam, Move[] moves)
	{
		Guard.nonNullArgument(boardParam, "boardParam");
		Guard.nonNullArgument(moves, "moves");
		this.moveProducesNewState.clear();
		// The clone lets each move be made and reversed without touching the caller's board.
		final ChessBoard board = (ChessBoard) boardParam.clone();
		int filteredMovesNum = 0;
		final int movesNum = moves.length;

		for (int i = 0; i < movesNum; ++i)
		{
			final Move move = moves[i];
			board.makeMove(move);
			final VisibleBoard visibleBoard = new VisibleBoard(
					board.getRealBoard());
			final boolean isNew = !this.states.contains(visibleBoard);
			this.moveProducesNewState.add(isNew);
			if (isNew)
			{
				++filteredMovesNum;
			}
			board.makeReverseMove(move);
		}
		final Move[] filteredMoves;

		// A new array is built only for a partial match. With 5 moves of which 2 are new, 2 are
		// returned; with 0 or 5 new, the original array comes back, so the caller never receives
		// an empty result.
		if (0 != filteredMovesNum && movesNum != filteredMovesNum)
		{
			filteredMoves = new Move[filteredMovesNum];
			int iter = 0;

			for (int i = 0; i < movesNum; ++i)
			{
				if (this.moveProducesNewState.get(i).booleanValue())
				{
					filteredMoves[iter++] = moves[i];
				}
			}
		}
		else
		{
			filteredMoves = moves;
		}
		return filteredMoves;
	}

	void addState(VisibleBoard board)
	{
		this.states.add(board);
	}

	void addStates(LoopsFilter loopsFilter)
	{
		this.states.addAll(loopsFilter.states);
	}

	void removeState(VisibleBoard board)
	{
		this.states.remove(board);
	}

}
