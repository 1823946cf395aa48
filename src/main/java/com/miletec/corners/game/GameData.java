/*
 * Describes one game map: its id, display name and description, board size, an end-game bound, and
 * the initial and target layouts as square byte grids.
 */
package com.miletec.corners.game;

public interface GameData {
    String getGameMapId();
    boolean shouldAIConsiderPlayersTowers();
    String getMapName();
    String getMapDescription();
    int getMagicConstantGameEndBound();
    int getBoardSize();
    byte[][] getInitialBoardContent();
    byte[][] getTargetBoardContent();
}
