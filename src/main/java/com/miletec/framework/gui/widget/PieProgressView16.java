package com.miletec.framework.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.miletec.framework.R;
import com.miletec.framework.tools.Guard;

import java.util.logging.Logger;

/**
 * Class internals implementation.
 */
public class PieProgressView16 extends View implements Handler.Callback {
    /**
     * Self logger.
     */
    private static final Logger LOG = Logger.getLogger (PieProgressView16.class.getName ());

    /**
     * Temporary variable for image bounds estimation.
     *
     * This is made to avoid memory allocation.
     */
    private final Rect bounds_cache = new Rect ();

    /**
     * Bounds of the drawn pie.
     */
    private final RectF oval = new RectF ();

    /**
     * Only instance of drawing primitive.
     *
     * Set up for bitmap filtering and anti-aliasing in constructors.
     */
    private final Paint paint = new Paint ();

    /**
     * If true then 'renderedSource' should be recycled.
     * If false then it shouldn't.
     * This depends on was it rendered from 'source' or
     * taken directly from 'BitmapDrawable'.
     */
    private boolean needRecycle = true;

    /**
     * Value determined in {@link #setupAnimationSpeed(float)} method.
     *
     * It shows how fast will be animation.
     *
     * Units: degrees per millisecond.
     */
    private float animationSpeed;

    /**
     * Last update time in nanoseconds.
     */
    private long lastUpdateTime = -1;

    /**
     * At which positive sign image should
     * be drawn.
     * Should never be 0 after creation.
     */
    private int currentSign = +1;

    /**
     * Current angle in degrees.
     * When it exceeds 360 degrees it wraps around and
     * {@link #currentSign} is changed.
     */
    private int currentAngle = 270;

    /**
     * Bitmap used by the pie shader.
     *
     * Either taken from a 'BitmapDrawable' or rendered
     * from a drawable (see {@link #needRecycle}).
     */
    Bitmap renderedSource;

    /**
     * Drawable without intrinsic size.
     *
     * Content of this field means that we should render it onto
     * 'renderedSource' after view will be rendered and it will be
     * known its size.
     */
    private Drawable source;

    /**
     * Handler for start, stop and invalidation during animation.
     *
     * {@link #handleMessage(android.os.Message)} simply do
     * {@link #invalidate()} call. This call relive
     * {@link #onDraw(android.graphics.Canvas)} call later (as
     * posted event in UI event queue).
     */
    final Handler updater;

