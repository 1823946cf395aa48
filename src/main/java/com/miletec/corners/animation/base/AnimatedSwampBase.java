/*
 * Paints a board background in two passes from two bitmaps loaded once at construction: the ground
 * image goes under the board content and the semi-transparent water image goes over it, each
 * stretched to the given area. The reported width and height come from the ground bitmap only.
 */
package com.miletec.corners.animation.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.miletec.corners.R;
import com.miletec.corners.tools.Util;

/**
 * Swamp bottom with hummocks, covered by turbid water.
 */
public final class AnimatedSwampBase implements LayeredBase {

    private final Bitmap bottomAndHummocks;
    private final Bitmap turbidWater; 
      
    public AnimatedSwampBase(Resources resources) {  
        
        // Both bitmaps are loaded right away, so a null here fails at construction rather than at
        // the first draw.
        if(null == resources) throw new IllegalArgumentException("'resources' must be non-null reference");
        
        bottomAndHummocks = Util.loadBitmap(resources, R.drawable.swamp_ground_bg); 
        turbidWater = Util.loadBitmap(resources, R.drawable.swamp_water_semitransparent);
    }

    @Override
    public void drawBaseLayer(Canvas destination, Rect area) {       
        // A null canvas or area skips the draw silently; the null source rectangle stretches the
        // whole bitmap into the area.
        if(null != destination && null != area)
            destination.drawBitmap(bottomAndHummocks, null, area, null);
    }

    @Override
    public void drawUpperLayer(Canvas destination, Rect area) {
        if(null != destination && null != area)
            destination.drawBitmap(turbidWater, null, area, null);
    }

    @Override
    public int getHeight() {
        return bottomAndHummocks.getHeight();
    }

    @Override
    public int getWidth() {
        return bottomAndHummocks.getWidth();
    }

}
