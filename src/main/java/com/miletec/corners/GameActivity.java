/*
 * Runs one game on a corners-style board: it builds the board from intent extras for a new game,
 * or from SaveStateMaintainer for a continuation, then alternates turns between players 1 and 2. A
 * human turn is opened on the board view's user input processor, and an AI turn is handed to an
 * AIMovesMaker whose result is fed to board.makeAIMove. Every completed move returns through
 * moveCompletedCallback, which stores lastMovePlayer and either starts the other player's turn or
 * runs gameCompleted. lastMovePlayer is the shared state that decides whose turn it is, and
 * doNotTouchUI blocks keys and dialogs between onSaveInstanceState or onPause and the next
 * onResume. onPause saves an unfinished game or clears the saved data, and game-over dialogs or
 * score submission finish the activity.
 */
package com.miletec.corners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miletec.corners.animation.checkers.DraughtAnimationListener;
import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.Move;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.controller.AIMovesMaker;
import com.miletec.corners.controller.AIMovesMakerEventsListener;
import com.miletec.corners.game.GameData;
import com.miletec.corners.game.GameDataLoadingFail;
import com.miletec.corners.game.GameSkin;
import com.miletec.corners.game.GameType;
import com.miletec.corners.game.JsonBasedGameDataLoader;
import com.miletec.corners.game.JsonBasedGameSkinLoader;
import com.miletec.corners.game.StatusStringProvider;
import com.miletec.corners.gui.DrawMessageHelper;
import com.miletec.corners.gui.board.ChessBoardView;
import com.miletec.corners.gui.board.UserInputProcessorCreatedListener;
import com.miletec.corners.gui.board.UserInteractionWithChessBoard;
import com.miletec.corners.tools.Callback;
import com.miletec.corners.tools.SaveStateMaintainer;
import com.miletec.corners.tools.ScoreUtils;
import com.miletec.corners.tools.compatibility.ActivityUtils;
import com.miletec.corners.tools.compatibility.CompatibilityUtils;
import com.miletec.corners.tools.compatibility.SoundUtils;
import com.miletec.framework.gui.WebViewUtils;
import com.miletec.framework.scoring.android.ScoringTool;
import com.miletec.framework.scoring.android.format.PlainIntegerFormatter;

/**
 * The content of the screen is a view that displays chess board.
 * <p>There are two options of how this activity can be started and they may be used only exclusively:</p>
 * <p>1. Start activity to start a new game. In this case at least following parameters must be provided with the Intent for result:
 * <ol>
 *     <li>PARAMETER_START_NEW_GAME boolean parameter that has to be set to true. (possible to omit)</li>
 *     <li>PARAMETER_GAME_MAP_ID string parameter that identifies the map object for the chess board and the rules for it.</li>
 *     <li>PARAMETER_GAME_SKIN_ID string parameter that identifies the skin to use (visual theme for the game)</li>
 *     <li>PARAMETER_GAME_DIFFICULTY the difficulty of the game that corresponds to one of the values from MovesController.AISkill.</li>
 *     <li>PARAMETER_GAME_TYPE the type of the game.</li>
 *     <li>PARAMETER_P1_NAME the name of a player 1</li>
 *     <li>PARAMETER_P2_NAME the name of a player 2</li>
 *     <li>PARAMETER_GAME_DIAGONAL_MOVES boolean that should be set to true when player is allowed to move piece diagonally (one step) inside the house.</li>
 * </ol>
 * If at least one of these options can not be found - abandon the activity execution.
 * </p>
 * <p>2. Start activity to continue previously saved game. If at least one of the saving data pieces
 * can not be found - abandon the activity execution.</P>
 * */
public final class GameActivity extends CommonActivity {

    /**
     * Maps a game map id to the skin id that is used when a saved game has no skin stored; get
     * returns null for any map id not listed here.
     */
    private static final SimpleArrayMap<String, String> DEFAULT_GAME_SKINS = new SimpleArrayMap<>();
    static {
        DEFAULT_GAME_SKINS.put("game_level_1_classic", "theme_classic");
        DEFAULT_GAME_SKINS.put("game_level_2_square", "theme_frogs");
        DEFAULT_GAME_SKINS.put("game_level_3_race", "theme_cars");
        DEFAULT_GAME_SKINS.put("game_level_4_cones", "theme_classic");
        DEFAULT_GAME_SKINS.put("game_level_5_rectangle_3_4", "theme_hd");
    }

    /**
     * Version-dependent helpers are picked once when the class loads and are shared by every
     * instance.
     */
    private static final ActivityUtils ACTIVITY_UTILS = CompatibilityUtils.makeActivityUtils();
    private static final SoundUtils SOUND_UTILS = CompatibilityUtils.makeSoundUtils();

    public GameActivity() {
        // Hands OrientationStyle.ANY to the base activity, which applies it.
        super(OrientationStyle.ANY);
    }

