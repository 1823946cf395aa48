/*
 * Builds short random status lines from string-array resources: one message about the player whose
 * turn is in progress, optionally preceded by a message saying that the opponent passed. The
 * factory methods load the arrays and can fill each entry's format placeholder with a player name.
 * They then hand the arrays to the private constructor, and getStatus picks entries with a Random
 * shared by all instances.
 */
package com.miletec.corners.game;

import android.content.Context;

import java.util.Random;

public class StatusStringProvider {

	/**
	 * Shared by all providers and seeded from the clock, so the sequence of messages differs
	 * between runs.
	 */
	private static final Random holyRandom = new Random(System.currentTimeMillis());
	
	/**
	 * Reused by getStatus on every call, which resets it first.
	 */
	private final StringBuilder builder = new StringBuilder(32);
	private final String[]
			turnInProgressMessages,
			opponentSkippedTurnMessages;

	/**
	 * Rewrites the array in place, formatting each entry with the single substitute; a null array
	 * is skipped and a null name becomes an empty string.
	 */
	private static void formatArray(String[] strings, String substitute){
		if (strings != null) {
			if (substitute == null)
				substitute = "";
			for (int i = 0; i < strings.length; ++i)
				strings[i] = String.format(strings[i], substitute);
		}
	}

	static StatusStringProvider makeProvider(Context context,
											 int turnInProgressMessagesId,
											 String progressingPlayer,
											 int opponentSkippedTurnMessagesId,
											 String opponent){
		final String turnInProgress[] = context.getResources().getStringArray(turnInProgressMessagesId);
		formatArray(turnInProgress, progressingPlayer);
		// An id of 0 means the skipped-turn messages are absent, and getStatus then never adds
		// one.
		final String pass[] =
				opponentSkippedTurnMessagesId == 0?
						null:
						context.getResources().getStringArray(opponentSkippedTurnMessagesId);
		formatArray(pass, opponent);
		return new StatusStringProvider(turnInProgress, pass);
	}
	
	static StatusStringProvider makeProvider(Context context,
											 int turnInProgressMessagesId,
											 int opponentSkippedTurnMessagesId){
		// Unlike the named overload, these entries are used exactly as stored, with no formatting.
		final String turnInProgress[] = context.getResources().getStringArray(turnInProgressMessagesId);
		final String pass[] =
				opponentSkippedTurnMessagesId == 0?
						null:
						context.getResources().getStringArray(opponentSkippedTurnMessagesId);
		return new StatusStringProvider(turnInProgress, pass);
	}
	
	static StatusStringProvider makeProvider(Context context,
											 int turnInProgressMessagesId){
		return makeProvider(context, turnInProgressMessagesId, 0);
	}

	private StatusStringProvider(String[] turnInProgressMessages, String[] opponentSkippedTurnMessages) {
		if (turnInProgressMessages == null)
			throw new IllegalArgumentException("Turn in progress messages must be!");
		this.turnInProgressMessages = turnInProgressMessages;
		this.opponentSkippedTurnMessages = opponentSkippedTurnMessages;
	}
	
	public String getStatus(boolean opponentSkippedTurn){
		builder.setLength(0);
		if (opponentSkippedTurn &&
				opponentSkippedTurnMessages != null){
			// Random.nextInt throws for a bound of 0, so both arrays must be non-empty.
			final int skipTurnMessageIndex = holyRandom.nextInt(opponentSkippedTurnMessages.length);
			builder.append(opponentSkippedTurnMessages[skipTurnMessageIndex]);
		}
		final int progressMessageIndex = holyRandom.nextInt(turnInProgressMessages.length);
		// A space always comes before the progress message. For example, "Bob passed." plus "Your
		// move." gives "Bob passed. Your move.", but without a skip message the result starts with
		// a space.
		builder.append(' ').append(turnInProgressMessages[progressMessageIndex]);
		return builder.toString();
	}
}
