/*
 * Loads game skins stored as raw JSON resources. The constructor resolves the names listed in a
 * raw JSON array to raw resource ids. getGameSkins parses every skin on first call and caches the
 * list, and loadGameSkin(String) parses one skin by name with theme_hd as fallback. Each skin is
 * read by loadGameSkin(int) into a string and passed, with its resource entry name, to
 * JsonBasedSkinData.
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

public class JsonBasedGameSkinLoader implements GameSkinLoader {
    private final Context context;
    private int[] gameSkinsResources;

    private ArrayList<GameSkin> gameSkins = null;

    public JsonBasedGameSkinLoader(Context context) {
        this.context = context;

        try {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.game_skins_list);
            final String mapsFilesNamesString;
            try {
                mapsFilesNamesString = Util.streamToString(inputStream);
                JSONArray mapsFilesNames = new JSONArray(mapsFilesNamesString);
                // A name that doesn't resolve gives id 0, which fails only when getGameSkins loads
                // the list.
                gameSkinsResources = new int[mapsFilesNames.length()];

                for (int i = 0; i < gameSkinsResources.length; i++) {
                    String gameFileName = mapsFilesNames.getString(i);
                    gameSkinsResources[i] = resources.getIdentifier(gameFileName, "raw", context.getPackageName());
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("failed to read files list", e);
        }
    }

    @Override
    public ArrayList<GameSkin> getGameSkins() {
        // Parsed once on first call; the same list is returned thereafter.
        if (null == gameSkins) {
            gameSkins = loadGameMaps();
        }
        return gameSkins;
    }

    /**
     * Null or an unresolvable id falls back to theme_hd, so a saved skin id that no longer exists
     * still yields a skin.
     */
    public GameSkin loadGameSkin(String gameSkinId) {
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        final int defaultSkin = resources.getIdentifier("theme_hd", "raw", packageName);

        int gameMapResource = (null == gameSkinId) ? defaultSkin :
                resources.getIdentifier(gameSkinId, "raw", packageName);
        if (0 == gameMapResource) gameMapResource = defaultSkin;

        return loadGameSkin(gameMapResource);
    }

    private GameSkin loadGameSkin(int gameSkinResource) {
        // Read before the try so the error message below can name the resource. An invalid id such
        // as 0 throws Resources.NotFoundException here, unwrapped.
        final String resourceName = context.getResources().getResourceEntryName(gameSkinResource);

        try {
            final InputStream resourceStream = context.getResources().openRawResource(gameSkinResource);

            try {
                final JSONObject jsonSkinMap = new JSONObject(Util.streamToString(resourceStream));

                return new JsonBasedSkinData(context, resourceName, jsonSkinMap);
            } finally {
                resourceStream.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("failed to load game skin with id:" + resourceName, e);
        }
    }

    /**
     * Keeps the order of the skins list file.
     */
    private ArrayList<GameSkin> loadGameMaps() {
        final ArrayList<GameSkin> result = new ArrayList<>(gameSkinsResources.length);
        for (int i = 0, limit = gameSkinsResources.length; i < limit; i++) {
            result.add(loadGameSkin(gameSkinsResources[i]));
        }
        return result;
    }
}
