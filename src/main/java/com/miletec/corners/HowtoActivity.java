/*
 * Shows the game rules as a swipeable set of pictures. A title, a text and a row of location dots
 * sit outside the pager and follow the current page. The class extends the support
 * FragmentActivity rather than CommonActivity, so it calls the shared setup itself. Every page
 * change goes through pageSelected, which is also called directly at creation to fill the title,
 * text and dots for the starting page. The current pager index is saved in the instance state and
 * passed back to pageSelected on recreation.
 */
package com.miletec.corners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletec.corners.gui.ImageFragment;

/**
 * Informative screen details game rules.
 */
public final class HowtoActivity extends FragmentActivity {
    private static final String SAVED_STATE_KEY_PAGER_LOCATION = "com.miletec.corners.HowtoActivity.SAVED_STATE_KEY_PAGER_LOCATION";

    /**
     * One constant per page, in page order, so the pager position is the constant's ordinal. Each
     * constant holds its title string, picture and text string resources.
     */
    enum Section {
        _1(R.string.screen_howto_section1_title, R.drawable.screen_howto_slide_00, R.string.screen_howto_section1_content),
        _2(R.string.screen_howto_section2_title, R.drawable.screen_howto_slide_01, R.string.screen_howto_section2_content),
        _3(R.string.screen_howto_section3_title, R.drawable.screen_howto_slide_02, R.string.screen_howto_section3_content),
        _4(R.string.screen_howto_section4_title, R.drawable.screen_howto_slide_03, R.string.screen_howto_section4_content),;

        private final int headerResourceId;
        private final int pictureResourceId;
        private final int contentResourceId;

        private Section(int headerResourceId, int pictureResourceId, int contentResourceId) {
            this.headerResourceId = headerResourceId;
            this.pictureResourceId = pictureResourceId;
            this.contentResourceId = contentResourceId;
        }

        int getHeaderResourceId() {
            return headerResourceId;
        }

        int getPictureResourceId() {
            return pictureResourceId;
        }

        int getContentResourceId() {
            return contentResourceId;
        }
    }

    private TextView sectionContentText;
    private LinearLayout locationIndicator;
    private ViewPager pager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonActivity.setup(this, CommonActivity.OrientationStyle.PORTRAIT_ONLY);
        setContentView(R.layout.screen_howto);

        sectionContentText = (TextView)findViewById(R.id.screen_howto_section_content_txt);
        locationIndicator = (LinearLayout)findViewById(R.id.screen_howto_pager_location_indicator);
        // Inflates one indicator view per section, so child i of the row matches page i.
        for (int i = 0, limit = Section.values().length; i < limit; ++i) {
            View locatorIndicatorToAdd = getLayoutInflater().inflate(R.layout.component_pager_location_indicator, locationIndicator, false);
            locationIndicator.addView(locatorIndicatorToAdd);
        }
        pager = (ViewPager)findViewById(R.id.screen_howto_pager);
        // Gap in pixels between neighbouring pages, taken from a dimension resource.
        final int pagesMargin = getResources().getDimensionPixelOffset(R.dimen.screen_howto_pager_pages_margin);
        pager.setPageMargin(pagesMargin);
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        // The pager itself shows only the pictures; the title and text are updated by
        // pageSelected.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageFragment.make(Section.values()[position].getPictureResourceId(), R.layout.component_howto_pisture);
            }
            @Override
            public int getCount() {
                return Section.values().length;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        if (null == savedInstanceState) {
            pageSelected(0);
        } else {
            // Restores the saved page index into the title, text and dots, using 0 if the key is
            // missing.
            pageSelected(savedInstanceState.getInt(SAVED_STATE_KEY_PAGER_LOCATION, 0));
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_STATE_KEY_PAGER_LOCATION, pager.getCurrentItem());
    }

    /**
     * The index must be between 0 and one less than the number of sections, or the array lookup
     * throws. All dots are reset first and then the current one is highlighted, so exactly one
     * stays selected.
     */
    private void pageSelected(final int index) {
        Section section = Section.values()[index];
        setTitle(section.getHeaderResourceId());
        sectionContentText.setText(section.getContentResourceId());
        for (int i = 0, limit = Section.values().length; i < limit; ++i) {
            locationIndicator.getChildAt(i).setBackgroundResource(R.drawable.pager_location_indicator);
        }
        locationIndicator.getChildAt(index).setBackgroundResource(R.drawable.pager_location_indicator_selected);
    }
}
