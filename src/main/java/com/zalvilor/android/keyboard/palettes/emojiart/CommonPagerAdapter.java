/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page is added to the container when
 * the pager asks for it and removed when the pager drops it. Each page view is itself the key
 * object the pager tracks.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made page views; each page carries its position as tag.
 */
public class CommonPagerAdapter extends PagerAdapter {
    private final List<View> mPageViews;

    public CommonPagerAdapter(List<View> pageViews, View host) {
        mPageViews = pageViews;
    }

    @Override
    public int getCount() {
        return mPageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so comparing by identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View page = mPageViews.get(position);
        page.setTag(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in mPageViews, so the same page can be added again when the pager comes
        // back to it.
        container.removeView((View) object);
    }
}
