/*
 * Builds the text for the game-over draw dialog: a headline, a blank line, and then a sentence
 * that explains which draw condition ended the game.
 */
package com.miletec.corners.gui;

import android.content.Context;

import com.miletec.corners.R;
import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.framework.tools.Guard;

public final class DrawMessageHelper {
	
	public static String getDrawMessage(Context context, ChessBoard.DrawGameStateVariant drawGameStateVariant){
		Guard.nonNullArgument(context, "context");
		Guard.nonNullArgument(drawGameStateVariant, "drawGameStateVariant");
		
		final StringBuilder drawMessage = new StringBuilder()
			.append(context.getString(R.string.screen_game_dialog_game_over_draw))
			.append("\n\n");
		// Only the two named variants add a reason; any other variant is passed to Guard.fail.
		switch (drawGameStateVariant) {
			case BOTH_PLAYERS_SKIPPED_TWO_MOVES:
				drawMessage.append(context.getString(R.string.screen_game_dialog_game_over_draw_both_skipped));
				break;
			case BOTH_PLAYERS_BUILT_CORNER:
				drawMessage.append(context.getString(R.string.screen_game_dialog_game_over_draw_both_built));
				break;
			default:
				Guard.fail("Illegal draw game state.");
				break;
		}
		
		return drawMessage.toString();
	}
	
}
