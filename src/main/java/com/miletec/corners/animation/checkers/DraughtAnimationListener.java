package com.miletec.corners.animation.checkers;

/**
 * To send signals about moves of non-single draught.
 */
public interface DraughtAnimationListener {
    /**
     * Called when one sub-move is completed.
     */
    void jumped();
    /**
     * Called when all sub-moves are complete.
     */
    void animationFinished();
}
