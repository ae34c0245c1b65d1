package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The letters keyboard: the framework's KeyboardView, its keys drawn over with the selected
 * theme's key backgrounds and label colours. Letters take the main key background, the space bar
 * its own, and the other keys (Shift, Del, Menu, the emoji key, Enter) the functional one. A key
 * whose theme gives no drawable for it keeps the framework's look.
 */
public class MainKeyboardView extends KeyboardView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mPadding = new Rect();
    private final int mKeyTextSize;
    private final int mLabelTextSize;
    private Drawable mKeyBackground;
    private Drawable mFunctionalKeyBackground;
    private Drawable mSpaceBarBackground;
    private int mKeyTextColor;
    private int mFunctionalKeyTextColor;

    public MainKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // the label sizes the framework draws with
        final TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.keyTextSize, android.R.attr.labelTextSize},
                0, android.R.style.Widget_KeyboardView);
        mKeyTextSize = a.getDimensionPixelSize(0, 0);
        mLabelTextSize = a.getDimensionPixelSize(1, 0);
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The theme's key backgrounds (a null one keeps the framework's keys) and label colours. */
    public void setKeyTheme(final Drawable keyBackground, final Drawable functionalKeyBackground,
            final Drawable spaceBarBackground, final int keyTextColor, final int functionalKeyTextColor) {
        mKeyBackground = keyBackground;
        mFunctionalKeyBackground = functionalKeyBackground;
        mSpaceBarBackground = spaceBarBackground;
        mKeyTextColor = keyTextColor;
        mFunctionalKeyTextColor = functionalKeyTextColor;
        invalidateAllKeys();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        for (final Keyboard.Key key : keyboard.getKeys()) {
            final int code = key.codes[0];
            final boolean functional = code < 0 || code == '\n';
            final Drawable background = code == ' ' ? mSpaceBarBackground
                    : functional ? mFunctionalKeyBackground : mKeyBackground;
            if (background == null) {
                continue;
            }
            background.setState(key.getCurrentDrawableState());
            // the theme loads a transparent colour for an image it does not have
            final Drawable current = background.getCurrent();
            if (current == null || current instanceof ColorDrawable && ((ColorDrawable) current).getAlpha() == 0) {
                continue;
            }
            canvas.save();
            canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
            background.setBounds(0, 0, key.width, key.height);
            background.draw(canvas);
            if (key.label != null) {
                String label = key.label.toString();
                // as the framework: a shifted keyboard shows short lower-case labels in upper case
                if (keyboard.isShifted() && label.length() < 3 && Character.isLowerCase(label.charAt(0))) {
                    label = label.toUpperCase();
                }
                final boolean word = label.length() > 1 && key.codes.length < 2;
                mPaint.setTextSize(word ? mLabelTextSize : mKeyTextSize);
                mPaint.setTypeface(word ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                mPaint.setColor(functional ? mFunctionalKeyTextColor : mKeyTextColor);
                background.getPadding(mPadding);
                canvas.drawText(label, (key.width - mPadding.left - mPadding.right) / 2 + mPadding.left,
                        (key.height - mPadding.top - mPadding.bottom) / 2
                                + (mPaint.getTextSize() - mPaint.descent()) / 2 + mPadding.top, mPaint);
            }
            canvas.restore();
        }
    }
}
