/*
 * Tab strip that follows a ViewPager. setViewPager builds one equal-width tab per adapter page, an
 * ImageButton when the adapter implements IconTabProvider and a TextView otherwise, and registers
 * a PageListener. That listener keeps the scrolled page and its offset for the indicator drawn in
 * onDraw, and the selected page for updateTabs, which swaps icons or text colours; it forwards
 * every callback to an optional delegate.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs under a ViewPager, one per page, with an indicator line that follows the paging.
 * Icon tabs show getPageIconResId(position + count) when selected, text tabs take the tab colour.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        /**
         * With n tabs, tab i shows the icon for i when unselected and for i + n when selected, so
         * the adapter answers for 0 to 2n - 1; with 3 tabs, selected tab 1 asks for 4.
         */
        int getPageIconResId(int position);
    }

    public interface DrawableTabProvider {
        /**
         * A string resource id for the tab text, used in place of the adapter's page title.
         */
        int getTextId(int position);
    }

    public interface OnTabItemClickListener {
        /**
         * Called on a tab click, before the pager moves to that page.
         */
        void getClickItem(View view, int position);
    }

    /** Screen position of the last touch on the strip, kept while setIsNeedTouchPoint is on. */
    public Point mTouchPoint = new Point();

    /**
     * Set by setViewPager; updateTabs reads its adapter for icon tabs.
     */
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabItemClickListener mTabItemClickListener;
    private boolean mIsNeedTouchPoint;
    private int[] mTabColors;
    /**
     * mSelectedPosition is the chosen page; mScrollPosition is the left page of the current
     * scroll, and mScrollOffset runs from 0 to 1 toward the next page.
     */
    private int mSelectedPosition;
    private int mScrollPosition;
    private float mScrollOffset;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and the indicator is drawn there.
        setWillNotDraw(false);
        mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Each call adds another PageListener to the pager; the pager must already have its
        // adapter.
        pager.addOnPageChangeListener(new PageListener());
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                tab = new ImageButton(getContext());
                tab.setBackgroundColor(Color.TRANSPARENT);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(adapter instanceof DrawableTabProvider
                        ? getResources().getString(((DrawableTabProvider) adapter).getTextId(i)) : adapter.getPageTitle(i));
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabItemClickListener != null) {
                        mTabItemClickListener.getClickItem(v, position);
                    }
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly, which onDraw relies on when it
            // moves the indicator by one tab width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mSelectedPosition = mScrollPosition = pager.getCurrentItem();
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mTabItemClickListener = listener;
    }

    public void setIsNeedTouchPoint(boolean isNeedTouchPoint) {
        mIsNeedTouchPoint = isNeedTouchPoint;
    }

    public void setTabColors(int[] colors, int selected) {
        mTabColors = colors;
        mSelectedPosition = mScrollPosition = selected;
        updateTabs();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsNeedTouchPoint) {
            // Raw screen coordinates, recorded before the children get the event, so a click
            // listener reading mTouchPoint sees where the finger lifted.
            mTouchPoint.set((int) ev.getRawX(), (int) ev.getRawY());
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateTabs() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = getChildAt(i);
            boolean selected = i == mSelectedPosition;
            tab.setSelected(selected);
            if (tab instanceof ImageButton) {
                IconTabProvider provider = (IconTabProvider) mPager.getAdapter();
                ((ImageButton) tab).setImageResource(provider.getPageIconResId(selected ? i + count : i));
            } else {
                ((TextView) tab).setTextColor(selected ? getTabColor(i) : Color.GRAY);
            }
        }
        invalidate();
    }

    private int getTabColor(int position) {
        // With no colours, or fewer colours than tabs, the tab gets white.
        return mTabColors != null && position < mTabColors.length ? mTabColors[position] : Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(mScrollPosition);
        if (tab == null) {
            return;
        }
        // Example: scroll position 1, offset 0.25 and 100 px tabs starting at 100 give left 125
        // and an indicator from 125 to 225.
        float left = tab.getLeft() + mScrollOffset * tab.getWidth();
        mIndicatorPaint.setColor(getTabColor(mSelectedPosition));
        canvas.drawRect(left, getHeight() - mIndicatorHeight, left + tab.getWidth(), getHeight(), mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // With no scroll under way, as when the page is set from code, the indicator moves at
            // once; during a scroll it is left to onPageScrolled.
            if (mScrollOffset == 0) {
                mScrollPosition = position;
            }
            updateTabs();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the indicator snaps to the settled page with no offset.
                mScrollPosition = mPager.getCurrentItem();
                mScrollOffset = 0;
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
