package com.miletec.framework.scoring.android.format;

/**
 * Turns a score as the server keeps it into the text shown to the user.
 */
public interface ScoresFormatter {
    /**
     * Receives the score exactly as stored, before any conversion for display.
     */
    String formatScore(int score);
}
