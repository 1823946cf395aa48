package com.miletec.corners.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.Move;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.chessBoard.Position;
import com.miletec.corners.game.GameType;
import com.miletec.corners.tools.compatibility.CompatibilityUtils;
import com.miletec.corners.tools.compatibility.SharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores two slots in one preferences file: the last chosen configuration under "config_" keys and
 * an in-progress game under plain keys, each with its own validity flag.
 */
public final class SaveStateMaintainer {
	private static final SharedPreferencesUtils SHARED_PREFERENCES_UTILS = 
			CompatibilityUtils.makeSharedPreferencesUtils();
	    
	private final SharedPreferences saveFile;
	
	public SaveStateMaintainer(Context context) {
		// Changing this name makes existing saves unreachable.
		this(context, "corners_save_file");
	}
	
	public SaveStateMaintainer(Context context, String saveFileName) {
		saveFile = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
	}
	
	public boolean hasSavedConfig() {
		return saveFile.getBoolean("config_save_valid", false);
	}
	
	public boolean hasSavedData() {
		return saveFile.getBoolean("save_valid", false);
	}
	
	/*
	 * Save slot expand/update functions
	 */
	public void clearOldSaves() {
		clearSaveFromVersionsPriorToVersionCode5();
		clearSaveFromVersionsFromCode5ToCode7();
	}
	
	/**
	 * A "board_size" key marks a layout this code no longer reads, so such a game slot is
	 * invalidated and the key removed.
	 */
	private void clearSaveFromVersionsPriorToVersionCode5() {
		if (hasSavedData() && saveFile.getInt("board_size", -1) != -1) {
			resetSavedData();
			SHARED_PREFERENCES_UTILS.commit(saveFile.edit().remove("board_size"));
		}
	}

	/**
	 * A valid slot without "game_type" is also an older layout and is invalidated; the removal
	 * leaves no key behind either way.
	 */
	private void clearSaveFromVersionsFromCode5ToCode7() {
		if (hasSavedData() && saveFile.getString("game_type", null) == null) {
			resetSavedData();
			SHARED_PREFERENCES_UTILS.commit(saveFile.edit().remove("game_type"));
		}
	}
	
	/**
	 * Only clears the flag; the stored values stay but are treated as absent by hasSavedData.
	 */
	public void resetSavedData() {
		SHARED_PREFERENCES_UTILS.commit(saveFile.edit().putBoolean("save_valid", false));
	}
	
	public void saveConfig(
			GameType gameType, String gameMapId, String gameSkinId, MovesController.AISkill skill,
			String player1Name, String player2Name, boolean diagonalMoves) {
		SharedPreferences.Editor editor = saveFile.edit();
		editor.putString("config_game_type", gameType.name());
		editor.putString("config_game_map_id", gameMapId);
		editor.putString("config_game_skin_id", gameSkinId);
		editor.putString("config_ai_skill", skill.name());
		editor.putString("config_player1_name", player1Name);	
		editor.putString("config_player2_name", player2Name);		
		editor.putBoolean("config_diag_moves", diagonalMoves);
		// Set within the same commit as the values, so the flag is never true for a half-written
		// config.
		editor.putBoolean("config_save_valid", true);
		SHARED_PREFERENCES_UTILS.commit(editor);
	}
	
