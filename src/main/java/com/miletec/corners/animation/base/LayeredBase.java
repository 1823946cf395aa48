package com.miletec.corners.animation.base;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Interface for tuning base image. It used in drawables of board and allows to give a specific view to base.
 */
public interface LayeredBase {      
    /**
     * Used for background.
     * @param destination canvas to draw on.
     * @param area bounds of area to draw.
     */
    void drawBaseLayer(Canvas destination, Rect area);
    /**
     * Used for over-background.
     * @param destination canvas to draw on.
     * @param area bounds of area to draw.
     */
    void drawUpperLayer(Canvas destination, Rect area);   
    /**
     * Returns basic background height.
     * @return image height.
     */
    int getHeight();
    /**
     * Returns basic background width.
     * @return image width.
     */
    int getWidth();
}
