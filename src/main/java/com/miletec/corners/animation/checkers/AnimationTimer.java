package com.miletec.corners.animation.checkers;

import android.os.SystemClock;

/**
 * Encapsulates methods for counting time interval since the start of animation.
 */
public class AnimationTimer {
        
    /**
     * Milliseconds. Capping the step keeps a long pause between frames from moving the image a
     * large distance in one step.
     */
    private static final long MAX_TIME_TO_ANIMATE = 70;
    
    private long timeOfStart;
    
    {
        timeOfStart = 0;
    }
    
    /**
     * After each call the field 'timeOfStart' get current time.
     */
    public void start() {
        // Measured on uptime, which does not count deep sleep and cannot jump backwards when the
        // wall clock changes.
        timeOfStart = SystemClock.uptimeMillis();
    }
    
    /**
     * Returns difference between recent call of this method and call of 'start' method. The difference limits value of 'MAX_TIME_TO_ANIMATE'.  
     */
    public long timeSinceStart() {
        final long currentTime = SystemClock.uptimeMillis();
        // Time before the first start() is measured from zero, so the cap applies then too.
        return Math.min(currentTime - timeOfStart, MAX_TIME_TO_ANIMATE);
    }
    
}
