/*
 * Measures an image view so that its height follows the image's own shape at whatever width the
 * layout gives it. The usual measuring runs first, and then only the height is replaced.
 */
package com.miletec.corners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView which supports automatic height adjust due to width and original image aspect.
 */
public final class AspectPreserveImageView extends ImageView {

    public AspectPreserveImageView(final Context context) {
        super(context);
    }

    public AspectPreserveImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectPreserveImageView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int scaledWidth = getMeasuredWidth();
        int originalWidth = getDrawable().getIntrinsicWidth();
        int originalHeight = getDrawable().getIntrinsicHeight();

        // A drawable reports -1 when it has no intrinsic size, and then the default measurement is
        // kept. For example, a 200x100 image measured 300 wide gives a ratio of 1.5 and a height
        // of 150.
        if (originalHeight >= 0 && originalWidth >= 0) {
            float ratio = (float)scaledWidth / (float)originalWidth;
            int scaledHeight = Math.round(originalHeight * ratio);
            setMeasuredDimension(scaledWidth, scaledHeight);
        }
    }
}
