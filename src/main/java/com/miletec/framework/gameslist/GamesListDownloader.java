package com.miletec.framework.gameslist;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloading list of games from remote server.
 **/
public final class GamesListDownloader {

    private static final String CLASS_NAME_FOR_LOGGING = "GamesListDownloader";

    private static final String URL_DOWNLOAD_GAMES_LIST = "http://games-list.example/";

    /**
     * Character set in which server response is encoded.
     */
    private static final String RESPONSE_CODE_PAGE = "UTF-8";

    private static final String DOWNLOAD_ERR = "Error while downloading games list.";

    private static final String NO_PACKAGE_ERR = "There is no package for game ";

    /**
     * Downloads games list JSON from server.
     * 
     * @return {@link JSONObject} read from the first line of the response, or
     *         null in case of error.
     */
    private static JSONObject downloadGamesInfo() {
        // Stays null on any failure, including a null first line or malformed JSON.
        JSONObject result = null;
        DefaultHttpClient httpClient = null;
        BufferedReader responseStream = null;
        try {
            httpClient = new DefaultHttpClient();
            final HttpResponse response = httpClient
                    .execute(new HttpGet(URL_DOWNLOAD_GAMES_LIST));
            responseStream = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(),
                            RESPONSE_CODE_PAGE));

            // Only the first line is parsed, so the whole JSON object must arrive on a single
            // line.
            final String line = responseStream.readLine();
            responseStream.close();
            result = new JSONObject(line);
        } catch (Exception e) {
            Log.e(CLASS_NAME_FOR_LOGGING, DOWNLOAD_ERR, e);
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (Exception e) {
                }
            }
            if (httpClient != null) {
                // Shutting down the connection manager releases the connection even when execute
                // or parsing threw.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Delegate downloading JSON from server and transform it to HashMap. In
     * case of error, returned value will be null.
     * 
     * @return games list loaded from remote server.
     */
    public static HashMap<String, String> getGamesList() {
        // Null means the download failed; an empty map means the server sent an empty object.
        HashMap<String, String> result = new HashMap<String, String>();
        final JSONObject json = downloadGamesInfo();
        if (json == null) {
            result = null;
        } else {
            final Iterator<?> keys = json.keys();

            while (keys.hasNext()) {
                final String packageName = keys.next().toString();
                try {
                    // Each key is a package name; a value that can't be read as a string is logged
                    // and skipped, so the map may hold fewer entries than the JSON.
                    result.put(packageName, json.getString(packageName));
                } catch (JSONException e) {
                    Log.e(CLASS_NAME_FOR_LOGGING, String.format("%s%s",
                            NO_PACKAGE_ERR, packageName), e);
                }
            }
        }
        return result;
    }
}
