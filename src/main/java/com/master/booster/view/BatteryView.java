/*
 * Draws a filled red bar that rises from the bottom to show a battery level. setPercent turns a
 * 0–100 value into a fraction and invalidates. onDraw then paints a rectangle whose height is that
 * fraction of 73 dp, in the colour init sets up once.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.config.DebugFlags;

/**
 * A special view for showing battery percentages.
 */
public class BatteryView extends View {
    private static final String TAG = BatteryView.class.getSimpleName();
	private Context context;
    /**
     * Holds a fraction rather than a percent, because setPercent divides its input by 100, so 50
     * is stored as 0.5.
     */
    private float percent;
    private Paint paint;

    public BatteryView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.color_FFFF5C5C));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar's top is the bottom edge minus fraction × 73 dp. For example, 0.5 on a density-1
        // screen gives 36.5 px, so the lowest 36.5 px are filled whatever the view's own height.
        canvas.drawRect(0, (getBottom() - DisplayUtils.dpToPx(context, 73) * percent),
                getRight(), getBottom(), paint);
    }

    public void setPercent(float percent) {
        // invalidate schedules onDraw with the new fraction, and inputs above 100 give a bar
        // taller than 73 dp.
        this.percent = percent / 100.0f;
        this.invalidate();

        if (DebugFlags.enabled) {
            Log.d(TAG, "mPercent:" + this.percent + ", percent:" + percent);
        }
    }
}
