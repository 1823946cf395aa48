/*
 * Stand-in for the advertising SDK's entry point (not the real SDK): initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(final Context context, final String applicationId) {
    }
}
