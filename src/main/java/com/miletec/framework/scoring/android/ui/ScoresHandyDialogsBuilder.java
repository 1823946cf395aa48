/*
 * Builds the alert dialogs the scoring flow shows when downloading the top table or uploading a
 * score fails. Both use the context given at construction, and callers show the returned dialog
 * themselves.
 */
package com.miletec.framework.scoring.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miletec.corners.R;

/**
 * Builds the failure alerts of the scoring tool.
 */
public final class ScoresHandyDialogsBuilder {

    /**
     * The context every builder call uses for its alert and its string resources.
     */
    private final Context context;

    public ScoresHandyDialogsBuilder(final Context context) {
        this.context = context;
    }

    /**
     * Passing null as the OK listener means the button only dismisses the dialog; this alert has
     * no other behavior.
     */
    public AlertDialog createTopScoresDownloadFailedDialog() {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.tnt_framework_scoring_dialog_top_download_failed)
                .setPositiveButton(R.string.tnt_framework_scoring_dialog_ok_btn_title, null)
                .create();
    }

    /**
     * Retry runs the given listener; the way out cancels the dialog, so its cancel listener runs.
     */
    public AlertDialog createScoresUploadFailedDialog(final DialogInterface.OnClickListener retry) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.tnt_framework_scoring_dialog_upload_failed)
                .setPositiveButton(R.string.tnt_framework_scoring_dialog_retry_btn_title, retry)
                .setNegativeButton(R.string.tnt_framework_scoring_dialog_submit_scores_cancel_btn_lbl,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Calling cancel rather than dismiss sends this button down the
                                // same path as the Back key, which setCancelable(true) allows, so
                                // one cancel handler covers both ways out.
                                dialog.cancel();
                            }
                        })
                .setCancelable(true)
                .create();
    }
}
