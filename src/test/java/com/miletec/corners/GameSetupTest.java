/*
 * Drives the game setup screen and the quick start screen under Robolectric, checking that the
 * map, skin, difficulty, diagonal and name choices reach the intent or result that starts a game.
 * Two tests tear a screen down and build a new one to show that the map and checkbox choices are
 * kept between instances. setupScreen is reused by ScoringTest, and quick start is reached through
 * MainMenuActivityTest.startMenu.
 */
package com.miletec.corners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameSetupTest {
    /**
     * Common prefix of the game activity's extra keys; each assertion appends the parameter name,
     * as in P + "GAME_MAP_ID".
     */
    private static final String P = "com.miletec.corners.GameActivity.PARAMETER_";

    /**
     * Builds the setup screen the way the menu does, passing the game type string in the
     * Params.gameType extra, and runs it to a resumed state with setup(). The controller is
     * returned so a test can destroy this instance later.
     */
    static ActivityController<GameTypeSelectionActivity> setupScreen(String type) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameTypeSelectionActivity.class)
                .putExtra("com.miletec.corners.GameTypeSelectionActivity.Params.gameType", type);
        return Robolectric.buildActivity(GameTypeSelectionActivity.class, intent).setup();
    }

    /**
     * Reads a TextView's text as a plain String so it can be compared with assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newGameStepsMapsKeepsChoicesAndLaunchesTheGame() {
        ActivityController<GameTypeSelectionActivity> controller = setupScreen("HUMAN_VS_AI");
        GameTypeSelectionActivity screen = controller.get();
        // Against the computer, the screen opens on the Classic map with a bitmap preview, hides
        // the name fields and shows the difficulty spinner.
        assertEquals("Classic", text(screen, R.id.game_layout_selection_game_map_name_txt));
        assertTrue(((ImageView) screen.findViewById(R.id.game_layout_selection_map_preview_begin)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, screen.findViewById(R.id.screen_game_type_selection_names).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.screen_game_type_selection_difficulty_level_spinner).getVisibility());

        // Previous from the first map wraps to the last map, Rectangle. Three Next clicks then go
        // Rectangle to Classic, Square, then Race, so Race directly follows Square and Rectangle
        // wraps to Classic.
        screen.findViewById(R.id.game_layout_selection_prev_map_button).performClick();
        assertEquals("Rectangle", text(screen, R.id.game_layout_selection_game_map_name_txt));
        screen.findViewById(R.id.game_layout_selection_next_map_button).performClick();
        screen.findViewById(R.id.game_layout_selection_next_map_button).performClick();
        screen.findViewById(R.id.game_layout_selection_next_map_button).performClick();
        assertEquals("Race", text(screen, R.id.game_layout_selection_game_map_name_txt));
        // Race offers one skin and Square offers three, so the skin spinner's adapter is rebuilt
        // whenever the map changes.
        final Spinner skins = (Spinner) screen.findViewById(R.id.screen_game_type_selection_skin_spinner);
        assertEquals(1, skins.getAdapter().getCount());
        screen.findViewById(R.id.game_layout_selection_prev_map_button).performClick();
        assertEquals(3, skins.getAdapter().getCount());
        // Skin index 1 of Square, difficulty index 2 and the diagonal box become the choices the
        // launch intent must carry further down.
        skins.setSelection(1);
        ((Spinner) screen.findViewById(R.id.screen_game_type_selection_difficulty_level_spinner)).setSelection(2);
        ((CheckBox) screen.findViewById(R.id.screen_game_type_selection_enable_diagonal_moves)).setChecked(true);
        // A full teardown makes the next screen a new instance, which can only know these choices
        // from what the first one kept.
        controller.pause().stop().destroy();

        // The new screen reopens on Square with diagonal moves checked, not on Classic as it did
        // at first.
        screen = setupScreen("HUMAN_VS_AI").get();
        assertEquals("Square", text(screen, R.id.game_layout_selection_game_map_name_txt));
        assertTrue(((CheckBox) screen.findViewById(R.id.screen_game_type_selection_enable_diagonal_moves)).isChecked());
        // Robolectric records the launch intent instead of starting GameActivity, and
        // getNextStartedActivity hands it back.
        screen.findViewById(R.id.screen_game_type_selection_launch_btn).performClick();
        final Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra(P + "START_NEW_GAME", false));
        assertEquals("HUMAN_VS_AI", game.getStringExtra(P + "GAME_TYPE"));
        // Square maps to the id game_level_2_square, skin index 1 to theme_frogs, and difficulty
        // index 2 to HARD.
        assertEquals("game_level_2_square", game.getStringExtra(P + "GAME_MAP_ID"));
        assertEquals("theme_frogs", game.getStringExtra(P + "GAME_SKIN_ID"));
        assertEquals("HARD", game.getStringExtra(P + "GAME_DIFFICULTY"));
        assertTrue(game.getBooleanExtra(P + "GAME_DIAGONAL_MOVES", false));
        // Against the computer the name fields are hidden, so both names come out as the defaults
        // Player 1 and Player 2.
        assertEquals("Player 1", game.getStringExtra(P + "P1_NAME"));
        assertEquals("Player 2", game.getStringExtra(P + "P2_NAME"));
    }

    @Test
    public void hotSeatAsksForNamesNotForDifficultyOrScores() {
        // Hot seat hides both the difficulty spinner and the top scores button.
        final GameTypeSelectionActivity screen = setupScreen("HUMAN_VS_HUMAN").get();
        assertEquals(View.GONE, screen.findViewById(R.id.screen_game_type_selection_difficulty_level_spinner).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.screen_game_type_selection_top_scores_btn).getVisibility());
        ((EditText) screen.findViewById(R.id.screen_game_type_selection_names_edit_p1)).setText(" Ann ");
        screen.findViewById(R.id.screen_game_type_selection_launch_btn).performClick();
        final Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals("Ann", game.getStringExtra(P + "P1_NAME"));
        assertEquals("Player 2", game.getStringExtra(P + "P2_NAME"));
    }

    @Test
    public void quickStartReturnsAGameThatTheMenuLaunches() {
        // Quick start is opened from the menu so its intent is the one the menu builds; the same
        // intent is later handed back through receiveResult.
        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        menu.findViewById(R.id.screen_main_menu_quick_game_button).performClick();
        final Intent quickIntent = shadowOf(menu).getNextStartedActivity();

        ActivityController<QuickStartActivity> controller =
                Robolectric.buildActivity(QuickStartActivity.class, quickIntent).setup();
        QuickStartActivity quick = controller.get();
        // One Next click moves from Classic to Square. Both this map and the checkbox must survive
        // the teardown below, just as on the setup screen.
        quick.findViewById(R.id.game_layout_selection_next_map_button).performClick();
        ((CheckBox) quick.findViewById(R.id.screen_quick_game_enable_diagonal_moves)).setChecked(true);
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(QuickStartActivity.class, quickIntent).setup();
        quick = controller.get();
        assertEquals("Square", text(quick, R.id.game_layout_selection_game_map_name_txt));
        quick.findViewById(R.id.screen_quick_game_selection_launch_button).performClick();
        // Quick start does not start the game itself: it finishes with RESULT_OK and returns the
        // game intent, here with theme_classic as the skin and a game against the computer.
        assertTrue(quick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        final Intent game = shadowOf(quick).getResultIntent();
        assertEquals("game_level_2_square", game.getStringExtra(P + "GAME_MAP_ID"));
        assertEquals("theme_classic", game.getStringExtra(P + "GAME_SKIN_ID"));
        assertEquals("HUMAN_VS_AI", game.getStringExtra(P + "GAME_TYPE"));
        assertTrue(game.getBooleanExtra(P + "GAME_DIAGONAL_MOVES", false));

        // Delivering that result to the menu makes the menu start exactly the returned intent.
        shadowOf(menu).receiveResult(quickIntent, Activity.RESULT_OK, game);
        assertEquals(game, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void quickStartCancelReturnsNothing() {
        // Started without extras, the Cancel button finishes the screen with RESULT_CANCELED and
        // no data.
        final QuickStartActivity quick = Robolectric.setupActivity(QuickStartActivity.class);
        quick.findViewById(R.id.screen_quick_game_selection_cancel_button).performClick();
        assertTrue(quick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(quick).getResultCode());
        assertNull(shadowOf(quick).getResultIntent());
    }
}
