package com.miletec.corners.animation.checkers;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Animation through concrete time interval.
 */
public interface Animation {
    /**
     * Start drawing, set motion and rotation.
     * @param pixelsPerSecond - speed.
     * @param passedDistance - distance to transfer image. It used in animation.
     * @param angle - rotation to draw image with.
     */
    void beginAnimation(long pixelsPerSecond, int passedDistance, int angle);
    /**
     * Adjust animation's parameters according time.
     * @param timePassedFromStartAnimation - time since the previous call of this method, or since 'beginAnimation' for the first call.
     */
    void animate(long timePassedFromStartAnimation);   
    /**
     * Draw image in new point.
     * @param canvas - canvas to draw on.
     * @param destination - image box. There drawing occurs. Field must have enough size to contains image.
     */
    void draw(Canvas canvas, RectF destination);
      
    /**
     * Half of image width scaled through 'xDirDist' parameter. 
     * It must be equal to half image's width in case 'xDirDist' = 100%.
     */
    float getScaledHalfImageWidth();
    /**
     * Half of image height scaled through 'yDirDist' parameter. 
     * It must be equal to half image's height in case 'yDirDist' = 100%.
     */
    float getScaledHalfImageHeight();
    
    /**
     * Both values are percentages, where 100 means the image's own size.
     */
    void setScale(float xDirDist, float yDirDist);
  
}
