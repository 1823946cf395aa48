/*
 * Paints a TextView's glyphs with a vertical linear gradient from a top color to a bottom color,
 * both white unless XML attributes set them. After every layout the gradient is fitted to the
 * text's bounding box and installed as the paint's shader, and it is rebuilt only when that box
 * moves.
 */
package com.miletec.framework.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miletec.framework.R;

import java.util.logging.Logger;

/**
 * TextView subclass, which colors text using gradient between predefined two colors.
 * <p/> {@see R.styleable.GradientColoredTextView for styleable attributes}
 */
public final class GradientColoredTextView extends TextView {

    private static final Logger LOG = Logger.getLogger(GradientColoredTextView.class.getName());

    private int topColor = Color.WHITE;
    private int bottomColor = Color.WHITE;

    public GradientColoredTextView(Context context) {
        super(context);
    }

    public GradientColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFromXml(context, attrs);
    }

    public GradientColoredTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFromXml(context, attrs);
    }


    /**
     * Only the constructors that take attributes call this. If reading fails, the warning is
     * logged and any color already read is kept, so the top color can change while the bottom
     * stays white; the typed array is recycled either way.
     */
    private void loadFromXml(Context context, AttributeSet attrs) {
        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientColoredTextView, 0, 0);
        try {
            this.topColor = attributes.getColor(R.styleable.GradientColoredTextView_top_color, Color.WHITE);
            this.bottomColor = attributes.getColor(R.styleable.GradientColoredTextView_bottom_color, Color.WHITE);
        } catch (Throwable t) {
            LOG.warning("failed to parse colors for GradientColoredTextView: " + t.getMessage());
        } finally {
            attributes.recycle();
        }
    }

    private final Rect boundsBuffer = new Rect();
    /**
     * Last gradient bounds, -1 until the first build; they let resetGradient skip making a new
     * shader when a layout leaves the bounds unchanged.
     */
    private int oldGradientBottom = -1;
    private int oldGradientTop = -1;



    /**
     * {@inheritDoc}
     *
     * @see android.widget.TextView#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resetGradient();
    }


    private void resetGradient() {
        final TextPaint paint = getPaint();

        paint.getTextBounds(getText().toString(), 0, getText().length(), boundsBuffer);

        // The gradient ends one pixel above the font's lowest descent inside the bottom padding
        // and spans the text's bounds height upward; for height 100, descent bottom 5, bottom
        // padding 10 and text 30 pixels high, it runs from 54 to 84.
        final int gradientBottom = getHeight() - paint.getFontMetricsInt().bottom - getTotalPaddingBottom() - 1;
        final int gradientTop = gradientBottom - boundsBuffer.height();

        if (oldGradientTop != gradientTop || oldGradientBottom != gradientBottom) {
            final int[] colors = new int[]{topColor, bottomColor};
            final float[] colorsPositions = new float[]{0, 1};
            // MIRROR reflects the gradient beyond these bounds, so glyph parts outside the box get
            // mirrored colors instead of a flat edge color.
            final LinearGradient gradient = new LinearGradient(
                    0, gradientTop, 0, gradientBottom, colors, colorsPositions, Shader.TileMode.MIRROR);

            paint.setShader(gradient);

            oldGradientTop = gradientTop;
            oldGradientBottom = gradientBottom;
        }
    }

}
