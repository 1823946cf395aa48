/*
 * Fixed turn tracker for a game against the AI: player 1 is always current and player 2 always
 * opposing, and setTurnsPlayer and playerMadeHisTurn change nothing.
 */
package com.miletec.corners.controller;

public final class PvAiController implements CurrentPlayerChooser {
    @Override
    public byte getCurrentPlayer() {
        return 1;
    }

    @Override
    public byte getOpposingPlayer() {
        return 2;
    }

    @Override
    public void setTurnsPlayer(byte startingPlayer) {

    }

    @Override
    public void playerMadeHisTurn() {

    }
}
