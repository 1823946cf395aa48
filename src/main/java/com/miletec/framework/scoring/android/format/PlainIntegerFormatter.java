/*
 * Formats a score as its plain decimal digits, e.g. 1500 becomes "1500".
 */
package com.miletec.framework.scoring.android.format;

public class PlainIntegerFormatter implements ScoresFormatter {


	@Override
	public String formatScore(final int SCORE) {
		return Integer.toString(SCORE);
	}
}
