/*
 * Supplies the market pager with one fragment per tab and the tab strip with one icon resource per
 * position. The constructor copies icon resource IDs from R.array.tab_images, and half of that
 * array's length sets the page count. getItem maps positions 0 to 4 to the theme, emoji, sticker,
 * sound and personal-center fragments. Each fragment is created once and cached in a SparseArray,
 * so later requests for the same position return the same instance.
 */
package com.zalvilor.android.keyboard.market;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.market.account.PersonalCenterFragment;
import com.zalvilor.android.keyboard.market.emoji.EmojiFragment;
import com.zalvilor.android.keyboard.market.sound.SoundFragment;
import com.zalvilor.android.keyboard.market.sticker.StickerFragment;
import com.zalvilor.android.keyboard.market.theme.ThemeFragment;
import com.zalvilor.android.keyboard.view.PagerSlidingTabStrip;

/**
 * Adapter for tab
 */
public class ColorCenterTabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    public static final int FRAGMENT_THEME_TYPE = 0;
    public static final int FRAGMENT_EMOJI_TYPE = 1;
    public static final int FRAGMENT_STICKER_TYPE = 2;
    public static final int FRAGMENT_SOUND_TYPE = 3;
    public static final int FRAGMENT_FONT_TYPE = 4;
    /**
     * Shares the value 4 with FRAGMENT_FONT_TYPE; getItem's switch uses this constant, so position
     * 4 yields the personal-center fragment.
     */
    public static final int FRAGMENT_PERSONAL_TYPE = 4;


    /**
     * Five progress drawables, one per type constant from 0 to 4, in the same order as those
     * constants.
     */
    public static int[] mProgressDrawableArray = {
            R.drawable.market_dialog_item_progress,
            R.drawable.market_dialog_item_emoji_progress,
            R.drawable.market_dialog_item_sticker_progress,
            R.drawable.market_dialog_item_soundfont_progress,
            R.drawable.market_dialog_item_acount_progress};

    private Context mContext;

    private int[] mTabImages;
    private SparseArray<BaseFragment> mFragments;

    /**
     * constructor
     *
     * @param context Context
     * @param fm      fm
     */
    public ColorCenterTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        TypedArray ar = context.getResources().obtainTypedArray(R.array.tab_images);
        int len = ar.length();
        mTabImages = new int[len];
        for (int i = 0; i < len; i++) {
            // Entries that are not resources read as 0.
            mTabImages[i] = ar.getResourceId(i, 0);
        }
        // The IDs are already copied into mTabImages, so the TypedArray can be returned to the
        // system.
        ar.recycle();
        mFragments = new SparseArray<>();
        mContext = context;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Null on the first request for a position; the put in each case just rewrites the same
        // entry when the item is already cached.
        BaseFragment item = mFragments.get(position);
        switch (position) {
            case FRAGMENT_THEME_TYPE:
                if (null == item) {
                    item = ThemeFragment.newInstance(position);
                }
                mFragments.put(position, item);
                break;
            case FRAGMENT_EMOJI_TYPE:
                if (null == item) {
                    item = EmojiFragment.newInstance(position);
                }
                mFragments.put(position, item);
                break;
            case FRAGMENT_STICKER_TYPE:
                if (null == item) {
                    item = StickerFragment.newInstance(position);
                }
                mFragments.put(position, item);
                break;
            case FRAGMENT_SOUND_TYPE:
                if (null == item) {
                    item = SoundFragment.newInstance(position);
                }
                mFragments.put(position, item);
                break;
            case FRAGMENT_PERSONAL_TYPE:
                if (null == item) {
                    item = PersonalCenterFragment.newInstance(position);
                }
                mFragments.put(position, item);
                break;
        }
        // Positions outside 0 to 4 match no case, so null is returned.
        return item;
    }

    @Override
    public int getCount() {
        // Only the first half of tab_images counts as pages: 10 entries give 5 pages at positions
        // 0 to 4, and getPageIconResId then reads only indices 0 to 4.
        return null == mTabImages ? 0 : mTabImages.length / 2;
    }

    @Override
    public int getPageIconResId(int position) {
        return mTabImages[position];
    }
}
