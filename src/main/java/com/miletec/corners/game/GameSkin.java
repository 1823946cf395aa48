/*
 * Describes a theme: sound and drawable ids or resource names for the board, stones and each
 * player's towers. Towers have normal, highlighted, selected-move and possible-move states plus
 * animations, and the preview board has an optional decal.
 */
package com.miletec.corners.game;

public interface GameSkin {
    String getSkinName();
    String getGameSkinId();
    int getSoundOnJumpEnd();

    //BOARD
    String getBoardDrawableId();
    int getBoardSize();

    //GAME FIELD CELLS
    int getStoneDrawableId();

    //TOWERS
    int getFirstPlayerTowerDrawableId();
    int getFirstPlayerHighlightedTowerDrawableId();
    int getFirstPlayerSelectedMoveDrawableId();
    int getFirstPlayerPossibleTowerMoveDrawableId();
    String getFirstPlayerTowerAnimationId();
    String getFirstPlayerTowerJumpAnimationId();

    int getSecondPlayerTowerDrawableId();
    int getSecondPlayerHighlightedTowerDrawableId();
    int getSecondPlayerSelectedMoveDrawableId();
    int getSecondPlayerPossibleTowerMoveDrawableId();
    String getSecondPlayerTowerAnimationId();
    String getSecondPlayerTowerJumpAnimationId();

    //PREVIEW
    int getBoardPreviewDrawableId();
    /**
     * Returns a drawable resource name rather than an id, or null for no decal;
     * GameBoardPreviewBuilder resolves it by name.
     */
    String getBoardPreviewDecal();
}
