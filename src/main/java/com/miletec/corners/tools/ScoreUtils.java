package com.miletec.corners.tools;

import com.miletec.corners.chessBoard.MovesController;

public class ScoreUtils {
    /**
     * Builds a key like "map_EASY_diag"; the suffix is omitted when diagonal moves are off.
     */
    public static String composeScoringItemPath(String gameMapId, MovesController.AISkill aiSkill, boolean allowDiagonalMoves) {
        return gameMapId + "_" + aiSkill.name() + (allowDiagonalMoves ? "_diag" : "");
    }
}
