/*
 * Draws a single filled bar that marks the current tab among tabSize equal slots across the view's
 * width and slides it by the swipe offset. showPageId stores the tab count, index and offset, then
 * redraws. For right-to-left locales both the index and the offset direction are mirrored.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.latin.common.LocaleUtils;

import java.util.Locale;

/**
 * The indicator of each page of tabs, implemented as a {@link View}.
 */
public class TabPageIndicatorView extends View {
    private final Paint mPaint = new Paint();
    private int mTabSize = 0;
    private int mCurrentTabId = 0;
    private float mOffset = 0;
    private boolean mIsRtL = false;

    private static final float BOTTOM_MARGIN_RATIO = 1.0f;

    public TabPageIndicatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Locale locale = context.getResources().getConfiguration().locale;
        mIsRtL = LocaleUtils.isRtlLanguage(locale);
    }

    public TabPageIndicatorView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setColors(int color) {
        mPaint.setColor(color);
    }

    public void showPageId(int tabSize, int currentTabId, float offset) {
        mTabSize = tabSize;
        // In right-to-left order the slots are counted from the right, so with 4 tabs index 1 is
        // drawn in slot 2.
        mCurrentTabId = mIsRtL ? tabSize - currentTabId - 1 : currentTabId;
        mOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final float height = getHeight();
        final float width = getWidth();
        // With 4 tabs on a 400 pixel view each slot is 100 wide; tab 1 at offset 0.5 draws from
        // 150 to 250, and the mirrored case gives slot 2 minus 0.5, also 150 to 250.
        final float tabWidth = width / mTabSize;
        // The offset shifts the bar by a fraction of one tab while swiping, mirrored for
        // right-to-left like the index.
        final float left = mCurrentTabId  * tabWidth + (mIsRtL ? -mOffset : mOffset) * tabWidth;
        final float right = left + tabWidth ;
        final float bottom = height * BOTTOM_MARGIN_RATIO;
        canvas.drawRect(left, 0, right, bottom, mPaint);
    }

}
