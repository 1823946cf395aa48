/*
 * Stand-in for the advertising SDK's banner view (not the real SDK): a plain labelled strip that
 * takes the banner's place in the layouts. It loads nothing and talks to no server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setTextColor(Color.rgb(0x40, 0x40, 0x40));
        setText("Ad");
    }

    public void loadAd(final AdRequest request) {
    }
}
