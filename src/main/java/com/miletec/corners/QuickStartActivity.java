/*
 * Quick-start screen where the player picks AI difficulty, board map and diagonal moves; it
 * returns a ready-to-launch GameActivity intent as its result instead of starting the game itself.
 * Choices survive rotation through the instance-state bundle, and survive leaving the screen
 * through a private SharedPreferences file written on every pause. restoreStateIfAble prefers the
 * bundle, falls back to the preferences, and then to built-in defaults. The result stays
 * RESULT_CANCELED unless Launch is pressed.
 */
package com.miletec.corners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameSkinLoader;
import com.miletec.corners.game.GameType;
import com.miletec.corners.game.JsonBasedGameSkinLoader;
import com.miletec.corners.gui.AiDifficultySelector;
import com.miletec.corners.gui.GameLayoutSelector;
import com.miletec.corners.tools.compatibility.CompatibilityUtils;
import com.miletec.corners.tools.compatibility.SharedPreferencesUtils;
import com.miletec.framework.tools.Guard;

public final class QuickStartActivity extends CommonActivity implements View.OnClickListener {
    private final static SharedPreferencesUtils SHARED_PREFERENCES_UTILS =
            CompatibilityUtils.makeSharedPreferencesUtils();

    private final static String SAVED_STATE_FILE =
            "com.miletec.corners.QuickStartActivity.STATE_SAVE_FILE";

    private AiDifficultySelector gameDifficultySelector = null;
    private GameLayoutSelector gameLayoutSelector = null;
    private CheckBox diagonalMoves = null;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_quick_start);

        // Canceled is set up front so that Back and the Cancel button both report no game to the
        // caller.
        setResult(Activity.RESULT_CANCELED);

        final View launchGame =
                findViewById(R.id.screen_quick_game_selection_launch_button);
        launchGame.setOnClickListener(this);

        final View cancel =
                findViewById(R.id.screen_quick_game_selection_cancel_button);
        cancel.setOnClickListener(this);

        gameDifficultySelector = new AiDifficultySelector(
                findViewById(R.id.screen_quick_game_difficulty_level_spinner));
        gameLayoutSelector = new GameLayoutSelector(this);
        // Initial map and skin display; restoreStateIfAble replaces it once the saved map index is
        // known.
        gameLayoutSelector.filterGameSkins(0);
        gameLayoutSelector.showMap(0, 0);
        diagonalMoves = (CheckBox)findViewById(R.id.screen_quick_game_enable_diagonal_moves);
        diagonalMoves.setSelected(true);

        restoreStateIfAble(savedInstanceState);
    }

    /**
     * The defaults are no diagonal moves, EASY, and the selector's default map. A missing bundle
     * means a fresh start, so the preferences file is read. A present bundle means the activity
     * was recreated, and any null strings in it keep the defaults.
     */
    private void restoreStateIfAble(Bundle savedInstanceState) {
        boolean isDiagonalMoves = false;
        String aiDifficulty = MovesController.AISkill.EASY.name();
        String gmId = gameLayoutSelector.getDefaultGameMapId();

        if (null == savedInstanceState) {
            final SharedPreferences sp = getSharedPreferences(
                    SAVED_STATE_FILE, Context.MODE_PRIVATE);
            isDiagonalMoves = sp.getBoolean(
                    "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES",
                    isDiagonalMoves);
            aiDifficulty = sp.getString(
                    "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY",
                    aiDifficulty);
            gmId = sp.getString(
                    "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP",
                    gmId);
        } else {
            isDiagonalMoves = savedInstanceState.getBoolean(
                    "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES",
                    isDiagonalMoves);
            String p = savedInstanceState.getString(
                    "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY");

            if (null != p) {
                aiDifficulty = p;
            }

            p = savedInstanceState.getString(
                    "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP");

            if (null != p) {
                gmId = p;
            }
        }

        // The stored name is turned back into an AISkill with EASY as the fallback, and the map id
        // into an index with 0 as the fallback. Skins are filtered for that map before it is
        // shown. The spinner is selected by ordinal, so its entries must stay in AISkill
        // declaration order.
        final MovesController.AISkill skill =
        MovesController.AISkill.valueOfOrDefault(
                aiDifficulty,
                MovesController.AISkill.EASY);
        int mi = gameLayoutSelector.mapIndexFromNameOfDefault(gmId, 0);
        gameLayoutSelector.filterGameSkins(mi);
        gameLayoutSelector.showMap(mi, 0);
        diagonalMoves.setChecked(isDiagonalMoves);
        gameDifficultySelector.setSelection(skill.ordinal());
    }

    /**
     * Keys match those written in onPause and read in restoreStateIfAble; the skin id is saved as
     * well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(
                "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES",
                diagonalMoves.isChecked());
        outState.putString(
                "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY",
                gameDifficultySelector.getSelectedAISkill().name());
        outState.putString(
                "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_SKIN",
                gameLayoutSelector.getCurrentFilteredGameSkinId());
        outState.putString(
                "com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP",
                gameLayoutSelector.getCurrentMapId());
    }

    /**
     * Persists the current choices on every pause, including when Launch or Cancel finishes the
     * screen, so the next visit restores them. The commit goes through the compatibility helper.
     */
    @Override
    protected void onPause() {
        super.onPause();

        final SharedPreferences.Editor e = getSharedPreferences(
                SAVED_STATE_FILE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES",
                            diagonalMoves.isChecked())
                .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY",
                           gameDifficultySelector.getSelectedAISkill().name())
                .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_SKIN",
                           gameLayoutSelector.getCurrentFilteredGameSkinId())
                .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP",
                           gameLayoutSelector.getCurrentMapId());

        SHARED_PREFERENCES_UTILS.commit(e);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check keeps destruction from failing if the selector was never assigned.
        if (null != gameLayoutSelector) {
            gameLayoutSelector.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.screen_quick_game_selection_launch_button:
                returnNewGameConfiguration();
            break;
            case R.id.screen_quick_game_selection_cancel_button:
                finish();
            break;
            default:
                Guard.fail("unknown button id");
        }
    }

    /**
     * The result intent targets GameActivity explicitly, so MainMenuActivity can start it
     * unchanged. The game type is always HUMAN_VS_AI with empty player names. The skin is the
     * first one JsonBasedGameSkinLoader lists, not the selector's current skin.
     */
    private void returnNewGameConfiguration() {
        final Intent resultData = new Intent(this, GameActivity.class);
        final GameSkinLoader gameSkinsLoader = new JsonBasedGameSkinLoader(this);

        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_START_NEW_GAME",
                true);
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_MAP_ID",
                gameLayoutSelector.getCurrentMapId());
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_SKIN_ID",
                gameSkinsLoader.getGameSkins().get(0).getGameSkinId());
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIFFICULTY",
                gameDifficultySelector.getSelectedAISkill().name());
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_TYPE",
                GameType.HUMAN_VS_AI.name());
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_P1_NAME",
                "");
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_P2_NAME",
                "");
        resultData.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIAGONAL_MOVES",
                diagonalMoves.isChecked());

        setResult(Activity.RESULT_OK, resultData);
        finish();
    }
}
