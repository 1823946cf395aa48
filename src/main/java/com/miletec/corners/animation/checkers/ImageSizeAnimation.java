/*
 * Animates a fixed bitmap by resizing its drawn box over one move to suggest a jump, without
 * moving it. The move's speed and distance go to SizeFromMotionAnimation, which turns elapsed time
 * into a size change, and draw insets the caller's box by that amount around its centre. The
 * rotation angle is ignored. setScale changes both the reported half sizes and the start size the
 * size curve works from, using the width scale for the latter.
 */
package com.miletec.corners.animation.checkers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Animation with growth from some instance (point).
 */
public final class ImageSizeAnimation implements Animation {

    private static final Paint BITMAP_SHADER = new Paint();  
    
    static {
        BITMAP_SHADER.setFilterBitmap(true);
        BITMAP_SHADER.setAntiAlias(true);
    }
    
    private final SizeFromMotionAnimation sizeAnimation;    
    private final Bitmap image;
    
    private float widthScale = 100;
    private float heightScale = 100;
    
    {
        widthScale = 100;
        heightScale = 100;
    }

    /**
     * 
     * @param imageToAnimate
     * @param startSize
     * @param minSizeCoefficient - size in percent of 'startSize' at the start and the end of motion. 
     * @param maxSizeCoefficient - size in percent of 'startSize' in the middle of motion.
     */
    public ImageSizeAnimation(Bitmap imageToAnimate, int startSize, int minSizeCoefficient, int maxSizeCoefficient) {
        
        if(null == imageToAnimate) throw new IllegalArgumentException("'imageToAnimate' must be non-null reference");
        // Only startSize is validated; the two percentage coefficients are passed on as given.
        if(0 >= startSize) throw new IllegalArgumentException("'startSize' must be > 0");
        
        sizeAnimation  = new SizeFromMotionAnimation(startSize, minSizeCoefficient, maxSizeCoefficient);
        image = imageToAnimate;       
    }
    
    @Override
    public void beginAnimation(long pixelsPerSecond, int passedDistance, int angle) {
        // The angle is dropped, so this image is always drawn unrotated.
        sizeAnimation.beginAnimation(pixelsPerSecond, passedDistance);
    }
    
    @Override
    /**
     * It gets a new size of image. Doesn't move it.
     */
    public void animate(long timePassedFromStartAnimation) {
        sizeAnimation.animate(timePassedFromStartAnimation);        
    }

    @Override
    public void draw(Canvas canvas, RectF destination) {   
        
        // A null canvas skips drawing, and the destination box is not touched.
        if(null != canvas) {        
            final float sizeAddition = sizeAnimation.getSizeAddition();      
            // The inset moves every edge in by sizeAddition, so each axis changes by twice that
            // amount. A negative value enlarges the box: start size 40 with coefficient 120 gives
            // control size 48, an addition of -8, and a box 16 px larger each way.
            destination.inset(sizeAddition, sizeAddition);
            canvas.drawBitmap(image, null, destination, BITMAP_SHADER);
            // Reversing the inset restores the caller's box, which it keeps and re-centres on
            // later steps.
            destination.inset(-sizeAddition, -sizeAddition);
        }
        
    }

    @Override
    public float getScaledHalfImageWidth() {
        return widthScale * getImageWidth()/ 200;
    }

    @Override
    public float getScaledHalfImageHeight() {
        return heightScale * getImageHeight()/ 200;
    }
    
    public int getImageWidth() {
        return image.getWidth();
    }
    
    public int getImageHeight() {
        return image.getHeight();
    }
    
    @Override
    public void setScale(float widthScale, float heightScale) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        // Only the width scale reaches the size curve, so the size change follows horizontal
        // scaling.
        sizeAnimation.setStartSizeScale(widthScale);
    }

}
