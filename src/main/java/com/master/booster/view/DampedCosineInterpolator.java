/*
 * Maps animation progress t to 1 − e^(−t/damping)·cos(frequency·t), which starts at 0, oscillates
 * around 1 and settles there.
 */
package com.master.booster.view;

import android.view.animation.Interpolator;

/**
 * Damped cosine interpolator: 1 - e^(-t / damping) * cos(frequency * t).
 */
public class DampedCosineInterpolator implements Interpolator {

    double damping = 1;
    double frequency = 10;

    public DampedCosineInterpolator(double damp, double freq) {
        damping = damp;
        frequency = freq;
    }

    @Override
    public float getInterpolation(float t) {
        // Example with t = 1, damping 0.2 and frequency 20: e^−5 ≈ 0.0067 and cos 20 ≈ 0.408, so
        // the result is ≈ 0.997.
        return (float)(-1.0 * Math.pow(Math.E, -t / damping) * Math.cos(frequency * t) + 1.0);
    }

}
