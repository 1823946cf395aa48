/*
 * Callback that receives a newly created board input processor.
 */
package com.miletec.corners.gui.board;

public interface UserInputProcessorCreatedListener {
    void userInputProcessorCreated(UserInteractionWithChessBoard processor);
}
