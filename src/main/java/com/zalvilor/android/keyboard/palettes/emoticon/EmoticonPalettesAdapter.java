/*
 * Builds one ViewPager page per emoticon category when the pager asks for it. Each page is
 * inflated fresh, wired to the shared key listener and filled from the EmoticonKeyBoardFactory:
 * recent emoticons for the recent category, parsed category data for the others.
 * setEmoticonKeyBoardFactory must be called before the pager creates its first page, because
 * instantiateItem uses the factory. Destroyed pages are removed and not kept, so a page shown
 * again is inflated and filled again.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.keyboard.R;

/**
 * One EmoticonKeyBoardView page per emoticon category; each page carries its position as tag.
 */
public class EmoticonPalettesAdapter extends PagerAdapter {
    private final EmoticonKeyBoardView.OnKeyEventListener mOnKeyEventListener;
    private EmoticonKeyBoardFactory mEmoticonKeyBoardFactory;

    public EmoticonPalettesAdapter(EmoticonKeyBoardView.OnKeyEventListener onKeyEventListener) {
        mOnKeyEventListener = onKeyEventListener;
    }

    public void setEmoticonKeyBoardFactory(EmoticonKeyBoardFactory emoticonKeyBoardFactory) {
        mEmoticonKeyBoardFactory = emoticonKeyBoardFactory;
    }

    @Override
    public int getCount() {
        // The page count follows the category id array, so each added category id adds a page.
        return EmoticonCategory.getCategoryIds().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final EmoticonKeyBoardView keyBoardView = (EmoticonKeyBoardView) LayoutInflater
                .from(container.getContext()).inflate(R.layout.emoticon_keyboard_view, container, false);
        // Inflated with attachToRoot false, because addView below attaches the page only after its
        // keyboard is set.
        keyBoardView.setTag(position);
        keyBoardView.setOnKeyEventListener(mOnKeyEventListener);
        // Category arrays start at the first category after recent.
        keyBoardView.setKeyBoard(position == EmoticonCategory.EMOTICON_RECENT
                ? mEmoticonKeyBoardFactory.getRecentEmoticons()
                : mEmoticonKeyBoardFactory.parserEmoticon(container.getContext(), position - 1));
        container.addView(keyBoardView);
        return keyBoardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
