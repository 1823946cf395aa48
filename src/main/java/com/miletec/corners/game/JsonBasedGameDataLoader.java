/*
 * Loads game maps stored as raw JSON resources. The constructor reads a raw JSON array of resource
 * names and resolves each to a raw resource id. getGameMaps parses all of them on first call and
 * keeps the list, while loadGameData parses a single map by name with a default fallback. Each map
 * is read by loadGameMap into a string and handed, with its resource entry name as the map id, to
 * JsonBasedGameData.
 */
package com.miletec.corners.game;

import android.content.Context;
import android.content.res.Resources;

import com.miletec.corners.R;
import com.miletec.corners.tools.Util;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonBasedGameDataLoader implements GameDataLoader {
    private final Context context;
    private final int[] gameMapsResources;

    private ArrayList<GameData> gameMaps = null;

    public JsonBasedGameDataLoader(Context context) {
        this.context = context;

        try {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.game_levels_list);
            final String mapsFilesNamesString;
            try {
                mapsFilesNamesString = Util.streamToString(inputStream);
                JSONArray mapsFilesNames = new JSONArray(mapsFilesNamesString);
                // Ids keep the list's order, so getGameMaps returns maps in that order. An unknown
                // name resolves to 0 and fails only later, when that map is loaded.
                gameMapsResources = new int[mapsFilesNames.length()];

                for (int i = 0, limit = gameMapsResources.length; i < limit; i++) {
                    String gameFileName = mapsFilesNames.getString(i);
                    gameMapsResources[i] = resources.getIdentifier(gameFileName, "raw", context.getPackageName());
                }
            } finally {
                // Closing in finally releases the stream even when parsing fails. Any failure,
                // including from close, is rethrown unchecked.
                inputStream.close();
            }
        } catch (Throwable e) {
            throw new RuntimeException("failed to read files list", e);
        }
    }

    @Override
    public ArrayList<GameData> getGameMaps() {
        // Parsed on first call; afterwards the same list instance is returned, so changes by one
        // caller are seen by all.
        if (null == gameMaps) {
            gameMaps = loadGameMaps();
        }
        return gameMaps;
    }

    /**
     * Null or an unknown id both fall back to game_level_1_classic; e.g. a saved id that no longer
     * names a raw resource resolves to 0 and loads the default. Parse failures surface as a
     * RuntimeException from loadGameMap.
     */
    public GameData loadGameData(String gameMapId) throws GameDataLoadingFail {
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        final int defaultGameMap = resources.getIdentifier("game_level_1_classic", "raw", packageName);

        int gameMapResource = (null == gameMapId) ? defaultGameMap :
                resources.getIdentifier(gameMapId, "raw", packageName);
        if (0 == gameMapResource) gameMapResource = defaultGameMap;

        return loadGameMap(gameMapResource);
    }

    private GameData loadGameMap(int gameMapResource) {
        try {
            // The entry name becomes the map id, so it is the same name loadGameData accepts.
            final String resourceName = context.getResources().getResourceEntryName(gameMapResource);
            final InputStream resourceStream = context.getResources().openRawResource(gameMapResource);
            try {
                final JSONObject jsonGameMap = new JSONObject(Util.streamToString(resourceStream));
                return new JsonBasedGameData(context, resourceName, jsonGameMap);
            } finally {
                resourceStream.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ArrayList<GameData> loadGameMaps() {
        final ArrayList<GameData> result = new ArrayList<>(gameMapsResources.length);
        for (int i = 0, limit = gameMapsResources.length; i < limit; i++) {
            result.add(loadGameMap(gameMapsResources[i]));
        }
        return result;
    }
}
