package com.miletec.corners.animation.checkers;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Information about size of frames in, frames count, every frame.
 */
public interface FramesProvider {
   
    int getFrameWidth();
    
    int getFrameHeight();   
    
    int getFramesCount();    
   
    /**
     * Every frame is a sub-rectangle of this single bitmap.
     */
    Bitmap getFrames();
    
    /**
     * The returned rectangle selects the source area of frame frameIndex.
     */
    Rect getFrame(int frameIndex);
}
