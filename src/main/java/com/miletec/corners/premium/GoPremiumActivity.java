package com.miletec.corners.premium;

import com.miletec.corners.R;
import com.miletec.corners.SettingsScreen;
import com.miletec.corners.tools.compatibility.ActivityUtils;
import com.miletec.corners.tools.compatibility.CompatibilityUtils;

public final class GoPremiumActivity extends com.miletec.framework.premium.GoPremiumActivity {
    private static final ActivityUtils ACTIVITY_UTILS = CompatibilityUtils.makeActivityUtils();

    public GoPremiumActivity() {
        // The key and package name are handed to the framework base activity, which uses them for
        // premium handling.
        super(new Customization(
                // std layout
                R.layout.screen_go_premium,
                // public key
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnmZtyGFHgruKp071ZTigs/FrCIYNR6CUQ600nV8nn8ewbkl42Yzj0/eYyDxlAOc74/U+92eD9uDLvpGDxPIGyuCwV0WL5jmFtwSWWLKNX5uQkoyYy491rBTtEYZpgTh+gxcvyDOlfP13ZIW7fERg4AHYKUa4KZ/S7xtrK1M/EWHu3NI8THNX8Q4otajyUvMeh2SK5EfRcRAvUTK3YLg5k3ClBWemGeRWpxR0c8PRy3MYQ2INGal1nFk9Qk6DkqRw+Pqwfp6SkGNbJTpKItCwFqs5aU6TwysAOCV4x/f4n7D9LJyE2D2ROQXDid34YYQb0dWKk28gkyOfbzVZYnw0oQIDAQAB",
                // package name
                "com.miletec.corners.premium"
                )
        );
    }

    @Override
    protected void handlePremiumIsHere() {
        // Persists premium status so settings reflect it once the base activity reports it.
        SettingsScreen.setPremium(this, true);
    }

    @Override
    protected void prepareView() {
        // Hides the status bar unless the user has enabled it in settings.
        if (!SettingsScreen.isStatusBarOn(this)) {
            ACTIVITY_UTILS.disableStatusBar(this);
        }
    }

}
