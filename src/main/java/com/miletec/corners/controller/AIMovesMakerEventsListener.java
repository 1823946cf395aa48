/*
 * Receives progress values and the chosen move from AIMovesMaker on the UI thread.
 */
package com.miletec.corners.controller;

import com.miletec.corners.chessBoard.Move;

public interface AIMovesMakerEventsListener {
    void setMoveProgress(int progress);

    void setResult(Move result);
}
