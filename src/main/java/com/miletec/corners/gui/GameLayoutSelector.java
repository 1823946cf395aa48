/*
 * Drives the map-selection screen: it loads all game maps and skins, moves between maps with the
 * previous and next buttons, and shows start and target preview bitmaps for the current map and
 * skin. It works in one of two modes. With a skin spinner, each map change refilters the skins to
 * those with the map's board size. Without one, navigation skips to maps with the same board size
 * as the current map. filteredGameSkins is filled only by filterGameSkins, and currentMapIndex
 * starts at -1, so filterGameSkins and showMap must run before any button press or getter that
 * reads the indices.
 */
package com.miletec.corners.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletec.corners.R;
import com.miletec.corners.game.GameBoardPreviewBuilder;
import com.miletec.corners.game.GameData;
import com.miletec.corners.game.GameDataLoader;
import com.miletec.corners.game.GameSkin;
import com.miletec.corners.game.GameSkinLoader;
import com.miletec.corners.game.JsonBasedGameDataLoader;
import com.miletec.corners.game.JsonBasedGameSkinLoader;
import com.miletec.framework.tools.Guard;

import java.util.ArrayList;

public final class GameLayoutSelector implements View.OnClickListener {

	private final GameBoardPreviewBuilder previewBuilder;
	
	private final Activity host;
	private final TextView gameMapNameText, gameMapDescriptionText;
	private final ImageView initialMapPreview, targetMapPreview;
	/**
	 * When set, this switches navigation into the skin-filtering mode used by showPreviousMap and
	 * showNextMap.
	 */
	private Spinner gameSkinSpinner = null;
	
	private ArrayList<GameData> gameMaps = null;
	private int currentMapIndex = -1;
	
	private ArrayList<GameSkin> allGameSkins = null;
	private final ArrayList<GameSkin> filteredGameSkins = new ArrayList<GameSkin>(3);	
	/**
	 * Indexes filteredGameSkins, not allGameSkins.
	 */
	private int currentSkinIndex = -1;
	
	/**
	 * The bitmaps currently shown, kept so they can be recycled when replaced or disposed.
	 */
	private Bitmap lastInitialBoardPreview = null;
	private Bitmap lastTargetBoardPreview = null;

	public GameLayoutSelector(Activity root){
		this.host = root;
				
		final GameDataLoader gameMapsLoader = new JsonBasedGameDataLoader(root);		
		this.gameMaps = gameMapsLoader.getGameMaps();
		
		final GameSkinLoader gameSkinsLoader = new JsonBasedGameSkinLoader(root);
		this.allGameSkins = gameSkinsLoader.getGameSkins();
		
		this.previewBuilder = new GameBoardPreviewBuilder(root, false);
		
		this.gameMapNameText = 
				(TextView) root.findViewById(R.id.game_layout_selection_game_map_name_txt);
		this.gameMapDescriptionText = 
				(TextView) root.findViewById(R.id.game_layout_selection_game_map_description_txt);
		this.initialMapPreview = 
				(ImageView) root.findViewById(R.id.game_layout_selection_map_preview_begin);
		this.targetMapPreview = 
				(ImageView) root.findViewById(R.id.game_layout_selection_map_preview_end);			

		root.findViewById(R.id.game_layout_selection_next_map_button).setOnClickListener(this);
		root.findViewById(R.id.game_layout_selection_prev_map_button).setOnClickListener(this);
		root.findViewById(R.id.game_layout_selection_map_preview_source_label).setSelected(true);
		root.findViewById(R.id.game_layout_selection_map_preview_target_label).setSelected(true);
	}
	
