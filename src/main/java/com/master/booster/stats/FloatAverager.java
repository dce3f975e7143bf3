/*
 * Holds one shared queue of float samples and reports their arithmetic mean, which is 0 when the
 * queue is empty.
 */
package com.master.booster.stats;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 数据平均
 */
public class FloatAverager {

    private static FloatAverager instance = new FloatAverager();

    /**
     * Package-private, so code in the same package adds and removes samples directly.
     */
    Queue<Float> samples = new LinkedList<>();

    private FloatAverager() {
    }

    public static FloatAverager getInstance() {
        return instance;
    }

    /**
     * Sums all samples and divides by their count; for example, 30, 40 and 50 give 120 / 3 = 40.
     * The size check avoids 0/0, which would give NaN.
     */
    public float getAverage() {
        float sum = 0;
        for (float sample : samples) {
            sum += sample;
        }
        if (samples.size() > 0) {
            return sum / samples.size();
        }
        return 0f;
    }
}
