package com.miletec.framework.scoring.android.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * {@link SimpleDateFormat} based time formatter. It expects score to be sent in
 * milliseconds and it shows score in minutes, seconds and rest of it in milliseconds.
 */
public class TimeScoreFormatter implements ScoresFormatter {

    /**
     * Shared static instance; SimpleDateFormat is not thread-safe, so concurrent calls can garble
     * output.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("mm:ss:SS");

    static {
        // Score is a duration, so it must not be shifted by the local time zone.
        FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String formatScore(int scoreInMillis) {
        // Minutes wrap at one hour: 3725000 ms formats as "02:05:00", dropping the hour.
        return FORMAT.format(new Date(scoreInMillis));
    }

}
