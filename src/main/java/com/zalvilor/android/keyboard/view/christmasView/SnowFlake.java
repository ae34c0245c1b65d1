/*
 * A single falling particle for a snow scene. create gives it a random radius, speed, sideways
 * drift and starting point inside the given bounds. Each draw call advances it one frame and then
 * paints a circle with the Paint it shares with other flakes. Radius, speed and drift stay fixed
 * for each flake, and only the position changes.
 */
package com.zalvilor.android.keyboard.view.christmasView;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One snow flake: it falls and drifts sideways a little each frame and starts again at the top
 * once it leaves the view.
 */
public class SnowFlake {
    private static final Random RANDOM = new Random();
    private static final float MIN_SIZE = 2f;
    private static final float MAX_SIZE = 8f;
    private static final float MIN_SPEED = 2f;
    private static final float MAX_SPEED = 6f;
    private static final float MAX_DRIFT = 1.5f;

    private final int mWidth;
    private final int mHeight;
    private final Paint mPaint;
    private final float mSize;
    private final float mSpeed;
    private final float mDrift;
    private float mX;
    private float mY;

    private SnowFlake(int width, int height, Paint paint) {
        mWidth = width;
        mHeight = height;
        mPaint = paint;
        mSize = MIN_SIZE + RANDOM.nextFloat() * (MAX_SIZE - MIN_SIZE);
        mSpeed = MIN_SPEED + RANDOM.nextFloat() * (MAX_SPEED - MIN_SPEED);
        // The drift is uniform between -1.5 and 1.5 pixels per frame, so flakes lean either way.
        mDrift = (RANDOM.nextFloat() * 2 - 1) * MAX_DRIFT;
        mX = RANDOM.nextFloat() * width;
        mY = RANDOM.nextFloat() * height;
    }

    public static SnowFlake create(int width, int height, Paint paint) {
        return new SnowFlake(width, height, paint);
    }

    /**
     * Moves the flake one step and paints it.
     */
    public void draw(Canvas canvas) {
        mY += mSpeed;
        mX += mDrift;
        // The flake respawns only once its whole circle is below the bottom edge, reentering just
        // above the top at a random x; for example, a flake of radius 4 restarts at y = -4.
        if (mY - mSize > mHeight) {
            mY = -mSize;
            mX = RANDOM.nextFloat() * mWidth;
        }
        // Horizontal wrap: a flake that fully leaves one side is placed just off the other side,
        // keeping its y.
        if (mX < -mSize) {
            mX = mWidth + mSize;
        } else if (mX > mWidth + mSize) {
            mX = -mSize;
        }
        canvas.drawCircle(mX, mY, mSize, mPaint);
    }
}
