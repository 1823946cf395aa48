package com.miletec.corners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * About activity
 */
public final class AboutActivity extends CommonActivity {

    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.screen_about);
        final String browserWasNotFoundMessage = getString(R.string.screen_about_browser_not_found);

        // Both buttons share one not-found message, read once here so the listeners need no
        // resources lookup at click time.
        findViewById(R.id.screen_about_show_swine_site_button).setOnClickListener(new View.OnClickListener() {
            // The intent is built once per listener and reused on every click; it carries no
            // extras, so reuse has no side effects.
            private final Intent intentToOpenPiggybankSite = new Intent(Intent.ACTION_VIEW, Uri.parse("http://homepage.example/"));

            @Override
            public void onClick(View view) {
                // A device may have no application that can handle ACTION_VIEW for this URI, and
                // startActivity then throws instead of failing silently.
                try {
                    startActivity(intentToOpenPiggybankSite);
                } catch (ActivityNotFoundException exception) {
                    // Intent will raise an exception in case of application to launch this activity (e.g. web browser) was not found
                    // In this case we just report about that to user
                    Toast.makeText(AboutActivity.this, browserWasNotFoundMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.screen_about_show_swine_twitter_button).setOnClickListener(new View.OnClickListener() {
            // Same pattern as the site button: one intent per listener, reused for every click.
            private final Intent intentToOpenPiggybankTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("http://microblog.example/developer"));

            @Override
            public void onClick(View view) {
                try {
                    startActivity(intentToOpenPiggybankTwitter);
                } catch (ActivityNotFoundException exception) {
                    // Intent will raise an exception in case of application to launch this activity (e.g. web browser) was not found
                    // In this case we just report about that to user
                    Toast.makeText(AboutActivity.this, browserWasNotFoundMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
