/*
 * A view that draws a white 2 dp circle outline at x equal to half the screen width and y 202 dp,
 * with a radius read from an AnimValue holder. setAnimParams sets up a ValueAnimator for one 2.5 s
 * run with a DampedCosineInterpolator and then starts it.
 */
package com.master.booster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.master.booster.apptask.DisplayUtils;

public class CircleScaleAnim extends View {
    private Context context;
    private Paint paint;
    private float radius = 100;
    private AnimValue anim = new AnimValue();

    public CircleScaleAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
    }

    private void setAnimParams(ValueAnimator anim) {
        anim.setDuration(2500);
        // Damping 0.2 with frequency 20 gives a curve that overshoots, swings around 1 and
        // settles; see DampedCosineInterpolator.
        anim.setInterpolator(new DampedCosineInterpolator(0.2, 20));
        anim.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count of 0 means the animator runs once, so the RESTART mode never applies.
        anim.setRepeatCount(0);
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division halves the screen width in whole pixels, and the radius comes from
        // anim.getValue().
        canvas.drawCircle(DisplayUtils.getScreenWidth() / 2,
                DisplayUtils.dpToPx(context, 202), anim.getValue(), paint);
    }

    class AnimValue {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
