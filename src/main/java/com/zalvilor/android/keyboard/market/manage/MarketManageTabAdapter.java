/*
 * Pages the manage screen's market tabs. The list passed in maps each page position to a market
 * type index, which picks the tab title, the fragment's data and the key in the fragment cache.
 * For example, with types [0, 3], page 1 is the sound type and its title is sTabTitle[3].
 * setIsEdit, deleteMarket, refreshData and getCountFragment all take a type index, not a page
 * position, and do nothing useful until getItem has created that fragment.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.view.PagerSlidingTabStrip;

import java.util.List;

public class MarketManageTabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.DrawableTabProvider {
    /**
     * Title resources indexed by market type index, not by page position.
     */
    public static int[] sTabTitle = {
            R.string.maket_tab_theme, R.string.maket_tab_emoji,
            R.string.maket_tab_sticker, R.string.maket_tab_sound,
    };

    private SparseArray<ManageBaseFragment> mFragments;
    private Context mContext;
    private int[] mTabsIndex;
    private SparseArray<List> mData;
    private boolean mIsEdit;

    public MarketManageTabAdapter(Context context, FragmentManager fm, List<Integer> list, SparseArray<List> datas) {
        super(fm);
        mTabsIndex = new int[list.size()];
        for (int i = 0; i < mTabsIndex.length; i++) {
            mTabsIndex[i] = list.get(i);
        }
        mFragments = new SparseArray<ManageBaseFragment>();
        mContext = context;
        mData = datas;
    }

    @Override
    public ManageBaseFragment getItem(int position) {
        // Converts the page position into its market type index.
        int index = mTabsIndex[position];
        ManageBaseFragment myFragment = mFragments.get(index);
        if (myFragment == null) {
            // The new fragment receives its page position, its type index and the data list stored
            // under that type.
            myFragment = ManageBaseFragment.newInstance(position, mTabsIndex[position], mData.get(mTabsIndex[position]));
        }
        // Cached by type index so the other methods can reach the fragment from the type alone.
        mFragments.put(index, myFragment);
        return myFragment;
    }

    @Override
    public int getCount() {
        return mTabsIndex == null ? 0 : mTabsIndex.length;
    }

    @Override
    public int getTextId(int position) {
        return sTabTitle[mTabsIndex[position]];
    }

    public void setIsEdit(boolean isEdit, int currentIndex) {
        mIsEdit = isEdit;
        if (mFragments.get(currentIndex) != null) {
            mFragments.get(currentIndex).setEdit(isEdit);
        }
    }

    public boolean deleteMarket(int currentIndex) {
        // When no fragment exists yet for that type, reports true without deleting anything.
        return mFragments.get(currentIndex) != null ? mFragments.get(currentIndex).deleteItems() : true;
    }

    public void refreshData(int index) {
        if (mFragments.get(index) != null) {
            mFragments.get(index).refreshData();
        }
    }

    /**
     * The argument is used as a type index key into the cache, so a page position only works when
     * it equals the type index.
     */
    public ManageBaseFragment getCountFragment(int position) {
        return mFragments.get(position);
    }
}
