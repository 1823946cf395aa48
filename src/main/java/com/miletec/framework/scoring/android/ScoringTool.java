/*
 * Drives score submission and top-list display with the upload and download tasks:
 * suggestUserToPostScore asks for a nickname and comment, submitScores uploads the score, and a
 * successful upload fetches a top list that includes the player's own entry. showWorldTop fetches
 * a list with no player attached. Optional Hook callbacks tell the caller whether each download or
 * submit succeeded, failed or was cancelled. The doNotTouchUI flag suppresses this tool's dialogs
 * and is passed on to new and running tasks, while the hooks still fire. Because it builds dialogs
 * and starts AsyncTasks, it is meant to be called on the UI thread.
 */
package com.miletec.framework.scoring.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.miletec.corners.R;
import com.miletec.framework.scoring.android.format.ScoresFormatter;
import com.miletec.framework.scoring.android.ui.ScoresHandyDialogsBuilder;
import com.miletec.framework.scoring.android.ui.SubmitScoresDialogBuilder;
import com.miletec.framework.scoring.android.ui.TopScoresViewBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tool for posting and retrieving scores.
 */
public class ScoringTool {

    private final Context context;
    private final ScoresFormatter formatter;
    private final ScoresHandyDialogsBuilder handyDialogsBuilder;
    private final TopScoresViewBuilder topScoresViewBuilder;

    /**
     * Applies to dialogs built here and to tasks started while it is set. canTouchUI clears it,
     * but a task that was already silenced stays silenced.
     */
    private boolean doNotTouchUI = false;

    /**
     * Only the newest task of each kind is kept, so doNotTouchUI can reach the one that is
     * running.
     */
    private ScoresDownloadTask lastDownloadTask = null;
    private ScoreUploadTask lastUploadTask = null;

    public ScoringTool(Context context, ScoresFormatter formatter) {
        if ((context == null) || (formatter == null)) {
            throw new IllegalArgumentException("Both context and formatter must not be null");
        }
        this.context = context;
        this.formatter = formatter;
        handyDialogsBuilder = new ScoresHandyDialogsBuilder(context);
        topScoresViewBuilder = new TopScoresViewBuilder(context, formatter);
    }

    /**
     * Affects only dialogs and tasks created after this call.
     */
    public void canTouchUI() {
        doNotTouchUI = false;
    }

    /**
     * Also silences the latest download and upload tasks, so a running one no longer shows or
     * dismisses its spinner.
     */
    public void doNotTouchUI() {
        doNotTouchUI = true;
        if (lastDownloadTask != null) {
            lastDownloadTask.doNotTouchUI();
        }
        if (lastUploadTask != null) {
            lastUploadTask.doNotTouchUI();
        }
    }

    /**
     * Reads the app name, sort direction and top size from resources, and sends a four-key request
     * with no nickname or score.
     */
    public void showWorldTop(String path) {
        String appName = context.getString(R.string.tnt_framework_scoring_configuration_app_name);
        String sortOrder = context.getString(R.string.tnt_framework_scoring_configuration_sort_direction);
        int topSize = context.getResources().getInteger(R.integer.tnt_framework_scoring_configuration_top_size);
        JSONObject topScoresDownloadRequest = RequestFactory.generateTopScoresRequest(
                appName, path, topSize, sortOrder);
        downloadTop(topScoresDownloadRequest);
    }

    /**
     * Called after a successful upload. The nickname and score go into the request, and the reply
     * may then carry "requested_record" and "requested_place", which displayTop passes on to the
     * view builder.
     */
    private void showWorldTop(String path, String nickname, int score) {
        String appName = context.getString(R.string.tnt_framework_scoring_configuration_app_name);
        String sortOrder = context.getString(R.string.tnt_framework_scoring_configuration_sort_direction);
        int topSize = context.getResources().getInteger(R.integer.tnt_framework_scoring_configuration_top_size);
        JSONObject topScoresDownloadRequest = RequestFactory.generateTopScoresRequest(
                appName, path, topSize, sortOrder, nickname, score);
        downloadTop(topScoresDownloadRequest);
    }

