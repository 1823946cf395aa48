/*
 * Builds the JSON objects that the scoring tasks send: one that posts a score, and two that ask
 * for a top list, the longer of which adds the player's nickname and score to the plain top
 * request. Any exception thrown while filling an object comes back wrapped in a RuntimeException,
 * so callers need not handle checked JSON errors.
 */
package com.miletec.framework.scoring.android;

import org.json.JSONObject;

public class RequestFactory {

    /**
     * Every argument goes in under a fixed key, so the server gets five keys: application, path,
     * nickname, score and comment.
     */
    public static JSONObject generateScoresPostRequest(String app, String path, String nickname,
                                            int score, String comment) {
        JSONObject result = new JSONObject();
        try {
            result.put("application", app);
            result.put("path", path);
            result.put("nickname", nickname);
            result.put("score", score);
            result.put("comment", comment);
        } catch (Exception e) {
            throw new RuntimeException("Error while generating post scores request.", e);
        }
        return result;
    }

    /**
     * Builds on the four-key request and adds nickname and score, so a top request carries either
     * four keys or six.
     */
    public static JSONObject generateTopScoresRequest(String app, String path, int topSize,
                                                      String sorting, String nickname, int score) {
        JSONObject result = generateTopScoresRequest(app, path, topSize, sorting);
        try {
            result.put("nickname", nickname);
            result.put("score", score);
        } catch (Exception e) {
            throw new RuntimeException("Error while adding nickname and score to top scores request", e);
        }
        return result;
    }

    /**
     * The keys are application, path, top_size and sort_order.
     */
    public static JSONObject generateTopScoresRequest(String app, String path, int topSize, String sorting) {
        JSONObject result = new JSONObject();
        try {
            result.put("application", app);
            result.put("path", path);
            result.put("top_size", topSize);
            result.put("sort_order", sorting);
        } catch (Exception e) {
            throw new RuntimeException("Error generating top scores request.", e);
        }
        return result;
    }
}
