/*
 * Converts a board cell between window grid coordinates, board coordinates and the pixel centre of
 * that cell on screen. The window column becomes board y, and board x counts rows from the bottom,
 * so on an 8-cell board window cell (2, 0) is board cell (7, 2). Each setter updates all three
 * forms together, using the board size, cell size and pixel offset given to reset.
 */
package com.miletec.corners.gui.board;

import android.graphics.Point;
import android.graphics.PointF;

final class PointOnBoard {

    /**
     * A shared instance is reused by the static helper, so the PointF that helper returns is
     * overwritten on its next call.
     */
    private static final PointOnBoard converter = new PointOnBoard();

    private final Point cellInBoardCoordSystem = new Point();
    private final PointF cellInWindowCoordSystem = new PointF();
    private final PointF pixelInWindowCoordSystem = new PointF();

    private int boardSize;
    private float cellWidth, cellHeight;
    private int xShift, yShift;

    private PointOnBoard() {
        // just default constructor
    }

    PointOnBoard(int boardSize, float cellWidth, float cellHeight, int currentX, int currentY) {
        reset(boardSize, cellWidth, cellHeight, currentX, currentY);
    }

    private void reset(int boardSize, float cellWidth, float cellHeight, int currentX, int currentY) {
        this.boardSize = boardSize;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.xShift = currentX;
        this.yShift = currentY;
    }

    float windowX() {
        return cellInWindowCoordSystem.x;
    }

    float windowY() {
        return cellInWindowCoordSystem.y;
    }

    int boardX() {
        return cellInBoardCoordSystem.x;
    }

    int boardY() {
        return cellInBoardCoordSystem.y;
    }

    void setInWindowCoordSystem(int windowX, int windowY) {
        cellInWindowCoordSystem.x = windowX;
        cellInWindowCoordSystem.y = windowY;
        this.cellInBoardCoordSystem.y = windowX;
        this.cellInBoardCoordSystem.x = boardSize - windowY - 1;
        // The pixel centre is the offset plus column times cell width plus half a cell: with
        // offset 10 and width 100, column 2 gives 10 + 200 + 50 = 260.
        this.pixelInWindowCoordSystem.set(xShift + windowX() * cellWidth + cellWidth / 2, yShift + windowY() * cellHeight + cellHeight / 2);
    }

    void setInBoardCoordSystem(int x, int y) {
        cellInWindowCoordSystem.x = y;
        cellInWindowCoordSystem.y = boardSize - x - 1;
        cellInBoardCoordSystem.x = x;
        cellInBoardCoordSystem.y = y;
        this.pixelInWindowCoordSystem.set(xShift + windowX() * cellWidth + cellWidth / 2, yShift + windowY() * cellHeight + cellHeight / 2);
    }

    public PointF getPixelInWindowCoordSystem() {
        return pixelInWindowCoordSystem;
    }

    public static PointF getPixelInWindowCoordSystem(int boardSize, float cellWidth, float cellHeight, int x, int y, int currentX, int currentY) {
        converter.reset(boardSize, cellWidth, cellHeight, currentX, currentY);
        converter.setInBoardCoordSystem(x, y);
        return converter.getPixelInWindowCoordSystem();
    }

    /**
     * Copies only the board and window cells; the pixel centre, size and offsets keep their own
     * values, and a null source changes nothing.
     */
    public void copyFrom(PointOnBoard pointOnBoard) {
        if (pointOnBoard != null) {
            cellInBoardCoordSystem.set(pointOnBoard.cellInBoardCoordSystem.x, pointOnBoard.cellInBoardCoordSystem.y);
            cellInWindowCoordSystem.set(pointOnBoard.cellInWindowCoordSystem.x, pointOnBoard.cellInWindowCoordSystem.y);
        }
    }

    /**
     * Compares board coordinates only and treats null as different.
     */
    public boolean notTheSameAs(PointOnBoard selectedCellForTurn) {
        return null == selectedCellForTurn || (boardX() != selectedCellForTurn.boardX()) || (boardY() != selectedCellForTurn.boardY());
    }
}
