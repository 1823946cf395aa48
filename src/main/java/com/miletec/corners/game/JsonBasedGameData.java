/*
 * Exposes one map parsed from a JSON object as GameData. The constructor reads the AI flag and
 * resolves the name and description through string resources named in the JSON, so those keys must
 * exist at construction. Board size and the end-game bound are read from the JSON on every call.
 * The two layouts are parsed on first request and then kept. Each layout is stored transposed from
 * the JSON rows.
 */
package com.miletec.corners.game;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBasedGameData implements GameData {
    private final String gameMapId;
    private final JSONObject jsonObject;
    private final boolean shouldAIConsiderPlayersTowers;
    private final String mapName;
    private final String mapDescription;
    private byte[][] initialBoard = null;
    private byte[][] targetBoard = null;

    /**
     * A resource name that doesn't resolve gives id 0, and getString then throws
     * Resources.NotFoundException, which the JSONException catch below does not handle.
     */
    JsonBasedGameData(Context context, String gameMapId, JSONObject jsonObject) {
        this.gameMapId = gameMapId;
        this.jsonObject = jsonObject;

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        try {
            shouldAIConsiderPlayersTowers = jsonObject.getBoolean("should_ai_consider_players_towers");
            mapName = resources.getString(resources.getIdentifier(
                    jsonObject.getString("map_name_resource_name"), "string", packageName));
            mapDescription = resources.getString(resources.getIdentifier(
                    jsonObject.getString("map_description_resource_name"), "string", packageName));
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked with their cause, so construction either yields a
            // complete object or throws.
            throw new RuntimeException("Failed to retrieve game meta-data.", e);
        }
    }

    @Override
    public String getGameMapId() {
        return gameMapId;
    }

    @Override
    public boolean shouldAIConsiderPlayersTowers() {
        return shouldAIConsiderPlayersTowers;
    }

    @Override
    public String getMapName() {
        return mapName;
    }

    @Override
    public String getMapDescription() {
        return mapDescription;
    }

    @Override
    public int getMagicConstantGameEndBound() {
        try {
            return jsonObject.getInt("magic_constant_endgame_bound");
        } catch (JSONException ex) {
            throw new RuntimeException("Corrupted game data! No board size.", ex);
        }
    }

    @Override
    public int getBoardSize() {
        try {
            return jsonObject.getInt("board_size");
        } catch (JSONException ex) {
            throw new RuntimeException("Corrupted game data! No board size.", ex);
        }
    }

    @Override
    public byte[][] getInitialBoardContent() {
        // Parsed once and then kept; later calls return the same array, so a caller that changes
        // it changes what every later caller sees.
        if (null == initialBoard) {
            try {
                initialBoard = buildBoardFromJsonArray(jsonObject.getJSONArray("initial_board"));
            } catch (JSONException e) {
                throw new RuntimeException("Corrupted game data. Failed to load initial game board.");
            }
        }
        return initialBoard;
    }

    @Override
    public byte[][] getTargetBoardContent() {
        if (null == targetBoard) {
            try {
                targetBoard = buildBoardFromJsonArray(jsonObject.getJSONArray("target_board"));
            } catch (JSONException e) {
                throw new RuntimeException("Corrupted game data. Failed to load target game board.");
            }
        }
        return targetBoard;
    }

    /**
     * Checks the row count and each row's length against board_size, so a ragged or wrongly sized
     * grid throws. Values are narrowed with a byte cast.
     */
    private byte[][] buildBoardFromJsonArray(JSONArray jsonArray) throws JSONException {
        final int boardSize = getBoardSize();

        if (jsonArray.length() != boardSize) throw new RuntimeException("Corrupted game data. Invalid rows amount.");

        final byte[][] result = new byte[boardSize][boardSize];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray row = jsonArray.getJSONArray(i);
            if (row.length() != boardSize) throw new RuntimeException("Corrupted game data. Invalid row length.");

            for (int j = 0; j < row.length(); j++) {
                // Index swap: entry j of JSON row i lands in result[j][i], making the first index
                // the column; e.g. the third value of the first row becomes result[2][0].
                result[j][i] = (byte) row.getInt(j);
            }
        }

        return result;
    }
}
