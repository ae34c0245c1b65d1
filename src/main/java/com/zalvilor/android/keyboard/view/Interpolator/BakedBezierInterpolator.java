package com.zalvilor.android.keyboard.view.Interpolator;

import android.view.animation.Interpolator;

/**
 * Ease-in-out curve: the cubic bezier (0.4, 0, 0.2, 1) baked into a table once and read back with
 * linear interpolation.
 */
public final class BakedBezierInterpolator implements Interpolator {

    private static final BakedBezierInterpolator INSTANCE = new BakedBezierInterpolator();

    private static final int STEPS = 100;

    private final float[] mValues = new float[STEPS + 1];

    public static BakedBezierInterpolator getInstance() {
        return INSTANCE;
    }

    private BakedBezierInterpolator() {
        // Walks the curve's parameter finely and keeps, per x step, the y where x is first reached.
        int index = 0;
        for (int i = 0; i <= 10000 && index <= STEPS; i++) {
            float t = i / 10000f;
            float u = 1 - t;
            float x = 3 * u * u * t * 0.4f + 3 * u * t * t * 0.2f + t * t * t;
            float y = 3 * u * t * t + t * t * t;
            while (index <= STEPS && x >= index / (float) STEPS) {
                mValues[index++] = y;
            }
        }
        while (index <= STEPS) {
            mValues[index++] = 1f;
        }
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        if (input <= 0f) {
            return 0f;
        }
        float position = input * STEPS;
        int index = (int) position;
        return mValues[index] + (position - index) * (mValues[index + 1] - mValues[index]);
    }
}
