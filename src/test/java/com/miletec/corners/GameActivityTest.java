package com.miletec.corners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.ChessBoardTest;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameData;
import com.miletec.corners.game.GameType;
import com.miletec.corners.game.JsonBasedGameDataLoader;
import com.miletec.corners.gui.board.ChessBoardView;
import com.miletec.corners.tools.SaveStateMaintainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Every extra GameActivity reads is this prefix plus a name such as START_NEW_GAME or
     * GAME_MAP_ID.
     */
    static final String P = "com.miletec.corners.GameActivity.PARAMETER_";

    /**
     * Passes every extra the setup screen sends. setup() runs the activity up to resumed, and the
     * controller is returned so tests can pause, stop or destroy it later.
     */
    static ActivityController<GameActivity> newGame(String map, String skin, String skill, GameType type,
                                                    String p1, String p2, boolean diagonal) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra(P + "START_NEW_GAME", true).putExtra(P + "GAME_MAP_ID", map)
                .putExtra(P + "GAME_SKIN_ID", skin).putExtra(P + "GAME_DIFFICULTY", skill)
                .putExtra(P + "GAME_TYPE", type.name()).putExtra(P + "P1_NAME", p1)
                .putExtra(P + "P2_NAME", p2).putExtra(P + "GAME_DIAGONAL_MOVES", diagonal);
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /** Saves a classic game whose board is given as rows, then continues it as the menu does. */
    static ActivityController<GameActivity> continueClassicAt(String[] rows, GameType type, MovesController.AISkill skill) {
        final Context context = RuntimeEnvironment.getApplication();
        final GameData classic = new JsonBasedGameDataLoader(context).getGameMaps().get(0);
        // Only the size and the starting cells differ from the classic map. The id and the target
        // come from it, so the save points at the classic map and the classic corners still decide
        // the end.
        final GameData position = new GameData() {
            public String getGameMapId() { return classic.getGameMapId(); }
            public boolean shouldAIConsiderPlayersTowers() { return classic.shouldAIConsiderPlayersTowers(); }
            public String getMapName() { return classic.getMapName(); }
            public String getMapDescription() { return classic.getMapDescription(); }
            public int getMagicConstantGameEndBound() { return classic.getMagicConstantGameEndBound(); }
            public int getBoardSize() { return 8; }
            public byte[][] getInitialBoardContent() { return ChessBoardTest.cells(rows); }
            public byte[][] getTargetBoardContent() { return classic.getTargetBoardContent(); }
        };
        new SaveStateMaintainer(context).saveGame(type, classic.getGameMapId(), "theme_classic",
                new ChessBoard(position, false, false), skill, (byte) 2, "Ann", "Bob", false);
        // With START_NEW_GAME false the activity restores the game just saved instead of starting
        // one.
        final Intent intent = new Intent(context, GameActivity.class).putExtra(P + "START_NEW_GAME", false);
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /** Ann and the computer are one step from home: (4,7) and (2,0) or (3,0). */
    static String[] nearTheEnd(boolean secondOneStepAway) {
        // The lone piece in column 0 stands in row 2 when false and in row 3 when true; lastRound
        // needs that row as bobsRow. (3,7) is empty in both boards, so Ann's move from (4,7) can
        // land there.
        return new String[]{"....1111", ".....111", secondOneStepAway ? "......11" : "2.....11",
                secondOneStepAway ? "2......." : "........", ".......1", "22......", "222.....", "2222...."};
    }

    /** Ann fills her corner from the nearTheEnd position, then Bob steps down from bobsRow. */
    static AlertDialog lastRound(GameActivity game, int bobsRow) throws Exception {
        tap(game, 4, 7);
        tap(game, 3, 7);
        // Moves animate, so wait until Bob is named before his tap, or the tap may arrive during
        // Ann's turn.
        pump(() -> title(game).startsWith("Bob, your"));
        tap(game, bobsRow, 0);
        tap(game, bobsRow + 1, 0);
        // Previous is null, so the first showing alert counts, whichever it is.
        return nextAlert(null);
    }

    static void pump(Callable<Boolean> done) throws Exception {
        // Up to 3000 rounds of 100 ms simulated time. The 5 ms real sleep gives other threads,
        // such as the computer's search, time to run.
        for (int i = 0; i < 3000 && !done.call(); i++) {
            play(100);
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.call());
    }

    /**
     * Runs the main looper for the given time in 10 ms steps. The board animates by re-posting
     * itself at once, so the clock has to move on between its steps as it does on a device.
     */
    static void play(long millis) {
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // The cap of 100 is needed because a task that re-posts itself at once never lets the
            // looper go idle.
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    static void tap(GameActivity game, int row, int column) {
        final View board = game.findViewById(R.id.screen_game_chess_board);
        // The board is taken as an 8 by 8 square, centred across and aligned to the top. For
        // example, a 720 by 640 view gives side 640, cell 80 and an offset of 40, so row 6, column
        // 2 is tapped at (240, 520).
        final int side = Math.min(board.getWidth(), board.getHeight());
        final int cell = side / 8;
        final int x = (board.getWidth() - side) / 2 + column * cell + cell / 2;
        final int y = row * cell + cell / 2;
        // Lets any running animation end. The board is then drawn once, as it would have been on a
        // device before a touch could reach it.
        play(400);
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        final long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String title(GameActivity game) {
        return game.getTitle().toString().trim();
    }

    static String scores(GameActivity game) {
        return ((TextView) game.findViewById(R.id.screen_game_scores_label)).getText().toString();
    }

    static boolean playersTurn(GameActivity game) {
        // The skip button is enabled only while a person may move, so this serves as the turn
        // signal.
        return game.findViewById(R.id.screen_game_skip_turn_btn).isEnabled();
    }

    static AlertDialog nextAlert(android.app.Dialog previous) throws Exception {
        // Progress dialogs are skipped. Only a showing dialog other than the given one counts.
        pump(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return latestAlert();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void playAgainstTheComputer() throws Exception {
        final GameActivity game = newGame("game_level_1_classic", "theme_classic", "EASY",
                GameType.HUMAN_VS_AI, "", "", false).get();
        final View boardView = game.findViewById(R.id.screen_game_chess_board);
        // The board view is laid out as a square.
        assertEquals(boardView.getWidth(), boardView.getHeight());
        assertTrue(title(game).startsWith("Your"));
        assertEquals("Scores: 100", scores(game));
        assertFalse(game.findViewById(R.id.screen_game_undo_turn_btn).isEnabled());

        tap(game, 6, 2);
        final ChessBoardView board = (ChessBoardView) game.findViewById(R.id.screen_game_chess_board);
        assertNotNull(board.getUserInputProcessor().getSelectedDraughtPositionOrNull());
        // Without diagonal moves, the piece at (6,2) has exactly two cells to go to.
        assertEquals(2, board.getUserInputProcessor().getAvailableCellsForTurn().size());
        final List<Runnable> computer = new ArrayList<>();
        // The computer's task is collected instead of run, so the waiting state can be checked
        // while its move is pending.
        ShadowPausedAsyncTask.overrideExecutor(computer::add);
        tap(game, 5, 2);
        pump(() -> !computer.isEmpty());
        assertEquals("The computer is thinking…", title(game));
        assertFalse(playersTurn(game));
        // Reset before the task runs, so anything it starts in the background runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        computer.get(0).run();
        pump(() -> playersTurn(game));
        assertTrue(title(game).startsWith("Your"));
        assertFalse("Scores: 100".equals(scores(game)));

        assertTrue(game.findViewById(R.id.screen_game_undo_turn_btn).isEnabled());
        game.findViewById(R.id.screen_game_undo_turn_btn).performClick();
        // One undo brings back the opening score and disables undo again.
        assertEquals("Scores: 100", scores(game));
        assertFalse(game.findViewById(R.id.screen_game_undo_turn_btn).isEnabled());

        shadowOf(game).clickMenuItem(R.id.screen_game_menu_item_skip_turn);
        // A skip hands the move to the computer; wait until it has moved and the score has
        // changed.
        pump(() -> playersTurn(game) && !"Scores: 100".equals(scores(game)));
        shadowOf(game).clickMenuItem(R.id.screen_game_menu_item_undo);
        assertEquals("Scores: 100", scores(game));

        shadowOf(game).clickMenuItem(R.id.screen_game_menu_item_show_ai_skill);
        assertEquals("Difficulty: “Easy”.", message(latestAlert()));
        latestAlert().dismiss();

        shadowOf(game).clickMenuItem(R.id.screen_game_menu_item_restart);
        final AlertDialog confirm = latestAlert();
        assertEquals("Start again? The current game will be lost.", message(confirm));
        assertFalse(game.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        final Intent again = shadowOf(game).getNextStartedActivity();
        assertTrue(again.getBooleanExtra(P + "START_NEW_GAME", false));
        assertEquals("game_level_1_classic", again.getStringExtra(P + "GAME_MAP_ID"));
    }

    @Test
    public void hotSeatPlayersAlternateSkipAndTheWinnerIsNamed() throws Exception {
        final GameActivity game = newGame("game_level_1_classic", "theme_classic", "EASY",
                GameType.HUMAN_VS_HUMAN, "Ann", "Bob", false).get();
        assertTrue(title(game).startsWith("Ann, your"));
        // Undo is hidden in hot seat games.
        assertEquals(View.GONE, game.findViewById(R.id.screen_game_undo_turn_btn).getVisibility());
        tap(game, 6, 2);
        tap(game, 5, 2);
        pump(() -> title(game).startsWith("Bob, your"));
        tap(game, 3, 7);
        tap(game, 4, 7);
        pump(() -> title(game).startsWith("Ann, your"));
        game.findViewById(R.id.screen_game_skip_turn_btn).performClick();
        assertTrue(title(game).startsWith("Ann skipped a turn. Bob, your"));

        final GameActivity end = continueClassicAt(nearTheEnd(false), GameType.HUMAN_VS_HUMAN,
                MovesController.AISkill.EASY).get();
        assertEquals("Ann wins!", message(lastRound(end, 2)));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(end.isFinishing());
    }

    @Test
    public void drawsAndLossEndTheGameAndReplayStartsItAgain() throws Exception {
        final GameActivity built = continueClassicAt(nearTheEnd(true), GameType.HUMAN_VS_HUMAN,
                MovesController.AISkill.EASY).get();
        // With Bob's piece one row lower, his answering move fills his corner too, so the game
        // ends as a draw.
        assertEquals("Draw!\n\nBoth sides filled their corners.", message(lastRound(built, 3)));
        // The negative button replays in the same activity: it does not finish, the score is reset
        // and Ann moves first.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(built.isFinishing());
        assertEquals("Scores: 100", scores(built));
        assertTrue(title(built).startsWith("Ann, your"));

        // Four skips in turn are two per side, which ends the game in a draw.
        for (int i = 0; i < 4; i++) {
            built.findViewById(R.id.screen_game_skip_turn_btn).performClick();
        }
        assertEquals("Draw!\n\nBoth sides skipped two turns in a row.", message(latestAlert()));

        // Ann's piece starts at (4,6) here, not (4,7).
        final GameActivity lost = continueClassicAt(new String[]{"....1111", ".....111", "......11", "2.......",
                "......1.", "22......", "222.....", "2222...."}, GameType.HUMAN_VS_AI, MovesController.AISkill.HARD).get();
        // The draw alert is still the latest dialog, so it is passed as previous and nextAlert
        // waits for a new one.
        final AlertDialog drawn = latestAlert();
        lost.findViewById(R.id.screen_game_skip_turn_btn).performClick();
        assertEquals("The computer wins.", message(nextAlert(drawn)));
    }

    private static Map<String, ?> savedGame() {
        // Copied into a map of its own, so the snapshot stays as it is when the preferences change
        // later.
        return new HashMap<>(RuntimeEnvironment.getApplication()
                .getSharedPreferences("corners_save_file", Context.MODE_PRIVATE).getAll());
    }

    @Test
    public void leavingSavesTheGameAndContinueRestoresItExactly() throws Exception {
        final ActivityController<GameActivity> first = newGame("game_level_2_square", "theme_frogs", "MEDIUM",
                GameType.HUMAN_VS_AI, "", "", true);
        final GameActivity game = first.get();
        tap(game, 5, 2);
        tap(game, 4, 3);
        pump(() -> game.findViewById(R.id.screen_game_undo_turn_btn).isEnabled());
        // Leaving the activity writes the save; the snapshot below is taken only after destroy.
        first.pause().stop().destroy();
        final Map<String, ?> saved = savedGame();
        assertEquals(true, saved.get("save_valid"));
        assertEquals("theme_frogs", saved.get("game_skin_id"));

        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        menu.findViewById(R.id.screen_main_menu_continue_game_button).performClick();
        final ActivityController<GameActivity> second =
                Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        assertTrue(title(second.get()).startsWith("Your"));
        assertEquals(scores(game), scores(second.get()));
        second.pause().stop().destroy();
        // Continuing and leaving again writes exactly the same preferences, so restoring and
        // saving lose nothing.
        assertEquals(saved, savedGame());
    }

    @Test
    public void aFinishedGameLeavesNothingToContinueButItsSettings() throws Exception {
        final ActivityController<GameActivity> fresh = newGame("game_level_4_cones", "theme_hd", "HARD",
                GameType.HUMAN_VS_HUMAN, "Cy", "Di", true);
        final GameActivity cones = fresh.get();
        for (int i = 0; i < 4; i++) {
            cones.findViewById(R.id.screen_game_skip_turn_btn).performClick();
        }
        // Stopped without being destroyed; a finished game must leave no save by then.
        fresh.pause().stop();
        assertFalse(new SaveStateMaintainer(cones).hasSavedData());

        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        // Continue is hidden, but the last settings button still rebuilds the finished game's
        // setup.
        assertEquals(View.GONE, menu.findViewById(R.id.screen_main_menu_continue_game_button).getVisibility());
        menu.findViewById(R.id.screen_main_menu_last_settings_game_button).performClick();
        final Intent last = shadowOf(menu).getNextStartedActivity();
        assertEquals("game_level_4_cones", last.getStringExtra(P + "GAME_MAP_ID"));
        assertEquals("theme_hd", last.getStringExtra(P + "GAME_SKIN_ID"));
        assertEquals("HUMAN_VS_HUMAN", last.getStringExtra(P + "GAME_TYPE"));
        assertEquals("Di", last.getStringExtra(P + "P2_NAME"));
        assertTrue(last.getBooleanExtra(P + "GAME_DIAGONAL_MOVES", false));
        final GameActivity again = Robolectric.buildActivity(GameActivity.class, last).setup().get();
        assertTrue(title(again).startsWith("Cy, your"));
    }
}
