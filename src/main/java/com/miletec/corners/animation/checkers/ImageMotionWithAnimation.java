package com.miletec.corners.animation.checkers;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Motion of image with animation.
 * Here image moves from one cell to next cell at constant speed.
 */
public final class ImageMotionWithAnimation {
    
    private final Animation animation;
    
    private final RectF canvasDestination = new RectF();  
    
    private final AnimationTimer timer = new AnimationTimer();
    
    private float currentX; 
    private float currentY;   
    
    private float endX;
    private float endY;
   
    private float motionSpeedX;
    private float motionSpeedY;
    
    // direction of motion, used to stop at the end point
    private int speedSignX;
    private int speedSignY;
    
    private final int angleAdjustment;

    {
        currentX = 0; 
        currentY = 0;
      
        endX = 0;
        endY = 0;
     
        motionSpeedX = 0;
        motionSpeedY = 0;
      
        speedSignX = 0;
        speedSignY = 0;
    }
    
    public ImageMotionWithAnimation(Animation imageAnimation, boolean rotateOn) {
        if(null == imageAnimation) throw new IllegalArgumentException("'imageAnimation' must be non-null reference");
        animation = imageAnimation;
        // 180 is added to the motion angle so the image faces the opposite way.
        angleAdjustment = rotateOn ? 180 : 0;
    }
     
    private static float clamp(float value, float min, float max) {
        final float newValue = value < min ? min : value;
        return newValue > max ? max : newValue;      
    }
    
    /**
     * It collects all necessary information about new animation.
     * @param startXpoint
     * @param startYpoint
     * @param finishXpoint
     * @param finishYpoint
     */
    public void reset(float startXpoint, float startYpoint, float finishXpoint, float finishYpoint) {
        endX = finishXpoint;
        endY = finishYpoint;
       
        currentX = startXpoint;
        currentY = startYpoint;
   
        // Speed is the whole offset per second, so each move lasts about one second whatever its
        // length.
        motionSpeedX = endX - currentX;
        motionSpeedY = endY - currentY;
        
        final float distance  = (float) Math.sqrt(motionSpeedX*motionSpeedX + motionSpeedY*motionSpeedY);
        
        int angle = 0;
        
        if(0 < distance) {
            final float cosX = clamp(motionSpeedX / distance, -1f, 1f);
            final float cosY = clamp(motionSpeedY / distance, -1f, 1f);
            
            // The heading angle is measured in degrees and depends on the sign of cosY. Clamping
            // above keeps acos within [-1, 1] under rounding.
            angle = 90 - (int) Math.toDegrees(cosY < 0 ? Math.acos(cosX) : 2 * Math.PI - Math.acos(cosX));
 
            motionSpeedX = motionSpeedX / 1.0f;
            motionSpeedY = motionSpeedY / 1.0f;
        } else {
            motionSpeedX = 0;
            motionSpeedY = 0;
        }
        
        // For zero motion the sign is -1, and clampValue then keeps the value at the end point, so
        // the move finishes at once.
        speedSignX = motionSpeedX > 0 ? +1 : -1;
        speedSignY = motionSpeedY > 0 ? +1 : -1;
         
        timer.start();
        
        // The speed passed equals the distance, which matches the one-second move.
        animation.beginAnimation(/*speed*/Math.round(distance / 1.0f), Math.round(distance), angle + angleAdjustment);
        
        // image box centered on the start point
        final float halfImageWidth = animation.getScaledHalfImageWidth();
        final float halfImageHeight = animation.getScaledHalfImageHeight();

        canvasDestination.set(-halfImageWidth, -halfImageHeight, halfImageWidth, halfImageHeight );
        canvasDestination.offset(startXpoint, startYpoint);
    }
    
    /**
     * Stops the coordinate at the end value from whichever side it approaches, so it never
     * overshoots.
     */
    private static float clampValue(float value, float endValue, int valueMoveSign) {
        float result = value;
        if(valueMoveSign > 0) result = result < endValue ? result : endValue;
        else result = result > endValue ? result : endValue;
        return result;
    }
    
    /**
     * Animate a motion frame. Gets a new coordinate.
     */
    public void animate() {
        // The capped time since the previous step; the timer restarts, so each step adds only
        // its own share of the offset.
        final long timeStep = timer.timeSinceStart();
        timer.start();
        final float deltaX = motionSpeedX * timeStep / 1000.0f;
        final float deltaY = motionSpeedY * timeStep / 1000.0f;
        
        currentX = currentX + deltaX;
        currentY = currentY + deltaY;
        
        currentX = clampValue(currentX, endX, speedSignX);
        currentY = clampValue(currentY, endY, speedSignY);
        
        // The box follows the clamped point, so it stops on the end point with it.
        canvasDestination.offsetTo(currentX - canvasDestination.width() / 2, currentY - canvasDestination.height() / 2);
        
        animation.animate(timeStep);
    }
    
    /**
     * Returns status of animation.
     * @return true if animation is finished. 
     */
    public boolean animationFinished() {
        // Exact float comparison holds because clampValue assigns endX and endY exactly.
        return currentX == endX && currentY == endY;
    }
    
    /**
     * Draw image in new point.
     * @param canvas Graphics surface of the current activity window. Used for drawing. 
     */
    public void drawImage(Canvas canvas) {
        animation.draw(canvas, canvasDestination);
    }
    
    public void setScale(float xDirDist, float yDirDist) {
        animation.setScale(xDirDist, yDirDist);
    }
      
}
