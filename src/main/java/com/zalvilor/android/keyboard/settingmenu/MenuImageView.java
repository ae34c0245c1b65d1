/*
 * Shows a drawable taken from the CommonMenuTheme attributes. The constructor reads index 0 of
 * those attributes, and the drawable is set once inflation finishes.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvilor.android.keyboard.R;

public class MenuImageView extends ImageView {

    private Drawable mDrawable;

    public MenuImageView(Context context) {
        super(context);
    }

    public MenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMenuTheme);
        mDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With the single-argument constructor mDrawable stays null.
        setImageDrawable(mDrawable);
    }
}
