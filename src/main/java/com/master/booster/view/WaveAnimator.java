/*
 * Drives a WaveView through three property animations that start at the same moment. The wave
 * shift loops from 0 to 1 every second. The water level rises once from 0 to the given fraction
 * over ten seconds, slowing near the end. The amplitude swings between 0.0001 and 0.06 and back,
 * with each pass taking five seconds. The animators find the WaveView setters by property name,
 * such as setWaveShiftRatio.
 */
package com.master.booster.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {
    private WaveView waveView;
    private AnimatorSet animatorSet;

    public WaveAnimator(WaveView waveView, float percentage) {
        this.waveView = waveView;
        createAnimators(percentage);
    }

    private void createAnimators(float percentage) {
        List<Animator> animators = new ArrayList<Animator>();

        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView,
                "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView,
                "waterLevelRatio", 0f, percentage);
        waterLevelAnim.setDuration(10000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animators.add(waterLevelAnim);

        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView,
                "amplitudeRatio", 0.0001f, 0.06f);
        amplitudeAnim.setRepeatCount(ObjectAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        animatorSet = new AnimatorSet();
        // The two infinite animators keep the set running, so it stops only when cancel is called.
        animatorSet.playTogether(animators);

    }

    /**
     * The wave is shown before the animations start, so the first animated frames are drawn.
     */
    public void startWave() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
