/*
 * A LinearLayout holding a GifImageView with id gif_progress, sized from the screen width, with a
 * background colour taken from the same resource. showLoadingView must run after the child is
 * inflated, since it finds the child by id. It sizes the view, reads a colour through
 * BitmapUtils.getPixColor from a decode of the raw resource, shows the GIF, and builds a
 * GradientDrawable in that colour for callers to fetch. releaseMemery drops both the drawable and
 * the GIF.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.BitmapUtils;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * Gif loading 控件.
 * 根据背景图的颜色改变框框的背景色.
 */
public class GifLoadingView extends LinearLayout {

    /**
     * Kept as the colour when opening or closing the resource stream throws an IOException.
     */
    private int mBackGroundColor = Color.parseColor("#001991EC");

    private GifImageView mGifImageView;

    private GradientDrawable mBackGroundDrawable;

    /**
     * Height-to-width ratio of the GIF view. Example: a 1080 px screen gives width 540 and height
     * 265 (540 × 0.4925 = 265.95, truncated).
     */
    private static final float SCALE_GIF = 0.4925F;

    private static final float SCALE_SCREEN = 0.5F;

    public GifLoadingView(Context context) {
        super(context);
    }

    public GifLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 正在获取配置展示view.
     */
    public void showLoadingView(int gifResourceId) {

        mGifImageView = (GifImageView) findViewById(R.id.gif_progress);
        // Half the screen width.
        int width = (int) (ScreenUtils.getScreenWidth(getContext()) * SCALE_SCREEN);
        int height = (int) (width * SCALE_GIF);
        mGifImageView.getLayoutParams().width = width;
        mGifImageView.getLayoutParams().height = height;
        // The background colour comes from the resource decoded as a bitmap. BitmapUtils picks the
        // pixel. The resource stream is closed once decoded.
        try (InputStream gifStream = getResources().openRawResource(gifResourceId)) {
            // Only an IOException is caught; it is printed and the previous colour stays.
            mBackGroundColor = BitmapUtils.getPixColor(BitmapFactory.decodeStream(gifStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The GIF is loaded from the same resource id that was sampled for the colour.
        mGifImageView.setImageResource(gifResourceId);
        mBackGroundDrawable = new GradientDrawable();
        mBackGroundDrawable.setColor(mBackGroundColor);
    }

    /**
     * Null before showLoadingView runs and after releaseMemery.
     */
    public GradientDrawable getBackGroundDrawable() {

        return mBackGroundDrawable;
    }


    public int getBackGroundColor() {
        return mBackGroundColor;
    }

    /**
     * 释放内存.
     */
    public void releaseMemery() {
        if (mBackGroundDrawable != null) {
            // Clearing the callback stops the drawable from holding a reference to the view it was
            // attached to.
            mBackGroundDrawable.setCallback(null);
            mBackGroundDrawable = null;
        }
        if (mGifImageView != null) {
            // A resource id of 0 clears the image from the view before the reference is dropped.
            mGifImageView.setImageResource(0);
            mGifImageView = null;
        }
    }


}
