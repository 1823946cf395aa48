package com.miletec.corners.tools;

import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.game.GameType;

public final class EnumMappingTool {
	/**
	 * Utility method to convert selected skill number to selected AISkill
	 */
	public static MovesController.AISkill skillBySelectedSkillNumber(int selectedSkillNumber) {
		MovesController.AISkill skill;
		if (selectedSkillNumber == 0) {
			skill = MovesController.AISkill.EASY;
		} else if (1 == selectedSkillNumber) {
			skill = MovesController.AISkill.MEDIUM;
		} else if (2 == selectedSkillNumber) {
			skill = MovesController.AISkill.HARD;
		} else {
			throw new RuntimeException("Invalid difficulty levels amount!!!!");
		}
		return skill;
	}
	
	/**
	 * Maps 0 to HUMAN_VS_AI and 1 to HUMAN_VS_HUMAN; any other number throws.
	 */
	public static GameType gameTypeBySelectedGameTypeNumber(int selectedGameTypeNumber) {
		GameType gameType;
		if (selectedGameTypeNumber == 0) {
			gameType = GameType.HUMAN_VS_AI;
		} else if (1 == selectedGameTypeNumber) {
			gameType = GameType.HUMAN_VS_HUMAN;
		} else {
			throw new RuntimeException("Invalid game types amount!!!!");
		}
		return gameType;
	}
}
