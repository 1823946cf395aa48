/*
 * Posts one score request to a configured upload URL on a background thread while showing a
 * cancelable spinner, and reports the outcome to a listener. onPreExecute builds the dialog,
 * doInBackground sends the JSON and turns the reply into true or false, and then AsyncTask calls
 * onPostExecute or onCancelled, which hide the dialog and call success, failed or cancelled. Once
 * doNotTouchUI is set, the task neither shows nor dismisses its dialog.
 */
package com.miletec.framework.scoring.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.miletec.corners.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class ScoreUploadTask extends AsyncTask<JSONObject, Void, Boolean> {

    private final Context context;
    private final ScoreUploadStatusListener hook;
    private ProgressDialog progressDialog = null;
    /**
     * Only doNotTouchUI() sets this flag, and this class never clears it again.
     */
    private boolean doNotTouchUI = false;

    /**
     * Both arguments are required, and a null for either fails at once with
     * IllegalArgumentException.
     */
    ScoreUploadTask(Context context, ScoreUploadStatusListener hook) {
        if ((context == null) || (hook == null)) {
            throw new IllegalArgumentException("Invalid argument(s) for scores upload task.");
        }
        this.context = context;
        this.hook = hook;
    }

    /**
     * Package-private so that ScoringTool can silence a task before or while it runs.
     */
    void doNotTouchUI() {
        doNotTouchUI = true;
    }

    @Override
    protected void onPreExecute() {
        // Create progress dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.tnt_framework_scoring_dialog_submitting_message));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, for example with the back key, cancels the task with
                // interruption, so AsyncTask calls onCancelled instead of onPostExecute.
                ScoreUploadTask.this.cancel(true);
            }
        });
        // Show progress dialog.
        if (!doNotTouchUI) {
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        // Only params[0] is used, and any further requests are ignored.
        if (0 == params.length) {
            throw new RuntimeException("No request arguments for score upload.");
        }
        JSONObject submitScoresRequest = params[0];
        String submitScoresStringRequest = submitScoresRequest.toString();

        HttpClient httpClient = null;
        BufferedReader in = null;

        try {
            // Prepare request parameters.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
            // The whole JSON request is sent as a single URL-encoded form field named "request",
            // encoded as UTF-8.
            pairs.add(new BasicNameValuePair("request", submitScoresStringRequest));

            HttpPost httpPost = new HttpPost(
                    context.getString(R.string.tnt_framework_scoring_configuration_scores_upload_url));
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            // Prepare HTTP client.
            httpClient = new DefaultHttpClient();

            // Perform request.
            HttpResponse httpResponse = httpClient.execute(httpPost);

            in = new BufferedReader(new InputStreamReader(
                    httpResponse.getEntity().getContent(), HTTP.UTF_8));
            // Only the first line of the response body is parsed, so the server's JSON reply has
            // to fit on that line.
            String responseString = in.readLine();
            // The reader is closed here and then set to null, so the finally block does not close
            // it a second time.
            in.close();
            in = null;

            // Parse response.
            JSONObject response = new JSONObject(responseString);
            // Success needs a "result" field equal to "ok", and any other value gives false. If
            // the field is missing, getString throws, and the catch below also gives false.
            if ("ok".equals(response.getString("result"))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Network, I/O and JSON errors are all logged and turned into false, so the listener
            // treats them as a failed upload rather than as a crash.
            Log.e("ScoreUploadTask", "Error while uploading scores.", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // Ignored: nothing to do if closing fails.
                }
            }
            if (null != httpClient) {
                // The connection manager is shut down whether the request succeeds or fails.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    protected void onCancelled() {
        hideProgress();
        hook.cancelled();
    }

    @Override
    protected void onPostExecute(Boolean task) {
        hideProgress();
        if (!task) {
            hook.failed();
        } else {
            hook.success();
        }
    }

    private void hideProgress() {
        // While doNotTouchUI is set the dialog is left alone. Otherwise it is dismissed once and
        // the field is cleared, so a second call does nothing.
        if ((progressDialog != null) && !doNotTouchUI) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Callbacks come from onPostExecute or onCancelled, so AsyncTask runs them on the UI thread.
     */
    public interface ScoreUploadStatusListener {

        void success();

        void failed();

        void cancelled();
    }
}
