/*
 * Preference screen backed by the "preferences" SharedPreferences file, plus static helpers that
 * other screens call to read the status bar, keep-screen-on and premium flags from that same file.
 * Clicking the status bar option offers a restart. Confirming it sets RESULT_RESTART and finishes,
 * and MainMenuActivity answers by relaunching the app. The premium entry opens the purchase
 * dialog; it is removed from the system category once premium is set or on devices older than
 * Froyo, and re-added otherwise.
 */
package com.miletec.corners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.miletec.corners.premium.GoPremiumActivity;
import com.miletec.framework.premium.PremiumControlDialogBuilder;
import com.miletec.framework.tools.SharedPreferencesUtils;

public final class SettingsScreen extends PreferenceActivity {
    /**
     * Result code that MainMenuActivity.onActivityResult checks before relaunching the app.
     */
    public final static int RESULT_RESTART = 123;

    /**
     * Falls back to the resource default when the key is absent; like the other helpers, it throws
     * IllegalArgumentException for a null context.
     */
    public static boolean isStatusBarOn(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("'context' must be non-null reference");
        }

        final Resources res = context.getResources();
        final boolean defaultValue =
                res.getBoolean(R.bool.preference_default_show_status_bar);
        final SharedPreferences settings = context.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);

        return settings.getBoolean(
                context.getString(R.string.preference_key_show_status_bar),
                defaultValue);
    }

    /**
     * Same lookup pattern as isStatusBarOn, with its own key and resource default.
     */
    static boolean keepScreenOn(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("'context' must be non-null reference");
        }

        final Resources res = context.getResources();
        final boolean defaultValue =
                res.getBoolean(R.bool.preference_default_keep_screen_on);
        final SharedPreferences settings = context.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);

        return settings.getBoolean(
                context.getString(R.string.preference_key_keep_screen_on),
                defaultValue);
    }

    /**
     * Defaults to false, so premium stays off until setPremium stores true.
     */
    static boolean isPremium(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("'context' must be non-null reference");
        }

        final String k = context.getString(R.string.preference_key_premium_flag);

        return context
                .getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getBoolean(k, false);
    }

    /**
     * Writes the flag that isPremium reads, committed through the framework SharedPreferencesUtils
     * helper.
     */
    public static void setPremium(final Context context, final boolean premium) {
        if (null == context) {
            throw new IllegalArgumentException("'context' must be non-null reference");
        }

        final String k = context.getString(R.string.preference_key_premium_flag);

        SharedPreferencesUtils.commit(
                context
                    .getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(k, premium));
    }

    private PremiumControlDialogBuilder premiumControlDialogBuilder = null;
    private Preference premiumPreference = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonActivity.setup(this, CommonActivity.OrientationStyle.PORTRAIT_ONLY);

        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            super.setTheme(android.R.style.Theme_Holo_Light);
        }

        // Must come before addPreferencesFromResource so that the XML preferences read and write
        // the same file the static helpers use.
        getPreferenceManager().setSharedPreferencesName("preferences");
        addPreferencesFromResource(R.xml.preferences);

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        premiumControlDialogBuilder = new PremiumControlDialogBuilder(
                this, new PremiumControlDialogBuilder.Customization(GoPremiumActivity.class, R.string.premium_description));

        final Preference statusBarEnabledPreference =
                getPreferenceManager().findPreference(
                        getString(R.string.preference_key_show_status_bar));
        if (null != statusBarEnabledPreference) {
            statusBarEnabledPreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            showDialog(DLG_RESTART_NEEDED);
                            return true;
                        }
                    });
        }

        // Kept in a field so that onResume can re-add it after having removed it from the
        // category.
        premiumPreference = getPreferenceManager().findPreference(getString(R.string.preference_key_premium));
        if (null != premiumPreference) {
            premiumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showDialog(DLG_GO_PREMIUM);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final PreferenceGroup systemPrefs = (PreferenceGroup)getPreferenceScreen().findPreference(
                getString(R.string.preference_key_system_category));

        // The presence check stops repeated resumes from adding the same preference twice.
        if (SettingsScreen.isPremium(this) || (Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT)) {
            systemPrefs.removePreference(premiumPreference);
        } else if (null == systemPrefs.findPreference(
                getString(R.string.preference_key_premium))) {
            systemPrefs.addPreference(premiumPreference);
        }
    }

    /**
     * Dialog ids for showDialog, built lazily in onCreateDialog.
     */
    private final static int DLG_RESTART_NEEDED = 0x0001;
    private final static int DLG_GO_PREMIUM = 4;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res = null;

        // Yes returns RESULT_RESTART to the caller and closes settings; No or cancelling only
        // dismisses the dialog.
        if (DLG_RESTART_NEEDED == id) {
            final AlertDialog.Builder dlgBld = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.screen_settings_do_you_want_to_restart_message))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    setResult(RESULT_RESTART);
                                    finish();
                                }
                            });

            res = dlgBld.create();
        } else if (DLG_GO_PREMIUM == id) {
            res = premiumControlDialogBuilder.make();
        }

        // Unknown ids yield null.
        return res;
	}
}
