/*
 * Turns taps and the back key into draught selection and moves on a ChessBoard. A tap on one of
 * the current player's draughts selects it and builds the list of reachable target cells. A later
 * tap near one of those targets reports the move to the listener and tells the player chooser. It
 * then clears the selection and blocks input until userCanMakeTurn is called.
 * selectedDraughtPosition, selectedCellPosition, selectionTime and availableCellsForTurn carry
 * state between taps, and dropSelection resets the flags and the target list.
 */
package com.miletec.corners.gui.board;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.ChessBoardHelper;
import com.miletec.corners.chessBoard.Move;
import com.miletec.corners.chessBoard.Position;
import com.miletec.corners.controller.CurrentPlayerChooser;
import com.miletec.corners.tools.Callback;

import java.util.ArrayList;

public final class UserInteractionWithChessBoard {

    private final ChessBoard chessBoard;

    private final int boardSize;
    private final int boardTop, boardLeft, boardBottom, boardRight;
    /**
     * Cell size comes from integer division of the board's pixel size by the number of cells, so
     * leftover pixels at the right and bottom belong to no cell.
     */
    private final int cellWidth, cellHeight;

    private boolean draughtSelected = false;
    private boolean cellSelected = false;

    /**
     * Allocated once and updated in place on each selection, so anyone holding the reference sees
     * later changes.
     */
    private final PointOnBoard selectedDraughtPosition;
    /**
     * Refers to the PointOnBoard inside one entry of availableCellsForTurn and is compared by
     * identity on the confirming tap.
     */
    private PointOnBoard selectedCellPosition = null;
    /**
     * Uptime of the latest draught or target selection; taps within 350 ms of it never confirm a
     * move.
     */
    private long selectionTime = 0;
    private boolean doubleTapToMove = false;
    /**
     * acceptUserMove and blockUserInput clear this flag, and userCanMakeTurn sets it; while it is
     * false no tap is handled.
     */
    private boolean userTurn = true;
    private PlayerMadeHisTurnListener listener = null;
    private Callback selectionListener = null;

    private CurrentPlayerChooser playerChooser;

    /**
     * Target cells for the selected draught, rebuilt on each selection and emptied by
     * dropSelection.
     */
    private final ArrayList<PointOnBoardEx> availableCellsForTurn = new ArrayList<PointOnBoardEx>(16);
    /**
     * Scratch point returned by convertFromWindowToBoardX and overwritten on every call.
     */
    private final Point point = new Point();

    public UserInteractionWithChessBoard(ChessBoard chessBoard, CurrentPlayerChooser playerChooser, int boardTop, int boardLeft, int boardWidth, int boardHeight) {
        if (null == chessBoard) {
            throw new IllegalArgumentException("'chessBoard' must be non-null reference");
        }
        if (null == playerChooser) {
            throw new IllegalArgumentException("'currentPlayerChooser' must be non-null reference");
        }
        this.chessBoard = chessBoard;
        this.playerChooser = playerChooser;
        this.boardSize = chessBoard.getSize();
        this.boardTop = boardTop;
        this.boardLeft = boardLeft;
        this.boardBottom = boardTop + boardHeight;
        this.boardRight = boardLeft + boardWidth;

        if (boardSize != 0) {
            cellWidth = boardWidth / boardSize;
            cellHeight = boardHeight / boardSize;
        }
        else {
            cellWidth = 0;
            cellHeight = 0;
        }
        selectedDraughtPosition = new PointOnBoard(boardSize, cellWidth, cellHeight, boardLeft, boardTop);
    }

