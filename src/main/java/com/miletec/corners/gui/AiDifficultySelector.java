/*
 * Wraps a Spinner that lists the AI difficulty levels from a string array and turns the selected
 * position into an AI skill through EnumMappingTool.
 */
package com.miletec.corners.gui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.miletec.corners.R;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.tools.EnumMappingTool;

public final class AiDifficultySelector {
		
	private final Spinner gameDifficultySpinner;
	
	public AiDifficultySelector(View root){
		// The root view itself must be the Spinner, or this cast throws.
		gameDifficultySpinner = (Spinner) root;
		
        final ArrayAdapter<CharSequence> gameDifficultyAdapter = ArrayAdapter.createFromResource(
                root.getContext(), R.array.game_difficulty_levels, android.R.layout.simple_spinner_item);
        
        gameDifficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameDifficultySpinner.setAdapter(gameDifficultyAdapter);
        
        // Starts on the first listed level.
        gameDifficultySpinner.setSelection(0);
	}	

	public MovesController.AISkill getSelectedAISkill(){
		return EnumMappingTool.skillBySelectedSkillNumber(gameDifficultySpinner.getSelectedItemPosition());
	}

	public void setSelection(final int index) {
		gameDifficultySpinner.setSelection(index);
	}
	
}
