/*
 * Draws an animated thermometer: a coloured fill masked to the shape of an inner bitmap with an
 * outer frame on top, or a snow image in static mode. onSizeChanged builds the drawing rectangles
 * from the view size and only then sets ready, so onDraw paints nothing before the first layout.
 * Each animated frame derives a fill level from elapsed time, masks a coloured rectangle against
 * the inner bitmap in an offscreen layer and draws the frame. While looping is true it then posts
 * another invalidate. setAnimationEnabled switches between this animation and the static snow
 * image.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.intelligent.speedy.master.app.R;

public class ThermometerView extends View {
    private Bitmap innerBitmap;
    private Drawable outerDrawable;
    private Drawable snowDrawable;

    /**
     * dstRect is where the inner bitmap and the outer frame go, srcRect covers the whole inner
     * bitmap, and fillRect shares dstRect's sides with a top that moves each frame.
     */
    private Rect dstRect;
    private Rect srcRect;
    private Rect fillRect;

    private Paint paint;
    private Xfermode xfermode;
    private PaintFlagsDrawFilter drawFilter;

    private Interpolator interpolator;
    private boolean staticMode;
    /**
     * -1 means no frame has run yet. onDraw replaces it with the first frame's time and resets it
     * at the start of each cycle.
     */
    private long startTime;
    private boolean ready;
    private boolean stopped;
    private boolean looping;

    public ThermometerView(Context context) {
        super(context);
        init();
    }

    public ThermometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThermometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void updateBounds() {
        int width = getWidth();
        int height = getHeight();

        dstRect = new Rect(0, 0, width, height);

        Rect snowRect = new Rect(dstRect);
        // Scales the snow to the view height, keeping its aspect ratio, and centres it. For
        // example, a 50×100 drawable in a 200×300 view gets width 150 and delta 25, so its bounds
        // run from 25 to 175.
        int snowWidth = snowDrawable.getIntrinsicWidth() * height / snowDrawable.getIntrinsicHeight();
        int delta = (width - snowWidth) / 2;
        snowRect.left += delta;
        snowRect.right -= delta;
        snowDrawable.setBounds(snowRect);

        // Fits the inner bitmap the same way: its width at full view height, centred by trimming
        // delta off both sides of dstRect.
        int innerWidth = height * innerBitmap.getWidth() / innerBitmap.getHeight();
        delta = (width - innerWidth) / 2;
        dstRect.left += delta;
        dstRect.right -= delta;

        // Copied after centring, so the fill starts out covering exactly the inner bitmap's area.
        fillRect = new Rect(dstRect);
        outerDrawable.setBounds(dstRect);
    }

    void init() {
        stopped = false;
        looping = true;
        ready = false;
        startTime = -1;
        staticMode = false;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Clears no flags (0) and turns on antialiasing and bitmap filtering for every draw on the
        // canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        outerDrawable = getResources().getDrawable(R.drawable.thermo_outer);
        snowDrawable = getResources().getDrawable(R.drawable.cpu_cool_down_snow);

        BitmapDrawable inner = (BitmapDrawable) getResources().getDrawable(R.drawable.thermo_inner);
        if (inner != null) {
            innerBitmap = inner.getBitmap();
        } else {
            staticMode = true;
        }
        srcRect = new Rect(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        setWillNotDraw(false);
        interpolator = new LinearInterpolator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (ready) {
            final int period = 5000;
            if (staticMode || stopped) {
                snowDrawable.draw(canvas);
                return;
            } else {
                long now = System.currentTimeMillis();
                if (startTime == -1) {
                    startTime = now;
                }

                // Elapsed time over the 5000 ms period. At 2500 ms this gives 0.5, and the linear
                // interpolator passes it through unchanged.
                float normalizedTime = (now - startTime) * 1.0f / period;
                float fillPercent = interpolator.getInterpolation(normalizedTime);

                // Once past 0.9 (about 4500 ms) the next frame restarts the cycle, so fillPercent
                // stays near 0 to 0.9 plus one frame's step.
                if (fillPercent > 0.9) {
                    startTime = now;
                }

                // The fill's top sits at (0.1 + fillPercent) of the height: 10% down at the start
                // and at the bottom by 0.9, so the fill shrinks over each cycle.
                fillRect.top = (int) ((0.1f + fillPercent) * getHeight());
                // An offscreen layer confines the DST_IN masking to the fill rectangle, so what is
                // already on the canvas is left alone.
                int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                        Canvas.MATRIX_SAVE_FLAG |
                                Canvas.CLIP_SAVE_FLAG |
                                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                                Canvas.CLIP_TO_LAYER_SAVE_FLAG
                );
                // Green and blue follow the fill level, so the colour moves from pure red
                // (255,0,0) at 0 towards pale pink (255,229,229) at 0.9.
                int value = (int) (255 * fillPercent);
                paint.setColor(Color.rgb(0xff, value, value));
                canvas.drawRect(fillRect, paint);
                // DST_IN keeps the fill only where the inner bitmap is opaque. The mode is cleared
                // right after, so later draws with this paint are normal.
                paint.setXfermode(xfermode);
                canvas.drawBitmap(innerBitmap, srcRect, dstRect, paint);
                paint.setXfermode(null);
                canvas.restoreToCount(save);
                // Drawn after the layer is restored, so the frame sits on top and is not masked.
                outerDrawable.draw(canvas);
                if (looping) {
                    // Calling postInvalidate from onDraw schedules the next frame, which keeps the
                    // animation running frame after frame.
                    postInvalidate();
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
        // ready is set only after updateBounds, so onDraw never uses rectangles before they exist.
        ready = true;
        postInvalidate();
    }

    public void setAnimationEnabled(boolean enabled) {
        // Does not invalidate by itself. After a static draw no more frames are posted, so the
        // change appears only when something invalidates the view.
        this.staticMode = !enabled;
    }
}
