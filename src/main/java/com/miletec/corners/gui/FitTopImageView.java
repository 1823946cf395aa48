/*
 * Draws the image view's bitmap scaled to the view's width and pinned to its top.
 */
package com.miletec.corners.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view which draws its bitmap scaled to the view width and aligned to the top,
 * with anti-aliasing and bitmap filtering enabled.
 */
public final class FitTopImageView extends ImageView {
		
	/**
	 * Reused on every draw so that onDraw allocates no new objects.
	 */
	private final Rect bitmapSubset = new Rect(), canvasSubset = new Rect();
	private final Paint paint = new Paint();
	
	public FitTopImageView(Context context) {
		super(context);
		paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	}

	public FitTopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	}

	public FitTopImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	}

	/**
	 * Only BitmapDrawable content gets the custom scaling; everything else is drawn by ImageView
	 * as usual.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		final Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			// The width alone sets the scale, so the aspect ratio is kept. For a 200x100 bitmap in
			// a 400-pixel-wide view, the scale is 2.0, the height is 200, and the bitmap fills the
			// rectangle from (0,0) to (400,200); any taller part is clipped by the canvas.
			final float scaleFactor = (float)getWidth()/(float)bitmap.getWidth();
			final int height = Math.round(bitmap.getHeight()*scaleFactor);
			bitmapSubset.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// the canvas is in the view's own coordinates
			canvasSubset.set(0, 0, getWidth(), height);
			canvas.drawBitmap(bitmap, bitmapSubset, canvasSubset, paint);
	    } else {
	        super.onDraw(canvas);
	    }
	}

}
