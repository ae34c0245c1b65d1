/*
 * Tab strip that inflates custom tab views from three layouts, adds tabs with click handling on
 * their containers, and links a ViewPager with a TabLayout. setViewPagerAndTabLayout installs two
 * listeners. Page changes from the pager update this layout's tabs, and tab selections on the
 * given TabLayout move the pager without animation. Both listeners hold the
 * TabStateListColorListener through a SoftReference. While it is still reachable, they call
 * updateTabStatListColor and then onTabSelected with the tab position.
 */
package com.zalvilor.android.keyboard.palettes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvilor.android.keyboard.R;

import java.lang.ref.SoftReference;

/**
 * The tab layout of emoji and emoticon
 */
public class PalettesTabLayout extends TabLayout{

    /**
     * Mode values for getTabView. Any other value falls back to the same layout as
     * MODE_TAB_IMAGEVIEW.
     */
    public static final int MODE_TAB_TEXTVIEW = 0;
    public static final int MODE_TAB_IMAGEVIEW = 1;
    public static final int MODE_TAB_PROGRESSBAR = 2;

    /**
     * Both callbacks receive the same position and fire in this order: color update first, then
     * selection.
     */
    public interface TabStateListColorListener{

        /**
         * Called when a tab is selected, to update the tab text color list.
         */
        void updateTabStatListColor(int position);

        /**
         * Called when a tab is selected.
         */
        void onTabSelected(int position);

    }

    public PalettesTabLayout(Context context) {
        this(context, null);
    }

    public PalettesTabLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PalettesTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The page listener drives this layout, while tab selections come from the tabLayout argument,
     * which may be a different TabLayout. Each call adds one more page listener, so calling twice
     * doubles the callbacks. The color listener is held only softly, so the caller must keep its
     * own reference or the callbacks may stop after a garbage collection.
     */
    public void setViewPagerAndTabLayout(@NonNull ViewPager viewPager, @NonNull TabLayout tabLayout,
                                         TabStateListColorListener tabStateListColorListener){
        viewPager.addOnPageChangeListener(new InnerTabLayoutOnPageChangeListener(this,
                tabStateListColorListener));
        tabLayout.setOnTabSelectedListener(new InnerViewPagerOnTabSelectedListener(viewPager,
                tabStateListColorListener));
    }

    /**
     * The caller picks the return type through an unchecked cast, so assigning to a type the
     * inflated root is not throws ClassCastException at the call site. Inflating with a null
     * parent means the root's layout_ attributes are not applied. Example:
     * getTabView(MODE_TAB_PROGRESSBAR) inflates tab_loding.
     */
    public <T> T getTabView(int mode){
        T tabView = null;
        switch (mode){
            case MODE_TAB_TEXTVIEW:
                tabView = (T) LayoutInflater.from(getContext())
                        .inflate(R.layout.emoticon_keyboard_tab_icon, null);
                break;
            case MODE_TAB_IMAGEVIEW:
                tabView = (T) LayoutInflater.from(getContext())
                        .inflate(R.layout.emoji_keyboard_tab_icon, null);
                break;
            case MODE_TAB_PROGRESSBAR:
                tabView = (T) LayoutInflater.from(getContext())
                        .inflate(R.layout.tab_loding, null);
                break;
            default:
                tabView = (T) LayoutInflater.from(getContext())
                        .inflate(R.layout.emoji_keyboard_tab_icon, null);
                break;
        }
        return tabView;
    }

    /**
     * A tab without a custom view gets no click listener and no sound change. Otherwise the custom
     * view's parent is looked up after super.addTab has attached the tab. If that parent exists,
     * its click sound is turned off and it receives the listener when one is given.
     */
    public void addTab(@NonNull Tab tab, View.OnClickListener onClickListener){
        super.addTab(tab);

        if(tab.getCustomView() == null){
            return;
        }
        View view = (View)tab.getCustomView().getParent();
        if (view != null) {
            view.setSoundEffectsEnabled(false);
            if(onClickListener != null){
                view.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Keeps the base class's page-to-tab syncing for this layout and adds the color-listener
     * callbacks.
     */
    private static class InnerTabLayoutOnPageChangeListener extends TabLayoutOnPageChangeListener{
        private SoftReference<TabStateListColorListener> mReference;

        public InnerTabLayoutOnPageChangeListener(TabLayout tabLayout,
                                                  TabStateListColorListener stateListColorListener) {
            super(tabLayout);
            // If nothing else holds the listener, the collector may clear it under memory
            // pressure. get() then returns null and the callbacks are skipped.
            this.mReference = new SoftReference<TabStateListColorListener>(stateListColorListener);
        }

        /**
         * Passes the tab's position to the inherited page-selected handling before notifying the
         * listener.
         */
        public void onPageSelected(Tab tab) {
            super.onPageSelected(tab.getPosition());
            TabStateListColorListener listColorListener = mReference.get();
            if(listColorListener != null){
                listColorListener.updateTabStatListColor(tab.getPosition());
                listColorListener.onTabSelected(tab.getPosition());
            }

        }
    }

    /**
     * Replaces the base selection behavior rather than extending it, since onTabSelected does not
     * call super.
     */
    private static class InnerViewPagerOnTabSelectedListener extends ViewPagerOnTabSelectedListener{

        private SoftReference<TabStateListColorListener> mReference;
        private ViewPager mViewPager;

        public InnerViewPagerOnTabSelectedListener(ViewPager viewPager,
                                                   TabStateListColorListener stateListColorListener) {
            super(viewPager);
            this.mReference = new SoftReference<TabStateListColorListener>(stateListColorListener);
            this.mViewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            // Passing false jumps straight to the page without a smooth scroll.
            mViewPager.setCurrentItem(tab.getPosition(), false);
            TabStateListColorListener listColorListener = mReference.get();
            if(listColorListener != null){
                listColorListener.updateTabStatListColor(tab.getPosition());
                listColorListener.onTabSelected(tab.getPosition());
            }
        }
    }
}
