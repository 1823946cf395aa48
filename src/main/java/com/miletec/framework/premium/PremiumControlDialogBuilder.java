package com.miletec.framework.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.miletec.framework.R;
import com.miletec.framework.tools.Guard;

/**
 * Builder of premium buy/restore/cancelling dialog
 */
public final class PremiumControlDialogBuilder {
    /**
     * Activity which instantiates a dialog. Used
     * to start other activity using
     * {@link Activity#startActivityForResult(android.content.Intent, int)}.
     */
    private final Activity context;
    private final Customization customization;

    /**
     * Construct instance which will construct an alert
     * operating by in-app purchase API.
     *
     * See {@link com.miletec.framework.premium.GoPremiumActivity}.
     * @param context current context (activity where dialog is displayed)
     * @param customization customization of dialog
     */
    public PremiumControlDialogBuilder(Activity context, Customization customization) {
        Guard.nonNullArgument(context, "context");
        Guard.nonNullArgument(customization, "customization");

        this.context = context;
        this.customization = customization;
    }

    /**
     * If created dialog is showed then it show a choice of
     * three possible options: buy (purchase) premium version, restore
     * purchases or cancel dialog.
     * @return created dialog
     */
    public Dialog make () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder
           .setTitle(R.string.about_premium_dialog_title)
           .setMessage(this.customization.getIdStringPremiumDescription())
           .setPositiveButton (
                R.string.about_premium_dialog_buy_button_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 3333 means buy and 3334 means restore; the calling activity
                        // can tell the results apart by these codes.
                        PremiumControlDialogBuilder.this.context.startActivityForResult (
                           new Intent(
                              PremiumControlDialogBuilder.this.context,
                              PremiumControlDialogBuilder.this.customization.getGoPremiumActivity()
                           ),
                           3333
                        );
                    }
                }
            )
            .setNeutralButton(
                R.string.about_premium_dialog_restore_button_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PremiumControlDialogBuilder.this.context.startActivityForResult(
                                new Intent(
                                        PremiumControlDialogBuilder.this.context,
                                        PremiumControlDialogBuilder.this.customization.getGoPremiumActivity()
                                ).putExtra("com.miletec.framework.premium.GoPremiumActivity.EXTRA_ONLY_CHECK", true),
                                3334
                        );
                    }
                }
            )
            // Allow user to cancel dialog by back button.
            .setCancelable(true);

        return builder.create();
    }

    /**
     * Class which collects different customization option.
     */
    public final static class Customization {
        /**
         * Neither field is checked for null or for a valid resource id, so errors show only when
         * the dialog is built or clicked.
         */
        private final int idStringPremiumDescription;
        private final Class<? extends Activity> goPremiumActivity;

        /**
         * List of accessors to fields
         */
        int getIdStringPremiumDescription() {
            return this.idStringPremiumDescription;
        }
        Class<? extends Activity> getGoPremiumActivity() {
            return this.goPremiumActivity;
        }

        /**
         * Initialize customization instance.
         * @param goPremiumActivity class of activity extending GoPremiumActivity
         * @param idStringPremiumDescription description which will be displayed on UI
         */
        public Customization (
           Class<? extends Activity> goPremiumActivity,
           int idStringPremiumDescription) {
            this.goPremiumActivity = goPremiumActivity;
            this.idStringPremiumDescription = idStringPremiumDescription;
        }
    }
}
