/*
 * Main menu screen that sends the player to a saved game, to a game rebuilt from the last saved
 * configuration, to a new game, quick start, settings, how-to, about, or the premium offer.
 * doOnCreate finds the buttons and builds the reusable intents before it wires the listeners. It
 * also creates the SaveStateMaintainer that onResume and the long-click handler later query to
 * decide which resume buttons show and what they describe. An ad banner is inflated unless premium
 * is set or WebView is reported corrupted, and onResume removes it again once premium is set.
 * Child screens are started for a result so that onActivityResult can launch the game a quick
 * start produces, or restart the app when settings ask for it.
 */
package com.miletec.corners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameType;
import com.miletec.corners.premium.GoPremiumActivity;
import com.miletec.corners.tools.EnumMappingTool;
import com.miletec.corners.tools.SaveStateMaintainer;
import com.miletec.framework.gui.WebViewUtils;
import com.miletec.framework.premium.PremiumControlDialogBuilder;
import com.miletec.framework.tools.Guard;

public final class MainMenuActivity extends CommonActivity implements View.OnClickListener,
                                                                      View.OnLongClickListener {
    /**
     * Button fields stay null until doOnCreate looks them up; the click and long-click handlers
     * switch on these buttons' view ids.
     */
    private Button continueGameButton = null;
    private Button lastSettingsGameButton = null;
    private Button startNewGameButton = null;
    private Button quickStartButton = null;
    private Button howToButton = null;
    private Button goPremiumButton = null;
    private Button aboutButton = null;
    private Button settingsButton = null;

    /**
     * Built once by prepareIntents and reused on every click; startNewGameIntent is also changed
     * by the game type dialog, which overwrites its game type extra before each launch.
     */
    private Intent continueGameIntent = null;
    private Intent startNewGameIntent = null;
    private Intent quickStartIntent = null;
    private Intent howtoIntent = null;
    private Intent aboutIntent = null;
    private Intent settingsIntent = null;

    /**
     * Created in doOnCreate; onResume and onLongClick dereference it, so it must exist before the
     * first resume.
     */
    private SaveStateMaintainer saveState = null;
    /**
     * Supplies the premium dialog that onCreateDialog returns for DLG_GO_PREMIUM.
     */
    private PremiumControlDialogBuilder premiumControlDialogBuilder = null;

    /**
     * Moves the menu item block on or off the parent's bottom edge: it is lifted while an ad
     * banner is present so the banner can take that space, and pinned back down when the banner is
     * removed.
     */
    private void stickButtonsToBottom(boolean stick) {
        final RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)(findViewById(
                        R.id.screen_main_menu_items).getLayoutParams());

        // For this boolean-style rule, any non-zero anchor turns the alignment on and 0 clears it.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, stick ? 1 : 0);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_main_menu);

        // The banner stub is inflated only when WebView works and the user is not premium;
        // otherwise the stub stays uninflated and the buttons keep their layout position.
        if (!WebViewUtils.isWebViewCorrupted(this) && !SettingsScreen.isPremium(this)) {
            stickButtonsToBottom(false);
            final ViewStub ads = (ViewStub)findViewById(R.id.ad_view);
            ads.inflate();
        }

        continueGameButton = (Button) findViewById(
            R.id.screen_main_menu_continue_game_button);
        lastSettingsGameButton = (Button) findViewById(
                R.id.screen_main_menu_last_settings_game_button);
        startNewGameButton = (Button) findViewById(
                R.id.screen_main_menu_new_game_button);
        howToButton = (Button) findViewById(R.id.screen_main_menu_howto_button);
        aboutButton = (Button) findViewById(R.id.screen_main_menu_about_button);
        settingsButton = (Button) findViewById(
                R.id.screen_main_menu_settings_button);
        quickStartButton = (Button) findViewById(R.id.screen_main_menu_quick_game_button);
        goPremiumButton = (Button)findViewById(R.id.screen_main_menu_go_premium_button);

        // Intents must exist before the listeners are hooked, because the click handlers launch
        // them directly.
        prepareIntents();
        hookButtonListeners();

        saveState = new SaveStateMaintainer(this);
        // Old saves are cleared each time the menu is created, before any onResume check reads
        // saved data.
        saveState.clearOldSaves();

        premiumControlDialogBuilder = new PremiumControlDialogBuilder(
                this, new PremiumControlDialogBuilder.Customization(GoPremiumActivity.class, R.string.premium_description));

        // The premium purchase is hidden on devices older than Froyo; SettingsScreen applies the
        // same cut-off to its premium entry.
        if (Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT) {
            goPremiumButton.setVisibility(View.GONE);
        }

        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        // An ad request is built and loaded only when the lookup yields an AdView; a null result
        // skips loading.
        try {
            AdView adView = (AdView)findViewById(R.id.ad_view);

            if (null != adView) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (ClassCastException exc) {
            // the ad view may still be an uninflated stub
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A saved game takes precedence: when one exists only Continue shows, and Last settings
        // appears only when no game is saved but a configuration is.
        if (saveState.hasSavedData()) {
            continueGameButton.setVisibility(View.VISIBLE);
            lastSettingsGameButton.setVisibility(View.GONE);
        } else {
            continueGameButton.setVisibility(View.GONE);
            if (saveState.hasSavedConfig()) {
                lastSettingsGameButton.setVisibility(View.VISIBLE);
            } else {
                lastSettingsGameButton.setVisibility(View.GONE);
            }
        }

        // Premium may have been bought while this screen was in the background, so each resume
        // removes the banner if it is still present and pins the buttons again. After the first
        // removal findViewById returns null, and only the premium button is hidden.
        if (SettingsScreen.isPremium(this)) {
            final RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_menu_layout);
            final View adBanner = findViewById(R.id.ad_view);

            if (null != adBanner) {
                layout.removeView(adBanner);
                stickButtonsToBottom(true);
            }

            goPremiumButton.setVisibility(View.GONE);
        }
    }

    /**
     * Continue opens GameActivity with start-new-game set to false so that it resumes the saved
     * game. Quick start uses CLEAR_TOP, so an existing QuickStartActivity in the task is brought
     * forward with the activities above it closed.
     */
    private void prepareIntents() {
        continueGameIntent = new Intent(this, GameActivity.class);
        continueGameIntent.putExtra("com.miletec.corners.GameActivity.PARAMETER_START_NEW_GAME",
                false);

        startNewGameIntent = new Intent(this, GameTypeSelectionActivity.class);

        quickStartIntent = new Intent(this, QuickStartActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        howtoIntent = new Intent(this, HowtoActivity.class);
        aboutIntent = new Intent(this, AboutActivity.class);
        settingsIntent = new Intent(this, SettingsScreen.class);
    }

    /**
     * Long pressing a resume button shows a toast describing the saved game (Continue) or the
     * saved configuration (Last settings) without launching anything. The handler returns false,
     * so the long press is reported as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.screen_main_menu_continue_game_button: {
                final GameType gt = saveState.loadGameType();
                final MovesController.AISkill skill = saveState.loadSkill();
                final boolean diagonalMoves = saveState.loadDiagonalMoves();
                showGameDescription(gt, skill, diagonalMoves);
            } break;

            case R.id.screen_main_menu_last_settings_game_button: {
                final GameType gt = saveState.loadConfigGameType();
                final MovesController.AISkill skill = saveState.loadConfigSkill();
                final boolean diagonalMoves = saveState.loadConfigDiagonalMoves();
                showGameDescription(gt, skill, diagonalMoves);
            } break;

            default:
                Guard.failInDebug("unknown button id");
        }

        return false;
    }

    /**
     * Builds a short multi-line text. Example: HUMAN_VS_HUMAN with diagonal moves gives the
     * hot-seat label and '.', then a newline, the diagonal-moves title and '.'. A vs-AI game
     * instead gives the vs-AI label, '.', a newline and GameActivity's difficulty text, and the
     * diagonal line is appended the same way. skill is ignored for hot-seat games.
     */
    private void showGameDescription(
            final GameType gt,
            final MovesController.AISkill skill,
            final boolean diagonalMoves) {
        final StringBuilder sb = new StringBuilder();

        if (GameType.HUMAN_VS_HUMAN == gt) {
            sb.append(getString(R.string.game_type_hot_seat)).append('.');
        } else {
            sb.append(getString(R.string.game_type_vs_ai)).append(".\n");
            sb.append(GameActivity.getHumanReadableDifficultyDescription(
                    this, skill));
        }

        if (diagonalMoves) {
            sb.append('\n').append(getString(R.string.screen_game_type_selection_enable_diagonal_moves_title))
                    .append('.');
        }

        Toast.makeText(
                this,
                sb.toString(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * New game goes through the game type dialog instead of straight to startNewGame; the dialog's
     * item handler does the launch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_main_menu_about_button:
                showAbout();
            break;
            case R.id.screen_main_menu_howto_button:
                showHowTo();
            break;
            case R.id.screen_main_menu_go_premium_button:
                showGoPremiumDialog();
            break;
            case R.id.screen_main_menu_continue_game_button:
                continueGame();
            break;
            case R.id.screen_main_menu_last_settings_game_button:
                startLastSettingsGame();
            break;
            case R.id.screen_main_menu_quick_game_button: quickStart(); break;
            case R.id.screen_main_menu_new_game_button:
                showDialog(DLG_GAME_TYPE_SELECTION);
            break;
            case R.id.screen_main_menu_settings_button:
                showSettings();
            break;
            default:
                Guard.failInDebug("unknown button id");
        }
    }

    private void showGoPremiumDialog() {
        showDialog(DLG_GO_PREMIUM);
    }

    private void hookButtonListeners() {
        lastSettingsGameButton.setOnClickListener(this);
        lastSettingsGameButton.setOnLongClickListener(this);
        continueGameButton.setOnClickListener(this);
        continueGameButton.setOnLongClickListener(this);
        startNewGameButton.setOnClickListener(this);
        howToButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        quickStartButton.setOnClickListener(this);

        goPremiumButton.setOnClickListener(this);
    }

    private void showSettings() {
        startActivityForResult(settingsIntent, 0);
    }

    private void continueGame() {
        startActivityForResult(continueGameIntent, 0);
    }

    private void startNewGame() {
        startActivityForResult(startNewGameIntent, 0);
    }

    /**
     * Request code that singles out quick start results in onActivityResult; every other screen is
     * started with 0.
     */
    private final static int QUICK_START_CODE = 0x007b;

    private void quickStart() {
        startActivityForResult(quickStartIntent, QUICK_START_CODE);
    }

    /**
     * Rebuilds a new-game intent from the last saved configuration with the same extra keys
     * QuickStartActivity returns, so GameActivity gets one parameter set from both paths. Skill
     * and game type travel as enum names.
     */
    private void startLastSettingsGame() {
        final Intent i = new Intent(this, GameActivity.class);

        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_START_NEW_GAME", true);
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_MAP_ID",
                   saveState.loadConfigGameMapId());
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_SKIN_ID",
                   saveState.loadConfigGameSkinIdOrNull());
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIFFICULTY",
                   saveState.loadConfigSkill().name());
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_TYPE",
                   saveState.loadConfigGameType().name());
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_P1_NAME",
                   saveState.loadConfigPlayer1Name());
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_P2_NAME",
                   saveState.loadConfigPlayer2Name());
        i.putExtra("com.miletec.corners.GameActivity.PARAMETER_GAME_DIAGONAL_MOVES",
                   saveState.loadConfigDiagonalMoves());

        startActivityForResult(i, 0);
    }

    /**
     * A successful quick start returns a ready intent aimed at GameActivity, which is launched
     * as-is; a canceled one does nothing. For any other request code, a RESULT_RESTART result
     * finishes this menu and relaunches the app's launcher entry.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (QUICK_START_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                startActivityForResult(data, 0);
            }
        } else if (SettingsScreen.RESULT_RESTART == resultCode) {
            finish();
            // CLEAR_TOP together with SINGLE_TOP makes the relaunch reuse a launcher activity
            // already on top of the task instead of stacking a new one.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(
                            getBaseContext().getPackageName())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(i);
        }
    }

    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog once and the activity reuses it
     * on later shows.
     */
    private final static int DLG_GAME_TYPE_SELECTION = 0x0001;
    private final static int DLG_GO_PREMIUM = 43;

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dlg;

        if (DLG_GAME_TYPE_SELECTION == id) {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);

            bld.setTitle(R.string.screen_main_menu_dialog_game_type_title);
            bld.setItems(R.array.game_types,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            GameType selectedGameType =
                                    EnumMappingTool.gameTypeBySelectedGameTypeNumber(which);
                            startNewGameIntent.putExtra(
                                    "com.miletec.corners.GameTypeSelectionActivity.Params.gameType",
                                    selectedGameType.name());
                            startNewGame();
                        }
                    });

            dlg = bld.create();
        } else if (DLG_GO_PREMIUM == id) {
            dlg = premiumControlDialogBuilder.make();
        } else {
            // Ids this class does not own fall through to the superclass.
            dlg = super.onCreateDialog(id);
        }

        return dlg;
    }
    private void showHowTo() {
        startActivity(howtoIntent);
    }

    private void showAbout() {
        startActivity(aboutIntent);
    }
}
