/*
 * Lists the two play modes and the rules fixed for each: which player is AI, whether scores are
 * counted, whether a difficulty or player names must be asked for, and whether undo is allowed.
 * Each constant also builds the status-text providers for both players from string-array
 * resources.
 */
package com.miletec.corners.game;

import android.content.Context;

import com.miletec.corners.R;

public enum GameType {
    /**
     * Player 1 is human and player 2 is AI. Scores, difficulty and undo are on; names are not
     * needed.
     */
    HUMAN_VS_AI(false, true, true, true, false, true) {
        @Override
        public StatusStringProvider getPlayer1StatusProvider(Context context, String player1, String player2) {
            // The human's provider gets both the thinking messages and the AI-skips-turn messages,
            // with no names.
            return StatusStringProvider.makeProvider(context,
                    R.array.screen_game_players_thinking_messages, R.array.screen_game_ai_skips_turn_messages);
        }

        @Override
        public StatusStringProvider getPlayer2StatusProvider(Context context, String player1, String player2) {
            // The AI side gets only its thinking messages.
            return StatusStringProvider.makeProvider(context,
                    R.array.screen_game_ai_thinking_messages);
        }
    },
    /**
     * Two humans: neither is AI, no scores or difficulty, names required, undo off.
     */
    HUMAN_VS_HUMAN(false, false, false, false, true, false) {
        @Override
        public StatusStringProvider getPlayer1StatusProvider(Context context, String player1, String player2) {
            // Each provider pairs its own player's name with the thinking messages and the other
            // name with the skipped messages. That is why player 2's provider passes the names in
            // the opposite order.
            return StatusStringProvider.makeProvider(context,
                    R.array.screen_game_named_player_thinking_messages, player1,
                    R.array.screen_game_named_player_skipped_messages, player2);
        }

        @Override
        public StatusStringProvider getPlayer2StatusProvider(Context context, String player1, String player2) {
            return StatusStringProvider.makeProvider(context,
                    R.array.screen_game_named_player_thinking_messages, player2,
                    R.array.screen_game_named_player_skipped_messages, player1);
        }
    };

    GameType(boolean playerOneAI, boolean playerTwoAI, boolean countAndSubmitScores,
             boolean difficultyLevelRequired, boolean playersNamesRequired, boolean allowUndo) {
        this.playerOneAI = playerOneAI;
        this.playerTwoAI = playerTwoAI;
        this.countAndSubmitScores = countAndSubmitScores;
        this.difficultyLevelRequired = difficultyLevelRequired;
        this.playersNamesRequired = playersNamesRequired;
        this.allowUndo = allowUndo;
    }

    /**
     * Only player numbers 1 and 2 are valid; any other number throws a RuntimeException rather
     * than returning false.
     */
    public boolean isPlayerAI(int player) {
        boolean result;

        if (1 == player) {
            result = playerOneAI;
        } else if (2 == player) {
            result = playerTwoAI;
        } else {
            throw new RuntimeException("We now only support two acting players.");
        }

        return result;
    }

    public boolean isCountAndSubmitScores() {
        return countAndSubmitScores;
    }

    public boolean isAllowUndo() {
        return allowUndo;
    }

    public boolean isDifficultyLevelRequired() {
        return difficultyLevelRequired;
    }

    public boolean isPlayersNamesRequired() {
        return playersNamesRequired;
    }

    public abstract StatusStringProvider getPlayer1StatusProvider(Context context, String player1, String player2);
    public abstract StatusStringProvider getPlayer2StatusProvider(Context context, String player1, String player2);

    /**
     * Set once in the constructor, so each constant's flags never change.
     */
    private final boolean playerOneAI;
    private final boolean playerTwoAI;
    private final boolean countAndSubmitScores;
    private final boolean difficultyLevelRequired;
    private final boolean playersNamesRequired;
    private final boolean allowUndo;
}
