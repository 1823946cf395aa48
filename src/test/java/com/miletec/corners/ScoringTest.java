/*
 * Runs the scoring flow end to end against a local ScoreServer over HTTP. Winning a game offers a
 * nickname dialog, submitting posts the score and then shows the top table, and failures lead to
 * alerts. Tests seed the server through post, read the dialogs through table, cell and marked, and
 * play a nearly finished classic game from GameActivityTest to a win. Scores are kept per path
 * built from map id, skill and a diag suffix for diagonal games, and the setup screen's choices
 * select which path its top button shows.
 */
package com.miletec.corners;

import static com.miletec.corners.GameActivityTest.continueClassicAt;
import static com.miletec.corners.GameActivityTest.message;
import static com.miletec.corners.GameActivityTest.nearTheEnd;
import static com.miletec.corners.GameActivityTest.nextAlert;
import static com.miletec.corners.GameActivityTest.pump;
import static com.miletec.corners.GameActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameType;
import com.miletec.framework.scoring.android.format.PlainIntegerFormatter;
import com.miletec.framework.scoring.android.ui.TopScoresViewBuilder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoringTest {
    /**
     * Started only by tests that need it, so the down-server test meets a refused connection;
     * stopServer stops whichever server was started.
     */
    private ScoreServer server;

    @After
    public void stopServer() {
        // Stopping frees the port for the next test, which may start a new server or bind its own.
        if (null != server) server.stop();
    }

    private void startServer() throws Exception {
        server = ScoreServer.start(ScoreServer.DEFAULT_PORT);
    }

    private static void post(String path, String nickname, int score) throws Exception {
        // Sends the JSON as a URL-encoded form field named request and requires HTTP 200, so a
        // failed seed stops the test right away.
        final HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/scores/post").openConnection();
        c.setDoOutput(true);
        final String request = new JSONObject().put("application", "corners").put("path", path)
                .put("nickname", nickname).put("score", score).put("comment", "").toString();
        try (OutputStream out = c.getOutputStream()) {
            out.write(("request=" + URLEncoder.encode(request, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // Closing the response stream ends the exchange before the test moves on.
        c.getInputStream().close();
    }

    private static TableLayout table(AlertDialog dialog) {
        return (TableLayout) dialog.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_table);
    }

    /**
     * Reads the text of the view with the given id inside one table row, counting rows from 0 for
     * the top entry.
     */
    private static String cell(TableLayout table, int row, int id) {
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Each row's score label lies inside its row and is wide enough for its text. */
    private static void assertScoresFitTheirRows(TableLayout table) {
        // For each row, the score label must end inside its row, and the width left between its
        // compound paddings must hold the measured text. For example, a 40 px label with 4 px of
        // padding on each side fits text measuring up to 32 px.
        for (int i = 0; i < table.getChildCount(); i++) {
            final TableRow row = (TableRow) table.getChildAt(i);
            final TextView score = (TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_score);
            assertTrue(score.getRight() <= row.getWidth());
            assertTrue(score.getWidth() - score.getCompoundPaddingLeft() - score.getCompoundPaddingRight()
                    >= score.getPaint().measureText(score.getText().toString()));
        }
    }

    /**
     * A row counts as marked when its background was created from the marked drawable, the one the
     * table uses for the player's own record.
     */
    private static boolean marked(TableRow row) {
        return shadowOf(row.getBackground()).getCreatedFromResId()
                == R.drawable.tnt_framework_scoring_dialog_score_item_bg_marked;
    }

    /** Plays the last move of a classic game against the computer and returns the game. */
    private static ActivityController<GameActivity> winAgainstTheComputer() throws Exception {
        // Resumes a classic game against the computer on easy skill from the position that
        // nearTheEnd(false) gives. Its score therefore goes to the path game_level_1_classic_EASY.
        final ActivityController<GameActivity> controller = continueClassicAt(nearTheEnd(false),
                GameType.HUMAN_VS_AI, MovesController.AISkill.EASY);
        tap(controller.get(), 4, 7);
        tap(controller.get(), 3, 7);
        return controller;
    }

    private static AlertDialog submit(AlertDialog dialog, String nickname) {
        ((EditText) dialog.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_nickname_txt)).setText(nickname);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload runs in the background; idling the main looper lets its result arrive and the
        // next dialog open.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aWinIsPostedAndTheTopShowsTheNewRecordMarked() throws Exception {
        startServer();
        // Zed's score of 1000 is seeded into the path the win posts to, so Zed's row comes first
        // and Ann's is second.
        post("game_level_1_classic_EASY", "Zed", 1000);
        final GameActivity game = winAgainstTheComputer().get();
        final AlertDialog offer = nextAlert(null);
        final TextView header = (TextView) offer.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_header);
        assertTrue(header.getText().toString().startsWith("You won with "));
        // The nickname field starts with the text nickname when none was used before; after a
        // submit it remembers Ann, as the last check shows.
        assertEquals("nickname", ((EditText) offer.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_nickname_txt)).getText().toString());
        submit(offer, "Ann");

        final AlertDialog top = nextAlert(offer);
        final TableLayout table = table(top);
        // There are two rows: Zed first, then Ann at rank 2, marked as the player's own record.
        // The nickname cell holds the name followed by a date, so only its first word is compared.
        assertEquals(2, table.getChildCount());
        assertEquals("Zed", cell(table, 0, R.id.tnt_framework_scoring_top_scores_dialog_nickname_date).split(" ")[0]);
        assertEquals("2", cell(table, 1, R.id.tnt_framework_scoring_top_scores_dialog_rank));
        assertTrue(marked((TableRow) table.getChildAt(1)));
        assertScoresFitTheirRows(table);
        // Dismissing the top table finishes the game activity once the looper has run.
        top.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());

        winAgainstTheComputer();
        assertEquals("Ann", ((EditText) nextAlert(top).findViewById(
                R.id.tnt_framework_scoring_dialog_submit_scores_nickname_txt)).getText().toString());
    }

    @Test
    public void aTopThatArrivesWhileTheGameIsPausedStillClosesIt() throws Exception {
        startServer();
        final ActivityController<GameActivity> controller = winAgainstTheComputer();
        final GameActivity game = controller.get();
        final AlertDialog offer = nextAlert(null);
        final List<Runnable> tasks = new ArrayList<>();
        // Each background task is queued here instead of running, so the test decides when the
        // upload and the top download run relative to the pause.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        submit(offer, "Ann");
        // The first queued task is the upload. Running it and pumping until another task appears
        // means the download of the top has been scheduled.
        tasks.remove(0).run();
        pump(() -> !tasks.isEmpty());
        // With the default executor restored, the game is paused before the queued download runs,
        // to check that a top arriving while paused still finishes the game.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.pause();
        tasks.remove(0).run();
        pump(game::isFinishing);
    }

    @Test
    public void withTheServerDownTheFailureOffersRetryAndLeavingClosesTheGame() throws Exception {
        // No server is running, so the upload fails and the failure alert appears. Its negative
        // button cancels the alert, which finishes the game.
        GameActivity game = winAgainstTheComputer().get();
        AlertDialog offer = nextAlert(null);
        submit(offer, "Ann");
        AlertDialog failed = nextAlert(offer);
        assertEquals("Your score could not be posted.", message(failed));
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());

        // In the second round the server is started before Retry, so the retry posts, a one-row
        // top appears, and the game stays open while the top is showing.
        game = winAgainstTheComputer().get();
        offer = nextAlert(failed);
        submit(offer, "Ann");
        failed = nextAlert(offer);
        startServer();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog top = nextAlert(failed);
        assertEquals(1, table(top).getChildCount());
        assertFalse(game.isFinishing());
    }

    /**
     * Opens the setup screen against the computer, moves nextMaps maps on from Classic, then sets
     * the difficulty index and the diagonal rule. For example, 1, 2, true picks Square, HARD and
     * diagonal moves, the path game_level_2_square_HARD_diag.
     */
    private static GameTypeSelectionActivity setupScreenOn(int nextMaps, int skill, boolean diagonal) {
        final GameTypeSelectionActivity screen = GameSetupTest.setupScreen("HUMAN_VS_AI").get();
        for (int i = 0; i < nextMaps; i++) {
            screen.findViewById(R.id.game_layout_selection_next_map_button).performClick();
        }
        ((Spinner) screen.findViewById(R.id.screen_game_type_selection_difficulty_level_spinner)).setSelection(skill);
        ((CheckBox) screen.findViewById(R.id.screen_game_type_selection_enable_diagonal_moves)).setChecked(diagonal);
        return screen;
    }

    @Test
    public void topScoresShowTheTableOfTheChosenMapSkillAndRule() throws Exception {
        startServer();
        // Only the two diag scores share the chosen map, skill and rule, so Cy's 50 without
        // diagonal moves must not appear; rows run from the highest score down, 30 then 10.
        post("game_level_2_square_HARD_diag", "Ann", 10);
        post("game_level_2_square_HARD_diag", "Bob", 30);
        post("game_level_2_square_HARD", "Cy", 50);
        GameTypeSelectionActivity screen = setupScreenOn(1, 2, true);
        screen.findViewById(R.id.screen_game_type_selection_top_scores_btn).performClick();
        final AlertDialog top = nextAlert(null);
        final TableLayout table = table(top);
        assertEquals(2, table.getChildCount());
        assertEquals("30", cell(table, 0, R.id.tnt_framework_scoring_top_scores_dialog_score));
        assertEquals("10", cell(table, 1, R.id.tnt_framework_scoring_top_scores_dialog_score));
        assertScoresFitTheirRows(table);

        // Skill index 1 names a path with nothing posted, so an empty top is shown as a message
        // instead of a table.
        screen = setupScreenOn(1, 1, true);
        screen.findViewById(R.id.screen_game_type_selection_top_scores_btn).performClick();
        assertEquals("No scores yet.", message(nextAlert(top)));
    }

    @Test
    public void aReplyWithoutResultOkIsAFailure() throws Exception {
        // A plain HTTP server on the score port answers every path with status 200 but the result
        // busy, so the client must judge the reply by its result field, not by the status code.
        final HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ScoreServer.DEFAULT_PORT), 0);
        refusing.createContext("/", exchange -> {
            final byte[] body = "{\"result\":\"busy\",\"top\":[]}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // The finally block frees the port even when the assertion fails.
        try {
            setupScreenOn(0, 0, false).findViewById(R.id.screen_game_type_selection_top_scores_btn).performClick();
            assertEquals("The world top could not be loaded.", message(nextAlert(null)));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void aRequestedPlaceBeyondTheTopAddsAMarkedRow() throws Exception {
        // Builds a top of two entries with scores 9 and 8, and a record with score 1 placed 5th,
        // which lies beyond the top.
        final JSONArray top = new JSONArray();
        for (int i = 0; i < 2; i++) {
            top.put(new JSONObject().put("nickname", "n" + i).put("date", "d").put("comment", "c").put("score", 9 - i));
        }
        final JSONObject record = new JSONObject().put("nickname", "me").put("date", "d").put("comment", "c").put("score", 1);
        final TableLayout table = (TableLayout) new TopScoresViewBuilder(RuntimeEnvironment.getApplication(),
                new PlainIntegerFormatter()).createTopScoresLayout(top, record, 5)
                .findViewById(R.id.tnt_framework_scoring_top_scores_dialog_table);
        // The record beyond the top is appended as a third row showing rank 5, and only that row
        // is marked.
        assertEquals(3, table.getChildCount());
        assertEquals("5", cell(table, 2, R.id.tnt_framework_scoring_top_scores_dialog_rank));
        assertTrue(marked((TableRow) table.getChildAt(2)));
        assertFalse(marked((TableRow) table.getChildAt(1)));
    }
}
