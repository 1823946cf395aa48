/*
 * Walks the premium flow from the menu's dialog into GoPremiumActivity, using IabHelper's test
 * hooks to decide whether the product counts as owned. Buying or restoring with nothing owned both
 * end with the screen finishing and premium off. A restored purchase turns premium on and then
 * removes the menu banner, the menu entry, the game screen's banner and the settings preference.
 */
package com.miletec.corners;

import static com.miletec.corners.GameActivityTest.latestAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.miletec.corners.game.GameType;
import com.miletec.corners.premium.GoPremiumActivity;
import com.miletec.framework.billing.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Clears any ownership a test marked, so each test starts with nothing bought.
     */
    @After
    public void forgetPurchases() {
        IabHelper.clearOwnedForTest();
    }

    /** Opens the premium dialog from the menu, presses a button and runs the screen it starts. */
    private static GoPremiumActivity press(MainMenuActivity menu, int button) {
        menu.findViewById(R.id.screen_main_menu_go_premium_button).performClick();
        latestAlert().getButton(button).performClick();
        // Idling the main looper runs the work the dialog button posted, so the premium screen's
        // start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(menu).getNextStartedActivity();
        final GoPremiumActivity premium = Robolectric.buildActivity(GoPremiumActivity.class, intent).setup().get();
        // Idle again so the callbacks the premium screen posted while starting have run before the
        // caller checks its toast and whether it is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return premium;
    }

    @Test
    public void buyingThroughTheStandInEndsUnpaid() {
        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        // The positive button buys; here the purchase does not complete, so a toast reports it and
        // premium stays off.
        final GoPremiumActivity premium = press(menu, DialogInterface.BUTTON_POSITIVE);
        assertTrue(premium.isFinishing());
        assertEquals("Sorry: the purchase was not made.", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsScreen.isPremium(menu));
    }

    @Test
    public void restoringWithoutAPurchaseSaysNotOwned() {
        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        // The neutral button restores; with nothing owned, the screen reports that premium was not
        // bought yet.
        final GoPremiumActivity premium = press(menu, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(premium.isFinishing());
        assertEquals("Premium has not been bought yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsScreen.isPremium(menu));
    }

    @Test
    public void anOwnedPurchaseIsRestoredAndRemovesAdsAndPremiumEntries() {
        // Marked before the menu is built, so the restore started from this menu finds the product
        // owned.
        IabHelper.markOwnedForTest("com.miletec.corners.premium");
        final ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        final MainMenuActivity menu = controller.get();
        press(menu, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Premium is restored.", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsScreen.isPremium(menu));

        // Pausing and resuming lets the menu apply the premium state the restore stored, so the
        // banner is removed and the premium button is hidden.
        controller.pause().resume();
        assertNull(menu.findViewById(R.id.ad_view));
        assertEquals(View.GONE, menu.findViewById(R.id.screen_main_menu_go_premium_button).getVisibility());
        // A new game screen and the settings screen read the same state, so neither shows the
        // banner or the premium preference.
        final GameActivity game = GameActivityTest.newGame("game_level_1_classic", "theme_classic", "EASY",
                GameType.HUMAN_VS_AI, "", "", false).get();
        assertNull(game.findViewById(R.id.game_screen_ad_view));
        final SettingsScreen settings = Robolectric.setupActivity(SettingsScreen.class);
        assertNull(settings.findPreference(settings.getString(R.string.preference_key_premium)));
    }
}
