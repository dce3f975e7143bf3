package com.master.booster.apptask;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The status bar colour for a screen of the given colour: a darker shade of it.
     */
    public static int toStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.85f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
