/*
 * An ImageView that overlays a snow bitmap along its top edge, built from the drawable at index 0
 * of the ChirstmasImageView styleable, and fades it in when the shared ChristmasObserver reports.
 * The paint alpha starts at 0, or at 255 if the observer already reports isRelease, so the overlay
 * stays hidden until onFinish runs a 2-second fade from 0 to 255 or onListenerRelease sets full
 * alpha. The bitmap is built once, at the first size change, and drawn at the top-left on each
 * onDraw.
 */
package com.zalvilor.android.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.market.ChristmasObserver;

public class ChirstmasImageView extends ImageView implements
        ChristmasObserver.onSnowFinishListener {

    /**
     * Null until the first onSizeChanged with a drawable present; while null, nothing is overlaid.
     */
    private Bitmap mTopSnow;

    private Paint mPaint;

    private Drawable mTopSnowDrawable;
    private ValueAnimator mAnimator;

    private ChristmasObserver mChristmasObserver;

    private static final int SONW_ANIMA_SCALE = 255;
    /**
     * 动画播放用时.
     */
    private static final int SONW_ANIMA_DURATION = 2000;

    public ChirstmasImageView(Context context) {
        this(context, null);
    }

    public ChirstmasImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChirstmasImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ChirstmasImageView);
        // Null when the attribute is absent, and then no overlay is ever built.
        mTopSnowDrawable = ta.getDrawable(0);
        ta.recycle();
        mChristmasObserver = ChristmasObserver.getChristmasInstance();
        mChristmasObserver.addOnSnowFinishListener(this);
        mPaint = new Paint();
        mPaint.setAlpha(0);
        // A view created after the release skips the fade and shows the snow at once.
        if (mChristmasObserver.isRelease()) {
            mPaint.setAlpha(SONW_ANIMA_SCALE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The null check builds the bitmap only once, so later size changes keep the first width.
        if (mTopSnowDrawable != null && mTopSnow == null) {
            int width = getMeasuredWidth();
            int height = mTopSnowDrawable.getIntrinsicHeight();
            // An opaque drawable needs no alpha channel, so it gets the smaller RGB_565 format;
            // any other drawable gets ARGB_8888.
            Bitmap.Config config = mTopSnowDrawable.getOpacity() !=
                    PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            // The bitmap is as wide as the view and as tall as the drawable's own height; the
            // drawable is stretched to those bounds.
            Bitmap bitmap = Bitmap.createBitmap(width,
                    height, config);
            Canvas canvas = new Canvas(bitmap);
            mTopSnowDrawable.setBounds(0, 0, width, height);
            mTopSnowDrawable.draw(canvas);
            mTopSnow = bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTopSnow != null) {
            // Drawn after the image, so it sits on top; the paint alpha controls how visible it
            // is.
            canvas.drawBitmap(mTopSnow, 0, 0, mPaint);
        }
    }

    @Override
    public void onFinish() {
        startAnim();
    }

    @Override
    public void onListenerRelease() {
        // A release during a fade stops it so that the fade's later updates cannot lower the alpha
        // again.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mPaint.setAlpha(SONW_ANIMA_SCALE);
        invalidate();
    }

    /**
     * 开始动画.
     */
    private void startAnim() {
        mAnimator = new ValueAnimator();
        mAnimator.setDuration(SONW_ANIMA_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Linear from 0 to 255 over 2000 ms; each update redraws the view.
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
