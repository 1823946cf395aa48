/*
 * Supplies a one-layer board background: the drawable with the given resource id is taken as a
 * bitmap once, then stretched into the area on each base-layer draw, while the upper layer draws
 * nothing.
 */
package com.miletec.corners.animation.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Base layer of the board with image from parameter. 
 */
public final class OneLayerBase implements LayeredBase {
    
    private Bitmap baseLayer;
    
    public OneLayerBase(Resources resources, int layerImage) {
        if(null == resources) throw new IllegalArgumentException("'resources' must be non-null reference");
        // The cast requires the resource to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        baseLayer = ((BitmapDrawable)resources.getDrawable(layerImage)).getBitmap();
    }

    @Override
    public void drawBaseLayer(Canvas destination, Rect area) {
        destination.drawBitmap(baseLayer, null, area, null);
    }

    @Override
    public void drawUpperLayer(Canvas destination, Rect area) {}

    @Override
    public int getHeight() {
        return baseLayer.getHeight();
    }

    @Override
    public int getWidth() {
        return baseLayer.getWidth();
    }

}
