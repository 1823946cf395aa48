/*
 * Tests ChessBoard's move generation, end-of-game rules, roll-back and the computer's move search
 * on small boards written as text. map turns rows of characters into a GameData. at converts a
 * top-first row into the board's own x, which counts from the bottom. targets lists where a
 * piece's generated moves end, in the same top-first terms, so expected results read like the
 * pictured rows.
 */
package com.miletec.corners.chessBoard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miletec.corners.game.GameData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules as the first player sees them: cells are given as (row, column), top row first.
 */
public class ChessBoardTest {

    /** A map from rows of text: '1' first player, '2' second, '#' stone; target rows alike. */
    static GameData map(final String id, final String[] start, final String[] target) {
        // Every getter returns fixed values or rebuilds the arrays from the text, so each call
        // gives fresh arrays. The board size is the row count, so the rows must form a square.
        return new GameData() {
            public String getGameMapId() { return id; }
            public boolean shouldAIConsiderPlayersTowers() { return true; }
            public String getMapName() { return id; }
            public String getMapDescription() { return id; }
            public int getMagicConstantGameEndBound() { return 0; }
            public int getBoardSize() { return start.length; }
            public byte[][] getInitialBoardContent() { return cells(start); }
            public byte[][] getTargetBoardContent() { return cells(target); }
        };
    }

