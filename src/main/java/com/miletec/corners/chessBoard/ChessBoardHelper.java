/*
 * Removes duplicate moves from a list, grouping moves by start and end cell, or by end cell alone,
 * and keeping one move with the shortest path from each group. Sorting brings equal keys together
 * with longer paths first, so the last move of each run is the one kept.
 */
package com.miletec.corners.chessBoard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ChessBoardHelper {
    /**
     * Orders by start cell, then by end cell. An empty path sorts before any other, and two empty
     * paths count as equal.
     */
    private final static class MovesStartingEndingPositionComparator implements Comparator<Move> {
        @Override
        public int compare(Move lhs, Move rhs) {
            final ArrayList<Position> lmvs = lhs.getMoves();
            final ArrayList<Position> rmvs = rhs.getMoves();

            final int lsz = lmvs.size();
            final int rsz = rmvs.size();

            int cmpFirst;
            if (0 == lsz || 0 == rsz) {
                cmpFirst = lsz - rsz;
            } else {
                cmpFirst = comparePosition(lmvs.get(0), rmvs.get(0));
                if (0 == cmpFirst) {
                    cmpFirst = comparePosition(lmvs.get(lsz - 1), rmvs.get(rsz - 1));
                }
            }

            return cmpFirst;
        }
    }

    /**
     * Orders by end cell only, with the same handling of empty paths.
     */
    private final static class MovesEndingPositionComparator implements Comparator<Move> {
        @Override
        public int compare(Move lhs, Move rhs) {
            final ArrayList<Position> lmvs = lhs.getMoves();
            final ArrayList<Position> rmvs = rhs.getMoves();

            final int lsz = lmvs.size();
            final int rsz = rmvs.size();

            return 0 == lsz || 0 == rsz ? lsz - rsz : comparePosition(lmvs.get(lsz - 1), rmvs.get(rsz - 1));
        }
    }

    private final static class SortingComparator implements Comparator<Move> {
        final Comparator<Move> filterComparator;

        SortingComparator(Comparator<Move> comparator) {
            filterComparator = comparator;
        }

        @Override
        public int compare(Move lhs, Move rhs) {
            int filterCmpRes = filterComparator.compare(lhs, rhs);
            if (0 == filterCmpRes) {
                // Longer moves come first, so the shortest of equal moves ends up last and is kept
                filterCmpRes = rhs.getMoves().size() - lhs.getMoves().size();
            }
            return filterCmpRes;
        }
    }

    /**
     * Orders by x, then by y.
     */
    private static int comparePosition(Position lpos, Position rpos) {
        return lpos.x != rpos.x
                ? lpos.x - rpos.x : lpos.y - rpos.y;
    }

    public static ArrayList<Move> filterEqualEndingPosition(ArrayList<Move> moves) {
        return filterEqualPositions(moves, new MovesEndingPositionComparator());
    }

    static ArrayList<Move> filterEqualStartingEndingPosition(ArrayList<Move> moves) {
        return filterEqualPositions(moves, new MovesStartingEndingPositionComparator());
    }

    /**
     * Sorts the given list in place. The loop keeps move i only when it differs from the next one,
     * and the final move is always kept; for example, two moves from A to B of 3 and 2 cells sort
     * as [3, 2], and only the 2-cell move survives. An empty list is returned as it is; otherwise
     * a new list is returned.
     */
    private static ArrayList<Move> filterEqualPositions(ArrayList<Move> moves, Comparator<Move> comparator) {
        if (!moves.isEmpty()) {
            ArrayList<Move> res = new ArrayList<>();
            final int movePairsNum = moves.size() - 1;

            Collections.sort(moves, new SortingComparator(comparator));

            Move iMove;

            for (int i = 0; i < movePairsNum; i++) {
                iMove = moves.get(i);
                if (0 != comparator.compare(iMove, moves.get(i + 1))) {
                    res.add(iMove);
                }
            }
            res.add(moves.get(movePairsNum));
            moves = res;
        }
        return moves;
    }
}
