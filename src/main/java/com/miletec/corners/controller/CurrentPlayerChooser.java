/*
 * Tracks which player number is to move and which is waiting, and switches them after each turn.
 */
package com.miletec.corners.controller;

public interface CurrentPlayerChooser {
    byte getCurrentPlayer();
    byte getOpposingPlayer();
    void setTurnsPlayer(byte startingPlayer);
    void playerMadeHisTurn();
}
