/*
 * Fetches a top-scores list from a configured download URL on a background thread, with a
 * cancelable spinner, and passes the parsed reply to a listener. The JSON request is posted as a
 * form field, and only the first line of the reply is parsed. A reply whose result is "ok" is
 * handed to success; a null result stands for every failure and leads to failed. As in the upload
 * task, doNotTouchUI stops the task from showing or dismissing its dialog.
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

public final class ScoresDownloadTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private final Context context;
    private final ScoresDownloadStatusListener hook;
    private ProgressDialog progressDialog = null;
    private boolean doNotTouchUI = false;

    ScoresDownloadTask(Context context, ScoresDownloadStatusListener hook) {
        if ((context == null) || (hook == null)) {
            throw new IllegalArgumentException("Illegal argument(s) for ScoresDownloadTask");
        }
        this.context = context;
        this.hook = hook;
    }

    /**
     * This method is public, and it takes effect on the spinner only if it is called before
     * execute or before hideProgress runs.
     */
    public void doNotTouchUI() {
        doNotTouchUI = true;
    }

    @Override
    protected void onPreExecute() {
        // Create progress dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.tnt_framework_scoring_dialog_scores_top_downloading));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog calls cancel(true), so AsyncTask skips onPostExecute and
                // calls onCancelled.
                ScoresDownloadTask.this.cancel(true);
            }
        });
        // Show progress dialog.
        if (!doNotTouchUI) {
            progressDialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // Exactly one request is allowed, so both zero requests and two or more requests throw.
        if (0 != (params.length - 1)) {
            throw new RuntimeException("No request parameters or top download specified.");
        }
        JSONObject topDownloadRequest = params[0];
        String topDownloadStringRequest = topDownloadRequest.toString();

        HttpClient httpClient = null;
        BufferedReader in = null;

        try {
            // Prepare request parameters.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
            // The request goes as one UTF-8 form field named "request", the same way the upload
            // task sends it.
            pairs.add(new BasicNameValuePair("request", topDownloadStringRequest));

            HttpPost topDownloadPost = new HttpPost(
                    context.getString(R.string.tnt_framework_scoring_configuration_scores_top_download_url));
            topDownloadPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            // Prepare HTTP client.
            httpClient = new DefaultHttpClient();

            // Perform request.
            HttpResponse httpResponse = httpClient.execute(topDownloadPost);

            in = new BufferedReader(new InputStreamReader(
                    httpResponse.getEntity().getContent(), HTTP.UTF_8));
            // Only this first line is read, so a reply spread over several lines would make the
            // JSON parse fail and give null.
            String responseString = in.readLine();
            // The reader is set to null after it is closed, so the finally block skips a second
            // close.
            in.close();
            in = null;

            // Parse response.
            JSONObject response = new JSONObject(responseString);
            if ("ok".equals(response.getString("result"))) {
                // The whole parsed response is returned, "result" field included, so the listener
                // reads "top" and the other fields from it.
                return response;
            } else {
                // A missing "ok" result is reported as null, the same value used for exceptions,
                // so the listener cannot tell the two causes apart.
                return null;
            }
        } catch (Exception e) {
            Log.e("ScoresDownloadTask", "Error while downloading scores.", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // Ignored: nothing to do if closing fails.
                }
            }
            if (null != httpClient) {
                // The client's connections are released on every path.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread after cancel(true) in place of onPostExecute, and passes the
        // cancellation to the listener.
        hook.cancelled();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        hideProgress();
        // A null result covers every error that doInBackground catches.
        if (null == result) {
            hook.failed();
        } else {
            hook.success(result);
        }
    }

    private void hideProgress() {
        // The dialog is dismissed at most once, and never while doNotTouchUI is set.
        if ((progressDialog != null) && !doNotTouchUI) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public interface ScoresDownloadStatusListener {

        void success(JSONObject scores);

        void failed();

        void cancelled();
    }
}
