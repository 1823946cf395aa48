/*
 * Callback that receives a board cell's indices along with the board's pixel origin and cell size.
 */
package com.miletec.corners.gui.board;

interface BoardCellHandler {
    void invoke(int boardX, int boardY, float boardLeft, float boardTop, float cellWidth, float cellHeight);
}
