/*
 * A self-advancing page carousel. A ViewPager shows the SwitchAdapter's pages and, while there are
 * at least two items, a main-thread Handler posts this Runnable every four seconds to turn one
 * page forward. Data changes reach refresh() through a DataSetObserver, which moves the pager to
 * its virtual middle, resets the PageShowView dots and starts or stops the timer. Page selection
 * maps the pager position back to an item index for the dots. When scrolling settles on either
 * edge page, the pager jumps silently to its counterpart. destory releases the timer and the
 * observer.
 */
package com.zalvilor.android.keyboard.view.loop;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvilor.android.keyboard.R;

/**
 * Carousel: a ViewPager over a SwitchAdapter that turns to the next page by itself, with
 * PageShowView dots over its foot. getFailView is shown while the adapter has nothing.
 */
public class SwitchView extends FrameLayout implements ViewPager.OnPageChangeListener, Runnable {

    /**
     * The delay between automatic page turns, in milliseconds.
     */
    private static final int SWITCH_DELAY_TIME = 4000;

    private ViewPager mViewPager;
    private PageShowView mPageShowView;
    private SwitchAdapter mAdapter;
    private View mFailView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true because nothing is scheduled until refresh or resumeSwitch finds more than one
     * item.
     */
    private boolean mIsStop = true;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public SwitchView(Context context) {
        super(context);
        mViewPager = new ViewPager(context);
        mViewPager.addOnPageChangeListener(this);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPageShowView = new PageShowView(context);
        // The dot strip spans the full width at the bottom, with its height and bottom margin
        // taken from dimension resources.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.market_loop_page_page_selected_with), Gravity.BOTTOM);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.market_loop_page_padding_right);
        addView(mPageShowView, lp);
    }

    /** Shown instead of the pages while there is nothing to show. */
    protected View getFailView() {
        // Returns null here, so no fail view is added unless a subclass overrides this method.
        return null;
    }

    public void setAdapter(SwitchAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // adapter must be non-null, since it is dereferenced here.
        mAdapter.registerDataSetObserver(mObserver);
        mViewPager.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        int size = mAdapter.getDataCount();
        // getFailView is asked again on each refresh until it returns a view; that view is then
        // added once at index 0, so it sits beneath the pager and the dots.
        if (mFailView == null) {
            mFailView = getFailView();
            if (mFailView != null) {
                addView(mFailView, 0);
            }
        }
        if (mFailView != null) {
            mFailView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        }
        // INVISIBLE rather than GONE keeps the pager's place in the layout while it is empty.
        mViewPager.setVisibility(size == 0 ? View.INVISIBLE : View.VISIBLE);
        // Starts in the middle of the virtual pages, on the first item.
        mViewPager.setCurrentItem(size > 1 ? size * SwitchAdapter.VIEWPAGER_RADIX / 2 + 1 : 0, false);
        // The dots are reset to index 0 of size, to match the pager's starting page.
        mPageShowView.setCurrentView(0, size);
        // A single item, or none, does not rotate, and pauseSwitch also cancels any turn already
        // posted.
        if (size > 1) {
            resumeSwitch();
        } else {
            pauseSwitch();
        }
    }

    @Override
    public void run() {
        // Each run makes one animated step forward and then reposts itself, so the loop continues
        // until removeCallbacks is called in pauseSwitch or resumeSwitch.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        mHandler.postDelayed(this, SWITCH_DELAY_TIME);
    }

    public boolean switchIsStop() {
        return mIsStop;
    }

    public void pauseSwitch() {
        mIsStop = true;
        mHandler.removeCallbacks(this);
    }

    public void resumeSwitch() {
        // Removing first keeps at most one pending turn, so repeated resumes do not stack up and
        // speed up the rotation.
        mHandler.removeCallbacks(this);
        if (mAdapter != null && mAdapter.getDataCount() > 1) {
            mIsStop = false;
            mHandler.postDelayed(this, SWITCH_DELAY_TIME);
        }
    }

    public void destory() {
        // Unregistering the observer stops the adapter from calling refresh after the view has
        // been released.
        pauseSwitch();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int size = mAdapter == null ? 0 : mAdapter.getDataCount();
        if (size > 0) {
            // The adapter's getActualIndex result is reduced modulo size, so the dot index stays
            // within 0 to size-1.
            mPageShowView.setCurrentView(mAdapter.getActualIndex(position) % size, size);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // This acts only once a swipe or animation has settled, and only when there are two or
        // more items.
        if (state != ViewPager.SCROLL_STATE_IDLE || mAdapter == null || mAdapter.getDataCount() < 2) {
            return;
        }
        // The edge pages repeat the far ends; jump back into the run of real pages.
        int position = mViewPager.getCurrentItem();
        // For example, with getCount() of N, landing on 0 jumps to N-2 and landing on N-1 jumps to
        // 1, without animation so the jump is not seen.
        if (position == 0) {
            mViewPager.setCurrentItem(mAdapter.getCount() - 2, false);
        } else if (position == mAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(1, false);
        }
    }
}
