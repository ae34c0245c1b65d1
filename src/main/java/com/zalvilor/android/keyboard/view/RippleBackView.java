/*
 * Draws a coloured background that changes to a new colour either by a growing circular ripple
 * from a touch point or by blending between neighbouring colours while a page swipe is in
 * progress. A colour list must be supplied through one of the setTabItemArray overloads before
 * either change method is called, because both index into it by position. changeColorWithRipple
 * shows the single oval child, centres it on the touch point and scales it up. When that animation
 * ends or is cancelled, setAnimationEndState copies the colour into the view background and hides
 * the oval. The isClickEvent flag keeps swipe blending from overwriting the background while a
 * ripple is running.
 */
package com.zalvilor.android.keyboard.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.zalvilor.android.keyboard.view.Interpolator.BakedBezierInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RippleBackView extends ViewGroup {

    /**
     * The oval is measured at twice the diagonal divided by this value, and calculateScale divides
     * by the same value, so the two cancel and the final scale maps straight to pixels.
     */
    private static final float SCALE = 48.0f;

    private static final float DEFAULT_SCALE = 1.0f;

    /**
     * The only child: an oval drawable laid out at the top-left corner and visible only while a
     * ripple runs.
     */
    private View mRippleShap;

    private ShapeDrawable mRippleBack;

    private ViewPropertyAnimator mRippleAnimation;

    private List<Integer> mTabItemArray;

    /**
     * Holds the colour the view is showing or moving towards; getCurrentColor reports it.
     */
    private int mRippleColor;

    private Point mPoint;

    private int mDefaultDuring = 500;

    /**
     * Set when a ripple starts and cleared in setAnimationEndState; while set, changeColor does
     * nothing.
     */
    private boolean isClickEvent = false;

    public RippleBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRippleShap = new View(context);
        addView(mRippleShap);
        mRippleBack = new ShapeDrawable(new OvalShape());
        mRippleShap.setBackground(mRippleBack);
        mRippleShap.setVisibility(View.INVISIBLE);
        // Requires a ColorDrawable background from attributes; any other background type makes
        // this cast fail during inflation. Without a background the colour starts transparent.
        mRippleColor = getBackground() == null ? Color.TRANSPARENT : ((ColorDrawable) this.getBackground()).getColor();
    }

    public RippleBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // sqrt(width * width + height * height) * 2 / 48.0,
        // That's the largest ripple size to cover the whole view;
        int spec = MeasureSpec.makeMeasureSpec((int) ((float) (Math.sqrt(width * width + height * height)*2) / SCALE), MeasureSpec.EXACTLY);
        mRippleShap.measure(spec, spec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRippleShap.layout(0, 0, mRippleShap.getMeasuredWidth(), mRippleShap.getMeasuredHeight());
    }

    /**
     * Starts a ripple of the colour at position from (x, y) in this view's coordinates; no ripple
     * starts if no colour list is set or the colour already equals mRippleColor.
     */
    public void changeColorWithRipple(int x, int y, int position) {
        // Stops any ripple still running so that only one animation drives the oval.
        if (mRippleAnimation != null) {
            mRippleAnimation.cancel();
        }
        if (mTabItemArray != null) {
            final int color = mTabItemArray.get(position);
            if (color != mRippleColor) {
                isClickEvent = true;
                mRippleShap.setVisibility(View.VISIBLE);
                mRippleBack.getPaint().setColor(color);
                mRippleBack.getPaint().setAntiAlias(true);
                mRippleColor = color;
                // A non-null mPoint replaces the given coordinates as the ripple centre.
                if(mPoint != null) {
                    x = mPoint.x;
                    y = mPoint.y;
                }
                // Places and resets the oval before the new scale is computed, so every ripple
                // grows from scale 1 at the touch point.
                resetView(x, y, mRippleShap);
                // For a tap at (100, 50) in a 1080 by 200 view, the far corner is 980 by 150 away,
                // so the scale is 1.5 × 991 / 22.9, truncated to 64; the 45 pixel oval then
                // reaches a radius of about 1440, past that corner.
                int finalScale = calculateScale(x, y);
                mRippleAnimation = mRippleShap.animate().scaleX(finalScale).scaleY(finalScale).setDuration(mDefaultDuring)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                setAnimationEndState();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                setAnimationEndState();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                // Runs the scale animation on a hardware layer while it plays.
                mRippleAnimation.withLayer();
                mRippleAnimation.setInterpolator(BakedBezierInterpolator.getInstance());
                mRippleAnimation.start();
            }
        }
    }

    /**
     * Called on both end and cancel, so a stopped ripple still leaves the target colour as the
     * background and the oval hidden.
     */
    public void setAnimationEndState() {
        setBackgroundColor(mRippleColor);
        mRippleShap.setVisibility(View.INVISIBLE);
        isClickEvent = false;
    }

    /**
     * Blends each RGB channel linearly from the colour at position to the next one by
     * positionOffset; alpha is dropped because Color.rgb makes the result opaque.
     */
    public void changeColor(int position, float positionOffset, int positionOffsetPixels) {
        if (!isClickEvent) {
            int beginColor = mTabItemArray.get(position);
            int endColor;
            // Position is the last index, so the colour blends with itself and stays fixed.
            if (position + 2 > mTabItemArray.size()) {
                endColor = mTabItemArray.get(position);
            } else {
                endColor = mTabItemArray.get(position + 1);
            }
            int be_red = Color.red(beginColor);
            int be_green = Color.green(beginColor);
            int be_blue = Color.blue(beginColor);
            int en_red = Color.red(endColor);
            int en_green = Color.green(endColor);
            int en_blue = Color.blue(endColor);

            int sub_red = en_red - be_red;
            int sub_green = en_green - be_green;
            int sub_blue = en_blue - be_blue;

            // From red 0xFF0000 to blue 0x0000FF at offset 0.25, red becomes 255 + (int)(-63.75) =
            // 192 and blue becomes 63, giving rgb(192, 0, 63).
            int red = be_red + (int) (sub_red * positionOffset);
            int green = be_green + (int) (sub_green * positionOffset);
            int blue = be_blue + ((int) (sub_blue * positionOffset));

            int color = Color.rgb(red, green, blue);
            mRippleColor = color;
            setBackgroundColor(color);
            // At offset zero the exact list colour is applied, including its alpha.
            if (positionOffset == 0)
                setCustomBackgroundColor(mTabItemArray.get(position));
        }
    }

    public void setCustomBackgroundColor(int color) {
        mRippleColor = color;
        setBackgroundColor(color);
    }

    /**
     * Returns how far to scale the oval so that it covers the corner farthest from (x, y), with a
     * 1.5 margin.
     */
    private int calculateScale(int x, int y) {
        int xValue = Math.max(x, getWidth() - x);
        int yValue = Math.max(y, getHeight() - y);
        // sqrt(xValue * xValue + yValue * yValue) / (sqrt(this.getWidth() * this.getWidth() + this.getHeight() * this.getHeight()) / SCALE)
        // That's the real ripple size from click;
        return (int) (1.5*Math.sqrt(xValue * xValue + yValue * yValue) / (Math.sqrt(this.getWidth() * this.getWidth() + this.getHeight() * this.getHeight()) / SCALE));
    }

    /**
     * Moves the view so that its centre sits at (x, y) and sets that centre as the pivot, so the
     * scale grows evenly around the touch point.
     */
    private void resetView(int x, int y, View view) {
        int left = view.getWidth() / 2;
        int top = view.getHeight() / 2;
        view.setTranslationX(x - left);
        view.setTranslationY(y - top);
        view.setPivotX(left);
        view.setPivotY(top);
        view.setScaleX(DEFAULT_SCALE);
        view.setScaleY(DEFAULT_SCALE);
    }

    public void setTabItemArray(ArrayList<Integer> tabItemArray) {
        this.mTabItemArray = tabItemArray;
    }

    /**
     * Each string is parsed with Color.parseColor, so the list holds colours in the order given.
     */
    public void setTabItemArray(String[] tabItemArray) {
        this.mTabItemArray = new ArrayList<Integer>();
        for (String itemColor : tabItemArray) {
            mTabItemArray.add(Color.parseColor(itemColor));
        }
    }

    public void setTabItemArray(int[] tabItemArray) {
        this.mTabItemArray = new ArrayList<Integer>();
        for (int itemColor : tabItemArray) {
            mTabItemArray.add(itemColor);
        }
    }

    public int getCurrentColor() {
        return mRippleColor;
    }
}