	public void saveGame(
			GameType gameType, String gameMapId, String gameSkinId, ChessBoard chessBoard, 
			MovesController.AISkill skill, byte lastMovePlayer,
			String player1Name, String player2Name, boolean diagonalMoves) {
		int boardSize = chessBoard.getSize();
		byte[][] board = chessBoard.getRealBoard();
		ArrayList<Move> rollbackMoves = chessBoard.getRollbackMoves();

		SharedPreferences.Editor editor = saveFile.edit();
		editor.putString("game_type", gameType.name());
		editor.putString("game_map_id", gameMapId);
		editor.putString("game_skin_id", gameSkinId);
		editor.putString("ai_skill", skill.name());
		editor.putInt("last_move_player", lastMovePlayer);
		editor.putString("player1_name", player1Name);
		editor.putString("player2_name", player2Name);
		editor.putBoolean("diag_moves", diagonalMoves);
		editor.putString("board", serializeBoardBytes(board, boardSize));
		editor.putString("rollback_moves", serializeRollbackMoves(rollbackMoves));
		editor.putInt("half_moves_counter", chessBoard.getHalfMovesCounter());
		editor.putInt("moves_skipped", chessBoard.getMovesSkipped());
		editor.putBoolean("win_situation", chessBoard.isWinSituation());
		editor.putBoolean("end_game", chessBoard.getEndgame());
		editor.putInt("shake_half_moves_count", chessBoard.getShakeHalfmovesCount());
		// Set last in the same commit, so the slot becomes valid together with its data.
		editor.putBoolean("save_valid", true);
		SHARED_PREFERENCES_UTILS.commit(editor);
	}
	
	/*
	 * ChessBoard state maintenance functions
	 */
	private String serializeBoardBytes(byte[][] board, int boardSize) {
		JSONArray jsonBoard = new JSONArray();
		for (int i = 0; i < boardSize; ++i) {
			JSONArray jsonLine = new JSONArray();
			for (int j = 0; j < boardSize; ++j) {
				jsonLine.put(board[i][j]);
			}
			jsonBoard.put(jsonLine);
		}
		return jsonBoard.toString();
	}

	/**
	 * Fills the caller's array in place; the stored board must be at least boardSize by boardSize
	 * or JSON lookup throws.
	 */
	private void loadBoardBytes(byte[][] board, int boardSize) throws JSONException {
		String boardString = saveFile.getString("board", null);
		if (boardString == null) {
			throw new RuntimeException("Failed to load board bytes.");
		}

		JSONArray jsonBoard = new JSONArray(boardString);
		for (int i = 0; i < boardSize; ++i) {
			JSONArray jsonLine = jsonBoard.getJSONArray(i);
			for (int j = 0; j < boardSize; ++j) {
				board[i][j] = (byte)jsonLine.getInt(j);
			}
		}
	}

	/**
	 * Each move is flattened to x,y pairs, e.g. positions (1,2),(3,4) become [1,2,3,4].
	 */
	private String serializeRollbackMoves(ArrayList<Move> rollbackMoves) {
		JSONArray jsonRollbackMoves = new JSONArray();
		for (int i = 0; i < rollbackMoves.size(); ++i) {
			JSONArray jsonRollbackMove = new JSONArray();
			ArrayList<Position> rollbackMove = rollbackMoves.get(i).getMoves();
			for (int j = 0; j < rollbackMove.size(); ++j) {
				Position position = rollbackMove.get(j);
				jsonRollbackMove.put(position.x);
				jsonRollbackMove.put(position.y);
			}
			jsonRollbackMoves.put(jsonRollbackMove);
		}
		return jsonRollbackMoves.toString();
	}
	
	private ArrayList<Move> loadRollbackMoves() throws JSONException {
		String rollbackMovesString = saveFile.getString("rollback_moves", null);
		if (rollbackMovesString == null) {
			throw new RuntimeException("Failed to load rollback moves.");
		}

		ArrayList<Move> rollbackMoves = new ArrayList<Move>();
		JSONArray jsonRollbackMoves = new JSONArray(rollbackMovesString);
		for (int i = 0; i < jsonRollbackMoves.length(); ++i) {
			JSONArray jsonRollbackMove = jsonRollbackMoves.getJSONArray(i);
			Move rollbackMove = new Move();
			// Reads pairs, so an odd-length entry throws on the missing y.
			for (int j = 0; j < jsonRollbackMove.length(); j += 2) {
				rollbackMove.append(new Position(
						jsonRollbackMove.getInt(j), jsonRollbackMove.getInt(j + 1)));
			}
			rollbackMoves.add(rollbackMove);
		}
		return rollbackMoves;
	}
	
