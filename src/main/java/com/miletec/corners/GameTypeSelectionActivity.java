/*
 * Lets the player pick options for a game of the type passed in the launching intent, then starts
 * the game screen with them or shows the world score table. Creation builds the widgets, creates
 * the scoring helper and then restores the choices. The same six values are written under the same
 * keys to private shared preferences on every pause and to the instance bundle on state save. On
 * restore the bundle is used when present, otherwise the stored preferences, and missing values
 * fall back to defaults. Map and skin choices live in a layout selector that the skin spinner's
 * adapter reads from.
 */
package com.miletec.corners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameType;
import com.miletec.corners.gui.AiDifficultySelector;
import com.miletec.corners.gui.GameLayoutSelector;
import com.miletec.corners.tools.ScoreUtils;
import com.miletec.corners.tools.compatibility.CompatibilityUtils;
import com.miletec.corners.tools.compatibility.SharedPreferencesUtils;
import com.miletec.framework.gui.UiUtils;
import com.miletec.framework.scoring.android.ScoringTool;
import com.miletec.framework.scoring.android.format.PlainIntegerFormatter;

/**
 * Selection of options during game launch.
 */
public final class GameTypeSelectionActivity extends CommonActivity {
    /**
     * Helper from the compatibility factory that performs the final commit of the preference edits
     * made in onPause.
     */
    private static final SharedPreferencesUtils SHARED_PREFERENCES_UTILS = CompatibilityUtils.makeSharedPreferencesUtils();
    /**
     * Name of the private preferences file that keeps the last choices across launches; it is read
     * in restoreState when no instance bundle is given.
     */
    private static final String SAVED_STATE_PREFERENCES_NAME = "com.miletec.corners.GameTypeSelectionActivity.state.save";

    /**
     * Created in doOnCreate after the interface is built; onPause and onResume call it without a
     * null check.
     */
    private ScoringTool scoringTool = null;