    /**
     * Construct instance in code.
     * @param context context
     */
    public PieProgressView16(Context context) {
        super(context);

        // Each constructor creates the handler itself because the field is final and must be set
        // in every path.
        this.updater = new Handler(this);

        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);
    }

    /**
     * Construct instance from .xml file.
     * @param context context
     * @param attrs attributes
     */
    public PieProgressView16(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.updater = new Handler(this);

        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);

        // The XML attributes are read after the paint is set up, because setupPieFill may assign a
        // shader to it.
        this.loadFromXml(context, attrs);
    }

    /**
     * Construct instance from .xml file.
     * @param context context
     * @param attrs attributes
     * @param defStyle default style
     */
    public PieProgressView16(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.updater = new Handler(this);

        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);

        this.loadFromXml(context, attrs);
    }

    /**
     * Loads state from XML file.
     * @param context context
     * @param attrs attributed defined in XML file
     */
    private void loadFromXml(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PieProgressView, 0, 0);

        try {
            // When the attribute is missing, one full cycle takes 1 second.
            float period_seconds = ta.getFloat(R.styleable.PieProgressView_period_seconds, 1.0f);
            this.setupAnimationSpeed(period_seconds);

            Drawable bitmap = ta.getDrawable(R.styleable.PieProgressView_image);
            this.setupPieFill(bitmap);
        } catch (Throwable ex) {
            LOG.warning("failed to setup bitmap for PieProgressView: " + ex.getMessage());
        } finally {
            ta.recycle();
        }
    }

    /**
     * Setups animation speed to one that corresponds
     * to passed value.
     * @param seconds less than or equal to 0 means "don't animate"
     */
    public void setPeriod(float seconds) {
        this.setupAnimationSpeed(seconds);
    }

    /**
     * Set image to be drawn in progress view.
     *
     * Internal fields and some constants will be filled.
     * @param idDrawable identifier of drawable
     */
    public void setImage(int idDrawable) {
        Drawable bitmap = this.getContext().getResources().getDrawable(idDrawable);
        // The old bitmap is freed before the new one is set up, so a bitmap this class rendered is
        // recycled and the shader no longer refers to it.
        this.freeResources();
        if (null == bitmap) {
            // A null drawable leaves nothing to draw, so the frame loop is stopped; the
            // sendEmptyMessage below then starts it again.
            this.updater.removeMessages(0);
        }
        try {
            this.setupPieFill(bitmap);
            if (!this.updater.hasMessages(0)) {
                this.updater.sendEmptyMessage(0);
            }
        } catch (Throwable ex) {
            LOG.warning("failed to setup bitmap for PieProgressView: " + ex.getMessage());
        }
    }

    /**
     * Setups internal field {@link #animationSpeed}.
     * @param seconds float value: 1.3f means 1.3 seconds
     */
    private void setupAnimationSpeed(float seconds) {
        // Example: 1.3 seconds gives 1300 ms and 360 / 1300, about 0.277 degrees per millisecond;
        // periods under 0.5 ms round to 0 and disable animation.
        long ms = Math.round(seconds * 1e3f);
        if (0 < ms) {
            this.animationSpeed = 360F / (float) ms;
        } else {
            this.animationSpeed = 0F;
        }
    }

    /**
     * Setup new image for pie fill
     * @param bitmap bitmap
     */
    private void setupPieFill(Drawable bitmap) {
        if (null != bitmap) {
            // A drawable with no intrinsic size is kept in 'source' and rendered once the view's
            // width and height are known.
            if (bitmap.getIntrinsicWidth () > 0 && bitmap.getIntrinsicHeight () > 0) {
                Bitmap source;
                if (bitmap instanceof BitmapDrawable) {
                    source = ((BitmapDrawable) bitmap).getBitmap ();
                    // The bitmap belongs to the BitmapDrawable, so freeResources must not recycle
                    // it.
                    this.needRecycle = false;
                } else {
                    source = this.renderDrawableIntoBitmap (
                        bitmap,
                        bitmap.getIntrinsicWidth(),
                        bitmap.getIntrinsicHeight ()
                    );
                    this.needRecycle = true;
                }

                // This assignment must come before setupPaint, which checks that renderedSource
                // has been set.
                this.renderedSource = source;
                this.setupPaint();
                // NOTE: Start just before entering into
                //       queue
                this.updater.sendEmptyMessage(0);
            } else {
                // Let more specific code to handle
                // it. See #setupSourceWithoutIntrinsicBounds().
                this.source = bitmap;
                // The frame loop starts here too; the first frame renders the source.
                if (!this.updater.hasMessages(0)) {
                    this.updater.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Renders passed drawable onto bitmap with specified size
     * @param image image
     * @param width width
     * @param height height
     */
    private Bitmap renderDrawableIntoBitmap(Drawable image, int width, int height) {
        Bitmap rc = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The reused bounds_cache avoids allocating a Rect for each render.
        this.bounds_cache.set(0, 0, width, height);
        image.setBounds(this.bounds_cache);

        Canvas canvas = new Canvas(rc);
        image.draw(canvas);

        return rc;
    }

    /**
     * Setups state accordingly to {@link #onLayout(boolean, int, int, int, int)}
     * method execution.
     */
    private void setupSourceWithoutIntrinsicBounds() {
        // If this runs before layout, width or height is 0 and Bitmap.createBitmap throws.
        this.renderedSource = this.renderDrawableIntoBitmap (
            this.source,
            this.getWidth(),
            this.getHeight()
        );
        this.needRecycle = true;
        this.setupPaint();
    }

    /**
     * Setups 'paint' accordingly to current state of object.
     */
    private void setupPaint() {
        // CLAMP tiling stretches the edge pixels when the oval is larger than the bitmap.
        Guard.check(null != this.renderedSource, "'renderedSource' has not been set up");

        Shader shader = new BitmapShader (
           this.renderedSource,
           Shader.TileMode.CLAMP,
           Shader.TileMode.CLAMP
        );

        this.paint.setShader(shader);
    }


    /**
     * Frees used resources.
     */
    private void freeResources() {
        if (this.needRecycle && null != this.renderedSource) {
            // NOTE: This object was constructed by this class.
            this.renderedSource.recycle();
        }

        // Set to null whether or not the bitmap was recycled, so onDraw treats the view as empty
        // until a new image is set.
        this.renderedSource = null;

        // NOTE: This is important:
        //       1. renderedSource is recycled
        //       2. renderedSource is null
        //       3. shader continues to use recycled source
        //       4. runtime error
        this.paint.setShader(null);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When a bitmap is present, its pixel size replaces the size the parent proposed, so
        // layout_width and layout_height have no effect.
        if (null != this.renderedSource) {
            this.setMeasuredDimension(
                this.renderedSource.getWidth(),
                this.renderedSource.getHeight()
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The oval fills the whole view, so a view that is not square draws an ellipse.
        this.oval.set(0, 0, this.getWidth(), this.getHeight());

        // Drawable without intrinsic size is rendered once the view size is known.
        if ((null == this.renderedSource) && (null != this.source)) {
            this.setupSourceWithoutIntrinsicBounds();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The frame loop stopped on detach starts again while a source is left to render.
        if (null != this.source && !this.updater.hasMessages(0)) {
            this.updater.sendEmptyMessage(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Freeing here means a view that is detached and attached again keeps only 'source', if
        // any, and redraws empty when its image came from a bitmap or was set through setImage.
        this.freeResources();
        // The frame loop ends with the window, so it holds neither the view nor its context.
        this.updater.removeMessages(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == this.renderedSource) {
            if (null == this.source) {
                return; // Nothing to draw
            }

            this.setupSourceWithoutIntrinsicBounds();
        }

        // The first frame only records the time; later frames advance the angle by the elapsed
        // time, so speed does not depend on frame rate.
        if (-1 != this.lastUpdateTime) {
            long now = System.nanoTime();
            long diff_ns = now - this.lastUpdateTime;
            this.lastUpdateTime = now;

            // Example: 33 ms at 0.36 degrees per ms adds about 12 degrees.
            this.currentAngle += Math.round((float) diff_ns / 1e6F * this.animationSpeed);
        } else {
            this.lastUpdateTime = System.nanoTime();
        }

        // Only one wrap is applied per frame, so a delay longer than one period leaves the angle
        // above 360 until later frames.
        if (360 < this.currentAngle) {
            this.currentAngle -= 360;
            // Each wrap flips the sign, so the pie alternately fills and then empties around the
            // circle.
            this.currentSign *= -1;
        }

        float angle_draw =
            ((this.currentSign > 0) ? (float)this.currentAngle : (float)(360 - this.currentAngle));

        // Drawing starts at 270 degrees, the top of the oval, with the sweep direction set by
        // currentSign.
        if (null != this.renderedSource) {
            canvas.drawArc (
               this.oval,
               270F,
               (float) this.currentSign * angle_draw,
               true,
               this.paint
            );
        }
    }

    /**
     * Handle updates event by calling {@link #invalidate()} method.
     * @param msg message
     * @return always {@code true}
     */
    @Override
    public boolean handleMessage(Message msg) {
        this.invalidate();
        // NOTE: desired FPS is 30.
        this.updater.sendEmptyMessageDelayed(0, (int) (1e3f / 30f));

        return true;
    }
}
