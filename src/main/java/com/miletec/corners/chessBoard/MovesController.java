/*
 * Runs a depth-limited minimax search with alpha-beta pruning on a private clone of the board,
 * when run is called. Side 1 maximises and side 2 minimises. At the root, moves and their scores
 * are recorded under a write lock. getBestMove then sorts them under the read lock and picks one,
 * either the top candidate or at random from a small pool, as set by AISkill. The chosen move goes
 * back to the caller's board.
 */
package com.miletec.corners.chessBoard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MovesController implements Runnable
{
	/**
	 * One generator, seeded once from nanoTime, is shared by all instances.
	 */
	private static final Random randomGenerator = new Random(System.nanoTime());
	private ArrayList<RatedMove> ratedMoves;
	private ChessBoard board;
	private MovesControllerProgressListener progressListener;
	private int maxDepth;
	private int[] cutBoundary;
	private int nondeterminedMovesNum;
	private int moveNumToChooseFrom;
	private final ReentrantReadWriteLock rwlock;
	private final Lock readLock, writeLock;
	/**
	 * The caller's board, which receives the chosen move and shake-counter updates; the search
	 * itself only touches the clone in board.
	 */
	private final ChessBoard realBoard;

	public MovesController(final ChessBoard board,
			MovesControllerProgressListener progressListener,
			final AISkill difficulty)
	{
		this.ratedMoves = new ArrayList<RatedMove>();
		this.board = null;
		this.progressListener = null;
		this.maxDepth = 2;
		this.cutBoundary = null;
		this.nondeterminedMovesNum = 0;
		this.moveNumToChooseFrom = 1;
		this.rwlock = new ReentrantReadWriteLock();
		this.readLock = this.rwlock.readLock();
		this.writeLock = this.rwlock.writeLock();
		// A null difficulty falls back to EASY, and any endgame position overrides the skill to
		// ENDGAME.
		AISkill skill = difficulty == null ? AISkill.EASY : difficulty;
		if (board.isEndgame())
		{
			skill = AISkill.ENDGAME;
		}
		// Enum constants are singletons, so this flag is shared by every user of the constant. It
		// must be set before getDepth and getCutBoundary are read, because both depend on it.
		skill.setShouldAIConsiderPlayersTowers(board
				.shouldAIConsiderPlayersTowers());
		this.realBoard = board;
		this.board = (ChessBoard) board.clone();
		this.progressListener = progressListener;
		this.maxDepth = skill.getDepth();
		this.cutBoundary = skill.getCutBoundary();
		this.nondeterminedMovesNum = skill.getNondeterminedMovesNum();
		this.moveNumToChooseFrom = skill.getMoveNumToChooseFrom();
	}

	private void calcMove()
	{
		getMaxMove(0, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Returns the best score for side 1 at this ply, or the board score once maxDepth is reached.
	 * cutBoundary[depth] is the limit passed to move generation, so the array needs at least
	 * maxDepth entries. Every AISkill case returns an array of exactly that length.
	 */
	private int getMaxMove(final int depth, int alpha, int beta)
	{
		int v;
		if (this.maxDepth != depth)
		{
			// Start value of -(2^30). It is returned unchanged when there are no moves.
			v = -1 << 30;
			final Move[] moves = this.board.getSortedPossibleMoves(
					(byte) 1, this.cutBoundary[depth]);
			final int movesCount = moves.length;
			int i = 0;

			for (Move move : moves)
			{
				this.board.makeMove(move);
				int nv = getMinMove(1 + depth, alpha, beta);
				this.board.makeReverseMove(move);
				// A result within 10 of 2^30 - 1 is raised by one when the move is a skip, so the
				// skip outranks an equally scored real move.
				if (Math.abs((1 << 30) - 1 - nv) < 10 && move.isSkipped())
				{
					++nv;
				}
				// Only root moves scoring at least the best so far are recorded. Scores 5, 3, 7
				// record 5 and 7.
				if ((0 == depth) && (nv >= v))
				{
					addRatedMove(move, nv);
				}
				v = Math.max(v, nv);
				// Beta cutoff. At the root beta is Integer.MAX_VALUE, so the root never cuts off
				// early.
				if (v > beta)
				{
					return v;
				}
				alpha = Math.max(alpha, v);
				// Rounded share of root moves done. With 3 moves the reports are 33, 67 and 100.
				if (0 == depth && null != this.progressListener)
				{
					this.progressListener
							.setProgress((int) ((float) (i + 1) / movesCount
									* 100.f + 0.5));
				}
				++i;
			}
		}
		else
		{
			v = this.board.getScore();
		}
		return v;
	}

	private int getMinMove(final int depth, int alpha, int beta)
	{
		int v;
		if (this.maxDepth != depth)
		{
			// Start value for the minimum. It is returned unchanged when side 2 has no moves.
			v = 1073741833;
			final Move[] moves = this.board.getSortedPossibleMoves(
					(byte) 2, this.cutBoundary[depth]);
			for (Move move : moves)
			{
				this.board.makeMove(move);
				v = Math.min(v, getMaxMove(1 + depth, alpha, beta));
				this.board.makeReverseMove(move);
				// Alpha cutoff: side 1 already has a better alternative higher in the tree.
				if (v < alpha)
				{
					return v;
				}
				beta = Math.min(beta, v);
			}
		}
		else
		{
			v = this.board.getScore();
		}
		return v;
	}

	/**
	 * Ratings are sorted best first. Once enough half-moves have passed and no shake is pending,
	 * the first entry that is not a near-maximum skip is taken. If that would reverse the last AI
	 * move, a random pick is made from index 1 on instead. Otherwise the pick is random from index
	 * 0 and any pending shake count drops by 2.
	 */
	public Move getBestMove()
	{
		this.readLock.lock();
		final RatedMove[] moves = this.ratedMoves.toArray(new RatedMove[this.ratedMoves.size()]);
		Arrays.sort(moves, new RatedMovesComparator());
		final int shakeHalfmovesCount = this.board.getShakeHalfmovesCount();
		final Move bestMove;
		if (this.board.getHalfMovesCounter() >= this.nondeterminedMovesNum
				&& shakeHalfmovesCount <= 0)
		{
			final int movesLen = moves.length;
			Move tempMove = new Move();
			for (int i = 0; i < movesLen; ++i)
			{
				// With no recorded moves, tempMove stays an empty, skipped move. If every entry is
				// a near-maximum skip, the last entry is kept.
				tempMove = this.board.invertMove(moves[i].getMove());
				if (Math.abs((1 << 30) - 1 - moves[i].rate) >= 10
						|| !tempMove.isSkipped())
				{
					break;
				}
			}
			if (this.board.isReversedEqWithLastAI(tempMove))
			{
				bestMove = this.board.invertMove(this.getRandomMove(
						moves, 1));
			}
			else
			{
				bestMove = tempMove;
			}
		}
		else
		{
			bestMove = this.board.invertMove(this.getRandomMove(moves,
					0));
			if (shakeHalfmovesCount > 0)
			{
				this.realBoard.setShakeHalfmovesCount(shakeHalfmovesCount - 2);
			}
		}
		this.readLock.unlock();
		this.realBoard.setLastAIMove(bestMove);
		return bestMove;
	}

	/**
	 * Picks uniformly from indices lowerBound up to lowerBound + pool size, excluding the upper
	 * end; a pool size of 0 counts as 1. With length 5, lowerBound 1 and pool 3, the pick is one
	 * of indices 1 to 3. If lowerBound is not below the length, the result is an empty move.
	 */
	private Move getRandomMove(RatedMove[] moves, int lowerBound)
	{
		final int movesLength = moves.length;
		final Move move;
		if (movesLength == 0 || lowerBound >= movesLength)
		{
			move = new Move();
		}
		else
		{
			final int upperBound = Math.min(movesLength, lowerBound
					+ (0 == this.moveNumToChooseFrom ? 1
							: this.moveNumToChooseFrom));
			move = moves[randomGenerator
					.nextInt(upperBound - lowerBound) + lowerBound].getMove();
		}
		return move;
	}

	private void addRatedMove(Move move, int rate)
	{
		this.writeLock.lock();
		this.ratedMoves.add(new RatedMove(move, rate));
		this.writeLock.unlock();
	}

	@Override
	public void run()
	{
		calcMove();
	}

	private static final class RatedMovesComparator implements
			Comparator<RatedMove>
	{
		@Override
		public int compare(RatedMove first, RatedMove second)
		{
			return first.compareTo(second);
		}
	}

	private static final class RatedMove implements Comparable<RatedMove>
	{
		private int rate;
		private Move move;

		RatedMove(Move move, int rate)
		{
			this.rate = rate;
			this.move = move;
		}

		public Move getMove()
		{
			return this.move;
		}

		/**
		 * Higher rate sorts first; equal rates fall back to Move ordering.
		 */
		@Override
		public int compareTo(RatedMove another)
		{
			return this.rate == another.rate ? this.move
					.compareTo(another.move) : another.rate > this.rate ? 1
					: -1;
		}
	}

	/**
	 * Each level sets the search depth, one move-generation limit per ply, how many half-moves use
	 * the random choice, and the size of the random pool.
	 */
	public static enum AISkill
	{
		EASY
		{
			@Override
			int getDepth()
			{
				return this.shouldAIConsiderPlayersTowers ? 2 : 3;
			}

			@Override
			int[] getCutBoundary()
			{
				return this.shouldAIConsiderPlayersTowers ? new int[]
				{ Integer.MAX_VALUE, Integer.MAX_VALUE } : new int[]
				{ Integer.MAX_VALUE, 0, Integer.MAX_VALUE };
			}

			@Override
			int getNondeterminedMovesNum()
			{
				return 10;
			}

			@Override
			int getMoveNumToChooseFrom()
			{
				return 3;
			}
		},
		MEDIUM
		{
			@Override
			int getDepth()
			{
				return this.shouldAIConsiderPlayersTowers ? 3 : 5;
			}

			@Override
			int[] getCutBoundary()
			{
				return this.shouldAIConsiderPlayersTowers ? new int[]
				{ 17, 17, 17 } : new int[]
				{ 10, 0, 10, 0, 10 };
			}

			@Override
			int getNondeterminedMovesNum()
			{
				return 6;
			}

			@Override
			int getMoveNumToChooseFrom()
			{
				return 3;
			}
		},
		HARD
		{
			@Override
			int getDepth()
			{
				return this.shouldAIConsiderPlayersTowers ? 3 : 5;
			}

			@Override
			int[] getCutBoundary()
			{
				return this.shouldAIConsiderPlayersTowers ? new int[]
				{ Integer.MAX_VALUE, 25, 20 } : new int[]
				{ 17, 0, 10, 0, 10 };
			}

			@Override
			int getNondeterminedMovesNum()
			{
				return 0;
			}

			@Override
			int getMoveNumToChooseFrom()
			{
				return 1;
			}
		},
		ENDGAME
		{
			@Override
			int getDepth()
			{
				return 5;
			}

			@Override
			int[] getCutBoundary()
			{
				return new int[]
				{ Integer.MAX_VALUE, 0, 17, 0, 10 };
			}

			@Override
			int getNondeterminedMovesNum()
			{
				return 0;
			}

			@Override
			int getMoveNumToChooseFrom()
			{
				return 3;
			}
		};

		protected boolean shouldAIConsiderPlayersTowers;

		public void setShouldAIConsiderPlayersTowers(
				final boolean shouldAIConsiderPlayersTowers)
		{
			this.shouldAIConsiderPlayersTowers = shouldAIConsiderPlayersTowers;
		}

		abstract int getDepth();

		abstract int[] getCutBoundary();

		abstract int getNondeterminedMovesNum();

		abstract int getMoveNumToChooseFrom();

		/**
		 * Matches the exact, case-sensitive constant name. A null or unknown name leaves i equal
		 * to limit, so the default is returned.
		 */
		public static AISkill valueOfOrDefault(String name,
				AISkill defaultSkill)
		{
			AISkill result = null;
			final AISkill[] aiSkills = AISkill.values();
			final int limit = aiSkills.length;
			int i = 0;

			for (AISkill aiSkill : aiSkills)
			{
				if (aiSkill.name().equals(name))
				{
					result = aiSkill;
					break;
				}
				++i;
			}
			if (i == limit)
			{
				result = defaultSkill;
			}
			return result;
		}
	}
}
