package com.miletec.corners;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    @Test
    public void menuStarts() {
        MainMenuActivity a = Robolectric.setupActivity(MainMenuActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.screen_main_menu_continue_game_button).getVisibility());
    }
}
