/*
 * A two-page swipeable keyboard menu: a ViewPager shows the two menu button layouts, and a
 * PageShowView along the bottom marks the current page. Dot sizes and the indicator height scale
 * with the keyboard height but are capped by dimension resources; they are computed at
 * construction and again in every onLayout. The pager's adapter inflates each page, hands it the
 * back layout and second-level view held here, and tags it with its position. onPageSelected uses
 * that tag to find the page and call its setState. setState rebuilds both pages and returns to the
 * first.
 */
package com.zalvilor.android.keyboard.view.menu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.settingmenu.MenuSecondLevelView;
import com.zalvilor.android.keyboard.view.loop.PageShowView;

public class MenuSwitchView extends RelativeLayout implements ViewPager.OnPageChangeListener{

    /**
     * Fraction of the keyboard height used for the indicator strip. The two constants below set
     * the unselected and selected dot diameters.
     */
    public static final float PAGE_LAYOUT_SIZE = 0.09777778f;

    private static final float PAGE_NOR_SIZE = 0.026666667f;
    private static final float PAGE_SELECT_SIZE = 0.035555556f;

    private ViewPager mViewPager;
    private PageShowView mPageShowView;
    private CustomViewPagerAdapter mAdapter;

    /*******传递给各页面**********/
    private RelativeLayout mMenuBack;
    private MenuSecondLevelView mMenuSecondLevel;


    /**
     * Page layouts in swipe order. Each must inflate to a MenuButtonLayout, because
     * instantiateItem casts it.
     */
    private static final int[] PAGERCONTENT = {R.layout.common_menu_button,R.layout.common_menu_button_second};

    private int keyboardHeight,pageNorSize,pageSelectSize,pageShowViewHeight;

    public MenuSwitchView(Context context) {
        super(context);
        initView();
    }

    public MenuSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MenuSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.menuswitch_pager_id);
        mViewPager.addOnPageChangeListener(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mViewPager, layoutParams);
        mPageShowView = new PageShowView(getContext());
        mPageShowView.setId(R.id.menuswitch_pagershow_id);
        // Count, colors and default sizes are set first, and setRadioSize below then replaces the
        // diameters. The order matters because setMenuCurrentView resets them.
        mPageShowView.setMenuCurrentView(0, PAGERCONTENT.length,getResources().getColor(R.color.menu_normol_page_color),getResources().getColor(R.color.menu_select_page_color));
        keyboardHeight = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent());
        // Each size is the smaller of a height fraction and a dimension cap, truncated to int.
        // Example: a height of 1000 gives 26, 35 and 97 pixels unless a cap is lower.
        pageNorSize = (int)Math.min(keyboardHeight * PAGE_NOR_SIZE,getResources().getDimensionPixelSize(R.dimen.market_loop_page_page_with));
        pageSelectSize = (int)Math.min(keyboardHeight * PAGE_SELECT_SIZE,getResources().getDimensionPixelSize(R.dimen.keyboard_menu_radio_select_size));
        pageShowViewHeight = (int)Math.min(keyboardHeight * PAGE_LAYOUT_SIZE,getResources().getDimensionPixelSize(R.dimen.keyboard_menu_margin_bottom));
        mPageShowView.setRadioSize(pageNorSize, pageSelectSize);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Full width so the dots center across the view, pinned to the bottom. It is added after
        // the pager so it draws above it.
        RelativeLayout.LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, pageShowViewHeight);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        addView(mPageShowView, indicatorParams);
        mAdapter = new CustomViewPagerAdapter();
        // setData runs before setAdapter because getCount reads the array.
        mAdapter.setData(PAGERCONTENT);
        mViewPager.setAdapter(mAdapter);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPageShowView != null) {
            // Sizes are recomputed on each layout so they follow changes to the keyboard height.
            // A changed height asks for another layout so the indicator takes it.
            keyboardHeight = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent());
            pageNorSize = (int)Math.min(keyboardHeight * PAGE_NOR_SIZE,getResources().getDimensionPixelSize(R.dimen.market_loop_page_page_with));
            pageSelectSize = (int)Math.min(keyboardHeight * PAGE_SELECT_SIZE,getResources().getDimensionPixelSize(R.dimen.keyboard_menu_radio_select_size));
            pageShowViewHeight = (int)Math.min(keyboardHeight * PAGE_LAYOUT_SIZE,getResources().getDimensionPixelSize(R.dimen.keyboard_menu_margin_bottom));
            mPageShowView.setRadioSize(pageNorSize, pageSelectSize);
            if (mPageShowView.getLayoutParams().height != pageShowViewHeight) {
                mPageShowView.getLayoutParams().height = pageShowViewHeight;
                mPageShowView.requestLayout();
            }
        }
    }

    /**
     * Pages copy this reference when they are instantiated, so a value set after they exist
     * reaches them only once setState rebuilds the pages.
     */
    public void setmMenuBack(RelativeLayout mMenuBack) {
        this.mMenuBack = mMenuBack;
    }

    public void setmMenuSecondLevel(MenuSecondLevelView mMenuSecondLevel) {
        this.mMenuSecondLevel = mMenuSecondLevel;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPageShowView.setCurrentIndex(position);
        // Pages are found by the position tagged on them, since a rebuild adds the current page
        // first. Both pages stay attached.
        getMenuButtonItem(position).setState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class CustomViewPagerAdapter extends PagerAdapter{

        private int[] mPagerContent;

        public void setData(int[] pagerContent){
            mPagerContent = pagerContent;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
            // keeping the existing ones.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mPagerContent.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflating with no parent runs onFinishInflate, and so initView, before the shared
            // views are assigned below.
            MenuButtonLayout menuButtonLayout = (MenuButtonLayout)inflate(getContext(),mPagerContent[position],null);
            menuButtonLayout.setmMenuBack(mMenuBack);
            menuButtonLayout.setmMenuSecondLevel(mMenuSecondLevel);
            menuButtonLayout.setTag(position);
            container.addView(menuButtonLayout);
            return menuButtonLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * Finds the attached page by its Integer position tag. Returns null when there is no adapter
     * or no page carries that tag.
     */
    public MenuButtonLayout getMenuButtonItem(int position){
        if (mAdapter != null) {
            return (MenuButtonLayout) mViewPager.findViewWithTag(position);
        }
        return null;
    }

    /**
     * Re-creates both pages with the current shared views, resets the indicator to the first dot
     * with menu colors, and moves to the first page. setMenuCurrentView restores the dimension
     * sizes, which last until setRadioSize runs again in onLayout.
     */
    public void setState(){
        mAdapter.setData(PAGERCONTENT);
        mAdapter.notifyDataSetChanged();
        mPageShowView.setMenuCurrentView(0, PAGERCONTENT.length,getResources().getColor(R.color.menu_normol_page_color),getResources().getColor(R.color.menu_select_page_color));
        mViewPager.setCurrentItem(0);
    }

}
