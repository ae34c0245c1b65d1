/*
 * Draws a transparent layer of snowflakes, placed above its window, on its own render thread, and
 * can fade them out. Each layout size change rebuilds the flake array. surfaceCreated only builds
 * the thread, so starSnow must come after it to set the draw flag and start the loop. The loop,
 * the UI-thread calls and release coordinate through the volatile draw flag and the snowflakes
 * array. startAnim fades the one Paint that every flake was created with.
 */
package com.zalvilor.android.keyboard.view.christmasView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;

public class SnowSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

    private static final int NUM_SNOWFLAKES = 30;// 雪花个数
    private static final int SONW_ANIMA_DURATION = 2000;// 雪花开始动画时间
    private static final int SONW_ANIMA_SCALE = 255; //雪花开始动画的透明度
    //canvas
    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private Thread mThread;

    /**
     * Set by the draw thread itself when run begins and never cleared, so starSnow starts at most
     * one thread over the view's life, even after surfaceCreated builds a new one.
     */
    private boolean mIsThreadStar = false;//线程开始的标志
    /**
     * Written from the UI thread (starSnow, setIsDraw, release, surfaceDestroyed) and read by the
     * draw loop on each pass; volatile makes a cleared flag visible to the loop.
     */
    private volatile boolean mIsDraw = false;//绘制的标志位
    /**
     * Guards startAnim so the fade is built and started at most once.
     */
    private boolean mIsTouch = false;//第一次出现的标志位

    private ValueAnimator mAnimator;//动画的执行者
    private Animator.AnimatorListener mAnimListener;

    private SnowFlake[] snowflakes;
    private Paint paint;

    public SnowSurfaceView(Context context) {
        super(context);
        initView();
    }

    public SnowSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SnowSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resize(w, h);
        }
    }

    /**
     * 初始化各种控件
     */
    private void initView(){
        paint = new Paint();
        mHolder = getHolder();
        mHolder.addCallback(this);
        // With the transparent format set below, the views underneath show through wherever no
        // flake is drawn.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only creates the thread; it does not run until starSnow is called after this.
        mThread = new Thread(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once this is cleared, the draw loop ends after its current frame and does not lock the
        // destroyed surface again; waiting for it keeps that frame off the destroyed surface.
        mIsDraw = false;
        if (mThread != null && mThread.isAlive()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        mIsThreadStar = true;
        while (mIsDraw) {
            try {
                // lockCanvas returns null while the surface is unavailable; the loop then retries
                // at once for as long as the draw flag stays set.
                mCanvas = mHolder.lockCanvas();
                if (mCanvas == null) {
                    continue;
                }
                // CLEAR mode zeroes every pixel whatever the color, wiping the last frame to full
                // transparency before the flakes are drawn again.
                mCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                if (snowflakes != null) {
                    for (SnowFlake snowflake : snowflakes) {
                        snowflake.draw(mCanvas);
                    }
                } else {
                    // release nulls the array, so a null here ends the loop; the finally block
                    // still posts the locked canvas.
                    break;
                }
            } finally {
                // Posting in finally keeps the surface unlocked even when a flake throws or the
                // loop breaks.
                if (mCanvas != null) {
                    mHolder.unlockCanvasAndPost(mCanvas);
                }
            }
        }

    }

    /**
     * 开始动画
     */
    public void startAnim(){
        if (!mIsTouch){
            mIsTouch = true;
            mAnimator = new ValueAnimator();
            mAnimator.setDuration(SONW_ANIMA_DURATION);
            mAnimator.setInterpolator(new LinearInterpolator());
            // Alpha runs linearly from 255 to 0 over 2000 ms, so about 1000 ms in it is near 127;
            // this Paint is the one handed to every SnowFlake.create.
            mAnimator.setIntValues(SONW_ANIMA_SCALE,0);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentAlpha = (Integer) animation.getAnimatedValue();
                    if (currentAlpha <= SONW_ANIMA_SCALE) {
                        paint.setAlpha(currentAlpha);
                    }
                }
            });
            // The listener must be set through setAnimListener before this first call; one set
            // later is never attached.
            if (mAnimListener != null){
                mAnimator.addListener(mAnimListener);
            }
            mAnimator.start();
        }

    }

    /**
     * 回调动画监听
     */
    public void setAnimListener(Animator.AnimatorListener mAnimListener) {
        this.mAnimListener = mAnimListener;
    }

    /**
     * 或者当前是否在绘制的状态
     */
    public boolean isDraw(){
        return mIsDraw;
    }

    /**
     * 设置是否处于绘制的状态
     */
    public void setIsDraw(boolean draw) {
        this.mIsDraw = draw;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTouch){
            // The first touch starts the fade; later touches only reach the default handling.
            startAnim();
            mIsTouch = true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 开始下雪
     */
    public void starSnow(){
        // Needs surfaceCreated to have built the thread; the draw flag is set before start so the
        // loop does not exit on its first check.
        if (mThread != null && !mIsThreadStar){
            mIsDraw = true;
            mThread.start();
        }
    }

    /**
     * 释放资源
     */
    public void release(){
        if (mAnimator != null && mAnimator.isRunning()){
            mAnimator.cancel();
        }
        mIsDraw = false;
        // The callback is removed only when flakes exist; the nulled array also makes a running
        // loop break out.
        if (snowflakes != null) {
            if (mHolder != null) {
                mHolder.removeCallback(this);
            }
            snowflakes = null;
        }
    }

    /**
     * Runs on every size change, replacing all 30 flakes with ones built for the new width and
     * height, and sets up the shared white anti-aliased fill Paint.
     */
    protected void resize(int width, int height) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        snowflakes = new SnowFlake[NUM_SNOWFLAKES];
        for (int i = 0; i < NUM_SNOWFLAKES; i++) {
            snowflakes[i] = SnowFlake.create(width, height, paint);
        }
    }
}
