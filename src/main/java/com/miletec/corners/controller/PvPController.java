/*
 * Turn tracker for two human players that holds the current and opposing player numbers and swaps
 * them after each turn.
 */
package com.miletec.corners.controller;

public final class PvPController implements CurrentPlayerChooser {
    private byte currentPlayer = 1;
    private byte opposingPlayer = 2;

    /**
     * Any initial value other than 2 makes player 2 the opponent; e.g. initialPlayer 1 gives
     * current 1, opposing 2, and 2 gives current 2, opposing 1.
     */
    public PvPController(byte initialPlayer) {
        currentPlayer = initialPlayer;
        opposingPlayer = (2 != currentPlayer) ? (byte) 2 : (byte) 1;
    }

    public byte getCurrentPlayer() {
        return currentPlayer;
    }

    public byte getOpposingPlayer() {
        return opposingPlayer;
    }

    /**
     * Unlike the constructor, any value other than 1 is treated as player 2 here.
     */
    public void setTurnsPlayer(byte player) {
        if (1 == player) {
            currentPlayer = 1;
            opposingPlayer = 2;
        } else {
            currentPlayer = 2;
            opposingPlayer = 1;
        }
    }

    /**
     * Swapping the two fields turns current 1, opposing 2 into current 2, opposing 1.
     */
    public void playerMadeHisTurn() {
        byte temp = currentPlayer;
        currentPlayer = opposingPlayer;
        opposingPlayer = temp;
    }
}
