package com.miletec.corners.animation.checkers;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Motion of image through control points.
 * Between two neighbouring control points image moves at constant speed.
 */
public final class ControlPointsMotionOfImage {      
       
    private final ImageMotionWithAnimation pointToPointAnimation;
    
    private int currentPair = 0;
    
    private ArrayList<PointF> path = null;
    
    private DraughtAnimationListener listener = null;
    
    {
        currentPair = 0;
    }
    
    public ControlPointsMotionOfImage(Animation image, boolean rotateOn) {
        
       if(null == image) throw new IllegalArgumentException("'image' must be non-null reference");
       
       pointToPointAnimation = new ImageMotionWithAnimation(image, rotateOn);
    }
    
    public void setScale(float xDirDist, float yDirDist) {
        pointToPointAnimation.setScale(xDirDist, yDirDist);
    }
    
    /**
     * Begins animation.
     * @param controlPoints - control points for animated move.
     */
    public void beginMotion(ArrayList<PointF> controlPoints) {
        if(null == controlPoints) throw new IllegalArgumentException("'points' must be non-null reference");
        // A path needs a start and an end, so the first pair is path[0] to path[1].
        if(2 > controlPoints.size()) throw new IllegalArgumentException("'points' must contains at least 2 points");
        
        // The list is kept by reference, so changing it during motion changes the path.
        path = controlPoints;
        
        launchAnimation(path.get(0), path.get(1));
        currentPair = 0;
    }
    
    /**
     * Check if current animation finished or next control points pair is needed.
     * @return true if this object ready to begin new animation.
     */
    public boolean finished() {
        // With n points the last pair index is n - 2, so currentPair reaching n - 1 means every
        // pair has been walked. Before any beginMotion the object counts as finished.
        return null == path || (path.size() - 1  == currentPair && pointToPointAnimation.animationFinished());
    }
    
    /**
     * If needs gets next pair of control points and launches a new animation. 
     */
    public void animate() {
        if(!finished()) {
            pointToPointAnimation.animate(); 
            
            if(pointToPointAnimation.animationFinished()) {
                // jumped() fires after every pair, including the last, so it always comes before
                // animationFinished().
                if(null != listener)
                    listener.jumped();
                
                // For 3 points the pairs are 0 and 1; after the second jump currentPair becomes 2,
                // which is size - 1.
                currentPair++;
                
                if(!finished()) {
                    final PointF start = path.get(currentPair);
                    final PointF end = path.get(currentPair + 1);
                    launchAnimation(start, end);   
                    
                    // current pair must stay inside the path
                    if(currentPair >= path.size()) throw new IllegalStateException();
                } else if(null != listener) {
                    listener.animationFinished();
                }            
            }
        }
    }
       
    /**
     * Transits move animation in next cell.
     * @param start - point in which cell animated jump is started.
     * @param end - point in which cell animated jump is finished.
     */
    private void launchAnimation(PointF start, PointF end) {
        if(null == start) throw new IllegalArgumentException("'start' must be non-null reference");
        if(null == end) throw new IllegalArgumentException("'end' must be non-null reference");
        
        pointToPointAnimation.reset(start.x, start.y, end.x, end.y);        
    }
    
    public void drawOnCanvas(Canvas canvas) {
        pointToPointAnimation.drawImage(canvas);
    }
    
    /**
     * Each next move between control points is a separate animation.
     * @param listener - handler for "jumped" and "end animation" signals.
     */
    public void setListener(DraughtAnimationListener listener) {
        this.listener = listener;
    }
    
}
