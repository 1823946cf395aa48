/*
 * Pairs a reachable target cell with the move that leads to it and caches the cell's pixel centre
 * for hit testing. The constructor places the point by board coordinates, and it treats boardX and
 * boardY as the pixel offset of the board's top-left corner.
 */
package com.miletec.corners.gui.board;

import android.graphics.PointF;

import com.miletec.corners.chessBoard.Move;

final class PointOnBoardEx {

    private final PointF centerInWindowCoords;
    private final PointOnBoard pointOnBoard;
    private final Move pathToPoint;

    PointOnBoardEx(int boardSize, int boardX, int boardY, int cellWidth, int cellHeight, int x, int y, Move pathToPoint) {
        this.pathToPoint = pathToPoint;
        this.pointOnBoard = new PointOnBoard(boardSize, cellWidth, cellHeight, boardX, boardY);
        this.pointOnBoard.setInBoardCoordSystem(x, y);
        centerInWindowCoords = pointOnBoard.getPixelInWindowCoordSystem();
    }

    public Move getPathToPoint() {
        return pathToPoint;
    }

    PointOnBoard getPointOnBoard() {
        return pointOnBoard;
    }

    PointF getCenterInWindowCoords() {
        return centerInWindowCoords;
    }
}