	public void setSkinsSpinner(Spinner spinner){
		this.gameSkinSpinner = spinner;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.game_layout_selection_prev_map_button:
			showPreviousMap();
			break;
		case R.id.game_layout_selection_next_map_button:
			showNextMap();
			break;
		default:
			Guard.fail("unknown button id");
			break;
		}
	}

	/**
	 * Steps from index by increment, modulo the map count, until a map's board size matches the
	 * current map's. The loop always ends because the current map matches itself. An increment of
	 * size-1 works as a step back: with 5 maps, (3+4)%5 gives 2.
	 */
	private int findFirstBoardWithSameSize(int index, int increment) {
		while ( gameMaps.get(index).getBoardSize() != gameMaps.get(currentMapIndex).getBoardSize() &&
				index != currentMapIndex )
			index = (index + increment)%gameMaps.size();
		Guard.check(gameMaps.get(index).getBoardSize() == gameMaps.get(currentMapIndex).getBoardSize(), "game board size has not been preserved");
		return index;
	}

	private void showPreviousMap(){
		// Adding size before subtracting keeps the value non-negative, so with 5 maps the index 0
		// wraps to 4.
		int newMapIndex = (currentMapIndex + gameMaps.size() - 1)%gameMaps.size();
		if (gameSkinSpinner == null)
			newMapIndex = findFirstBoardWithSameSize(newMapIndex, gameMaps.size() - 1);
		else
			filterGameSkins(newMapIndex);
		showMap(newMapIndex, currentSkinIndex);
	}
	
	private void showNextMap(){
		int newMapIndex = (currentMapIndex + 1)%gameMaps.size();
		if (gameSkinSpinner == null)
			newMapIndex = findFirstBoardWithSameSize(newMapIndex, 1);
		else
			filterGameSkins(newMapIndex);
		showMap(newMapIndex, currentSkinIndex);
	}
	
	/**
	 * The parameter shadows the field with the same name. Skins keep their order from
	 * allGameSkins, and an index that is now out of range is reset to 0. For example, index 2 with
	 * only two matching skins becomes 0.
	 */
	public void filterGameSkins(int currentMapIndex){
		final GameData currentGameData = gameMaps.get(currentMapIndex);
		filteredGameSkins.clear();
		for (int i = 0, allGameSkinsSize = allGameSkins.size(); i < allGameSkinsSize; i++) {
			final GameSkin gameSkin = allGameSkins.get(i);
			if (gameSkin.getBoardSize() == currentGameData.getBoardSize()){
				filteredGameSkins.add(gameSkin);
			}
		}
		if (filteredGameSkins.isEmpty())
			throw new RuntimeException("there is no skin for the selected game map");			
		if (currentSkinIndex >= filteredGameSkins.size())
			currentSkinIndex = 0;
		// Tells the spinner's adapter to re-read the filtered list, and it assumes that adapter is
		// a BaseAdapter.
		if (gameSkinSpinner != null)
			((BaseAdapter)gameSkinSpinner.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * skinIndex must be valid for the current filtered list; both indices are stored before they
	 * are used.
	 */
	public void showMap(final int mapIndex, final int skinIndex){
		this.currentMapIndex = mapIndex;
		this.currentSkinIndex = skinIndex;
		final GameData currentGameData = gameMaps.get(currentMapIndex);
		final GameSkin currentGameSkin = filteredGameSkins.get(currentSkinIndex);
		
		gameMapNameText.setText(currentGameData.getMapName());
		gameMapDescriptionText.setText(currentGameData.getMapDescription());
		buildPreview(currentGameData, currentGameSkin);
	}
	
	/**
	 * Both bitmaps are built before any view changes, so a failure while building leaves the old
	 * images showing.
	 */
	public void buildPreview(final GameData currentGameData, GameSkin currentGameSkin){
		try {
			final Bitmap newInitialBoardPreview = previewBuilder.getInitialBoardPreviewOrNull(currentGameData, currentGameSkin);
			final Bitmap newTargetBoardPreview = previewBuilder.getTargetBoardPreviewOrNull(currentGameData, currentGameSkin);
			
			initialMapPreview.setImageBitmap(newInitialBoardPreview);			
			targetMapPreview.setImageBitmap(newTargetBoardPreview);	
			
			//no exception has been thrown, release old bitmaps
			if (lastInitialBoardPreview != null) {
				lastInitialBoardPreview.recycle();
				lastInitialBoardPreview = null;
			}
			if (lastTargetBoardPreview != null) {
				lastTargetBoardPreview.recycle();
				lastTargetBoardPreview = null;
			}
			//...and keep the new ones so they can be released later
			lastInitialBoardPreview = newInitialBoardPreview;
			lastTargetBoardPreview = newTargetBoardPreview;
			
			initialMapPreview.setVisibility(View.VISIBLE);
			targetMapPreview.setVisibility(View.VISIBLE);
			host.findViewById(R.id.game_layout_selection_map_preview_target_fail).setVisibility(View.GONE);
			host.findViewById(R.id.game_layout_selection_map_preview_source_fail).setVisibility(View.GONE);
		} catch (Throwable e) {
			if (lastInitialBoardPreview != null)
				lastInitialBoardPreview.recycle();
			if (lastTargetBoardPreview != null)
				lastTargetBoardPreview.recycle();
			initialMapPreview.setVisibility(View.INVISIBLE);
			targetMapPreview.setVisibility(View.INVISIBLE);
			host.findViewById(R.id.game_layout_selection_map_preview_target_fail).setVisibility(View.VISIBLE);
			host.findViewById(R.id.game_layout_selection_map_preview_source_fail).setVisibility(View.VISIBLE);				
		}
	}
	
	public String getCurrentFilteredGameSkinId(){
		return filteredGameSkins.get(currentSkinIndex).getGameSkinId();
	}
	
	public String getCurrentMapId(){
		return gameMaps.get(currentMapIndex).getGameMapId();
	}
	
	/**
	 * Reads the first skin of the full list, not the filtered one.
	 */
	public String getDefaultGameSkinId(){
		return allGameSkins.get(0).getGameSkinId();
	}

	public String getDefaultGameMapId(){
		return gameMaps.get(0).getGameMapId();
	}
	
	/**
	 * Returns the first map whose id matches, or the caller's default when none does.
	 */
	public int mapIndexFromNameOfDefault(String gameMapId, final int defaultMapIndex){
		for (int i = 0, size = gameMaps.size(); i < size; ++i)
			if (gameMaps.get(i).getGameMapId().equals(gameMapId))
				return i;
		return defaultMapIndex;
	}

	/**
	 * Searches the filtered list, so the index is valid only until the next call to
	 * filterGameSkins.
	 */
	public int skinIndexFromNameOfDefault(String skinId, final int defaultGameSkin){
		for (int i = 0, size = filteredGameSkins.size(); i < size; ++i)
			if (filteredGameSkins.get(i).getGameSkinId().equals(skinId))
				return i;
		return defaultGameSkin;
	}

	/**
	 * Does no range check; the index must fit the current filtered list, and the preview is
	 * rebuilt right away.
	 */
	public void setSkinIndex(int skinIndex){
		currentSkinIndex = skinIndex;
		buildPreview(gameMaps.get(currentMapIndex), filteredGameSkins.get(currentSkinIndex));		
	}
	
	public int getFilteredSkinsCount(){
		return filteredGameSkins.size();
	}
	
	public String getFilteredSkinName(int index){
		return filteredGameSkins.get(index).getSkinName();
	}
	
	public GameSkin getFilteredSkin(int index){
		return filteredGameSkins.get(index);
	}
	
	/**
	 * Recycles the shown preview bitmaps; call it when the screen is done with them.
	 */
	public void dispose(){
		if (lastInitialBoardPreview != null)
			lastInitialBoardPreview.recycle();
		if (lastTargetBoardPreview != null)
			lastTargetBoardPreview.recycle();			
	}
	
}
