/*
 * Holds the state of a corners board and the rules the AI search needs. It builds an internal
 * board and target cell lists from GameData, generates moves, applies and undoes them, judges wins
 * and draws, and scores positions. Outside callers work in the player's frame: makePlayerMove,
 * makeAIMove and findMovesForPlayer mirror each coordinate through the centre before touching the
 * internal board, and getBoard mirrors it back with ids 1 and 2 swapped. Each applied move also
 * feeds loopsFilter and blocksFilter, which later prune the candidates from
 * getSortedPossibleMoves, and is kept for a one-turn rollBack.
 */
package com.miletec.corners.chessBoard;

import com.miletec.corners.game.GameData;
import com.miletec.framework.tools.Guard;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The internal board is rotated by 180 degrees relative to the player's view.
 */
public final class ChessBoard implements Cloneable {

    /**
     * Why the last getGameState call gave DRAW; any other result leaves NOT_DRAW.
     */
    public enum DrawGameStateVariant {
        NOT_DRAW,
        BOTH_PLAYERS_SKIPPED_TWO_MOVES,
        BOTH_PLAYERS_BUILT_CORNER;
    }

    public enum GameState {
        PLAYER_WINS,
        AI_WINS,
        DRAW,
        IN_PROGRESS
    }

    /**
     * Either 4 or 8 depending on diagonalMoves; it is how many leading entries of DX and DY the
     * move search walks.
     */
    private int movesNum;
    /**
     * Paired step offsets: the first four entries are the orthogonal steps and the last four are
     * the diagonals, so a movesNum of 4 leaves the diagonals out.
     */
    final static int[] DX = {1, 0, -1, 0, -1, -1, 1, 1};
    final static int[] DY = {0, 1, 0, -1, -1, 1, -1, 1};

    /**
     * Called after each move made through makePlayerMove or makeAIMove, once the board is already
     * updated.
     */
    public interface MoveCompletedCallback {
        void moveCompleted(ChessBoard board, byte player, boolean skipped);
    }

    /**
     * The most recent applied moves in internal coordinates, in the order they were made, never
     * more than two; rollBack needs exactly two.
     */
    private ArrayList<Move> rollbackMoves = new ArrayList<>();
    private MoveCompletedCallback moveCompletedCallback = null;

    /**
     * Static, so every instance shares them; they are set only when a classic map is built, and
     * only the classic scoring paths read them.
     */
    private static Position FIRST_PLAYER_AIM;
    private static Position SECOND_PLAYER_AIM;

    /**
     * Distance total that getScores subtracts so that a completed AI target scores 0; the
     * constructor fills it once.
     */
    private int scoresZeroLevel = 0;

    /**
     * Run of consecutive skipped half-moves; any played move resets it, and a value of 4 makes
     * getGameState report a draw.
     */
    private int movesSkipped = 0;
    /**
     * Set the first time getGameState sees only the player's target full, so the player's win is
     * confirmed on a later call.
     */
    private boolean winSituation = false;

    /**
     * Counts applied half-moves; rollBack takes 2 off.
     */
    private int halfMovesCounter = 0;
    /**
     * Once isEndgame sets it, it stays set until setEndgame clears it; while it is set, player
     * checkers no longer count in getScore.
     */
    private boolean endgame = false;

    /**
     * While this is positive, getPossibleMoves offers no skip move.
     */
    private int shakeHalfmovesCount = 0;

    /**
     * For each player (indices 1 and 2), the average x and y of its target cells, handed to each
     * candidate Move before sorting; index 0 is unused.
     */
    private double[][] targetMedian = new double[2 + 1][2];
    private Move lastAIMove = null;

    private DrawGameStateVariant drawGameStateVariant = DrawGameStateVariant.NOT_DRAW;

    private final LoopsFilter loopsFilter = new LoopsFilter();
    private final BlocksFilter blocksFilter;

    /**
     * Target cells for each internal player id; index 0 stays null.
     */
    private final ArrayList<Position>[] finalPositions = new ArrayList[2 + 1];

    private int size;
    /**
     * Visited flags for the jump search, indexed size * x + y and shared by all findMoves calls;
     * each flag is cleared again on the way out of the recursion.
     */
    private boolean[] was;

