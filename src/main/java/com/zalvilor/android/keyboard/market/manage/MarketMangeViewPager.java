/*
 * A ViewPager that can be locked: while mIsCanScroll is false, it neither handles nor intercepts
 * touches, so swipes cannot change the page and touches go to the children, and
 * setCurrentItem(int) is ignored. setScanScroll switches the lock.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MarketMangeViewPager extends ViewPager {
    private boolean mIsCanScroll = true;

    public MarketMangeViewPager(Context context) {
        super(context);
    }

    public MarketMangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsCanScroll && super.onTouchEvent(ev);

    }

    /**
     * Only this one-argument overload is blocked by the lock.
     */
    @Override
    public void setCurrentItem(int item) {
        if (mIsCanScroll) {
            super.setCurrentItem(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsCanScroll && super.onInterceptTouchEvent(ev);
    }


    public void setScanScroll(boolean isCanScroll) {
        mIsCanScroll = isCanScroll;
    }
}