    /**
     * Builds the byte grid column first: the character in text column c of row r goes to
     * result[c][r]. '#' gives 3, '.' gives 0 and a digit gives its value, so "..1.." as row 2 puts
     * 1 at [2][2]. Each row needs at least as many characters as there are rows, or charAt throws.
     */
    public static byte[][] cells(String[] rows) {
        final byte[][] result = new byte[rows.length][rows.length];
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < rows.length; column++) {
                final char c = rows[row].charAt(column);
                result[column][row] = (byte) (c == '#' ? 3 : c == '.' ? 0 : c - '0');
            }
        }
        return result;
    }

    private static Position at(ChessBoard board, int row, int column) {
        // On a board of size 5, row 0 becomes x 4 and row 4 becomes x 0; the column is kept as y.
        return new Position(board.getSize() - 1 - row, column);
    }

    /**
     * Arguments come in (row, column) pairs, one pair per cell of the path.
     */
    private static Move move(ChessBoard board, int... rowsAndColumns) {
        final Move move = new Move();
        for (int i = 0; i < rowsAndColumns.length; i += 2) {
            move.append(at(board, rowsAndColumns[i], rowsAndColumns[i + 1]));
        }
        return move;
    }

    private static Set<String> targets(ChessBoard board, int row, int column) {
        final Set<String> ends = new HashSet<>();
        // findMovesForPlayer takes the board's x, so the row is flipped going in and the end's x
        // is flipped coming out. Moves ending on the same cell collapse into one entry.
        for (Move m : board.findMovesForPlayer(board.getSize() - 1 - row, column)) {
            final Position end = m.getMoves().get(m.getMoves().size() - 1);
            ends.add((board.getSize() - 1 - end.x) + "," + end.y);
        }
        return ends;
    }

    /**
     * The first player sits in the middle at (2,2) and the second in the bottom-left corner. Their
     * targets are the top-left and bottom-right corners.
     */
    private static final String[] OPEN = {".....", ".....", "..1..", ".....", "2...."};
    private static final String[] OPEN_TARGET = {"1....", ".....", ".....", ".....", "....2"};

    @Test
    public void aCheckerStepsToFreeNeighboursInFourOrEightDirections() {
        final GameData open = map("open", OPEN, OPEN_TARGET);
        // The third constructor flag adds the four diagonal steps to the four straight ones.
        assertEquals(set("1,2", "3,2", "2,1", "2,3"), targets(new ChessBoard(open, false, false), 2, 2));
        assertEquals(set("1,2", "3,2", "2,1", "2,3", "1,1", "1,3", "3,1", "3,3"),
                targets(new ChessBoard(open, false, true), 2, 2));
    }

    @Test
    public void jumpsGoOverCheckersAndStonesChainAndNeverLandOnAnOccupiedCell() {
        final ChessBoard board = new ChessBoard(map("jumps",
                new String[]{".....", "#....", ".....", "2....", "112.."},
                new String[]{"....2", ".....", ".....", ".....", "1...."}), false, false);
        // over the second player's checker to (2,0), then on over the stone to (0,0); not over
        // (4,1), since (4,2) behind it is taken
        assertEquals(set("2,0", "0,0"), targets(board, 4, 0));
        // From (4,1), (4,0) is taken by its own checker, so it can step up to the free (3,1) or
        // jump over the second player's checker at (4,2) to the free (4,3).
        assertEquals(set("3,1", "4,3"), targets(board, 4, 1));
    }

    /**
     * On this 4-by-4 board the first player's checker starts at (0,3) and must reach (0,0); the
     * second player's starts at (1,1) and must reach (3,2).
     */
    private static final String[] NEAR_END = {"...1", ".2..", "....", "...."};
    private static final String[] NEAR_END_TARGET = {"1...", "....", "....", "..2."};

    @Test
    public void theFirstPlayersWinWaitsForTheReplyThatMayDrawIt() {
        ChessBoard board = new ChessBoard(map("end", NEAR_END, NEAR_END_TARGET), false, false);
        // Three single steps along the top row bring the first player into its corner. The game
        // still stays in progress, because the second player gets a reply.
        board.makePlayerMove(move(board, 0, 3, 0, 2));
        board.makePlayerMove(move(board, 0, 2, 0, 1));
        board.makePlayerMove(move(board, 0, 1, 0, 0));
        assertEquals(ChessBoard.GameState.IN_PROGRESS, board.getGameState());
        // That reply, from (1,1) to (2,1), does not reach (3,2), so the first player wins.
        board.makeAIMove(move(board, 1, 1, 2, 1));
        assertEquals(ChessBoard.GameState.PLAYER_WINS, board.getGameState());

        board = new ChessBoard(map("end", new String[]{".1..", "....", "..2.", "...."}, NEAR_END_TARGET), false, false);
        // Here the reply from (2,2) to (3,2) completes the second player's corner too, which makes
        // a draw instead of a win.
        board.makePlayerMove(move(board, 0, 1, 0, 0));
        assertEquals(ChessBoard.GameState.IN_PROGRESS, board.getGameState());
        board.makeAIMove(move(board, 2, 2, 3, 2));
        assertEquals(ChessBoard.GameState.DRAW, board.getGameState());
        assertEquals(ChessBoard.DrawGameStateVariant.BOTH_PLAYERS_BUILT_CORNER, board.getDrawGameStateVariant());

        board = new ChessBoard(map("end", new String[]{"....", ".1..", "..2.", "...."}, NEAR_END_TARGET), false, false);
        // When the second player completes its corner while the first has not, the game ends at
        // once in the second player's favour.
        board.makeAIMove(move(board, 2, 2, 3, 2));
        assertEquals(ChessBoard.GameState.AI_WINS, board.getGameState());
    }

    @Test
    public void twoSkippedTurnsOfEachSideDrawOnlyWhenInARow() {
        final ChessBoard board = new ChessBoard(map("open", OPEN, OPEN_TARGET), false, false);
        // An empty Move is a skipped turn. The second player's real move breaks its run of skips,
        // so the first player's four skips in a row are not enough. Only once the second player
        // also skips twice in a row does the game end drawn.
        board.makePlayerMove(new Move());
        board.makeAIMove(new Move());
        board.makePlayerMove(new Move());
        board.makeAIMove(move(board, 4, 0, 3, 0));
        board.makePlayerMove(new Move());
        board.makeAIMove(new Move());
        board.makePlayerMove(new Move());
        assertEquals(ChessBoard.GameState.IN_PROGRESS, board.getGameState());
        board.makeAIMove(new Move());
        assertEquals(ChessBoard.GameState.DRAW, board.getGameState());
        assertEquals(ChessBoard.DrawGameStateVariant.BOTH_PLAYERS_SKIPPED_TWO_MOVES, board.getDrawGameStateVariant());
    }

    @Test
    public void rollBackUndoesOneMoveOfEachSide() {
        final ChessBoard board = new ChessBoard(map("open", OPEN, OPEN_TARGET), false, false);
        // Each row is copied, so the snapshot cannot change even if getBoard hands out the board's
        // live arrays.
        final byte[][] before = copy(board.getBoard());
        board.makePlayerMove(move(board, 2, 2, 1, 2));
        board.makeAIMove(move(board, 4, 0, 3, 0));
        assertTrue(board.canRollBack());
        // One rollBack takes back both the first player's move and the second's. It restores the
        // starting cells, leaves nothing more to undo and returns the half-move count to 0.
        board.rollBack();
        assertArrayEquals(before, board.getBoard());
        assertFalse(board.canRollBack());
        assertEquals(0, board.getHalfMovesCounter());
    }

    @Test
    public void theComputerMakesALegalMoveAtEverySkill() {
        for (MovesController.AISkill skill : new MovesController.AISkill[]{
                MovesController.AISkill.EASY, MovesController.AISkill.MEDIUM, MovesController.AISkill.HARD}) {
            // A 7-by-7 board with diagonals on and six-checker triangles in opposite corners; each
            // side's target is the other's starting triangle.
            final ChessBoard board = new ChessBoard(map("field",
                    new String[]{"....222", ".....22", "......2", ".......", "1......", "11.....", "111...."},
                    new String[]{"....111", ".....11", "......1", ".......", "2......", "22.....", "222...."}),
                    false, true);
            // The first player moves first, so the computer, playing the second side, has its
            // turn.
            board.makePlayerMove(move(board, 4, 0, 3, 0));
            final MovesController controller = new MovesController(board, null, skill);
            // run is called on this thread, so the search is done before getBestMove is read.
            controller.run();
            final Move best = controller.getBestMove();
            final Position start = best.getMoves().get(0);
            final Position end = best.getMoves().get(best.getMoves().size() - 1);
            // The best move must start on a second-player piece (value 2 in the board array at the
            // start's x and y) and end on a cell that targets lists for that piece.
            assertEquals(skill.name(), 2, board.getBoard()[start.x][start.y]);
            assertTrue(skill.name(), targets(board, board.getSize() - 1 - start.x, start.y)
                    .contains((board.getSize() - 1 - end.x) + "," + end.y));
        }
    }

    private static byte[][] copy(byte[][] board) {
        final byte[][] result = new byte[board.length][];
        for (int i = 0; i < board.length; i++) result[i] = board[i].clone();
        return result;
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(java.util.Arrays.asList(items));
    }
}
