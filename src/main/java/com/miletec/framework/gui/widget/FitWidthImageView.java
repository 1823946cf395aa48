package com.miletec.framework.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miletec.framework.R;

import java.util.logging.Logger;

/**
 * ImageView, which scales its image to match the width of the view avoiding stretching.
 * <p/>
 * {@see R.styleable.FitWidthImageView for styleable attributes}
 */
public final class FitWidthImageView extends ImageView {

    private static final Logger LOG = Logger.getLogger(FitWidthImageView.class.getName());

    private ContentGravity gravity = ContentGravity.CENTER;

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFromXml(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFromXml(context, attrs);
    }


    private void loadFromXml(Context context, AttributeSet attrs) {
        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.FitWidthImageView, 0, 0);
        try {
            final int gravity = attributes.getInt(
                    R.styleable.FitWidthImageView_gravity, ContentGravity.CENTER.ordinal());
            // A stored value outside the enum range throws, is logged, and leaves gravity at
            // CENTER.
            this.gravity = ContentGravity.values()[gravity];
        } catch (Throwable t) {
            LOG.warning("failed to parse gravity for FitWidthImageView: " + t.getMessage());
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Returns the gravity which is used to position the image, which has been scaled to match
     * the width of the view. It is {@link ContentGravity#CENTER} by default.
     *
     * @return non-null reference for image gravity.
     */
    public ContentGravity getGravity() {
        return gravity;
    }

    public void setGravity(ContentGravity gravity) {
        if (null == gravity) {
            throw new IllegalArgumentException("'gravity' must be non-null reference");
        }

        this.gravity = gravity;
    }


    /**
     * {@inheritDoc}
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A drawable with zero intrinsic width is skipped, which avoids dividing by zero.
        if (null != getDrawable() && 0 != getDrawable().getIntrinsicWidth()) {
            // Scales by width only. For example, a 100 px wide image in a 300 px view gets scale
            // 3, and its height grows by the same factor.
            final float scale = (float) getMeasuredWidth() / getDrawable().getIntrinsicWidth();
            final Matrix matrix = new Matrix();

            if (ContentGravity.BOTTOM == gravity) {
                matrix.postScale(scale, scale);
                // Shifts the scaled image up or down so its bottom edge meets the view's bottom
                // edge.
                matrix.postTranslate(0, getMeasuredHeight() - getDrawable().getIntrinsicHeight() * scale);
            } else if (ContentGravity.CENTER == gravity) {
                matrix.postScale(scale, scale);
            }

            // The matrix takes effect only when the scale type is MATRIX.
            setImageMatrix(matrix);
        }


    }

    /**
     * Describes position of content image inside of {@link FitWidthImageView}.
     * Content image is scaled to fit within horizontal edges of {@link FitWidthImageView}.
     */
    public enum ContentGravity {

        /**
         * Only scale the image, without vertical translation.
         */
        CENTER,

        /**
         * Align image to bottom edge of FitWidthImageView.
         */
        BOTTOM

    }

}