	/**
	 * Board size comes from the given board, not from the save, so it must match the saved board.
	 */
	public void initChessBoard(ChessBoard board) {
		if (!hasSavedData()) {
			throw new RuntimeException("Attempt to load board from empty slot!");
		}
		
		try {
			int boardSize = board.getSize();
			byte[][] realBoard = board.getRealBoard();
			loadBoardBytes(realBoard, boardSize);
			board.setRollbackMoves(loadRollbackMoves());
		} catch (Exception ex) {
			throw new RuntimeException("Corrupted board data.", ex);
		}
		board.setHalfMovesCounter(saveFile.getInt("half_moves_counter", 0));
		board.setMovesSkipped(saveFile.getInt("moves_skipped", 0));
		board.setWinSituation(saveFile.getBoolean("win_situation", false));
		board.setEndgame(saveFile.getBoolean("end_game", false));
		board.setShakeHalfmovesCount(saveFile.getInt("shake_half_moves_count", 0));
	}
	
	/*
	 * Getters
	 */
	public GameType loadGameType() {
		// Throws if no game type is stored, since valueOf rejects null.
		return GameType.valueOf(saveFile.getString("game_type", null));
	}
	
	public GameType loadConfigGameType() {
		return GameType.valueOf(saveFile.getString("config_game_type", null));
	}
	
	public String loadGameMapId() {		
		String gameMapId = saveFile.getString("game_map_id", null);
		// Falls back to the first classic level when the slot is invalid or has no map.
		if (hasSavedData() && gameMapId != null) {
			return gameMapId;
		} else {
			return "game_level_1_classic";
		}
	}
	
	public String loadConfigGameMapId() {		
		String gameMapId = saveFile.getString("config_game_map_id", null);
		if (gameMapId != null) {
			return gameMapId;
		} else {
			return "game_level_1_classic";
		}
	}
	
	public String loadGameSkinIdOrNull() {
		// loadGameMapId never returns null, so only the validity flag decides here.
		if (hasSavedData() && loadGameMapId() != null) {
			return saveFile.getString("game_skin_id", null);
		} else {
			return null;
		}
		
	}
	
	public String loadConfigGameSkinIdOrNull() {
		// loadConfigGameMapId never returns null, so the skin is always read.
		if (loadConfigGameMapId() != null) {
			return saveFile.getString("config_game_skin_id", null);
		} else {
			return null;
		}
	}
		
	public MovesController.AISkill loadSkill() {
		if (!hasSavedData()) {
			throw new RuntimeException("Attempt to load AI-Skill from empty slot!");
		}
		return doLoadSkill("ai_skill");
	}
	
	public MovesController.AISkill loadConfigSkill() {
		return doLoadSkill("config_ai_skill");
	}
	
	private MovesController.AISkill doLoadSkill(String dataKey) {
		String aiSkillString = saveFile.getString(dataKey, null);
		if (aiSkillString == null) {
			throw new RuntimeException("Corrupted save data.");
		} else {
			return MovesController.AISkill.valueOf(aiSkillString);
		}
	}
	
	public byte loadLastMovePlayer() {
		// Zero is the missing-key default and is treated as corrupt data, so no real player may be
		// encoded as 0.
		byte lastMovePlayer = (byte)saveFile.getInt("last_move_player", 0);
		if (lastMovePlayer == 0) {
			throw new RuntimeException("Corrupted save data.");
		}
		return lastMovePlayer;
	}
	
	public String loadPlayer1Name() {
		return saveFile.getString("player1_name", null);	
	}
	
	public String loadConfigPlayer1Name() {
		return saveFile.getString("config_player1_name", null);	
	}
	
	public String loadPlayer2Name() {
		return saveFile.getString("player2_name", null);		
	}
	
	public String loadConfigPlayer2Name() {
		return saveFile.getString("config_player2_name", null);		
	}
	
	public boolean loadDiagonalMoves() {
		return saveFile.getBoolean("diag_moves", false);
	}
	
	public boolean loadConfigDiagonalMoves() {
		return saveFile.getBoolean("config_diag_moves", false);
	}
}
