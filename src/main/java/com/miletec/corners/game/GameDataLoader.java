/*
 * Supplies the list of all loaded game maps.
 */
package com.miletec.corners.game;

import java.util.ArrayList;

public interface GameDataLoader {
    ArrayList<GameData> getGameMaps();
}