    /**
     * Parsed once from the intent; it decides which sections are shown and which type the game
     * screen receives.
     */
    private GameType gameType = null;
    private AiDifficultySelector gameDifficultySelector = null;
    private GameLayoutSelector gameLayoutSelector = null;
    private Spinner gameSkinSpinner = null;
    private EditText player1NameEdit = null;
    private EditText player2NameEdit = null;
    private CheckBox diagonalMoves = null;

    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {
        // The extra must hold the exact name of a GameType constant, since Enum.valueOf throws on
        // null or unknown names. The interface is built before restoreState runs because restoring
        // reads defaults from the layout selector and writes into the widgets.
        gameType = GameType.valueOf(getIntent().getExtras().getString("com.miletec.corners.GameTypeSelectionActivity.Params.gameType"));
        prepareInterface();
        scoringTool = new ScoringTool(this, new PlainIntegerFormatter());
        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selector is only set once prepareInterface has run, so it is checked before being
        // disposed.
        if (null != gameLayoutSelector) {gameLayoutSelector.dispose();}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Switched off here and back on in onResume, so the two calls bracket the time the
        // activity is in the foreground.
        scoringTool.doNotTouchUI();
        // Every pause stores the current choices, so the next fresh launch of this screen starts
        // from them. Skin and map are stored as ids, not spinner positions.
        SharedPreferences.Editor editor = getSharedPreferences(SAVED_STATE_PREFERENCES_NAME, MODE_PRIVATE).edit();
        editor
             .putBoolean("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES", diagonalMoves.isChecked())
             .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY", gameDifficultySelector.getSelectedAISkill().name())
             .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_1_NAME", player1NameEdit.getText().toString())
             .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_2_NAME", player2NameEdit.getText().toString())
             .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_SKIN", gameLayoutSelector.getCurrentFilteredGameSkinId())
             .putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP", gameLayoutSelector.getCurrentMapId())
        ;
        SHARED_PREFERENCES_UTILS.commit(editor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scoringTool.canTouchUI();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the preferences write, so restoreState reads either source with
        // one set of names.
        outState.putBoolean("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES", diagonalMoves.isChecked());
        outState.putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY", gameDifficultySelector.getSelectedAISkill().name());
        outState.putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_1_NAME", player1NameEdit.getText().toString());
        outState.putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_2_NAME", player2NameEdit.getText().toString());
        outState.putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_SKIN", gameLayoutSelector.getCurrentFilteredGameSkinId());
        outState.putString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP", gameLayoutSelector.getCurrentMapId());
    }

    private void restoreState(final Bundle savedInstanceState) {
        // Defaults apply when a stored value is absent: the EASY skill, plus the selector's
        // default skin and map.
        final String DEFAULT_AI_DIFFICULTY = MovesController.AISkill.EASY.name();
        final String DEFAULT_GAME_SKIN = gameLayoutSelector.getDefaultGameSkinId();
        final String DEFAULT_GAME_MAP = gameLayoutSelector.getDefaultGameMapId();

        boolean diagonalMovesEnabled; String aiDifficulty; String player1Name; String player2Name; String skin; String map;

        // A bundle, when given, takes precedence over the preferences, and the preferences are not
        // read at all.
        if (null == savedInstanceState) {
            // activity was not restored since termination, so let's try to load saved from prefs
            SharedPreferences prefs = getSharedPreferences(SAVED_STATE_PREFERENCES_NAME, MODE_PRIVATE);
            diagonalMovesEnabled = prefs.getBoolean("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES", false);
            aiDifficulty = prefs.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY", DEFAULT_AI_DIFFICULTY);
            // Empty names are kept as they are here; launchGame substitutes the default names only
            // when the game starts.
            player1Name = prefs.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_1_NAME", "");
            player2Name = prefs.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_2_NAME", "");
            skin = prefs.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_SKIN", DEFAULT_GAME_SKIN);
            map = prefs.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP", DEFAULT_GAME_MAP);
        } else {
            diagonalMovesEnabled = savedInstanceState.getBoolean("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_DIAGONAL_MOVES", false);
            // Each missing string is replaced by the same default the preferences branch would
            // use, so both sources end in the same non-null values.
            aiDifficulty = savedInstanceState.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_AI_DIFFICULTY");
            if (aiDifficulty == null) {aiDifficulty = DEFAULT_AI_DIFFICULTY;}
            player1Name = savedInstanceState.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_1_NAME");
            if (player1Name == null) {player1Name = "";}
            player2Name = savedInstanceState.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_PLAYER_2_NAME");
            if (player2Name == null) {player2Name = "";}
            skin = savedInstanceState.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_SKIN");
            if (skin == null) {skin = DEFAULT_GAME_SKIN;}
            map = savedInstanceState.getString("com.miletec.corners.CommonGameConfigParameters.SAVE_KEY_MAP");
            if (map == null) {map = DEFAULT_GAME_MAP;}
        }

        // translate all options to real values that could be set to controls
        final int aiSkillIndex = MovesController.AISkill.valueOfOrDefault(aiDifficulty, MovesController.AISkill.EASY).ordinal();
        // Unknown or missing map ids fall back to index 0. Skins are filtered for that map before
        // the skin lookup, because the skin index is later used as a spinner position over the
        // filtered list. A missing skin id also resolves to 0, the first filtered skin.
        final int gameMapIndex = gameLayoutSelector.mapIndexFromNameOfDefault(map, 0);
        gameLayoutSelector.filterGameSkins(gameMapIndex);
        final int gameSkinIndex = gameLayoutSelector.skinIndexFromNameOfDefault(skin, 0);
        // The map is shown with the resolved skin before the widgets receive their values.
        gameLayoutSelector.showMap(gameMapIndex, gameSkinIndex);

        // set translated values to corresponding widgets
        diagonalMoves.setChecked(diagonalMovesEnabled);
        // The AI skill ordinal is used as the spinner position, so the difficulty list relies on
        // AISkill's declaration order.
        gameDifficultySelector.setSelection(aiSkillIndex);
        player1NameEdit.setText(player1Name);
        player2NameEdit.setText(player2Name);
        // Setting the position may fire the selection listener, which passes the same index back
        // to the selector.
        gameSkinSpinner.setSelection(gameSkinIndex);
    }

    private void prepareInterface() {
        setContentView(R.layout.screen_game_type_selection);

        gameDifficultySelector = new AiDifficultySelector(findViewById(R.id.screen_game_type_selection_difficulty_level_spinner));

        gameSkinSpinner = (Spinner)findViewById(R.id.screen_game_type_selection_skin_spinner);
        // The selector is handed the spinner, while the adapter below only reads skins from the
        // selector.
        gameLayoutSelector = new GameLayoutSelector(this);
        gameLayoutSelector.setSkinsSpinner(gameSkinSpinner);
        // Adapter over the selector's filtered skins. Count, item and label all come from the
        // selector, and the item id is simply the position.
        gameSkinSpinner.setAdapter(new BaseAdapter() {
            @Override public int getCount() {
                return gameLayoutSelector.getFilteredSkinsCount();
            }
            @Override public Object getItem(int position) {
                return gameLayoutSelector.getFilteredSkin(position);
            }
            @Override public long getItemId(int position) {
                return position;
            }
            @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A view is inflated only when the spinner has none to reuse. The stock platform
                // item layouts have a TextView root, which the cast relies on.
                if (convertView == null) {convertView = View.inflate(GameTypeSelectionActivity.this, android.R.layout.simple_spinner_dropdown_item, null);}
                ((TextView)convertView).setText(gameLayoutSelector.getFilteredSkinName(position));
                return convertView;
            }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner view uses the same reuse and cast as the drop-down rows.
                if (convertView == null) {convertView = View.inflate(GameTypeSelectionActivity.this, android.R.layout.simple_spinner_item, null);}
                ((TextView)convertView).setText(gameLayoutSelector.getFilteredSkinName(position));
                return convertView;
            }
        });
        // Starts on the first skin until restoreState selects the saved one. Selected before the
        // listener is set, since a spinner may report the selection at once, before any map is shown.
        gameSkinSpinner.setSelection(0);
        // Each user pick tells the selector the new skin position within the filtered list.
        gameSkinSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {gameLayoutSelector.setSkinIndex(position);}
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        player1NameEdit = (EditText)findViewById(R.id.screen_game_type_selection_names_edit_p1);
        player2NameEdit = (EditText)findViewById(R.id.screen_game_type_selection_names_edit_p2);
        // The keyboard action on the first name moves focus to the second. Returning true consumes
        // the action so the default handling does not run.
        player1NameEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                player2NameEdit.requestFocus();
                return true;
            }
        });
        // On the second name the action only hides the soft keyboard.
        player2NameEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                UiUtils.hideSoftKeyboard(GameTypeSelectionActivity.this);
                return true;
            }
        });

        diagonalMoves = (CheckBox)findViewById(R.id.screen_game_type_selection_enable_diagonal_moves);
        diagonalMoves.setSelected(true);

        findViewById(R.id.screen_game_type_selection_launch_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                launchGame();
            }
        });
        findViewById(R.id.screen_game_type_selection_top_scores_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                topScores();
            }
        });

        // hide elements that are not used by this game type
        if (!gameType.isDifficultyLevelRequired()) {hideDifficultySection();}
        // Sections are hidden, not removed, so the widgets still exist and the save, restore and
        // launch code can read them for every game type.
        if (!gameType.isPlayersNamesRequired()) {
            hideNamesSection();
        }
        // The top scores button stays visible only for game types that count and submit scores.
        if (!gameType.isCountAndSubmitScores()) {findViewById(R.id.screen_game_type_selection_top_scores_btn).setVisibility(View.GONE);}
    }

    private void hideDifficultySection() {
        findViewById(R.id.screen_game_type_selection_difficulty_level_header).setVisibility(View.GONE);
        findViewById(R.id.screen_game_type_selection_difficulty_level_spinner).setVisibility(View.GONE);
    }

    private void hideNamesSection() {
        findViewById(R.id.screen_game_type_selection_names_header).setVisibility(View.GONE);
        findViewById(R.id.screen_game_type_selection_names).setVisibility(View.GONE);
    }

    /**
     * Starts the game with the selector's current map and skin ids, the skill name and the
     * diagonal flag. The result comes back to onActivityResult with request code 0.
     */
    private void launchGame() {
        Intent intent = new Intent(GameTypeSelectionActivity.this, GameActivity.class)
            .putExtra("com.miletec.corners.GameActivity.PARAMETER_START_NEW_GAME", true)
            .putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_TYPE", gameType.name())
            .putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_MAP_ID", gameLayoutSelector.getCurrentMapId())
            .putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_SKIN_ID", gameLayoutSelector.getCurrentFilteredGameSkinId())
            .putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIFFICULTY", gameDifficultySelector.getSelectedAISkill().name())
            .putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIAGONAL_MOVES", diagonalMoves.isChecked())
        ;
        // player names are mandatory here
        String player1Name = player1NameEdit.getText().toString().trim();
        // Names are trimmed and blank ones replaced; for example, an entry of three spaces becomes
        // the default player name from resources. Saved state keeps the raw text instead.
        String player2Name = player2NameEdit.getText().toString().trim();
        if (player1Name.length() == 0) {player1Name = getString(R.string.screen_game_type_selection_names_default_p1);}
        if (player2Name.length() == 0) {player2Name = getString(R.string.screen_game_type_selection_names_default_p2);}
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_P1_NAME", player1Name);
        intent.putExtra("com.miletec.corners.GameActivity.PARAMETER_P2_NAME", player2Name);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The restart result from the game is passed up to this activity's caller and this screen
        // closes, unwinding both screens.
        if (SettingsScreen.RESULT_RESTART == resultCode) {setResult(SettingsScreen.RESULT_RESTART); finish();}
    }

    /**
     * The score table is chosen by map, skill and diagonal setting, so each combination has its
     * own list. The skill is part of the path even when the difficulty section is hidden.
     */
    private void topScores() {
        final String scoringItemPath = ScoreUtils.composeScoringItemPath(
            gameLayoutSelector.getCurrentMapId(),
            gameDifficultySelector.getSelectedAISkill(),
            diagonalMoves.isChecked()
        );
        scoringTool.showWorldTop(scoringItemPath);
    }
}
