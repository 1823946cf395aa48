/*
 * Exercises the main menu as launched from the home screen. startMenu builds the menu from the
 * package's launch intent. saveGame writes a classic game through SaveStateMaintainer so the menu
 * has a game to continue. The tests check which start buttons appear with no saved state, with a
 * saved configuration and with a saved game, and what the type dialog and long presses report.
 */
package com.miletec.corners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameData;
import com.miletec.corners.game.GameType;
import com.miletec.corners.game.JsonBasedGameDataLoader;
import com.miletec.corners.tools.SaveStateMaintainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /**
     * Uses the package manager's launch intent, so the menu gets the action and category a
     * launcher would send rather than a bare intent.
     */
    static MainMenuActivity startMenu() {
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
    }

    /**
     * Loads the classic map from JSON, builds a fresh board on it and saves it as a game in
     * progress with medium skill and the names Ann and Bob. The diagonal flag goes both to the
     * board and to the save.
     */
    static void saveGame(GameType type, boolean diagonal) throws Exception {
        final GameData map = new JsonBasedGameDataLoader(RuntimeEnvironment.getApplication())
                .loadGameData("game_level_1_classic");
        new SaveStateMaintainer(RuntimeEnvironment.getApplication()).saveGame(type, map.getGameMapId(),
                "theme_classic", new ChessBoard(map, false, diagonal), MovesController.AISkill.MEDIUM,
                (byte) 2, "Ann", "Bob", diagonal);
    }

    @Test
    public void launcherStartsTheMenuWithTheBannerAndNoResumeButtons() {
        final MainMenuActivity menu = startMenu();
        // With premium not owned, the banner view is in the layout.
        assertTrue(menu.findViewById(R.id.ad_view) instanceof AdView);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main_menu_new_game_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.screen_main_menu_continue_game_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.screen_main_menu_last_settings_game_button).getVisibility());
    }

    @Test
    public void newGameAsksForTheTypeAndOpensTheSetupScreenWithIt() {
        final MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.screen_main_menu_new_game_button).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The type dialog lists two entries; clicking item 1 opens setup with HUMAN_VS_HUMAN.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);

        final Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameTypeSelectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("HUMAN_VS_HUMAN",
                started.getStringExtra("com.miletec.corners.GameTypeSelectionActivity.Params.gameType"));
    }

    @Test
    public void lastSettingsShowsOnlyWithASavedConfigurationAndNoSavedGame() throws Exception {
        // Only a configuration is saved here, with empty names, so the menu offers last settings
        // and hides continue.
        new SaveStateMaintainer(RuntimeEnvironment.getApplication()).saveConfig(GameType.HUMAN_VS_AI,
                "game_level_2_square", "theme_frogs", MovesController.AISkill.HARD, "", "", true);
        MainMenuActivity menu = startMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main_menu_last_settings_game_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.screen_main_menu_continue_game_button).getVisibility());

        // Once a game is also saved, continue replaces last settings; in both cases only one of
        // the two buttons is shown.
        saveGame(GameType.HUMAN_VS_HUMAN, false);
        menu = startMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.screen_main_menu_last_settings_game_button).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.screen_main_menu_continue_game_button).getVisibility());
    }

    @Test
    public void longPressDescribesTheGameThatWouldStart() throws Exception {
        new SaveStateMaintainer(RuntimeEnvironment.getApplication()).saveConfig(GameType.HUMAN_VS_AI,
                "game_level_2_square", "theme_frogs", MovesController.AISkill.HARD, "", "", true);
        MainMenuActivity menu = startMenu();
        // A long press only shows a toast describing the game: the type, the difficulty and the
        // diagonal rule, one per line. The hot seat game saved below, without diagonal moves,
        // yields only its type line.
        menu.findViewById(R.id.screen_main_menu_last_settings_game_button).performLongClick();
        assertEquals("Against the computer.\nDifficulty: “Hard”.\nDiagonal moves.", ShadowToast.getTextOfLatestToast());

        saveGame(GameType.HUMAN_VS_HUMAN, false);
        menu = startMenu();
        menu.findViewById(R.id.screen_main_menu_continue_game_button).performLongClick();
        assertEquals("Hot seat.", ShadowToast.getTextOfLatestToast());
    }
}
