/*
 * Drives the settings screen under Robolectric from the three places it is reached: the game's
 * menu, the main menu's button and a direct launch. Each test builds SettingsScreen from the
 * intent that the caller started and flips preferences through click. Where the caller matters, it
 * is then handed the result so its own handling on return runs. The helpers newGame, tap,
 * latestAlert and message come from GameActivityTest.
 */
package com.miletec.corners;

import static com.miletec.corners.GameActivityTest.latestAlert;
import static com.miletec.corners.GameActivityTest.newGame;
import static com.miletec.corners.GameActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.miletec.corners.game.GameType;
import com.miletec.corners.gui.board.ChessBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Imitates a user's tap on a preference without touching any list view. A checkbox is flipped
     * first and only then does the preference's click listener run, if it has one, so the listener
     * already sees the new checked state. Preferences with no listener are just flipped.
     */
    private static void click(SettingsScreen settings, int keyId) {
        final Preference preference = settings.findPreference(settings.getString(keyId));
        if (preference instanceof CheckBoxPreference) {
            final CheckBoxPreference box = (CheckBoxPreference) preference;
            box.setChecked(!box.isChecked());
        }
        if (null != preference.getOnPreferenceClickListener()) {
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        }
    }

    @Test
    public void settingsChangeWhatTheGameReadsOnReturn() throws Exception {
        // A human-versus-AI game on the classic map; the game is later paused and resumed through
        // this controller so that it rereads the settings.
        final ActivityController<GameActivity> controller = newGame("game_level_1_classic", "theme_classic", "EASY",
                GameType.HUMAN_VS_AI, "", "", false);
        final GameActivity game = controller.get();
        final ChessBoardView board = (ChessBoardView) game.findViewById(R.id.screen_game_chess_board);
        // Keep-screen-on is set on the board before any setting changes, so the false at the end
        // shows the setting was reread.
        assertTrue(board.getKeepScreenOn());
        shadowOf(game).clickMenuItem(R.id.screen_game_menu_item_settings);
        // The intent the menu item started is reused to build the settings screen and is handed
        // back with the result, so both ends match as they would on a device.
        final Intent settingsIntent = shadowOf(game).getNextStartedActivity();
        final SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, settingsIntent).setup().get();
        // Each click flips its setting from whatever it was, so the test relies on the defaults:
        // moving on double tap becomes on and keep-screen-on becomes off.
        click(settings, R.string.preference_key_move_on_double_tap);
        click(settings, R.string.preference_key_keep_screen_on);
        settings.finish();
        // Pause, result, resume is the order Android uses when an activity returns to the front.
        // The result is RESULT_CANCELED, so the game picks up the changes without any particular
        // result code.
        controller.pause();
        shadowOf(game).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertFalse(board.getKeepScreenOn());

        // With moves on double tap, tapping (6,2) and then (5,2) only marks the cell: a selected
        // cell is reported and the skip-turn button is enabled. Tapping the same cell again makes
        // the move, after which no draught stays selected.
        tap(game, 6, 2);
        tap(game, 5, 2);
        assertNotNull(board.getUserInputProcessor().getSelectedCellPositionOrNull());
        assertTrue(game.findViewById(R.id.screen_game_skip_turn_btn).isEnabled());
        tap(game, 5, 2);
        assertNull(board.getUserInputProcessor().getSelectedDraughtPositionOrNull());
    }

    @Test
    public void changingTheStatusBarOffersARestartThatRelaunchesTheApp() {
        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        // The settings button starts SettingsScreen; that started intent is caught and used to
        // build the screen.
        menu.findViewById(R.id.screen_main_menu_settings_button).performClick();
        final Intent settingsIntent = shadowOf(menu).getNextStartedActivity();
        final SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, settingsIntent).setup().get();
        // The status bar starts hidden, so the click turns it on.
        assertFalse(SettingsScreen.isStatusBarOn(settings));
        click(settings, R.string.preference_key_show_status_bar);
        assertTrue(SettingsScreen.isStatusBarOn(settings));
        // Showing the status bar takes effect only after a restart, so the click asks first
        // instead of applying it.
        assertEquals("The change takes effect after a restart. Restart now?", GameActivityTest.message(latestAlert()));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, so finishing and the
        // result code are set before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(SettingsScreen.RESULT_RESTART, shadowOf(settings).getResultCode());

        // Given RESULT_RESTART, the menu finishes itself and starts MainMenuActivity anew with
        // CATEGORY_LAUNCHER, as a launch from the home screen would.
        shadowOf(menu).receiveResult(settingsIntent, SettingsScreen.RESULT_RESTART, null);
        assertTrue(menu.isFinishing());
        final Intent relaunch = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void thePremiumEntryOpensThePremiumDialog() {
        // Launched directly with no caller, since only the premium entry's dialog is under test.
        final SettingsScreen settings = Robolectric.setupActivity(SettingsScreen.class);
        click(settings, R.string.preference_key_premium);
        // The dialog's neutral button starts GoPremiumActivity once the looper has run what the
        // click posted.
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent restore = shadowOf(settings).getNextStartedActivity();
        assertEquals(com.miletec.corners.premium.GoPremiumActivity.class.getName(), restore.getComponent().getClassName());
    }
}
