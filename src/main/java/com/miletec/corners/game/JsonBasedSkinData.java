/*
 * Turns one skin entry, given as a JSON object, into the values the game needs to draw and play a
 * board. The constructor reads every key once: drawable and sound names become Android resource
 * ids, animation names are kept as strings, and the skin name becomes its display string. The
 * getters then return those cached values. The one exception is the board size, which is read from
 * the stored JSON on each call. Any missing required key fails construction with a
 * RuntimeException that wraps the JSONException.
 */
package com.miletec.corners.game;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBasedSkinData implements GameSkin {

	/**
	 * Resolves a drawable by name within the given package; Resources.getIdentifier returns 0 when
	 * no drawable has that name, so a misspelled name becomes id 0 rather than an error.
	 */
	private static int drawable(Resources resources, String name, String packageName){
		return resources.getIdentifier(name, "drawable", packageName);
	}

	private final String gameSkinId, skinNameRes, boardDrawable, firstPlayerTowerAnimation, secondPlayerTowerAnimation,
	firstPlayerTowerJumpAnimation, secondPlayerTowerJumpAnimation, boardPreviewDecal;

	private final int
	stoneDrawable,
	boardDrawablePreview,
	soundOnJumpEnd,
	firstPlayerTowerDrawable,
	firstPlayerHighlightedTowerDrawable,
	firstPlayerPossibleTowerMoveDrawable,
	firstPlayerSelectedMoveDrawable,
	secondPlayerTowerDrawable,
	secondPlayerHighlightedTowerDrawable,
	secondPlayerPossibleTowerMoveDrawable,
	secondPlayerSelectedMoveDrawable;

	/**
	 * Kept after construction only so getBoardSize can read "board_size" lazily.
	 */
	private final JSONObject jsonObject;

	JsonBasedSkinData(Context context, String gameSkinId, JSONObject jsonObject) {
		this.gameSkinId = gameSkinId;
		this.jsonObject = jsonObject;

		final Resources resources = context.getResources();
		final String packageName = context.getPackageName();

		try {
			// Stores the resolved text, not a resource id; if the name matches no string resource,
			// Resources.getString throws NotFoundException and construction fails.
			this.skinNameRes = resources.getString(resources.getIdentifier(jsonObject.getString("skin_name_resource_name"), "string", packageName));
			// The board drawable is kept as a raw name and is not resolved to an id here.
			this.boardDrawable = jsonObject.getString("board_drawable_name");
			this.stoneDrawable = drawable(resources, jsonObject.getString("stone_drawable_key"), packageName);
			this.boardDrawablePreview = drawable(resources, jsonObject.getString("board_preview_drawable_name"), packageName);

			// Looked up in the "raw" resource type rather than "drawable"; an unknown name yields
			// 0.
			this.soundOnJumpEnd = resources.getIdentifier(jsonObject.getString("jump_sound_name"), "raw", packageName);

			this.firstPlayerTowerDrawable = drawable(resources, jsonObject.getString("first_player_tower_drawable_name"), packageName); //required
			this.firstPlayerHighlightedTowerDrawable = drawable(resources, jsonObject.getString("first_player_highlighted_tower_drawable_name"), packageName);
			this.firstPlayerPossibleTowerMoveDrawable = drawable(resources, jsonObject.getString("first_player_possible_tower_move_drawable_name"), packageName);
			this.firstPlayerSelectedMoveDrawable = drawable(resources, jsonObject.getString("first_player_selected_move_drawable_name"), packageName);
			this.secondPlayerTowerDrawable = drawable(resources, jsonObject.getString("second_player_tower_drawable_name"), packageName);
			this.secondPlayerHighlightedTowerDrawable = drawable(resources, jsonObject.getString("second_player_highlighted_tower_drawable_name"), packageName);
			this.secondPlayerPossibleTowerMoveDrawable = drawable(resources, jsonObject.getString("second_player_possible_tower_move_drawable_name"), packageName);
			this.secondPlayerSelectedMoveDrawable = drawable(resources, jsonObject.getString("second_player_selected_move_drawable_name"), packageName);

			final String firstPlayerTowerAnimationId = jsonObject.getString("first_player_tower_animation_name");
			final String secondPlayerTowerAnimationId = jsonObject.getString("second_player_tower_animation_name");
			final String firstPlayerTowerJumpAnimationId = jsonObject.getString("first_player_tower_jump_animation_name");
			final String secondPlayerTowerJumpAnimationId = jsonObject.getString("second_player_tower_jump_animation_name");

			// A value spelled null in any letter case means no animation and maps to Java null.
			// For example, "NULL" gives null, while "tower_idle" is kept as it is.
			this.firstPlayerTowerAnimation = "null".compareToIgnoreCase(firstPlayerTowerAnimationId) == 0?null:firstPlayerTowerAnimationId;
			this.secondPlayerTowerAnimation = "null".compareToIgnoreCase(secondPlayerTowerAnimationId) == 0?null:secondPlayerTowerAnimationId;
			this.firstPlayerTowerJumpAnimation = "null".compareToIgnoreCase(firstPlayerTowerJumpAnimationId) == 0?null:firstPlayerTowerJumpAnimationId;
			this.secondPlayerTowerJumpAnimation = "null".compareToIgnoreCase(secondPlayerTowerJumpAnimationId) == 0?null:secondPlayerTowerJumpAnimationId;

			// This is the only optional key; when it is absent the decal is null instead of
			// throwing.
			this.boardPreviewDecal = jsonObject.has("board_decal_drawable_name")?
					jsonObject.getString("board_decal_drawable_name"):null;
		} catch (JSONException e) {
			throw new RuntimeException("failed to retrieve game meta-data", e);
		}
	}

	@Override
    public int getSoundOnJumpEnd() {
		return soundOnJumpEnd;
	}

	@Override
    public int getBoardPreviewDrawableId() {
		return boardDrawablePreview;
	}

	@Override
    public String getBoardDrawableId() {
		return boardDrawable;
	}

	@Override
    public int getStoneDrawableId() {
		return stoneDrawable;
	}

	@Override
    public int getFirstPlayerTowerDrawableId() {
		return firstPlayerTowerDrawable;
	}

	@Override
    public String getFirstPlayerTowerAnimationId() {
		return firstPlayerTowerAnimation;
	}

	@Override
    public String getFirstPlayerTowerJumpAnimationId() {
		return firstPlayerTowerJumpAnimation;
	}


	@Override
    public int getFirstPlayerHighlightedTowerDrawableId() {
		return firstPlayerHighlightedTowerDrawable;
	}

	@Override
    public int getFirstPlayerPossibleTowerMoveDrawableId() {
		return firstPlayerPossibleTowerMoveDrawable;
	}

	@Override
    public int getFirstPlayerSelectedMoveDrawableId() {
		return firstPlayerSelectedMoveDrawable;
	}

	@Override
    public int getSecondPlayerTowerDrawableId() {
		return secondPlayerTowerDrawable;
	}

	@Override
    public String getSecondPlayerTowerAnimationId() {
		return secondPlayerTowerAnimation;
	}

	@Override
    public String getSecondPlayerTowerJumpAnimationId() {
		return secondPlayerTowerJumpAnimation;
	}

	@Override
    public int getSecondPlayerHighlightedTowerDrawableId() {
		return secondPlayerHighlightedTowerDrawable;
	}

	@Override
    public int getSecondPlayerPossibleTowerMoveDrawableId() {
		return secondPlayerPossibleTowerMoveDrawable;
	}

	@Override
    public int getSecondPlayerSelectedMoveDrawableId() {
		return secondPlayerSelectedMoveDrawable;
	}

	/**
	 * Reads the JSON again on every call, so a missing or non-integer "board_size" shows up here
	 * at call time, not at construction.
	 */
	@Override
    public int getBoardSize() {
		try {
			return jsonObject.getInt("board_size");
		} catch (JSONException ex) {
			throw new RuntimeException("Corrupted game data! No board size.", ex);
		}
	}

	@Override
    public String getGameSkinId() {
		return gameSkinId;
	}

	@Override
    public String getSkinName() {
		return skinNameRes;
	}

	@Override
    public String getBoardPreviewDecal() {
		return boardPreviewDecal;
	}

}