    /**
     * Built on demand by getSoundPool and set back to null by releaseSoundPool, so every sound
     * user goes through getSoundPool instead of reading this field directly.
     */
    private SoundPool soundPool;
    /**
     * Holds the sound-on-jumps preference, refreshed whenever setupPreferences runs; both the jump
     * sound and the frog croak check it before playing.
     */
    private boolean soundOnJumps = true;

    /**
     * Creates the pool on first use, so after releaseSoundPool the next caller gets a new pool
     * instead of a released one.
     */
    private SoundPool getSoundPool() {
        if (soundPool == null) {
            soundPool = SOUND_UTILS.createGameMusicSoundPool(4);
        }

        return soundPool;
    }

    /**
     * Window features and the layout are set before anything else, then buttons are wired, then
     * game data is loaded; a GameDataLoadingFail from loading shows a toast and finishes. The ad
     * block sits in its own try after that, so it still runs when loading failed, because finish()
     * does not return from this method.
     */
    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {
        try {
            // requestWindowFeature must come before setContentView, which is why the progress
            // feature is requested first; aiProgressListener later drives this bar while the AI
            // thinks.
            requestWindowFeature(Window.FEATURE_PROGRESS);
            setProgressBarVisibility(true);

            ACTIVITY_UTILS.switch30StyleThemeIfAble(this);

            ACTIVITY_UTILS.switchOnImmersiveMode(this);

            // The no-ad layout is used when the WebView is unusable or the user is premium; if
            // that layout has no view with the ad id, findViewById returns null below and no ad is
            // requested.
            if (WebViewUtils.isWebViewCorrupted(this) || SettingsScreen.isPremium(this)) {
                setContentView(R.layout.screen_game_no_ad);
            } else {
                setContentView(R.layout.screen_game);
            }

            scoresTextView = (TextView) findViewById(R.id.screen_game_scores_label);
            chessBoardView = (ChessBoardView) findViewById(R.id.screen_game_chess_board);

            skipTurnButton = (Button)findViewById(R.id.screen_game_skip_turn_btn);
            skipTurnButton.setSelected(true);
            skipTurnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    humanPlayerSkipsMove();
                }
            });

            undoButton = (Button)findViewById(R.id.screen_game_undo_turn_btn);
            undoButton.setSelected(true);
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current selection is dropped before rolling back, so a piece picked on
                    // the old position is not left selected on the restored one.
                    if (chessBoardView != null) {
                        final UserInteractionWithChessBoard userInputProcessor = chessBoardView.getUserInputProcessor();
                        if (userInputProcessor != null) {
                            userInputProcessor.dropSelection();
                        }
                        performUndo();
                    }
                }
            });

            // Format template that receives board.getScores(); it is reapplied after setup, every
            // completed move and every undo.
            scoresTemplateMessage = getResources().getString(R.string.screen_game_scores_template);
            // Must exist before initGameData, which both reads saved games from it and writes new
            // configurations to it.
            saveState = new SaveStateMaintainer(this);

            // Sounds are preloaded only after initGameData succeeds, because loadSounds reads the
            // jump sound id from gameSkin, which initGameData sets.
            initGameData(savedInstanceState);
            animationListener.loadSounds(); //pre-load sounds
        } catch (GameDataLoadingFail e) {
            abortActivityExecution();
        }

        //init ADs
        try {
            // The cast sits inside the try so that a view with this id that is not an AdView ends
            // in the ClassCastException handler and the screen runs without ads.
            AdView adView = (AdView)findViewById(R.id.game_screen_ad_view);

            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * The toast is shown before finish so the user learns why the game screen closed.
     */
    private void abortActivityExecution() {
        Toast.makeText(this,R.string.screen_game_load_fail, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Picks the new-game or continuation path, fills every game field, applies the game type's
     * score-label and undo visibility, hooks the move callback, sets up the view and opens the
     * turn of whichever player did not move last. replay calls it with a null bundle to start over
     * in place.
     */
    private void initGameData(
            final Bundle savedInstanceState
    ) throws GameDataLoadingFail {
        final JsonBasedGameDataLoader gameDataLoader = new JsonBasedGameDataLoader(this);
        final JsonBasedGameSkinLoader gameSkinLoader = new JsonBasedGameSkinLoader(this);

        //if configuration that started this activity != null -> activity resumes its own previously saved state
        boolean restoringFromActivityDeath = savedInstanceState != null;

        //if configuration that started this activity was not null (non-resuming case) -> resume activity with the data from the Intent.
        //But if there is no saved configuration and there is no config in the intent as well -> the application
        //may have been killed and the intent was not reloaded. Then reload as game continuation.
        if (!restoringFromActivityDeath
            && getIntent().getBooleanExtra("com.miletec.corners.GameActivity.PARAMETER_START_NEW_GAME", true) || !saveState.hasSavedData()) {
            // Because && binds tighter than ||, this branch runs when the activity is not
            // restoring and the start-new flag is true (it defaults to true when absent), or
            // whenever no saved game exists. For example, a launch without extras and with no save
            // reaches here and throws GameDataLoadingFail, which doOnCreate turns into a toast and
            // finish.
            if (getIntent() == null || getIntent().getExtras() == null) {
                //here I need to finish activity as there is no enough parameters to be set by the intent;
                //the catch in doOnCreate tells the user and finishes it
                throw new GameDataLoadingFail();
            }

            //new game should be started
            final String gameMapIdLoadedFromIntent = getIntent().getStringExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_MAP_ID");
            final String gameSkinIdLoadedFromIntent = getIntent().getStringExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_SKIN_ID");
            // The ids are passed to the loaders as read from the intent; a loader failure throws
            // GameDataLoadingFail and aborts through doOnCreate.
            gameData = gameDataLoader.loadGameData(gameMapIdLoadedFromIntent);
            gameSkin = gameSkinLoader.loadGameSkin(gameSkinIdLoadedFromIntent);

            diagonalMoves = getIntent().getBooleanExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIAGONAL_MOVES", false);
            // A fresh board is built with false as its second argument; the continuation branch
            // passes true and then lets saveState.initChessBoard fill in the saved position.
            board = new ChessBoard(gameData, false, diagonalMoves);
            // The extra must hold the exact name of an AISkill constant; valueOf throws
            // IllegalArgumentException for any other name and NullPointerException when the extra
            // is missing, and neither is a GameDataLoadingFail.
            aiSkill = MovesController.AISkill.valueOf(getIntent().getStringExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIFFICULTY"));
            // Setting 2 as the last mover makes the closing initiatePlayerTurn start with player
            // 1.
            lastMovePlayer = 2;
            gameType = GameType.valueOf(getIntent().getStringExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_TYPE"));
            player1Name = getIntent().getStringExtra("com.miletec.corners.GameActivity.PARAMETER_P1_NAME");
            player2Name = getIntent().getStringExtra("com.miletec.corners.GameActivity.PARAMETER_P2_NAME");

            // The names are checked before saveConfig, so a missing name aborts without writing a
            // half-filled configuration.
            if (player1Name == null || player2Name == null) {
                throw new IllegalArgumentException("Players names must not be null.");
            }

            // Storing the configuration lets a later continuation rebuild the same map, skin,
            // skill, type, names and diagonal rule.
            saveState.saveConfig(gameType, gameMapIdLoadedFromIntent, gameSkinIdLoadedFromIntent, aiSkill, player1Name, player2Name, diagonalMoves);
        } else {
            //previously saved game should be loaded
            final String savedGameMapId = saveState.loadGameMapId();
            String savedGameSkinId = saveState.loadGameSkinIdOrNull();

            // With no stored skin, the map's default is used; for example, the saved map
            // "game_level_2_square" loads "theme_frogs", and an unlisted map id leaves the skin id
            // null for the loader.
            if (savedGameSkinId == null) {
                //no skin was saved -> use the default skin of the map
                savedGameSkinId = DEFAULT_GAME_SKINS.get(savedGameMapId);
            }

            gameData = gameDataLoader.loadGameData(savedGameMapId);
            gameSkin = gameSkinLoader.loadGameSkin(savedGameSkinId);

            diagonalMoves = saveState.loadDiagonalMoves();
            // The board has to exist before saveState.initChessBoard can restore its saved
            // contents into it.
            board = new ChessBoard(gameData, true, diagonalMoves);
            saveState.initChessBoard(board);
            aiSkill = saveState.loadSkill();
            // Restoring the last mover makes play resume with the other player, not always with
            // player 1.
            lastMovePlayer = saveState.loadLastMovePlayer();
            gameType = saveState.loadGameType();
            player1Name = saveState.loadPlayer1Name();
            player2Name = saveState.loadPlayer2Name();
        }

        // Status providers are made only once both names are known; initiatePlayerTurn uses them
        // to set the window title on each turn.
        player1StatusStringProvider = gameType.getPlayer1StatusProvider(this, player1Name, player2Name);
        player2StatusStringProvider = gameType.getPlayer2StatusProvider(this, player1Name, player2Name);

        // The score label is shown only for game types that count and submit scores.
        if (!gameType.isCountAndSubmitScores()) {
            scoresTextView.setVisibility(View.GONE);
        } else {
            scoresTextView.setVisibility(View.VISIBLE);
        }

        if (gameType.isAllowUndo()) {
            undoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
        }

        // The callback has to be attached before the first turn starts, because an AI turn reports
        // its finished move back through it.
        board.setMoveCompletedCallback(moveCompletedCallback);
        setupView();
        // The player to move is the one that did not move last: a lastMovePlayer of 1 gives player
        // 2, and any other value gives player 1.
        initiatePlayerTurn(1 == lastMovePlayer ? (byte) 2 : (byte) 1, false);
    }

    /**
     * Restart the game according to the data that was initialized previously.
     * */
    private void replay() {
        // The intent is rewritten first so that initGameData, given no bundle and a true start-new
        // flag, takes the new-game path with the current settings; invalidate then redraws the
        // fresh board.
        try {
            makeReplayIntent();
            initGameData(null);
            chessBoardView.invalidate();
        } catch (GameDataLoadingFail e) {
            abortActivityExecution();
        }
    }

    /**
     * Enrich the intent that will be used to revive the activity within same game's logic again. Previous intent
     * will be polluted with new data.
     * */
    private void makeReplayIntent() {
        // The extras are written into this activity's own intent, so both replay and the restart
        // menu item start over from exactly the current settings, with the start-new flag forced
        // to true.
        final Intent intent = getIntent();
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_START_NEW_GAME", true);
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_MAP_ID", gameData.getGameMapId());
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_SKIN_ID", gameSkin.getGameSkinId());
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIFFICULTY", aiSkill.name());
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_TYPE", gameType.name());
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_P1_NAME", player1Name);
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_P2_NAME", player2Name);
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIAGONAL_MOVES", diagonalMoves);
    }

    private void setupView() {
        // The board view gets the board and the target layout to draw; its input processor may not
        // exist yet, so its setup is deferred to the creation listener registered below.
        chessBoardView.setWhatToDraw(board, gameData.getTargetBoardContent());

        // setupPreferences also applies the hint, house, vibration and sound settings; its
        // returned preferences are reused here to read double-tap for the listener.
        final SharedPreferences preferences = setupPreferences();
        final boolean doubleTapToMove = preferences.getBoolean(getString(R.string.preference_key_move_on_double_tap), false);

        chessBoardView.setCreationProcessListener(new UserInputProcessorCreatedListener() {
            @Override
            public void userInputProcessorCreated(final UserInteractionWithChessBoard created) {
                created.setDoubleTapToMove(doubleTapToMove);

                // In human-versus-human games the view is told at creation which player moves
                // first: the one that did not move last, so a lastMovePlayer of 1 gives 2.
                if (GameType.HUMAN_VS_HUMAN == gameType) {
                    if (1 == lastMovePlayer) {
                        chessBoardView.enablePlayerVersusPlayerMode((byte) 2);
                    } else {
                        chessBoardView.enablePlayerVersusPlayerMode((byte) 1);
                    }
                }

                // The croak on selection is used only with the swamp board drawable.
                if ("corners_swamp_board_8x8".equals(gameSkin.getBoardDrawableId())) {
                    chessBoardView.setDraughtSelectionListener(new Callback() {
                        // Loaded as soon as the listener exists: the pool loads samples in the
                        // background, so one loaded on the first selection would not play yet.
                        // A negative id still means "not loaded".
                        private int croaking = getSoundPool().load(GameActivity.this, R.raw.croak, 1);

                        @Override
                        public void execute() {
                            // The croak obeys the same sound-on-jumps preference as the jump
                            // sound.
                            if (soundOnJumps) {
                                if (croaking < 0) {
                                    croaking = getSoundPool().load(GameActivity.this, R.raw.croak, 1);
                                }

                                getSoundPool().play(croaking, 1.0f, 1.0f, 0, 0, 1.0f);
                            }
                        }
                    });
                }
            }
        });
        // Shows the scores of the board as built or restored.
        scoresTextView.setText(String.format(scoresTemplateMessage, board.getScores()));
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Once state is saved, doNotTouchUI stops key handling and menu dialogs until onResume
        // clears it.
        super.onSaveInstanceState(outState);
        doNotTouchUI = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only an unfinished game is saved; a finished one clears saved data, which makes
        // initGameData take the new-game path on the next launch.
        if (ChessBoard.GameState.IN_PROGRESS == board.getGameState()) {
            saveState.saveGame(gameType, gameData.getGameMapId(), gameSkin.getGameSkinId(), board, aiSkill, lastMovePlayer, player1Name, player2Name, diagonalMoves);
        } else {
            saveState.resetSavedData();
        }

        // The scoring tool is told to keep off the UI while paused; onResume gives it back with
        // canTouchUI.
        if (scoringTool != null) {
            scoringTool.doNotTouchUI();
        }
        doNotTouchUI = true;
        // Graphics are released here and reloaded in onResume with the current skin and current
        // player.
        chessBoardView.unloadResources();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The player to move is the one that did not move last: a lastMovePlayer of 2 gives 1, and
        // any other value gives 2.
        final byte currentPlayer = 2 == lastMovePlayer ? (byte) 1 : (byte) 2;
        chessBoardView.loadGraphicsResources(gameSkin, getResources(), this, currentPlayer);
        chessBoardView.setJumpAnimationListener(animationListener);
        chessBoardView.setKeepScreenOn(SettingsScreen.keepScreenOn(this));

        if (scoringTool != null) {
            scoringTool.canTouchUI();
        }
        doNotTouchUI = false;

        //remove ads part of GUI if user is premium
        if (SettingsScreen.isPremium(this)) {
            final View adBanner = findViewById(R.id.game_screen_ad_view);

            if (adBanner != null) {
                final ViewParent parent = adBanner.getParent();

                if (parent instanceof RelativeLayout) {
                    final RelativeLayout layout = (RelativeLayout)parent;
                    layout.removeView(adBanner);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean result;

        // While doNotTouchUI is set, every key is reported as not handled.
        if (doNotTouchUI) {
            result = false;
        } else {
            if (chessBoardView == null || chessBoardView.getUserInputProcessor() == null) {
                result = super.onKeyDown(keyCode, event);
            } else {
                // The key goes to the input processor first and counts as consumed only when the
                // processor acted on it and move tips are shown, in which case the board is
                // redrawn; otherwise default key handling such as back applies.
                final boolean userPressedKey = chessBoardView.getUserInputProcessor().userPressedKey(keyCode);
                final boolean userMovedCursorAroundBoard = userPressedKey && showUserMoveTips;

                if (userMovedCursorAroundBoard) {
                    chessBoardView.invalidate();
                }

                result = userMovedCursorAroundBoard || super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated from resources, then undo is removed for game types that disallow
        // it and the AI-skill item is removed when both players are human.
        getMenuInflater().inflate(R.menu.menu_screen_game, menu);
        ACTIVITY_UTILS.applyMenuTextLikeStyle(menu);

        if (!gameType.isAllowUndo()) {
            menu.removeItem(R.id.screen_game_menu_item_undo);
        }

        if (GameType.HUMAN_VS_HUMAN == gameType) {
            menu.removeItem(R.id.screen_game_menu_item_show_ai_skill);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem undoMenuItem = menu.findItem(R.id.screen_game_menu_item_undo);
        if (undoMenuItem != null) {
            // Undo is enabled only when the board can roll back and the undo button is enabled,
            // and initiatePlayerTurn disables that button during AI turns.
            undoMenuItem.setEnabled(board != null && board.canRollBack() && undoButton.isEnabled());
        }

        final MenuItem skipMoveMenuItem = menu.findItem(R.id.screen_game_menu_item_skip_turn);
        if (skipMoveMenuItem != null) {
            // Follows the skip button, which initiatePlayerTurn disables during AI turns.
            final boolean canSkipTurn = skipTurnButton.isEnabled();
            skipMoveMenuItem.setEnabled(canSkipTurn);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem menuItemSelected) {
        final boolean result;

        // Every item handled here returns true; unknown items go to the superclass.
        switch (menuItemSelected.getItemId()) {
            case R.id.screen_game_menu_item_skip_turn:
                result = true;
                humanPlayerSkipsMove();
                break;

            case R.id.screen_game_menu_item_undo:
                result = true;
                performUndo();
                break;

            case R.id.screen_game_menu_item_settings:
                result = true;
                showSettings();
                break;

            case R.id.screen_game_menu_item_restart:
                final AlertDialog.Builder restartConfirmationDialogBuilder = new AlertDialog.Builder(this).
                        setMessage(R.string.screen_game_progress_loss_warning).
                        setCancelable(true).
                        setNegativeButton(android.R.string.cancel, null).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int whichButton) {
                                // Rewrites the intent, finishes this instance and starts a new one
                                // with it; the new instance sees a true start-new flag and begins
                                // a fresh game.
                                makeReplayIntent();
                                finish();
                                startActivity(getIntent());
                            }
                        });

                // The dialog is shown only while the UI may be touched, but true is returned
                // either way so the selection counts as handled.
                if (!doNotTouchUI) {
                    restartConfirmationDialogBuilder.show();
                }
                result = true;
                break;

            case R.id.screen_game_menu_item_show_ai_skill:
                // Describes the skill chosen for this game, as returned by
                // getHumanReadableDifficultyDescription.
                final String message = getHumanReadableDifficultyDescription(this, aiSkill);
                final AlertDialog.Builder aiSkillDialogBuilder = new AlertDialog.Builder(this).
                        setMessage(message).
                        setCancelable(true).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });

                if (!doNotTouchUI) {
                    aiSkillDialogBuilder.show();
                }
                result = true;
                break;

            default:
                result = super.onMenuItemSelected(featureId, menuItemSelected);
        }

        return result;
    }

    /**
     * Builds the text by mapping the skill to an index into the difficulty names array (EASY 0,
     * MEDIUM 1, HARD 2, and 0 for any other value), then joins the label, a colon, the quoted name
     * and a full stop. For MEDIUM the result is the label, ": ", the opening quote, the array's
     * second entry, the closing quote and ".".
     */
    public static String getHumanReadableDifficultyDescription(final Context context, final MovesController.AISkill aiSkill) {
        final String[] difficultyNames = context.getResources().getStringArray(R.array.game_difficulty_levels);
        final int index;

        switch (aiSkill) {
            case EASY:
                index = 0;
                break;

            case MEDIUM:
                index = 1;
                break;

            case HARD:
                index = 2;
                break;

            default:
                index = 0;
                break;
        }

        final String prefix = context.getString(R.string.screen_game_type_selection_difficulty_level_lbl);
        final String difficultyName = difficultyNames[index];
        return prefix + ": " + context.getString(R.string.forward_quote) + difficultyName
                + context.getString(R.string.closing_quote) + ".";
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one showSettings uses, so returning from settings reapplies the
        // preferences to this game.
        if (requestCode == 0) {
            setupPreferences();
        }

        //result code asking to exit the application
        if (SettingsScreen.RESULT_RESTART == resultCode) {
            // The restart code is passed on to this activity's own caller before finishing, so a
            // restart requested in settings reaches the screen that opened the game.
            setResult(SettingsScreen.RESULT_RESTART);
            finish();
        }
    }

    //preferences data
    private boolean showUserMoveTips = true;

    /**
     * Reads the "preferences" file, stores the move-tip and sound flags in fields, passes
     * vibration to animationListener, and pushes the hint, house and double-tap settings to the
     * board view. Hints are drawn only when tips are on and either the AI is not HARD or both
     * players are human; for example, tips on with HARD against the AI draws no hints.
     */
    private SharedPreferences setupPreferences() {
        final SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        final boolean doubleTapToMove = preferences.getBoolean(getString(R.string.preference_key_move_on_double_tap), false);
        showUserMoveTips = preferences.getBoolean(getString(R.string.preference_key_show_turn_tips), true);
        final boolean showHouses = preferences.getBoolean(getString(R.string.preference_key_show_houses), true);
        final boolean vibrateOnJumps = preferences.getBoolean(getString(R.string.preference_key_vibration_on_jumps), true);
        animationListener.setVibrateOnJumps(vibrateOnJumps);
        soundOnJumps = preferences.getBoolean(getString(R.string.preference_key_sound_on_jumps), true);

        chessBoardView.setDrawHintHighlights(showUserMoveTips && (MovesController.AISkill.HARD != aiSkill || GameType.HUMAN_VS_HUMAN == gameType));
        chessBoardView.setDrawHouses(showHouses);

        // The input processor may not exist yet; in that case setupView's creation listener
        // applies double-tap when it is created.
        if (chessBoardView.getUserInputProcessor() != null) {
            chessBoardView.getUserInputProcessor().setDoubleTapToMove(doubleTapToMove);
        }

        return preferences;
    }

    private void showSettings() {
        // The settings intent is built once and reused for later openings.
        if (settingScreenIntent == null) {
            settingScreenIntent = new Intent(this, SettingsScreen.class);
        }
        startActivityForResult(settingScreenIntent, 0);
    }


    /**
     * Runs only when the board can roll back; if rollBack throws, the error is logged and the
     * scores, view and turn are left as they were. On success the scores and view are refreshed
     * and the turn reopens for the player who did not move last.
     */
    private void performUndo() {
        if (board != null && board.canRollBack()) {
            try {
                board.rollBack();
            } catch (final Throwable keepItMovingOnUndo) {
                Log.e(GameActivity.class.getSimpleName(), "Perform undo invoked while it should be blocked!");
                return;
            }

            scoresTextView.setText(String.format(scoresTemplateMessage, board.getScores()));
            chessBoardView.invalidate();
            // The player to move is the one that did not move last: a lastMovePlayer of 1 gives 2,
            // and any other value gives 1.
            final byte nextPlayer = 1 != lastMovePlayer ? (byte) 1 : (byte) 2;
            initiatePlayerTurn(nextPlayer, false);
        }
    }

    private void humanPlayerSkipsMove() {
        // The player to move is the one that did not move last: a lastMovePlayer of 1 gives 2, and
        // any other value gives 1.
        final byte currentPlayer = 1 == lastMovePlayer ? (byte) 2 : (byte) 1;

        // Skipping applies only to a human player; a request on an AI's turn does nothing.
        if (!gameType.isPlayerAI(currentPlayer)) {
            chessBoardView.playerSkipsMove(currentPlayer);

            if (1 == currentPlayer) {
                // The shared empty move goes through the same board entry point as a real move:
                // makePlayerMove for player 1 and makeAIMove for player 2.
                board.makePlayerMove(emptyMove);
            } else {
                board.makeAIMove(emptyMove);
                //if P2 makes his move, P1 is the next
                chessBoardView.getUserInputProcessor().getPlayerChooser().setTurnsPlayer((byte) 1);
            }
        }
    }

    /**
     * This method is invoked to initiate player's move.
     * */
    private void initiatePlayerTurn(final byte player, final boolean turnSkipped) {

        // On an AI turn both buttons are disabled, input is blocked (deferred to processor
        // creation if there is no processor yet), and a new AIMovesMaker searches the board; its
        // move returns through aiProgressListener.setResult.
        if (gameType.isPlayerAI(player)) {
            //let AI play

            //if AI moves, no need to let user to take any action
            skipTurnButton.setEnabled(false);
            undoButton.setEnabled(false);

            if (chessBoardView.getUserInputProcessor() == null) {
                chessBoardView.blockUserTurnOnCreationOfUserInputProcessor();
            } else {
                chessBoardView.getUserInputProcessor().blockUserInput();
            }

            // A new task is made for each AI turn; onDestroy clears the listeners of the most
            // recent one.
            aiTask = new AIMovesMaker(aiProgressListener, aiSkill);
            aiTask.execute(board);
        } else {
            //let user play
            final boolean hasRollbackMove = board.getRollbackMoves().size() != 0;
            // On a human turn, undo is enabled only when the board holds moves to roll back.
            if (hasRollbackMove) {
                undoButton.setEnabled(true);
            } else {
                undoButton.setEnabled(false);
            }

            skipTurnButton.setEnabled(true);

            if (chessBoardView.getUserInputProcessor() != null) {
                chessBoardView.getUserInputProcessor().userCanMakeTurn();
            }
        }

        // The title shows the status of the player to move, and turnSkipped lets the provider
        // mention that the previous turn was skipped.
        if (1 == player) {
            setTitle(player1StatusStringProvider.getStatus(turnSkipped));
        } else {
            setTitle(player2StatusStringProvider.getStatus(turnSkipped));
        }
    }

    /**
     * This method must be invoked when either player1 or player2 has completed its move.
     * */
    private void gameCompleted() {
        // Precondition: the board must have left IN_PROGRESS, otherwise this throws.
        // Score-counting types send a player win to handlePlayerWin and show a dialog for other
        // results; other types go to announceTheWinner.
        if (ChessBoard.GameState.IN_PROGRESS == board.getGameState()) {
            throw new RuntimeException("Somebody thinks the game was completed, but it was not!");
        }

        if (!gameType.isCountAndSubmitScores()) {
            announceTheWinner();
        } else {
            if (ChessBoard.GameState.PLAYER_WINS == board.getGameState()) {
                handlePlayerWin();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.screen_game_dialog_game_over_title);
                final DialogResultListener dialogResultListener = new DialogResultListener();
                // OK and cancel both go to DialogResultListener, which finishes the activity; the
                // replay button restarts in place.
                builder.setPositiveButton(R.string.screen_game_dialog_game_over_ok_btn_title, dialogResultListener);
                builder.setNegativeButton(R.string.screen_game_dialog_game_over_replay_btn_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        replay();
                    }
                });
                builder.setOnCancelListener(dialogResultListener);

                // AI_WINS gets the loss message and DRAW gets its variant's message; any other
                // state leaves the dialog without a message.
                switch (board.getGameState()) {
                    case AI_WINS:
                        builder.setMessage(R.string.screen_game_dialog_game_over_loose);
                        break;

                    case DRAW:
                        builder.setMessage(DrawMessageHelper.getDrawMessage(this, board.getDrawGameStateVariant()));
                        break;

                    default:
                        //nothing to do
                        break;
                }

                builder.show();
            }
        }
    }

    /**
     * Silences any earlier scoring tool before making a new one, wires every submit or download
     * failure or cancel, and a successful download, to finish the activity, then offers to post
     * the scores.
     */
    private void handlePlayerWin() {
        //if previous instance of scoring tool exists -> ensure it became "dead" and creates new one
        if (scoringTool != null) {
            scoringTool.doNotTouchUI();
        }

        scoringTool = new ScoringTool(this, new PlainIntegerFormatter());

        final ScoringTool.Hook activityFinishHook = new ScoringTool.Hook() {
            @Override
            public void hook() {
                finish();
            }
        };

        scoringTool.setSubmitFailedHook(activityFinishHook);
        scoringTool.setSubmitCanceledHook(activityFinishHook);
        scoringTool.setDownloadFailedHook(activityFinishHook);
        scoringTool.setDownloadCanceledHook(activityFinishHook);
        scoringTool.setDownloadSucceededHook(activityFinishHook);

        // The scoring path combines the map id, AI skill and diagonal-move rule, so scores are
        // kept apart for each combination.
        final String itemPath = ScoreUtils.composeScoringItemPath(gameData.getGameMapId(), aiSkill, diagonalMoves);
        scoringTool.suggestUserToPostScore(itemPath, board.getScores());
    }

    /**
     * This method is used for game types that do not count and submit scores; it names the winner.
     * */
    private void announceTheWinner() {
        // Uses the same OK and replay buttons as gameCompleted; PLAYER_WINS names player 1 and
        // AI_WINS names player 2 in one shared template.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.screen_game_dialog_game_over_title);
        final DialogResultListener dialogResultListener = new DialogResultListener();
        builder.setPositiveButton(R.string.screen_game_dialog_game_over_ok_btn_title, dialogResultListener);
        builder.setNegativeButton(R.string.screen_game_dialog_game_over_replay_btn_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                replay();
            }
        });
        builder.setOnCancelListener(dialogResultListener);

        switch (board.getGameState()) {
            case PLAYER_WINS:
                final String messageP1 = getString(R.string.screen_game_dialog_game_over_named_player_win);
                builder.setMessage(String.format(messageP1, player1Name));
                break;

            case AI_WINS:
                final String messageP2 = getString(R.string.screen_game_dialog_game_over_named_player_win);
                builder.setMessage(String.format(messageP2, player2Name));
                break;

            case DRAW:
                builder.setMessage(DrawMessageHelper.getDrawMessage(this, board.getDrawGameStateVariant()));
                break;

            default:
                //nothing to do
                break;
        }

        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listeners keeps a running AI task from calling back into this destroyed
        // activity; the sound pool is released afterwards.
        if (aiTask != null) {
            aiTask.clearListeners();
            aiTask = null;
        }
        releaseSoundPool();
        super.onDestroy();
    }

    /**
     * Releases the sound pool and clears it, so that a later getSoundPool builds a new one.
     */
    private void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    //fields
    private AIMovesMaker aiTask;
    /**
     * Set once state is saved or on pause and cleared on resume; key handling and menu dialogs
     * check it.
     */
    private boolean doNotTouchUI = false;
    private ScoringTool scoringTool = null;
    private GameType gameType = GameType.HUMAN_VS_AI;
    private GameData gameData = null;
    private GameSkin gameSkin = null;
    private MovesController.AISkill aiSkill = null;
    /**
     * Always 1 or 2 in the shown code; the player to move is the other one, so the starting value
     * 2 means player 1 moves first.
     */
    private byte lastMovePlayer = 2;
    private String player1Name = null;
    private String player2Name = null;
    private boolean diagonalMoves = false;
    private ChessBoard board = null;
    /**
     * One empty Move is reused for every skipped turn.
     */
    private Move emptyMove = new Move();
    /**
     * Created with the activity so that doOnCreate can preload sounds and setupPreferences can set
     * vibration before the view starts using it.
     */
    private final CheckerAnimationListener animationListener = new CheckerAnimationListener();

    //views
    private TextView scoresTextView = null;
    private ChessBoardView chessBoardView = null;
    private Button skipTurnButton = null;
    private Button undoButton = null;

    //sub-views
    private StatusStringProvider player1StatusStringProvider = null;
    private StatusStringProvider player2StatusStringProvider = null;
    private String scoresTemplateMessage = null;

    //system utilities
    private SaveStateMaintainer saveState = null;
    private Intent settingScreenIntent = null;

    /**
     * Called for each completed move, whether human, AI or skipped: stores the mover as
     * lastMovePlayer, redraws, updates the scores, then either ends the game or opens the other
     * player's turn, passing on the skipped flag for the title.
     */
    private final ChessBoard.MoveCompletedCallback moveCompletedCallback = new ChessBoard.MoveCompletedCallback() {
        @Override
        public void moveCompleted(final ChessBoard source, final byte player, final boolean skipped) {
            lastMovePlayer = player;
            chessBoardView.invalidate();
            scoresTextView.setText(String.format(scoresTemplateMessage, board.getScores()));

            if (ChessBoard.GameState.IN_PROGRESS != board.getGameState()) {
                gameCompleted();
            } else {
                final byte nextPlayer = 1 == player ? (byte) 2 : (byte) 1;
                initiatePlayerTurn(nextPlayer, skipped);
            }
        }
    };

    private final AIMovesMakerEventsListener aiProgressListener = new AIMovesMakerEventsListener() {
        @Override
        public void setMoveProgress(final int progress) {
            // The window progress bar runs from 0 to 10000, so scaling by 100 maps a percentage
            // onto it; for example, 37 becomes 3700.
            GameActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
        }

        @Override
        public void setResult(final Move move) {
            // A null result leaves the board unchanged.
            if (move != null) {
                board.makeAIMove(move);
                // The board is updated before the view is told, so the view shows the AI move on
                // the new position.
                chessBoardView.aiMadeHisTurn(move);
            }
        }
    };

    /**
     * Used for both OK clicks and dialog cancellation, so both end the game screen the same way.
     */
    private final class DialogResultListener
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int which) {
            onCancel(dialogInterface);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // The sound pool is released before closing.
            releaseSoundPool();
            // Finishes the activity; onDestroy then finds the pool already null.
            GameActivity.this.finish();
        }
    }

    /**
     * Reacts to jump events from the board view: an optional 20 ms vibration and the skin's jump
     * sound, each controlled by its own preference flag.
     */
    private final class CheckerAnimationListener implements DraughtAnimationListener {
        private Vibrator vibrator = null;
        private boolean vibrateOnJumps = true;
        /**
         * Stays -1 until a load returns a sound id; a negative value means not loaded yet.
         */
        private int jumpSound = -1;

        void loadSounds() {
            if (jumpSound < 0) {
                // The sound resource comes from gameSkin, so this must not run before initGameData
                // has set the skin.
                jumpSound = getSoundPool().load(GameActivity.this, gameSkin.getSoundOnJumpEnd(), 1);
            }
        }

        public void animationFinished() {
            //ignore this kind of event
        }

        void setVibrateOnJumps(final boolean vibrateOnJumps) {
            this.vibrateOnJumps = vibrateOnJumps;
        }

        @Override
        public void jumped() {
            if (vibrateOnJumps) {
                // The vibrator is looked up once and cached; if the system returns none, the
                // method returns here, which also skips the jump sound below.
                if (vibrator == null) {
                    vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                }

                if (vibrator == null) {
                    return;
                }

                // Vibrates for 20 milliseconds per jump.
                vibrator.vibrate(20);
            }

            if (soundOnJumps) {
                loadSounds(); //if loaded already - not load again

                // Plays at full volume on both channels, priority 0, no loop and normal rate.
                getSoundPool().play(jumpSound, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
    }
}