    public void setPlayerTurnListener(PlayerMadeHisTurnListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(Callback selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPlayerChooser(CurrentPlayerChooser playerChooser) {
        if (playerChooser == null) {
            throw new IllegalArgumentException("'playerChooser' must be non-null reference");
        }
        this.playerChooser = playerChooser;
    }

    public CurrentPlayerChooser getPlayerChooser() {
        return playerChooser;
    }

    public void userCanMakeTurn() {
        userTurn = true;
    }

    public void blockUserInput() {
        userTurn = false;
    }

    /**
     * Uses the same mapping as PointOnBoard: the window column becomes board y, and board x counts
     * rows from the bottom.
     */
    private Point convertFromWindowToBoardX(int x, int y) {
        point.x = boardSize - 1 - y;
        point.y = x;
        return point;
    }

    public PointOnBoard getSelectedDraughtPositionOrNull() {
        return (draughtSelected) ? selectedDraughtPosition : null;
    }

    public PointOnBoard getSelectedCellPositionOrNull() {
        return (cellSelected) ? selectedCellPosition : null;
    }

    /**
     * Back is consumed only while a draught is selected, and it cancels that selection; every
     * other key is left to the caller.
     */
    public boolean userPressedKey(int keyId) {
        boolean result;
        if (KeyEvent.KEYCODE_BACK == keyId && draughtSelected) {
            dropSelection();
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    public boolean userTappedScreen(int touchX, int touchY) {
        boolean result;
        if (userTurn && touchX >= boardLeft && touchX < boardRight && touchY >= boardTop && touchY < boardBottom) {

            // A tap in the leftover strip past the last full cell gives an index equal to
            // boardSize. For example, with width 805 and 8 cells each cell is 100 wide, so a tap
            // 803 pixels in gives column 8, which the range check below rejects.
            int cellX = (touchX - boardLeft) / cellWidth;
            int cellY = (touchY - boardTop) / cellHeight;
            Point pointOnBoard = convertFromWindowToBoardX(cellX, cellY);

            if (pointOnBoard.x < boardSize && pointOnBoard.y < boardSize && pointOnBoard.x >= 0 && pointOnBoard.y >= 0) {

                byte whatInCell = chessBoard.getBoard()[pointOnBoard.x][pointOnBoard.y];
                // The target is chosen by pixel distance from the tap to each target centre, not
                // by the tapped cell.
                PointOnBoardEx nearestPointForTurn = findNearestPointForTurnOrNull(touchX, touchY);

                if (thereIsNoDraughtInCell(whatInCell) && (draughtSelected || null != nearestPointForTurn)) {

                    // A tap on a free cell away from every target cancels the current selection.
                    if (null == nearestPointForTurn) {
                        dropSelection();
                        return true;
                    }
                    // A second tap on the already chosen target confirms the move once 350 ms have
                    // passed since it was chosen; a quicker tap is not consumed.
                    if (cellSelected && (nearestPointForTurn.getPointOnBoard() == selectedCellPosition)) {
                        if (350 < (SystemClock.uptimeMillis() - selectionTime)) {
                            acceptUserMove(nearestPointForTurn);
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    else if (doubleTapToMove) {
                        // In double-tap mode the first tap near a target only marks it and
                        // restarts the timer, then continues to the checks below.
                        cellSelected = true;
                        selectionTime = SystemClock.uptimeMillis();
                        selectedCellPosition = nearestPointForTurn.getPointOnBoard();
                    }
                    else if (350 < (SystemClock.uptimeMillis() - selectionTime)) {
                        // In single-tap mode one tap moves, but only if the draught was selected
                        // more than 350 ms ago; otherwise control continues below.
                        acceptUserMove(nearestPointForTurn);
                        return true;
                    }
                }

                // Tapping an opponent's draught cancels a selection; every other tap inside the
                // board is consumed, whether or not it selects anything.
                if (playerChooser.getOpposingPlayer() == whatInCell && draughtSelected) {
                    dropSelection();
                    result = true;
                }
                else {
                    if (playerChooser.getCurrentPlayer() == whatInCell) {
                        draughtSelected = true;
                        cellSelected = false;
                        selectionTime = SystemClock.uptimeMillis();
                        selectedDraughtPosition.setInWindowCoordSystem(cellX, cellY);
                        availableCellsForTurn.clear();

                        // Moves pass through ChessBoardHelper.filterEqualEndingPosition, and the
                        // last position of each resulting move becomes a target; moves with empty
                        // paths are skipped.
                        ArrayList<Move> wherePlayerCanMove = ChessBoardHelper.filterEqualEndingPosition(chessBoard.findMovesForPlayer(selectedDraughtPosition.boardX(), selectedDraughtPosition.boardY()));
                        int limit = wherePlayerCanMove.size();
                        for (int counter = 0; counter < limit; ++counter) {
                            Move move = wherePlayerCanMove.get(counter);
                            ArrayList<Position> path = move.getMoves();
                            if (path.size() > 0) {
                                Position pathEnd = path.get(path.size() - 1);
                                // boardLeft and boardTop serve as the pixel offset for each
                                // target's centre.
                                availableCellsForTurn.add(new PointOnBoardEx(boardSize, boardLeft, boardTop, cellWidth, cellHeight, pathEnd.x, pathEnd.y, move));
                            }
                        }

                        if (null != selectionListener) {
                            selectionListener.execute();
                        }
                    }
                    result = true;
                }
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }

        return result;
    }

    private boolean thereIsNoDraughtInCell(byte whatInCell) {
        // Cell values 0 and 3 both count as free cells for a move.
        return 0 == whatInCell || 3 == whatInCell;
    }

    /**
     * The listener gets the current player as read before the chooser's playerMadeHisTurn call.
     * After that the selection is cleared and input stays blocked until userCanMakeTurn.
     */
    private void acceptUserMove(PointOnBoardEx nearest) {
        Move checkerPath = nearest.getPathToPoint();
        if (null != listener) {
            listener.playerMadeHisTurn(checkerPath, selectedDraughtPosition, playerChooser.getCurrentPlayer());
        }
        playerChooser.playerMadeHisTurn();
        dropSelection();
        userTurn = false;
    }

    public void dropSelection() {
        cellSelected = false;
        draughtSelected = false;
        availableCellsForTurn.clear();
    }

    /**
     * Returns the live list, so its contents change with later selections.
     */
    public ArrayList<PointOnBoardEx> getAvailableCellsForTurn() {
        return availableCellsForTurn;
    }

    /**
     * Scans every target linearly and compares squared distances, which avoids a square root; on
     * equal distances the earlier target wins, and an empty list gives null.
     */
    private PointOnBoardEx findNearestPointForTurnOrNull(int touchX, int touchY) {
        PointOnBoardEx nearest = null;
        float minSqrDistance = Float.MAX_VALUE;

        int limit = availableCellsForTurn.size();
        for (int counter = 0; counter < limit; ++counter) {
            PointOnBoardEx pointOnBoardEx = availableCellsForTurn.get(counter);
            float shiftX = pointOnBoardEx.getCenterInWindowCoords().x - touchX;
            float shiftY = pointOnBoardEx.getCenterInWindowCoords().y - touchY;
            float sqrDistance = (shiftX * shiftX) + (shiftY * shiftY);
            if (sqrDistance < minSqrDistance) {
                nearest = pointOnBoardEx;
                minSqrDistance = sqrDistance;
            }
        }

        // only a cell centre closer than 65 pixels to the tap counts
        if (null == nearest || !(minSqrDistance < 13 * 13 * 5 * 5)) {
            // didn't find nearest
            nearest = null;
        }

        return nearest;
    }

    public void setDoubleTapToMove(boolean value) {
        this.doubleTapToMove = value;
    }
}
