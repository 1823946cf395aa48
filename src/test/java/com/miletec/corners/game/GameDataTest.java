/*
 * Checks the maps and skins read from the app's JSON data through JsonBasedGameDataLoader and
 * JsonBasedGameSkinLoader, using the real app context under Robolectric. The tests cover the
 * listed maps' balance and order, the fallbacks for null or unknown ids, and the refusal of a map
 * whose rows don't fit its size. They also check previews drawn from a map's cells with a skin's
 * images.
 */
package com.miletec.corners.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts the cells holding value over the whole grid, whatever the index order.
     */
    private static int count(byte[][] board, int value) {
        int n = 0;
        for (byte[] column : board) for (byte cell : column) if (cell == value) n++;
        return n;
    }

    @Test
    public void everyListedMapIsAFairRaceAndHasASkinOfItsSize() {
        final List<String> ids = new ArrayList<>();
        final List<Integer> skinSizes = new ArrayList<>();
        for (GameSkin skin : new JsonBasedGameSkinLoader(context).getGameSkins()) {
            skinSizes.add(skin.getBoardSize());
            // 0 is never a valid Android resource id, so each checked image and sound must have
            // resolved to a real resource.
            assertNotEquals(0, skin.getFirstPlayerTowerDrawableId());
            assertNotEquals(0, skin.getSecondPlayerSelectedMoveDrawableId());
            assertNotEquals(0, skin.getSoundOnJumpEnd());
        }
        // The first skin listed has an 8-by-8 board.
        assertEquals(8, (int) skinSizes.get(0));
        for (GameData map : new JsonBasedGameDataLoader(context).getGameMaps()) {
            ids.add(map.getGameMapId());
            final byte[][] start = map.getInitialBoardContent();
            final byte[][] target = map.getTargetBoardContent();
            // Both sides have equal numbers of checkers. The target is the start with 1 and 2
            // swapped and stones and empty cells kept, so each side heads for the cells the other
            // starts on.
            assertEquals(count(start, 1), count(start, 2));
            for (int x = 0; x < map.getBoardSize(); x++) {
                for (int y = 0; y < map.getBoardSize(); y++) {
                    final int swapped = start[x][y] == 1 ? 2 : start[x][y] == 2 ? 1 : start[x][y];
                    assertEquals(swapped, target[x][y]);
                }
            }
            // Each map's size must have at least one skin of that size to be drawn with.
            assertTrue(skinSizes.contains(map.getBoardSize()));
        }
        // The maps are expected in exactly this order.
        assertEquals(Arrays.asList("game_level_1_classic", "game_level_2_square", "game_level_3_race",
                "game_level_4_cones", "game_level_5_rectangle_3_4"), ids);
    }

    @Test
    public void unknownOrMissingIdsFallBackToTheDefaults() throws Exception {
        final JsonBasedGameDataLoader maps = new JsonBasedGameDataLoader(context);
        // A null or unknown map id gives the classic map, while a known id gives its own map;
        // skins fall back to theme_hd the same way.
        assertEquals("game_level_1_classic", maps.loadGameData(null).getGameMapId());
        assertEquals("game_level_1_classic", maps.loadGameData("no_such_map").getGameMapId());
        assertEquals("game_level_3_race", maps.loadGameData("game_level_3_race").getGameMapId());
        final JsonBasedGameSkinLoader skins = new JsonBasedGameSkinLoader(context);
        assertEquals("theme_hd", skins.loadGameSkin(null).getGameSkinId());
        assertEquals("theme_hd", skins.loadGameSkin("no_such_skin").getGameSkinId());
        assertEquals("corners_swamp_board_8x8", skins.loadGameSkin("theme_frogs").getBoardDrawableId());
    }

    @Test
    public void aMapWhoseRowsDoNotMatchItsSizeIsRefused() throws Exception {
        // The board size is 3, but the second initial row has two cells and the target has only
        // two rows.
        final JSONObject json = new JSONObject("{\"should_ai_consider_players_towers\":true,"
                + "\"map_name_resource_name\":\"map_classic_name\",\"map_description_resource_name\":\"map_classic_description\","
                + "\"board_size\":3,\"initial_board\":[[0,0,0],[0,0],[0,0,0]],\"target_board\":[[0,0,0],[0,0,0]]}");
        // Building the map does not check the arrays. The errors appear only when the content is
        // read, with one message for each getter.
        final JsonBasedGameData map = new JsonBasedGameData(context, "broken", json);
        try {
            map.getInitialBoardContent();
            fail("short row accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("row length"));
        }
        try {
            map.getTargetBoardContent();
            fail("missing row accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("rows amount"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewsAreDrawnFromTheMapCells() throws Exception {
        final GameData map = new JsonBasedGameDataLoader(context).loadGameData("game_level_3_race");
        final GameSkin skin = new JsonBasedGameSkinLoader(context).loadGameSkin("theme_cars");
        final GameBoardPreviewBuilder builder = new GameBoardPreviewBuilder(context, false);
        final Bitmap start = builder.getInitialBoardPreviewOrNull(map, skin);
        final Bitmap target = builder.getTargetBoardPreviewOrNull(map, skin);
        // A cell's size in pixels is the bitmap width divided by the board size. Each sample is
        // taken at a cell's centre, cell * n + cell / 2, with x first. Because cell 9 is sampled,
        // the race map is at least ten cells a side.
        final int cell = start.getWidth() / map.getBoardSize();
        final int board = start.getPixel(cell * 5 + cell / 2, cell / 2);
        final int firstPlayer = start.getPixel(cell / 2, cell * 9 + cell / 2);
        final int secondPlayer = start.getPixel(cell * 9 + cell / 2, cell / 2);
        final int stone = start.getPixel(cell * 4 + cell / 2, cell * 4 + cell / 2);
        // The empty board, both players' checkers and the stone must show four different colours,
        // or the comparisons below would not tell them apart.
        assertEquals(4, new java.util.HashSet<>(Arrays.asList(board, firstPlayer, secondPlayer, stone)).size());
        // In the target preview the two players' corners swap colours, while the stone keeps its
        // own.
        assertEquals(secondPlayer, target.getPixel(cell / 2, cell * 9 + cell / 2));
        assertEquals(firstPlayer, target.getPixel(cell * 9 + cell / 2, cell / 2));
        assertEquals(stone, target.getPixel(cell * 4 + cell / 2, cell * 4 + cell / 2));
    }
}
