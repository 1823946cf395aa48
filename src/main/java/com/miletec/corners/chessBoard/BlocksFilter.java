/*
 * Keeps a per-cell count of how long a cell holding value 1 has sat one or two shifts away from a
 * value-2 piece that has at most one move, and uses that count to narrow a move list. The count
 * rises by one on each update while the cell is marked, falls by one while it holds 1 but is
 * unmarked, and otherwise drops to zero. Call updateState, or resetState, which first zeroes the
 * counts, before filterMoves.
 */
package com.miletec.corners.chessBoard;

import com.miletec.framework.tools.Guard;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filters moves, keeping only those that start from long-blocking cells when there are some
 */
final class BlocksFilter {
	private final int[][] blocksHeatMap;
	private final boolean[][] blocksOnCurState;
	/**
	 * One flag per input move, in the same order as the moves; the list is cleared and refilled on
	 * each filterMoves call.
	 */
	private final ArrayList<Boolean> movesWillUnblock = new ArrayList<Boolean>();

	BlocksFilter(final int boardSize) {
		blocksHeatMap = new int[boardSize][boardSize];
		blocksOnCurState = new boolean[boardSize][boardSize];
	}

	Move[] filterMoves(final Move[] moves) {
		Guard.nonNullArgument(moves, "moves");
		Move[] filteredMoves = moves;
		movesWillUnblock.clear();
		int filteredMovesNum = 0;
		final int movesNum = moves.length;
		for (int i = 0; i < movesNum; ++i) {
			final Move move = moves[i];
			final ArrayList<Position> positions = move.getMoves();
			// A move with no positions never passes the filter.
			if (positions.isEmpty()) {
				movesWillUnblock.add(false);
			}
			else {
				final Position firstPos = positions.get(0);
				// a cell counts as blocking once it stayed blocked for more than 5 updates
				final boolean willUnblock = 5 < blocksHeatMap[firstPos.x][firstPos.y];
				movesWillUnblock.add(willUnblock);
				if (willUnblock) {
					++filteredMovesNum;
				}
			}
		}
		// If no move passes, or every move passes, the original array is returned; for example,
		// with 4 moves and none passing, all 4 come back.
		if (filteredMovesNum != 0 && movesNum != filteredMovesNum) {
			filteredMoves = new Move[filteredMovesNum];
			int iter = 0;
			for (int i = 0; i < movesNum; ++i) {
				if (movesWillUnblock.get(i)) {
					filteredMoves[iter++] = moves[i];
				}
			}
		}
		return filteredMoves;
	}

	/**
	 * Copies only the counts, not the current marks, and assumes both filters have the same board
	 * size.
	 */
	void setState(BlocksFilter blocksFilter) {
		final int size = blocksHeatMap.length;
		for (int i = 0; i < size; ++i) {
			System.arraycopy(blocksFilter.blocksHeatMap[i], 0, blocksHeatMap[i], 0, size);
		}
	}

	void updateState(final ChessBoard board) {
		Guard.nonNullArgument(board, "board");
		int i, j;
		final int size = blocksOnCurState.length;
		// Marks are cleared on each update so that only blocks on the current board raise a count.
		for (i = 0; i < size; ++i) {
			Arrays.fill(blocksOnCurState[i], false);
		}
		byte[][] rawBoard = board.getRealBoard();
		for (i = 0; i < size; ++i) {
			for (j = 0; j < size; ++j) {
				if (2 == rawBoard[i][j] && 1 >= board.findMoves(i, j).size()) {
					updateBlocks(board, i, j);
				}
			}
		}
		// Runs after all marks are set, so a cell marked by several pieces still gains only one.
		for (i = 0; i < size; ++i) {
			for (j = 0; j < size; ++j) {
				updateTemperatureForCell(rawBoard, i, j);
			}
		}
	}

	void resetState(final ChessBoard board) {
		final int size = blocksHeatMap.length;
		for (int i = 0; i < size; ++i) {
			Arrays.fill(blocksHeatMap[i], 0);
		}
		updateState(board);
	}

	private void updateBlocks(final ChessBoard board, final int x, final int y) {
		final byte[][] rawBoard = board.getRealBoard();
		final int shiftsNum = board.getShiftsForMovesNum();
		for (int i = 0; i < shiftsNum; ++i) {
			// Marks cells one and two shifts away along each of the board's first shiftsNum
			// directions.
			updateBlocksForCell(rawBoard, x + ChessBoard.DX[i], y + ChessBoard.DY[i]);
			updateBlocksForCell(rawBoard, x + ChessBoard.DX[i] * 2, y + ChessBoard.DY[i] * 2);
		}
	}

	private void updateBlocksForCell(final byte[][] rawBoard, final int x, final int y) {
		if (Position.inBounds(x, y, blocksHeatMap.length) && 1 == rawBoard[x][y]) {
			blocksOnCurState[x][y] = true;
		}
	}

	private void updateTemperatureForCell(final byte[][] rawBoard, final int x, final int y) {
		if (blocksOnCurState[x][y]) {
			increaseTemperatureForCell(x, y);
		} else {
			decreaseTemperatureForCell(rawBoard, x, y);
		}
	}

	private void increaseTemperatureForCell(final int x, final int y) {
		++blocksHeatMap[x][y];
	}

	private void decreaseTemperatureForCell(final byte[][] rawBoard, final int x, final int y) {
		// For example, an unmarked cell holding 1 with count 3 drops to 2, while a cell no longer
		// holding 1 drops to 0.
		if (1 == rawBoard[x][y] && blocksHeatMap[x][y] > 0) {
			--blocksHeatMap[x][y];
		} else {
			blocksHeatMap[x][y] = 0;
		}
	}
}
