/*
 * A ViewPager adapter whose pages are sticker keyboard views. Page 0 shows recent items, the next
 * pages show one sticker category each, and the remaining pages show the categories passed to
 * addImojiCategories. The page count is the fixed category array length plus the size of each of
 * the two lists. Each page is inflated fresh, tagged with its position and added to the container.
 * The inflated view is itself the key object, so isViewFromObject compares by identity.
 */
package com.zalvilor.android.keyboard.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.sticker.CategoryWrap;
import com.zalvilor.android.keyboard.palettes.sticker.StickerCategory;
import com.zalvilor.android.keyboard.palettes.sticker.StickerCategoryInfo;
import com.zalvilor.android.keyboard.palettes.sticker.StickerFactory;
import com.zalvilor.android.keyboard.palettes.sticker.StickerKeyBoardView;
import com.zalvilor.android.keyboard.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    private int[] mCategories;
    private LayoutInflater mInflaterFactory;
    private StickerFactory mDataFactory;
    private KeyboardActionListener mKeyboardActionListener;
    private List<StickerCategoryInfo> mStickerCategoryInfos;
    private int mSendType = 0;

    private List<CategoryWrap> mImojiCategories = new ArrayList<>();


    public StickerPagerAdapter(Context context, int[] category, List<StickerCategoryInfo> stickerCategoryInfos, StickerFactory factory, KeyboardActionListener keyboardActionListener) {
        this.mCategories = category;
        this.mInflaterFactory = LayoutInflater.from(context);
        this.mDataFactory = factory;
        this.mKeyboardActionListener = keyboardActionListener;
        // Read once from the current editor's package name, so every page built later uses the
        // value from construction time.
        mSendType = ShareUtils.getGifType(context,
                KeyboardSwitcher.getInstance().getEditorInfo().packageName);
        this.mStickerCategoryInfos = stickerCategoryInfos;
    }

    public void addImojiCategories(List<CategoryWrap> categories) {
        this.mImojiCategories = categories == null ? new ArrayList<CategoryWrap>() : categories;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mCategories.length + mStickerCategoryInfos.size() + mImojiCategories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerKeyBoardView keyBoard = (StickerKeyBoardView)mInflaterFactory.inflate(R.layout.sticker_viewpager_item, null);
        keyBoard.setTag(position);
        if (position == 0) {
            keyBoard.setStickerFactory(mDataFactory, mSendType, mKeyboardActionListener);
            keyBoard.setShowTerm("recent");
        } else if (position <= mStickerCategoryInfos.size()) {
            // Category pages use the image send type in place of the one read for the editor.
            keyBoard.setStickerFactory(mDataFactory, ShareUtils.GIF_TYPE_IMAGE, mKeyboardActionListener);
            keyBoard.setShowTerm(mStickerCategoryInfos.get(position - StickerCategory.getCategoryIds().length));
        } else if (position > mStickerCategoryInfos.size()) {
            keyBoard.setStickerFactory(mDataFactory, mSendType, mKeyboardActionListener);
            keyBoard.setShowTerm(mImojiCategories.get(position - mStickerCategoryInfos.size() - StickerCategory.getCategoryIds().length));
        }
        container.addView(keyBoard);
        return keyBoard;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!(object instanceof View)) return;
        container.removeView((View)object);
    }

}
