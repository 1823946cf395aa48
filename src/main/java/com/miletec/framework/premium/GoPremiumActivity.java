package com.miletec.framework.premium;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.miletec.framework.R;
import com.miletec.framework.billing.IabHelper;
import com.miletec.framework.billing.IabResult;
import com.miletec.framework.billing.Inventory;
import com.miletec.framework.billing.Purchase;
import com.miletec.framework.tools.Guard;

/**
 * Can be extend in user code to provide transparent premium
 * status querying and purchasing.
 */
public abstract class GoPremiumActivity extends Activity {
    /**
     * Manager for in-application purchases.
     */
    private IabHelper helper;

    /**
     * Storage for customizations made to current activity.
     */
    private final Customization customization;

    /**
     * Instance initializer
     * @param customization customizations made by sub-class
     */
    protected GoPremiumActivity(Customization customization) {
        // Subclasses must pass a non-null customization to super; it is read in onCreate.
        Guard.nonNullArgument(customization, "customization");

        this.customization = customization;
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

        // A failing dispose is only printed, so destroying the activity continues.
        try {
            if (null != this.helper) {
                this.helper.dispose();
                // Setting helper to null makes the billing callbacks that arrive after destroy do
                // nothing.
                this.helper = null;
            }
        } catch (Throwable ex) {
            System.out.println("failure while disposing iab helper: " + ex.getMessage ());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the layout set in prepareView and setContentView be
        // shown over the previous screen.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        this.prepareView();
        this.setContentView(this.customization.getIdLayout());

        // NOTE: in-app purchase
        this.helper = new IabHelper(this, this.customization.getBase64EncodedPublicKey ());
        this.helper.startSetup(
            new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        GoPremiumActivity.this.complain(R.string.screen_go_premium_setup_fail);
                        // The delay leaves the toast a moment to be shown before the activity
                        // closes.
                        GoPremiumActivity.this.finishDelayed();
                    } else {
                        // The helper may already be null if the activity was destroyed while setup
                        // was running.
                        if (null != GoPremiumActivity.this.helper) {
                            GoPremiumActivity.this.helper.queryInventoryAsync(
                                GoPremiumActivity.this.gotInventoryListener
                            );
                        }
                    }
                }
            }
        );
    }

    /**
     * Closes current activity after a small delay.
     */
    private void finishDelayed() {
        new Handler().postDelayed (
            new Runnable() {
                @Override
                public void run() {
                    GoPremiumActivity.this.finish();
                }
            },
            400
        );
    }

    /**
     * Do customization of view
     */
    protected abstract void prepareView();

    /**
     * Event handler which gets calls as a result inventory reading
     * and making purchase.
     */
    private final IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener () {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (null != GoPremiumActivity.this.helper) {
                if (result.isFailure()) {
                    GoPremiumActivity.this.complain(R.string.screen_go_premium_inventory_query_fail);
                    GoPremiumActivity.this.finish();
                } else {
                    // The purchase is looked up only by the SKU given in the customization.
                    Purchase purchase = inventory.getPurchase (GoPremiumActivity.this.customization.getSkuPremium());

                    if (null != purchase) {
                        // NOTE: User already has premium version
                        GoPremiumActivity.this.handlePremiumIsHere();
                        GoPremiumActivity.this.alert(R.string.screen_go_premium_restored);
                        GoPremiumActivity.this.finish ();
                    } else {
                        // See {@link com.miletec.framework.premium.PremiumControlDialogBuilder}

                        // NOTE: We don't want to show any activity controls now
                        if (GoPremiumActivity.this.getIntent().getBooleanExtra(
                                "com.miletec.framework.premium.GoPremiumActivity.EXTRA_ONLY_CHECK", false)) {
                            GoPremiumActivity.this.alert(R.string.screen_go_premium_not_owned);
                            GoPremiumActivity.this.finish();
                        } else {
                            // NOTE: No premium.
                            GoPremiumActivity.this.helper.launchPurchaseFlow (
                                GoPremiumActivity.this,
                                GoPremiumActivity.this.customization.getSkuPremium(),
                                10001,
                                GoPremiumActivity.this.purchaseFinishedListener,
                                ""
                            );
                        }
                    }
                }
            }
        }
    };

    /**
     * Event handler for purchase finished event
     */
    private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (null != GoPremiumActivity.this.helper) {
                if (result.isFailure()) {
                    GoPremiumActivity.this.complain(R.string.screen_go_premium_fail);
                } else if (purchase.getSku().equals(GoPremiumActivity.this.customization.getSkuPremium())) {
                    GoPremiumActivity.this.alert(R.string.screen_go_premium_success);
                    GoPremiumActivity.this.handlePremiumIsHere();
                }

                GoPremiumActivity.this.finish();
            }
        }
    };

    /**
     * Callback executed when the premium purchase is owned
     * or has just been made.
     */
    protected abstract void handlePremiumIsHere();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != this.helper) {
            // Results the helper does not handle go to the default handling; when helper is null,
            // no result is passed on.
            if (!this.helper.handleActivityResult (requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A convenience method for issuing a operation failure toast.
     * @param idString resource identifier
     */
    private void complain(int idString) {
        // The toast text is the shared complain prefix, a space, then the specific message.
        this.alert(this.getString(R.string.screen_go_premium_complain_prefix) + " " + this.getString(idString));
    }

    private void alert(int idString) {
        this.alert(this.getString(idString));
    }

    private void alert(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * All activity customizations are stored here.
     */
    public final static class Customization {
        private final int idLayout;
        private final String skuPremium;
        private final String base64EncodedPublicKey;

        /**
         * List of required accessors
         */
        int getIdLayout() {
            return this.idLayout;
        }
        String getBase64EncodedPublicKey() {
            return this.base64EncodedPublicKey;
        }
        String getSkuPremium() {
            return this.skuPremium;
        }

        /**
         * Instance initializer
         * @param idLayout id of layout which customizes view
         * @param base64EncodedPublicKey public key of the application for in-app billing
         * @param skuPremium SKU of the premium purchase
         */
        public Customization (
           int idLayout,
           String base64EncodedPublicKey,
           String skuPremium
        ) {
            this.idLayout = idLayout;
            this.base64EncodedPublicKey = base64EncodedPublicKey;
            this.skuPremium = skuPremium;
        }
    }
}
