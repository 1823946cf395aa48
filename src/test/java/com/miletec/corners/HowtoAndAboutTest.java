/*
 * Checks the how-to pager and the about screen. The pager test confirms that the title, page text
 * and dot indicator follow the current page and are restored after the activity is recreated. The
 * about test confirms that a link opens only when some activity can view http pages and that a
 * toast is shown otherwise.
 */
package com.miletec.corners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HowtoAndAboutTest {

    /**
     * Finds which indicator dot uses the selected drawable by asking Robolectric which resource
     * each background came from. It returns -1 when no dot matches and fails the test if two do;
     * for four dots with only the third selected, it returns 2.
     */
    private static int selectedDot(HowtoActivity howto) {
        final LinearLayout dots = (LinearLayout) howto.findViewById(R.id.screen_howto_pager_location_indicator);
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            final View dot = dots.getChildAt(i);
            if (shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.pager_location_indicator_selected) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void pagingChangesTitleTextAndDotAndSurvivesRecreation() {
        final MainMenuActivity menu = MainMenuActivityTest.startMenu();
        menu.findViewById(R.id.screen_main_menu_howto_button).performClick();
        ActivityController<HowtoActivity> controller =
                Robolectric.buildActivity(HowtoActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        HowtoActivity howto = controller.get();
        assertEquals("The goal", howto.getTitle().toString());
        // There are four dots, one per how-to page, and the first is selected when the screen
        // opens.
        assertEquals(4, ((LinearLayout) howto.findViewById(R.id.screen_howto_pager_location_indicator)).getChildCount());
        assertEquals(0, selectedDot(howto));

        ((ViewPager) howto.findViewById(R.id.screen_howto_pager)).setCurrentItem(2);
        assertEquals("Jumps", howto.getTitle().toString());
        assertEquals(howto.getString(R.string.screen_howto_section3_content),
                ((TextView) howto.findViewById(R.id.screen_howto_section_content_txt)).getText().toString());
        assertEquals(2, selectedDot(howto));

        // recreate() destroys the activity and rebuilds it from its saved state, so the page,
        // title and dot must all come back from that state.
        howto = controller.recreate().get();
        assertEquals("Jumps", howto.getTitle().toString());
        assertEquals(2, selectedDot(howto));
        assertEquals(2, ((ViewPager) howto.findViewById(R.id.screen_howto_pager)).getCurrentItem());
    }

    @Test
    public void aboutOpensEachPageOrSaysThatNoBrowserExists() {
        // checkActivities(true) makes startActivity throw when nothing can handle the intent. That
        // drives the about screen into its no-browser toast, and no intent is recorded.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.screen_about_show_swine_site_button).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("No web browser was found.", ShadowToast.getTextOfLatestToast());

        // Registering an activity with a VIEW, DEFAULT and http filter lets the same click
        // resolve, so the intent is recorded as started.
        final ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(browser, filter);
        about.findViewById(R.id.screen_about_show_swine_site_button).performClick();
        // Each button opens its own http page, checked through the data URI of the recorded
        // intent.
        assertEquals(Uri.parse("http://homepage.example/"), shadowOf(about).getNextStartedActivity().getData());
        about.findViewById(R.id.screen_about_show_swine_twitter_button).performClick();
        assertEquals(Uri.parse("http://microblog.example/developer"), shadowOf(about).getNextStartedActivity().getData());
    }
}
