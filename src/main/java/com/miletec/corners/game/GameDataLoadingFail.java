package com.miletec.corners.game;

/**
 * Thrown when any error appears while loading game data.
 */
public final class GameDataLoadingFail extends Exception {
}
