/*
 * Supplies the list of all loaded game skins.
 */
package com.miletec.corners.game;

import java.util.ArrayList;

public interface GameSkinLoader {
    ArrayList<GameSkin> getGameSkins();
}
