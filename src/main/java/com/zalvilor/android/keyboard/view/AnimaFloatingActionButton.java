/*
 * A floating action button that scales itself in and out with animations, follows a scale value
 * set from outside, and can paint a snow bitmap on top of itself. The constructor registers the
 * button with the shared ChristmasObserver. onFinish then fades the snow in by stepping the paint
 * alpha from 0 to 255 over 2000 ms. onListenerRelease cancels any running fade and shows the snow
 * at full alpha. onDraw paints the snow only while both mIsChristmas and mIsPrepareDraw are true,
 * and onFinish sets only the second of these.
 */
package com.zalvilor.android.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.market.ChristmasObserver;

/**
 * 暴露出来一些主题商店所需要使用的方法.
 */
public class AnimaFloatingActionButton extends FloatingActionButton implements
        ChristmasObserver.onSnowFinishListener {

    /**
     * True from the moment the out-animation starts until it ends or is cancelled; while true,
     * animateOut ignores further calls.
     */
    private boolean isAnimaing;

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * The smallest scale, as a multiple of its size, at or below which this FAB is hidden.
     */
    public static final double MIN_FAB_SIZE = 0.05;

    /**
     * Duration in milliseconds shared by animateIn and animateOut.
     */
    private static final int ANIMA_DURATION = 300;

    private int mWidth;

    private Paint mPaint;

    /**
     * Full paint alpha: the end value of the snow fade and the alpha that onListenerRelease
     * applies at once.
     */
    private static final int SONW_ANIMA_SCALE = 255;
    /**
     * 动画播放用时.
     */
    private static final int SONW_ANIMA_DURATION = 2000;

    private ChristmasObserver mChristmasObserver;

    /**
     * Set only through setIsChristmas; the snow is never drawn while this is false, even after
     * onFinish.
     */
    private boolean mIsChristmas;

    private boolean mIsPrepareDraw;

    /**
     * Kept so that onListenerRelease can cancel a fade that is still running.
     */
    private ValueAnimator mAnimator;

    public AnimaFloatingActionButton(Context context) {
        this(context, null);
    }

    public AnimaFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimaFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        // Registering here means observer callbacks can reach this button as soon as it is
        // constructed.
        mChristmasObserver = ChristmasObserver.getChristmasInstance();
        mChristmasObserver.addOnSnowFinishListener(this);
    }

    public void animateIn() {
        // Acts only on INVISIBLE, the state animateOut and changeScale leave behind; a VISIBLE or
        // GONE button is left untouched. The scale returns to 1 from wherever animateOut or
        // changeScale left it.
        if (getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
            ViewCompat.animate(this).scaleX(1.0F)
                    .scaleY(1.0F)
                    .setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(null)
                    .setDuration(ANIMA_DURATION)
                    .setListener(new ViewPropertyAnimatorListener() {

                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            view.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        }
    }

    public void animateOut() {
        if (!isAnimaing) {
            ViewCompat.animate(this).scaleX(0f).scaleY(0f)
                    .setInterpolator(INTERPOLATOR).withLayer()
                    .setDuration(ANIMA_DURATION)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            isAnimaing = true;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            isAnimaing = false;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // Hiding the button after it shrinks to 0 is what lets the INVISIBLE
                            // check in animateIn pass on the next call.
                            view.setVisibility(View.INVISIBLE);
                            isAnimaing = false;
                        }
                    })
                    .start();
        }
    }

    /**
     * Example: a scale of 0.05 or below hides the button and keeps its last scale; 0.5 makes it
     * visible at half size.
     */
    public void changeScale(float scale) {
        if (scale <= MIN_FAB_SIZE) {
            setVisibility(View.INVISIBLE);
        } else {
            if (getVisibility() == View.INVISIBLE) {
                setVisibility(View.VISIBLE);
            }
            setScaleX(scale);
            setScaleY(scale);
            invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both flags are needed. setIsChristmas and setIsPrepareDraw each call invalidate so the
        // change shows on the next frame.
        if (mIsChristmas && mIsPrepareDraw) {
            drawBitmap(canvas);
        }
    }

    public void setIsChristmas(boolean isChristmas) {
        mIsChristmas = isChristmas;
        invalidate();
    }

    public void setIsPrepareDraw(boolean isPrepareDraw) {
        mIsPrepareDraw = isPrepareDraw;
        invalidate();
    }

    /**
     * 画积雪效果.
     *
     * @param canvas canvas
     */
    private void drawBitmap(Canvas canvas) {
        // decodeResource fills outWidth and outHeight in these options; their ratio keeps the
        // snow's aspect when it is scaled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        mWidth = getMeasuredWidth();
        int padLeft = (int) getResources().getDimension(R.dimen.market_fab_pading_left_christmas);
        int padTop = (int) getResources().getDimension(R.dimen.market_fab_pading_top_christmas);
        // The target width leaves padLeft on both sides. Example: 168 px wide with padLeft 14
        // gives 140; a 280 px source gives scale 0.5, so height is half of outHeight. The bitmap
        // is decoded and scaled again on every draw.
        float width = mWidth - padLeft * 2;
        Bitmap snowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_fab_snow, options);
        float scale = width / options.outWidth;
        int height = (int) (options.outHeight * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(snowBitmap, (int) width, height, true);
        canvas.drawBitmap(bitmap, padLeft, padTop, mPaint);
    }

    /**
     * onLayout.
     * @param changed isChange
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // drawBitmap also overwrites mWidth with the measured width before using it.
        mWidth = getWidth();
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    public int getMarginBottom() {
        int marginBottom = 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    @Override
    public void onFinish() {
        // Lets the snow draw once mIsChristmas is also true, then starts the fade from alpha 0.
        mIsPrepareDraw = true;
        startAnim();
    }

    @Override
    public void onListenerRelease() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        // Skips the fade: the snow appears at full alpha, and both draw flags are set.
        mPaint.setAlpha(SONW_ANIMA_SCALE);
        setIsChristmas(true);
        setIsPrepareDraw(true);
    }

    /**
     * 开始动画.
     */
    private void startAnim() {
        mAnimator = new ValueAnimator();
        mAnimator.setDuration(SONW_ANIMA_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        // The alpha rises linearly from 0 to 255 over 2000 ms, for example about 127 at 1000 ms.
        // Each step redraws the button.
        mAnimator.setIntValues(0, SONW_ANIMA_SCALE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value <= SONW_ANIMA_SCALE) {
                    mPaint.setAlpha(value);
                    invalidate();
                }
            }
        });
        mAnimator.start();
    }

}
