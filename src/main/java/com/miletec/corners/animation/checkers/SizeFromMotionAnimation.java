package com.miletec.corners.animation.checkers;

/**
 * Animation of image scaling. Can be used for jumping imitation. 
 */
public final class SizeFromMotionAnimation {
    
    private final int startSize; 
    private final int minSizeCoefficient;
    private final int maxSizeCoefficient;
   
    private float startSizeScaled;
    
    // fields for implementing animation increasing
    private float passedDistance;
    private int fullDistance;
    private int fullSqrDistance;  
    private long motionSpeed;
    
    private float sizeAddition;
    
    {
        startSizeScaled = 0;
        
        passedDistance = 0;
        fullDistance = 0;
        fullSqrDistance = 0;  
        motionSpeed = 0;
        
        sizeAddition = 0;
    }
    
    public SizeFromMotionAnimation(int startSize, int minSizeCoefficient, int maxSizeCoefficient) {
        this.startSize = startSize;
        startSizeScaled = startSize;
        this.minSizeCoefficient = minSizeCoefficient;
        this.maxSizeCoefficient = maxSizeCoefficient;
    }

    public void beginAnimation(long pixelsPerSecond, int passedDistance) {        
        this.passedDistance = 0;
        fullDistance = passedDistance;
        // An int product, so distances above 46340 overflow.
        fullSqrDistance = passedDistance * passedDistance;       
        motionSpeed = pixelsPerSecond;
    }
    
    public void setStartSizeScale(float startSizeScale) {
        startSizeScaled = startSize * startSizeScale / 100;
    }
    
    /**
     * Calculates a new size addition. Calculation is based on passed distance,
     * which follows a parabola from minimal size at the ends to maximal size in the middle.
     * @param timePassedFromStartAnimation - time used for calculating of passed distance.
     */
    public void animate(long timePassedFromStartAnimation) {
        
        if(passedDistance < fullDistance) {        
            // Each step adds the distance of its own time, in fractions of a pixel so that short
            // steps still count, and the sum stops at fullDistance.
            passedDistance = Math.min(passedDistance + motionSpeed * timePassedFromStartAnimation / 1000f, fullDistance);
            // Parabola 4p/d - 4p²/d², which is 0 at the ends and 1 in the middle. At p = d/2 it
            // gives 1.
            final float coefficient = -4 / (float)fullSqrDistance * passedDistance * passedDistance + 4f * passedDistance / fullDistance;
            
            // Converts the parabola into a percentage of size running from the min coefficient to
            // the max coefficient.
            final float accordingCoefficient = (maxSizeCoefficient - minSizeCoefficient) * coefficient + minSizeCoefficient;
            final int controlSize = (int) (startSizeScaled * accordingCoefficient / 100);        
           
            // For example, with size 100 and a max coefficient of 150, the middle of the move
            // gives -50, which grows the box by 50 on each side.
            sizeAddition = startSizeScaled - controlSize;
        }
    }
    
    public float getSizeAddition() {
        return sizeAddition;
    }
}
