/*
 * Receives a completed move's path, the selected draught's position and the moving player.
 */
package com.miletec.corners.gui.board;

import com.miletec.corners.chessBoard.Move;

public interface PlayerMadeHisTurnListener {
    void playerMadeHisTurn(Move turn, PointOnBoard draughtPosition, byte player);
}
