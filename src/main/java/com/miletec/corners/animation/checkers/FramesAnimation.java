/*
 * Plays the frames of one sprite sheet in a loop, paced so that a full cycle of frames spans the
 * time the image takes to travel the given distance. beginAnimation derives a frame rate and
 * resets the frame index. Each animate call adds the elapsed time to a carried-over remainder and
 * advances by whole frames. draw copies the current frame rectangle from the sheet into the
 * destination, rotating it about its centre when the angle is non-zero. Scale only affects the
 * reported half sizes.
 */
package com.miletec.corners.animation.checkers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Animation as frames transfer.
 */
public final class FramesAnimation implements Animation {
    
    /**
     * Filtering and anti-aliasing are used only on the rotated path, where the frame is resampled.
     */
    private static final Paint BITMAP_SHADER = new Paint(); 
    
    static {
        BITMAP_SHADER.setAntiAlias(true);
        BITMAP_SHADER.setFilterBitmap(true);
    }

    
    private final FramesProvider frames;
    
    private int currentFrame = 0; 
    private int framesCount = 0;
    
    /**
     * Set once the frame index wraps past the last frame, and cleared again by beginAnimation.
     */
    private boolean oneCycleMade = false;
    
    private int angle = 0;
    
    private float fpm = 0; // frames per milliseconds
    private long delay = 0; 
    
    private float widthScale = 100;
    private float heightScale = 100;
    
    private final RectF drawDestination = new RectF();
    
    {
        currentFrame = 0;
        framesCount = 0;
        
        oneCycleMade = false;
        
        angle = 0;
        
        fpm = 0; // frames per milliseconds
        delay = 0;
        
        widthScale = 100;
        heightScale = 100;
    }
    
    public FramesAnimation(FramesProvider frames) {
        if(null == frames) throw new IllegalArgumentException("'frames' must be non-null reference");        
        this.frames = frames;
        framesCount = frames.getFramesCount();
    }
    
    @Override
    public void beginAnimation(long pixelsPerSecond, int passedDistance, int angle) {        
        // Zero speed would divide by zero, a zero distance would give an endless frame rate, and a
        // negative distance has no meaning, so the previous settings are kept.
        if(0 == pixelsPerSecond || passedDistance <= 0) return;
        
        // Example: 300 px at 600 px/s gives 1000*300/600 = 500 ms, and with 10 frames fpm is 0.02
        // frames per millisecond.
        final float timeToTravel = 1000 * passedDistance / (float)pixelsPerSecond;
         
        fpm = framesCount / timeToTravel;
        
        currentFrame = 0;
        
        delay = 0;
        
        this.angle = angle;
        
        oneCycleMade = false; 
    }
    
    @Override
    public void animate(long timePassedFromStartAnimation) {
        
        if(0 > timePassedFromStartAnimation) timePassedFromStartAnimation = 0;
        
        // Time left over from the previous step is added in, so short steps still add up to a
        // frame. With fpm 0.02, 70 ms gives 1.4, which advances 1 frame.
        delay = delay + timePassedFromStartAnimation;        
              
        final float framesKoef = fpm * delay;
        final int framesNumberToShift = (int) Math.floor(framesKoef);
        
        if(currentFrame + framesNumberToShift >= framesCount)
            oneCycleMade = true;
            
        currentFrame = (currentFrame + framesNumberToShift)%framesCount;
        // The time used by the whole frames is removed: 70 - 1/0.02 = 20 ms is carried to the next
        // call. The cast to long drops any fraction.
        delay = (long) (delay - framesNumberToShift / fpm);
        if(0 > delay) delay = 0;    
    }

    @Override
    public void draw(Canvas canvas, RectF destination) {      
        if(0 == angle) {
            canvas.drawBitmap(frames.getFrames(), frames.getFrame(currentFrame), destination, null);
        } else {      
            // Translating to the box centre before rotating makes the frame spin about its own
            // centre. drawDestination is shifted so that its centre sits at the new origin, and
            // restore undoes both transforms.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(destination.centerX(), destination.centerY());
            canvas.rotate(angle);       
            
            drawDestination.set(destination);
            drawDestination.offset(-destination.centerX(), -destination.centerY());
            
            canvas.drawBitmap(frames.getFrames(), frames.getFrame(currentFrame), drawDestination, BITMAP_SHADER);            
            canvas.restore();
        }
    }
    
    @Override
    public float getScaledHalfImageWidth() {
        // Scale is in percent, so half size is scale*size/200; for example, 100 and a 64 px frame
        // give 32.
        return widthScale * getImageWidth()/ 200;
    }
    
    @Override
    public float getScaledHalfImageHeight() {
        return heightScale * getImageHeight()/ 200;
    }
    
    public int getImageWidth() {
        return frames.getFrameWidth();
    }
    
    public int getImageHeight() {
        return frames.getFrameHeight();
    }
    
    @Override
    public void setScale(float widthScale, float heightScale) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }

}