    /*
       Internal board: 1 is the AI's checker, 2 is the player's checker.
     */
    private byte[][] board;
    /**
     * Scratch array reused by every getBoard call, so each call overwrites an earlier result.
     */
    private byte[][] gameBoard;
    private GameData gameData;

    /**
     * Only allocates the arrays; the public constructor fills in the targets and the content.
     */
    private ChessBoard(int size) {
        this.size = size;
        was = new boolean[size * size];
        board = new byte[size][size];
        gameBoard = new byte[size][size];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                board[i][j] = 0;
            }
        }
        blocksFilter = new BlocksFilter(size);
    }

    /**
     * With lite set, the starting content is not loaded and every cell stays 0.
     */
    public ChessBoard(GameData gameData, boolean lite, boolean diagonalMoves) {
        this(gameData.getBoardSize());
        movesNum = diagonalMoves ? 8 : 4;

        this.gameData = gameData;

        for (int i = 1; i < 2 + 1; i++) {
            finalPositions[i] = new ArrayList<>();
        }

        // Target content uses the file colours: 1 becomes internal player 2 and 2 becomes internal
        // player 1, and any other value is not a target.
        final byte[][] finalPosition = gameData.getTargetBoardContent();

        /*
            Swapping x and y here actually due to correlation between user/ai view and developer one.
            x is correlated with height, and y is with width on ai board
            however it is vice versa on user's view.
         */

        for (int i = 0; i < size; i++) {
            // Internal cell (i, j) is read from file cell [size - 1 - j][i].
            for (int j = 0; j < size; j++) {
                byte player = -1;
                switch (finalPosition[size - 1 - j][i]) {
                    case 1:
                        player = 2;
                        break;
                    case 2:
                        player = 1;
                        break;
                    default:
                        break;
                }

                // These sums are divided by the cell count below to give targetMedian.
                if (-1 != player) {
                    finalPositions[player].add(new Position(i, j));
                    targetMedian[player][0] += i;
                    targetMedian[player][1] += j;
                }
            }
        }

        // A player with no target cells divides 0 by 0 here and gets NaN averages.
        for (int player = 1; player < 2 + 1; player++) {
            final int checkersNum = finalPositions[player].size();
            double[] dirVect = targetMedian[player];
            for (int j = 0; j < 2; j++) {
                dirVect[j] /= checkersNum;
            }
        }

        final String gameMapId = gameData.getGameMapId();

        if ("game_level_1_classic".equals(gameMapId)) {
            fillClassicGameData();
        } else {
            // Sums the distance over every ordered pair of AI target cells, so each pair counts
            // twice; for example, targets (0,0) and (0,1) give 1 + 1 = 2. An AI checker on each
            // target cell produces the same total in getScores, which then reads 0.
            ArrayList<Position> firstTarget = finalPositions[1];
            final int firstTargetSize = firstTarget.size();
            for (int i = 0; i < firstTargetSize; i++) {
                Position curI = firstTarget.get(i);
                for (int j = 0; j < firstTargetSize; j++) {
                    Position curJ = firstTarget.get(j);
                    scoresZeroLevel += Math.abs(curI.x - curJ.x) + Math.abs(curI.y - curJ.y);
                }
            }
        }

        /*
            Board content colours are swapped into the internal player ids.
         */
        if (!lite) {
            // Applies the same rotation and colour swap as for the targets; values other than 1
            // and 2 are copied unchanged.
            final byte[][] initialPosition = gameData.getInitialBoardContent();
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    byte player = -1;
                    board[i][j] = initialPosition[size - 1 - j][i];
                    switch (board[i][j]) {
                        case 1:
                            player = 2;
                            break;
                        case 2:
                            player = 1;
                            break;
                        default:
                            break;
                    }

                    if (-1 != player) {
                        board[i][j] = player;
                    }
                }
            }
        }
    }

    /**
     * The classic aims are the opposite corners, (size-1, size-1) and (0, 0). The zero level sums
     * i + j over the corner triangle i + j < size / 2; for size 8 that is 10 cells totalling 20.
     * An AI triangle within distance 3 of (7, 7) gives the same 20 in getClassicLevelScores, so a
     * built corner scores 0.
     */
    private void fillClassicGameData() {
        FIRST_PLAYER_AIM = new Position(size - 1, size - 1);
        SECOND_PLAYER_AIM = new Position(0, 0);

        for (int i = 0; i < size / 2; i++) {
            for (int j = 0; j < size / 2; j++) {
                if (i + j < size / 2) {
                    scoresZeroLevel += Math.abs(i - SECOND_PLAYER_AIM.x) + Math.abs(j - SECOND_PLAYER_AIM.y);
                }
            }
        }
    }

    public void setMoveCompletedCallback(MoveCompletedCallback moveCompletedCallback) {
        this.moveCompletedCallback = moveCompletedCallback;
    }

    int getShiftsForMovesNum() {
        return movesNum;
    }

    /**
     * Returns the internal array itself, in the internal frame and ids, so writes to it change
     * this board.
     */
    public byte[][] getRealBoard() {
        return board;
    }

    /**
     * The move arrives in the player's frame and is mirrored first. The callback gets id 1 and
     * reports a skip when the mirrored path is empty.
     */
    public void makePlayerMove(Move mv) {
        Move playerMove = invertMove(mv);
        makeMove(playerMove);
        loopsFilter.addState(new VisibleBoard(board));
        blocksFilter.updateState(this);

        appendMoveToRollback(playerMove);
        countSkippedMoves(playerMove);
        if (null != moveCompletedCallback) {
            moveCompletedCallback.moveCompleted(this, (byte) 1, playerMove.getMoves().size() == 0);
        }
    }

    /**
     * Follows the same steps as makePlayerMove, but the callback gets id 2 and takes the skip flag
     * from the move as passed in.
     */
    public void makeAIMove(Move mv) {
        Move aiMove = invertMove(mv);
        makeMove(aiMove);
        loopsFilter.addState(new VisibleBoard(board));
        blocksFilter.updateState(this);

        appendMoveToRollback(aiMove);
        countSkippedMoves(aiMove);
        if (null != moveCompletedCallback) {
            moveCompletedCallback.moveCompleted(this, (byte) 2, mv.isSkipped());
        }
    }

    /**
     * Coordinates outside the board give an empty list; the start cell is not checked for a
     * checker.
     */
    public ArrayList<Move> findMovesForPlayer(int x, int y) {
        return x >= 0 && size > x && y >= 0 && size > y ?
                invertMoves(findMoves(size - 1 - x, size - 1 - y)) : new ArrayList<>();
    }

    public boolean canRollBack() {
        return rollbackMoves.size() > 0;
    }

    /**
     * Undoes the two recorded moves, latest first. With none recorded it does nothing; with any
     * count other than 2, such as right after a single move, it throws IllegalStateException.
     */
    public void rollBack() {
        final int size = rollbackMoves.size();
        if (0 == size) {
            return;
        } else if (2 != size) {
            throw new IllegalStateException();
        }

        // Each state was added to loopsFilter after its move, so it is removed while the board
        // still shows it, before that move is undone.
        loopsFilter.removeState(new VisibleBoard(board));
        makeReverseMove(rollbackMoves.get(1));
        loopsFilter.removeState(new VisibleBoard(board));
        makeReverseMove(rollbackMoves.get(0));
        blocksFilter.resetState(this);

        // Two undone skips take their count back off. The count from before a played move is not
        // kept, so undoing one starts the run of skips again from zero.
        movesSkipped = rollbackMoves.get(0).isSkipped() && rollbackMoves.get(1).isSkipped() ? movesSkipped - 2 : 0;
        rollbackMoves.clear();
        halfMovesCounter -= 2;
    }

    /**
     * Mirrors the board back to the player's frame and swaps ids 1 and 2; 0 and 3 pass through
     * unchanged.
     */
    public byte[][] getBoard() {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                gameBoard[i][j] = board[size - 1 - i][size - 1 - j];
                if (0 != gameBoard[i][j] && 3 != gameBoard[i][j]) {
                    gameBoard[i][j] = 1 == gameBoard[i][j] ? (byte) 2 : (byte) 1;
                }
            }
        }
        return gameBoard;
    }

    /**
     * Checks run in order: first 4 skipped half-moves in a row, then both targets. When only the
     * player's target is full, the first call marks winSituation and still reports IN_PROGRESS; a
     * later call returns PLAYER_WINS, or DRAW if the AI has filled its own target by then.
     */
    public GameState getGameState() {
        drawGameStateVariant = DrawGameStateVariant.NOT_DRAW;

        GameState state;
        if (4 <= movesSkipped) {
            drawGameStateVariant = DrawGameStateVariant.BOTH_PLAYERS_SKIPPED_TWO_MOVES;
            state = GameState.DRAW;
        } else {
            boolean aiWins = getWinState((byte) 1);
            boolean playerWins = getWinState((byte) 2);

            if (!playerWins && !aiWins) {
                state = GameState.IN_PROGRESS;
            } else if (playerWins && aiWins) {
                drawGameStateVariant = DrawGameStateVariant.BOTH_PLAYERS_BUILT_CORNER;
                state = GameState.DRAW;
            } else if (playerWins) {
                if (winSituation) {
                    state = GameState.PLAYER_WINS;
                } else {
                    winSituation = true;
                    state = GameState.IN_PROGRESS;
                }
            } else {
                state = GameState.AI_WINS;
            }
        }
        return state;
    }

    public DrawGameStateVariant getDrawGameStateVariant() {
        return drawGameStateVariant;
    }

    /**
     * True when every target cell of the player holds that player's checker; an empty target list
     * gives true.
     */
    private boolean getWinState(byte player) {
        boolean result = true;

        final ArrayList<Position> target = finalPositions[player];
        final int targetSize = target.size();

        Position cur;
        for (int i = 0; i < targetSize; i++) {
            cur = target.get(i);
            if (player != board[cur.x][cur.y]) {
                result = false;
                break;
            }
        }

        return result;
    }

    public int getSize() {
        return size;
    }

    /**
     * Measures how far the AI's checkers are from their target, offset so that a completed target
     * gives 0 and a larger value means further away. On non-classic maps each AI checker adds its
     * Manhattan distance to every AI target cell.
     */
    public int getScores() {
        int score;
        if ("game_level_1_classic".equals(gameData.getGameMapId())) {
            score = getClassicLevelScores();
        } else {
            final ArrayList<Position> target = finalPositions[1];
            final int targetSize = target.size();
            score = -scoresZeroLevel;
            Position cur;
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (1 == board[i][j]) {
                        for (int k = 0; k < targetSize; k++) {
                            cur = target.get(k);
                            score += Math.abs(i - cur.x) + Math.abs(j - cur.y);
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * Each AI checker adds its Manhattan distance to the far corner; for example, on size 8 a
     * checker at (4, 6) adds 3 + 1 = 4.
     */
    private int getClassicLevelScores() {
        int score = -scoresZeroLevel;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (1 == board[i][j]) {
                    score += Math.abs(i - FIRST_PLAYER_AIM.x) + Math.abs(j - FIRST_PLAYER_AIM.y);
                }
            }
        }

        return score;
    }

    /**
     * Keeps at most two entries: a third move clears the list and starts it again.
     */
    private void appendMoveToRollback(Move mv) {
        if (2 <= rollbackMoves.size()) {
            rollbackMoves.clear();
        }
        rollbackMoves.add(mv);
    }

    /**
     * Swaps the first and last cells of the path, so the cells jumped through in between are left
     * untouched. A path shorter than 2 cells, such as a skip, changes nothing.
     */
    void makeMove(Move mv) {
        ArrayList<Position> moves = mv.getMoves();
        if (2 <= moves.size()) {
            Position first = moves.get(0);
            Position last = moves.get(moves.size() - 1);

            byte tmp = board[last.x][last.y];
            board[last.x][last.y] = board[first.x][first.y];
            board[first.x][first.y] = tmp;
        }
    }

    /**
     * The same swap undoes itself, so replaying the move restores the board.
     */
    void makeReverseMove(Move mv) {
        makeMove(mv);
    }

    /*   Like findMoves, but traverse the whole board counting all moves for current player.   */

    private ArrayList<Move> getPossibleMoves(byte player) {
        ArrayList<Move> moves = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (player == board[i][j]) {
                    moves.addAll(findMoves(i, j));
                }
            }
        }
        // A skip is offered only when shakeHalfmovesCount is 0 or less.
        if (shakeHalfmovesCount <= 0)
            moves.add(new Move()); // skip the move

        return moves;
    }

    /**
     * A cutBoundary of 0 or less yields a lone skip. Otherwise the candidates pass loopsFilter and
     * then blocksFilter, are given the player's target average, are sorted by Move's own order,
     * and are cut to the first cutBoundary.
     */
    Move[] getSortedPossibleMoves(byte player, int cutBoundary) {
        Move[] res;

        if (cutBoundary <= 0) {
            res = new Move[]{new Move()};
        } else {
            ArrayList<Move> moves = getSmartPossibleMoves(player);
            Move[] res1 = new Move[moves.size()];
            moves.toArray(res1);

            res1 = loopsFilter.filterMoves(this, res1);
            res = blocksFilter.filterMoves(res1);

            final int movesSize = res.length;
            for (int i = 0; i < movesSize; i++) {
                res[i].setTargetCell(targetMedian[player]);
            }

            Arrays.sort(res);
            if (cutBoundary < movesSize) {
                Move[] cuttedRes = new Move[cutBoundary];
                System.arraycopy(res, 0, cuttedRes, 0, cutBoundary);
                res = cuttedRes;
            }
        }

        return res;
    }

    /**
     * Once the AI's target (id 1) is full, only a skip is offered, whichever player is asked for.
     * Otherwise, moves that share a start and an end are cut down to one with the shortest path.
     */
    private ArrayList<Move> getSmartPossibleMoves(byte player) {
        ArrayList<Move> list;
        if (getWinState((byte) 1)) {
            list = new ArrayList<>();
            list.add(new Move());
        } else {
            list = ChessBoardHelper.filterEqualStartingEndingPosition(getPossibleMoves(player));
        }
        return list;
    }


    /* Algorithm:
    1) find all possible jumping moves
    2) find all possible simple moves
    3) return their sum */

    ArrayList<Move> findMoves(int x, int y) {
        // Marking the start as visited keeps jump chains from landing back on it; the flag is
        // cleared before the simple steps are added.
        ArrayList<Move> moves = new ArrayList<>();
        Move mv = new Move();
        mv.append(new Position(x, y));
        was[size * x + y] = true;
        findJumpingMoves(moves, was, mv, x, y);
        was[size * x + y] = false;
        moves.addAll(findSimpleMoves(x, y));
        return moves;
    }

    /**
     * One step in each allowed direction onto an empty cell gives a two-cell path.
     */
    private ArrayList<Move> findSimpleMoves(int x, int y) {
        ArrayList<Move> moves = new ArrayList<>();
        Position old = new Position(x, y);
        for (int i = 0; i < movesNum; i++) {
            int xx = x + DX[i];
            int yy = y + DY[i];
            if (posIsValid(xx, yy) && board[xx][yy] == 0) {
                Move mv = new Move();
                mv.append(old);
                mv.append(new Position(xx, yy));
                moves.add(mv);
            }
        }
        return moves;
    }

    /* Recursively added "Move" to all possible jumps */

    private void findJumpingMoves(ArrayList<Move> moves, boolean[] was, Move mv,
                                  int x, int y) {
        // Every path of two or more cells is recorded as a copy, because mv keeps changing; each
        // stop along a chain therefore becomes its own move.
        if (1 < mv.getMoves().size()) {
            moves.add(new Move(mv));
        }
        for (int i = 0; i < movesNum; i++) {
            int xx = x + (DX[i] << 1), yy = y + (DY[i] << 1);
            // A jump crosses any non-empty neighbour, of either side or value 3, and lands on an
            // empty, unvisited cell two steps away; for example, from (2, 2) over (3, 2) to (4,
            // 2).
            if (posIsValid(xx, yy) && board[DX[i] + x][DY[i] + y] != 0
                    && board[xx][yy] == 0 && !was[size * xx + yy]) {
                mv.append(new Position(xx, yy));
                was[size * xx + yy] = true;
                findJumpingMoves(moves, was, mv, xx, yy);
                // Backtracking clears the flag and drops the landing cell, so the remaining
                // directions start from the same path.
                was[size * xx + yy] = false;
                mv.removeLast();
            }
        }
    }

    private boolean posIsValid(int x, int y) {
        return x >= 0 && size > x && y >= 0 && size > y;
    }

    /*   Higher values are better for the AI.   */

    int getScore() {
        // A full AI target returns Integer.MAX_VALUE / 2 at once.
        int cur;
        if (getWinState((byte) 1)) {
            cur = Integer.MAX_VALUE / 2;
        } else {
            if ("game_level_1_classic".equals(gameData.getGameMapId())) {
                cur = getClassicLevelScore();
            } else {
                cur = 0;

                int i, j;
                byte player;

                for (i = 0; i < size; i++) {
                    for (j = 0; j < size; j++) {
                        player = board[i][j];
                        // Each checker sums the cube of its Manhattan distance to every target
                        // cell of its own side; distances 1 and 2 give 1 + 8 = 9. AI checkers
                        // subtract this sum. Player checkers add it, but only outside the endgame
                        // and when gameData asks for it.
                        if (1 == player
                                || 2 == player) {
                            final ArrayList<Position> target = finalPositions[player];

                            Position pos;
                            int res = 0;
                            int dist;

                            final int targetSize = target.size();
                            for (int k = 0; k < targetSize; k++) {
                                pos = target.get(k);
                                dist = Math.abs(i - pos.x) + Math.abs(j - pos.y);
                                // Some more weight for the furthest checkers
                                res += dist * dist * dist;
                            }

                            if (1 == player) {
                                cur -= res;
                            } else if (!endgame && gameData.shouldAIConsiderPlayersTowers()) {
                                cur += res;
                            }
                        }
                    }
                }
            }
        }

        return cur;
    }

    /**
     * Works like getScore but measures against each side's single corner aim. AI checkers subtract
     * the cubed distance to (size-1, size-1), and player checkers add theirs to (0, 0) until the
     * endgame; for example, an AI checker 3 away costs 27.
     */
    private int getClassicLevelScore() {
        int cur = 0;

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (1 == board[i][j]) {
                    int dist = Math.abs(i - FIRST_PLAYER_AIM.x) + Math.abs(j - FIRST_PLAYER_AIM.y);
                    cur -= dist * dist * dist;
                } else if (2 == board[i][j]
                        && !endgame) {
                    int dist = Math.abs(i - SECOND_PLAYER_AIM.x) + Math.abs(j - SECOND_PLAYER_AIM.y);
                    cur += dist * dist * dist;
                }
            }
        }

        return cur;
    }

    private ArrayList<Move> invertMoves(ArrayList<Move> moves) {
        ArrayList<Move> resMoves = new ArrayList<>();
        final int movesSize = moves.size();
        for (int i = 0; i < movesSize; i++) {
            resMoves.add(invertMove(moves.get(i)));
        }

        return resMoves;
    }

    /**
     * A skip extends the run and any other move resets it to 0; every call counts one half-move.
     */
    private void countSkippedMoves(Move move) {
        movesSkipped = move.isSkipped() ? movesSkipped + 1 : 0;
        halfMovesCounter++;
    }

    /**
     * Reached once getScores is at or below the map's bound.
     */
    private boolean endgameBoundReached() {
        return gameData.getMagicConstantGameEndBound() >= getScores();
    }

    boolean isEndgame() {
        // Sticky: once true, it stays true whatever later scores are.
        endgame = endgame || endgameBoundReached();
        return endgame;
    }

    public void setHalfMovesCounter(int halfMovesCounter) {
        this.halfMovesCounter = halfMovesCounter;
    }

    public int getHalfMovesCounter() {
        return halfMovesCounter;
    }

    /**
     * Mirrors each point through the board centre, so applying it twice gives back the original
     * path; for example, on size 8 (1, 2) maps to (6, 5).
     */
    Move invertMove(Move move) {
        Move resMove = new Move();

        ArrayList<Position> path = move.getMoves();
        Position pos;
        final int pathSize = path.size();
        for (int j = 0; j < pathSize; j++) {
            pos = path.get(j);
            resMove.append(new Position(size - 1 - pos.x, size - 1 - pos.y));
        }

        return resMove;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Move> getRollbackMoves() {
        return rollbackMoves;
    }

    public void setRollbackMoves(ArrayList<Move> rollbackMoves) {
        this.rollbackMoves = rollbackMoves;
    }

    public int getMovesSkipped() {
        return movesSkipped;
    }

    public void setMovesSkipped(int movesSkipped) {
        this.movesSkipped = movesSkipped;
    }

    public boolean isWinSituation() {
        return winSituation;
    }

    public void setWinSituation(boolean winSituation) {
        this.winSituation = winSituation;
    }

    public boolean getEndgame() {
        return endgame;
    }

    public void setEndgame(boolean endgame) {
        this.endgame = endgame;
    }

    public int getShakeHalfmovesCount() {
        return shakeHalfmovesCount;
    }

    public void setShakeHalfmovesCount(int shakeHalfmovesCount) {
        this.shakeHalfmovesCount = shakeHalfmovesCount;
    }

    boolean shouldAIConsiderPlayersTowers() {
        return gameData.shouldAIConsiderPlayersTowers();
    }

    void setLastAIMove(Move aiMove) {
        lastAIMove = new Move(aiMove);
    }

    /**
     * True when both moves are skips, or when the new move starts where the last AI move ended and
     * ends where it started. A null on either side gives false.
     */
    boolean isReversedEqWithLastAI(Move aiMove) {
        boolean result = false;
        if (null != lastAIMove
                && null != aiMove) {
            if (lastAIMove.isSkipped() && aiMove.isSkipped()) {
                result = true;
            } else {
                ArrayList<Position> lastAIPos = lastAIMove.getMoves();
                ArrayList<Position> aiPos = aiMove.getMoves();

                final int lastSize = lastAIPos.size();
                final int curSize = aiPos.size();

                if (2 <= lastSize && 2 <= curSize) {
                    result = lastAIPos.get(0).equals(aiPos.get(curSize - 1))
                            && lastAIPos.get(lastSize - 1).equals(aiPos.get(0));
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The header lists 1 to size with no separators. Rows print top-down in the player's frame
        // using internal ids: 1 as b, 2 as w and 3 as @.
        String res = "  ";
        int i;
        for (i = 0; i < size; i++)
            res += (i + 1);
        res += "\n";
        for (i = size - 1; i >= 0; i--) {
            res += (i + 1) + " ";
            for (int j = 0; j < size; j++) {
                switch (board[size - 1 - i][size - 1 - j]) {
                    case 0:
                        res += ".";
                        break;
                    case 1:
                        res += "b";
                        break;
                    case 2:
                        res += "w";
                        break;
                    case 3:
                        res += "@";
                        break;
                    default:
                        Guard.failInDebug("[ChessBoard] Unreachable case.");
                        break;
                }
            }
            res += "\n";
        }
        return res;
    }

    @Override
    public Object clone() {
        // Building with lite false reloads the starting content, which the copy below then
        // replaces. Besides the board, only the half-move counter, endgame flag, shake count, last
        // AI move and both filters carry over; other fields start as a new board sets them.
        ChessBoard clone = new ChessBoard(gameData, false, 8 == movesNum);
        clone.board = new byte[size][size];
        for (int i = 0; i < size; i++) {
            System.arraycopy(board[i], 0, clone.board[i], 0, size);
        }
        clone.halfMovesCounter = halfMovesCounter;
        clone.endgame = endgame;
        clone.shakeHalfmovesCount = shakeHalfmovesCount;
        clone.lastAIMove = null == lastAIMove ? null : new Move(lastAIMove);
        clone.loopsFilter.addStates(loopsFilter);
        clone.blocksFilter.setState(blocksFilter);
        return clone;
    }
}