    private void downloadTop(JSONObject request) {
        final ScoresDownloadTask scoresDownloadTask = new ScoresDownloadTask(context,
                new ScoresDownloadTask.ScoresDownloadStatusListener() {
                    @Override
                    public void success(JSONObject jsonScores) {
                        displayTop(jsonScores);
                    }

                    @Override
                    public void failed() {
                        // The failure dialog is always built. When it is shown, the failed hook
                        // waits until the user dismisses it; when it is hidden, the hook fires at
                        // once.
                        AlertDialog topDownloadFailedDialog = handyDialogsBuilder.createTopScoresDownloadFailedDialog();
                        if (!doNotTouchUI) {
                            topDownloadFailedDialog.show();
                            topDownloadFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (downloadFailedHook != null) {
                                        downloadFailedHook.hook();
                                    }
                                }
                            });
                        } else if (downloadFailedHook != null) {
                            downloadFailedHook.hook();
                        }
                    }

                    @Override
                    public void cancelled() {
                        // No dialog is involved here, so the cancel hook fires straight away.
                        if (downloadCanceledHook != null) {
                            downloadCanceledHook.hook();
                        }
                    }
                });
        // The flag has to reach the task before execute, because onPreExecute runs during execute
        // and decides then whether to show the spinner.
        if (doNotTouchUI) {
            scoresDownloadTask.doNotTouchUI();
        }
        scoresDownloadTask.execute(request);
        // Once the new task has started, the task it replaces is silenced, so its later
        // hideProgress no longer touches the UI.
        if (lastDownloadTask != null) {
            lastDownloadTask.doNotTouchUI();
        }
        lastDownloadTask = scoresDownloadTask;
    }

    /**
     * The formatted score is placed into the configured pre-submit message with String.format. The
     * callback keeps path and score and adds the nickname and comment typed in the dialog. If
     * doNotTouchUI is set, the dialog is built but not shown, so nothing is submitted.
     */
    public void suggestUserToPostScore(final String path, final int score) {
        String preSubmitMessageFormat = context.getString(R.string.tnt_framework_scoring_configuration_pre_submit_message);
        String submitMessage = String.format(preSubmitMessageFormat, formatter.formatScore(score));
        SubmitScoresDialogBuilder builder = new SubmitScoresDialogBuilder(context, submitMessage);
        Dialog submitScoresDialog = builder.createDialog(new SubmitScoresDialogBuilder.SubmitScoresCallback() {
            @Override
            public void submitScores(String nickname, String comment) {
                ScoringTool.this.submitScores(path, nickname, comment, score);
            }
        });
        if (!doNotTouchUI) {
            submitScoresDialog.show();
        }
    }

    private void displayTop(JSONObject jsonTop) {
        try {
            // Create a dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.tnt_framework_scoring_dialog_ok_btn_title, null);
            // If "top" is missing, getJSONArray throws, and the catch below only logs the error,
            // so no hook fires in that case.
            JSONArray jsonScores = jsonTop.getJSONArray("top");
            if (jsonScores.length() != 0) {
                // A missing record gives null, and a missing place gives 0 from optInt. Both are
                // passed to the view builder as they are.
                JSONObject requestedRecord = jsonTop.optJSONObject("requested_record");
                int requestedPlace = jsonTop.optInt("requested_place");
                View scoresView = topScoresViewBuilder.createTopScoresLayout(
                        jsonScores, requestedRecord, requestedPlace);
                builder.setView(scoresView);
            } else {
                String message = context.getString(R.string.tnt_framework_scoring_dialog_no_scores);
                builder.setMessage(message);
            }
            // Whichever branch ran, the dialog has an OK button that only closes it.
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The success hook waits until the user closes the list; if the dialog is
                    // not shown, it fires at once below.
                    if (downloadSucceededHook != null) {
                        downloadSucceededHook.hook();
                    }
                }
            });
            if (!doNotTouchUI) {
                dialog.show();
            } else if (downloadSucceededHook != null) {
                downloadSucceededHook.hook();
            }
        } catch (Exception e) {
            Log.e("ScoresDownloadTask", "Failed to show scores dialog", e);
        }
    }

    /**
     * Every hook is optional and starts as null. Each one is read at the moment its event happens,
     * so a hook set after a task has started still takes effect.
     */
    private Hook downloadFailedHook = null;

    public void setDownloadFailedHook(Hook hook) {
        downloadFailedHook = hook;
    }

    private Hook downloadCanceledHook = null;

    public void setDownloadCanceledHook(Hook hook) {
        downloadCanceledHook = hook;
    }

    private Hook downloadSucceededHook = null;

    public void setDownloadSucceededHook(Hook hook) {
        downloadSucceededHook = hook;
    }

    private Hook submitFailedHook = null;

    public void setSubmitFailedHook(Hook hook) {
        submitFailedHook = hook;
    }

    private Hook submitCanceledHook = null;

    public void setSubmitCanceledHook(Hook hook) {
        submitCanceledHook = hook;
    }

    private Hook submitSucceededHook = null;

    public void setSubmitSucceededHook(Hook hook) {
        submitSucceededHook = hook;
    }

    public interface Hook {

        void hook();
    }

    /**
     * Keeps the submitted values so that both the retry and the follow-up top request can reuse
     * them.
     */
    private class ScoreUploadStatusListener implements ScoreUploadTask.ScoreUploadStatusListener {

        private final String itemPath;
        private final String nickname;
        private final String comment;
        private final int score;

        ScoreUploadStatusListener(String itemPath, String nickname, String comment, int score) {
            this.itemPath = itemPath;
            this.nickname = nickname;
            this.comment = comment;
            this.score = score;
        }

        @Override
        public void success() {
            // A successful upload first starts a top download with this nickname and score, then
            // fires the submit-succeeded hook at once without waiting for that download.
            showWorldTop(itemPath, nickname, score);
            if (submitSucceededHook != null) {
                submitSucceededHook.hook();
            }
        }

        @Override
        public void failed() {
            // The click listener given to the builder runs submitScores again with the same
            // values, which starts a fresh upload task.
            AlertDialog scoresUploadFailedDialog = handyDialogsBuilder.createScoresUploadFailedDialog(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitScores(itemPath, nickname, comment, score);
                        }
                    });
            if (!doNotTouchUI) {
                // The failed hook is tied to cancelling the dialog, not to the retry click.
                scoresUploadFailedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (submitFailedHook != null) {
                            submitFailedHook.hook();
                        }
                    }
                });
                scoresUploadFailedDialog.show();
            } else if (submitFailedHook != null) {
                submitFailedHook.hook();
            }
        }

        @Override
        public void cancelled() {
            if (submitCanceledHook != null) {
                submitCanceledHook.hook();
            }
        }
    }

    /**
     * A new task is built for every attempt, since an AsyncTask can be executed only once. Retries
     * from the failure dialog also come back here.
     */
    private void submitScores(String itemPath, String nickname, String comment, int score) {
        String appName = context.getString(R.string.tnt_framework_scoring_configuration_app_name);
        JSONObject scoresSubmitRequest = RequestFactory.generateScoresPostRequest(
                appName, itemPath, nickname, score, comment);
        ScoreUploadTask scoreUploadTask = new ScoreUploadTask(context,
                new ScoreUploadStatusListener(itemPath, nickname, comment, score));
        // As with downloads, the flag has to be set before execute so that onPreExecute can see
        // it.
        if (doNotTouchUI) {
            scoreUploadTask.doNotTouchUI();
        }
        scoreUploadTask.execute(scoresSubmitRequest);
        // The superseded upload task is silenced so that only the newest task manages a spinner.
        if (lastUploadTask != null) {
            lastUploadTask.doNotTouchUI();
        }
        lastUploadTask = scoreUploadTask;
    }
}
