/*
 * Shows stickers in a ViewPager with a tab strip above it, which a keyboard uses as a palette.
 * startStickerPalettes rebuilds everything. setupTabs adds the fixed category tabs first, then one
 * tab per downloaded sticker pack, then tabs for remote categories. A fresh StickerPagerAdapter is
 * then built over the same lists, so a tab's position is also its page index. Remote categories
 * come either from the cached mImojiCategoryInfos or from a factory request whose callbacks post
 * tab changes to the application's shared handler. Theme colours are resolved in the constructor
 * and applied once the children are inflated.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.StickerPagerAdapter;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.palettes.PalettesTabLayout;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.view.GlideRoundTransform;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

/**
 * Acts as the tab colour and selection listener for PalettesTabLayout, the click listener for the
 * search key, and the receiver of remote category results.
 */
public class StickerPalettesView extends LinearLayout implements PalettesTabLayout.TabStateListColorListener, View.OnClickListener, OnUpdateUIListener<CategoryWrap> {
    private KeyboardActionListener mKeyboardActionListener;
    private StickerPagerAdapter mAdapter;
    private int mCategoryTabSelectedColor;
    private int mCategoryTabNormalColor;
    private int mCategoryForegroundColor;
    /**
     * Container between the suggestion strip and the bottom, resized in initView so that the strip
     * plus this area fill the keyboard height.
     */
    private RelativeLayout mMiddlePalletews;
    private ImageButton mSearchKey;

    private View mTopView;

    private View mTopLineView;
    private int mSuggestLineColor;
    private int mSuggestIndicatorBackgroundColor;

    /**
     * Animated placeholder tab shown while remote categories are requested; null until preReuquest
     * has run, and replaced on each new request.
     */
    private TabLayout.Tab mLoadingTab;
    private PalettesTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Remote categories kept after the first successful request, so later starts add them straight
     * away instead of asking the factory again.
     */
    private List<CategoryWrap> mImojiCategoryInfos;
    /**
     * Downloaded packs, reloaded on every setupTabs; their count is the offset between the fixed
     * tabs and the remote tabs.
     */
    private List<StickerCategoryInfo> mStickerCategoryInfos;


    /**
     * Created lazily by setupTabs, so stopStickerPalettes and onTabSelected depend on a start
     * having happened first.
     */
    private StickerFactory mFactory;

    public StickerPalettesView(Context context) {
        this(context, null);
    }

    public StickerPalettesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colours come from the self-defined theme when it is enabled, otherwise from colour
     * resources; the chosen values are only applied later by setupTheme.
     */
    public StickerPalettesView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        keyboardViewAttr.recycle();
        final TypedArray emojiPalettesViewAttr = context.obtainStyledAttributes(attrs, R.styleable.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            // 自定义主题不用动态修改
            mCategoryTabNormalColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
            mCategoryTabSelectedColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoPressed();
            mCategoryForegroundColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineNow();
            mSuggestIndicatorBackgroundColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopBackground();
            mSuggestLineColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineColor();

        } else {
            mCategoryForegroundColor = getResources().getColor(R.color.suggestview_foreground_color_default);
            mCategoryTabSelectedColor = getResources().getColor(R.color.palettes_action_tab_selected_background_color);
            mSuggestIndicatorBackgroundColor = getResources().getColor(R.color.keyboard_suggest_strip_colorkey);
        }

        emojiPalettesViewAttr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 留出左右padding边距
        final Resources res = getContext().getResources();
        // The size is forced to the keyboard's own width and height plus padding, replacing what
        // super.onMeasure derived from the specs, so the palette takes exactly the keyboard's
        // place.
        final int width = ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int height = ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run first because initEvent and setupTheme dereference the child views it
        // looks up.
        initView();
        initEvent();
        setupTheme();
    }

    private void initView() {
        mSearchKey = (ImageButton) findViewById(R.id.btn_sticker_go);
        mSearchKey.setOnClickListener(this);
        mTabLayout = (PalettesTabLayout) findViewById(R.id.sticker_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.sticker_keyboard_pager);
        mMiddlePalletews = (RelativeLayout) findViewById(R.id.palettews_sticker_middle);
        LayoutParams layoutParams = (LayoutParams) mMiddlePalletews.getLayoutParams();
        // Example: a keyboard height of 600 px with 10 px top and 10 px bottom padding and a 120
        // px strip leaves 600 - 10 - 10 - 120 = 460 px for the pager area.
        layoutParams.height = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent()) - getPaddingTop()
                - getPaddingBottom() - getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        mMiddlePalletews.setLayoutParams(layoutParams);
        mTopView = findViewById(R.id.rl_suggestionview);
        mTopLineView =  findViewById(R.id.suggest_line);
    }

    private void initEvent() {
        mSearchKey.setOnClickListener(this);
        // Registers this view as the listener, so tab changes reach updateTabStatListColor and
        // onTabSelected.
        mTabLayout.setViewPagerAndTabLayout(mViewPager, mTabLayout, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sticker_go:
                Intent intent = new Intent(getContext(), ColorKeyCenterActivity.class);
                intent.putExtra(ColorKeyCenterActivity.TYPE_KEY, ColorKeyCenterActivity.TYPE_STICKER);
                // The new-task flag lets startActivity work when the view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                TLogUtils.getInstance(getContext()).addEvent("emoji_event", "sticker_entrance", "click");
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until startStickerPalettes has created the factory.
     */
    public void stopStickerPalettes() {
        if (null != mFactory)
            mFactory.destoryLruCache();
    }

    public void startStickerPalettes() {
        // Must precede the adapter creation because it creates mFactory and reloads
        // mStickerCategoryInfos, both handed to the new adapter.
        setupTabs();
        // 删除所有的跟Viewpager关联的数据，重新建adapter
        mViewPager.setAdapter(null);
        mAdapter = new StickerPagerAdapter(getContext(), StickerCategory.getCategoryIds(), mStickerCategoryInfos, mFactory, mKeyboardActionListener);
        mViewPager.setAdapter(mAdapter);
        // The adapter is new, so cached remote categories must be added to it again; the
        // repoputeTabAndAdapter call inside setupTabs only reached the previous adapter.
        if (mImojiCategoryInfos != null) {
            mAdapter.addImojiCategories(mImojiCategoryInfos);
        }

        // A stored preview position is used only when more than the fixed tabs exist. It is reset to 1
        // after reading, so it applies to a single start. A value beyond the downloaded-sticker
        // count falls back to 1.
        if (mTabLayout.getTabCount() > StickerCategory.getCategoryIds().length) {
            int  position = (int) SharedPreferencesUtils.get("sticker_preview_position", 1);
            SharedPreferencesUtils.put("sticker_preview_position", Integer.valueOf(1));
            // Example: with 3 downloaded packs, a stored position of 5 exceeds 3 and becomes 1,
            // while a stored 2 is kept.
            if (position > mStickerCategoryInfos.size())
                position = 1;
            mViewPager.setCurrentItem(position);
        } else
            mViewPager.setCurrentItem(0);
    }

    // 各个tab按钮的选中实现由 {@link PalettesTabLayout}代理改变各个tab项选中颜色
    @Override
    public void updateTabStatListColor(int position) {
        // Only the fixed-category tabs are tinted; pack and remote tabs show loaded images in
        // their own colours, and the loading tab is not an ImageView.
        for (int i = 0; i < mTabLayout.getTabCount(); ++i) {
            View iv = mTabLayout.getTabAt(i).getCustomView();
            if ((iv instanceof ImageView) && i < StickerCategory.getCategoryIds().length) {
                if (position == i)
                    ((ImageView) iv).setColorFilter(mCategoryTabSelectedColor);
                else
                    ((ImageView) iv).setColorFilter(mCategoryTabNormalColor);
            }
        }
    }

    @Override
    public void onTabSelected(int categoryId) {
        // categoryId is the tab position. Fixed tabs log their analytics name and pack tabs log
        // the pack name after subtracting the fixed count. For example, with 4 fixed tabs,
        // position 6 logs pack 2, while remote and loading positions log nothing.
        if (categoryId < StickerCategory.getCategoryIds().length)
            TLogUtils.getInstance(getContext()).addEvent("sticker_tab", StickerCategory.getAnalyticsName(categoryId), "click");
        else if (categoryId < StickerCategory.getCategoryIds().length + mStickerCategoryInfos.size())
            TLogUtils.getInstance(getContext()).addEvent("sticker_tab", mStickerCategoryInfos.get(categoryId - StickerCategory.getCategoryIds().length).getName(), "click");

        // The recent page is reloaded only when the factory flags a change. The flag is cleared
        // only if the page is found by its tag, so an unbuilt page leaves it set for a later
        // selection.
        if ((categoryId == StickerCategory.STICKER_RECENT ) && mFactory.getNeedNotify()) {
            StickerKeyBoardView pageView = (StickerKeyBoardView) mViewPager.findViewWithTag(StickerCategory.STICKER_RECENT);
            if (pageView != null) {
                pageView.reloadRecent(mFactory);
                mFactory.setNeedNotify(false);
            }
        }
    }

    private void setupTabs() {
        if (mFactory == null)
            mFactory = new StickerFactory(getContext());


        mStickerCategoryInfos = mFactory.getDownloadStickers(getContext());
        // Clearing first keeps repeated starts from stacking duplicate tabs.
        mTabLayout.removeAllTabs();
        // 添加固定的Tab页
        for (int i = 0; i < StickerCategory.getCategoryIds().length; ++i) {
            final TabLayout.Tab tab = mTabLayout.newTab();
            ImageView tabview = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_IMAGEVIEW);
            tabview.setImageResource(StickerCategory.getCategoryTabIcon(i));
            tab.setCustomView(tabview);
            mTabLayout.addTab(tab, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-15, v);
                    // Each tab's own click listener selects it explicitly, after the feedback
                    // call.
                    tab.select();
                }
            });
        }

        // 添加下载Tab页
        for (int i = 0; i < mStickerCategoryInfos.size(); ++i) {
            final TabLayout.Tab tab = mTabLayout.newTab();
            ImageView tabview = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_IMAGEVIEW);
            tabview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(getContext()).load(mStickerCategoryInfos.get(i).getHeadUrl()).placeholder(R.drawable.ic_imoji_hold).error(R.drawable.ic_imoji_hold).into(tabview);
            tab.setCustomView(tabview);
            mTabLayout.addTab(tab, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-15, v);
                    tab.select();
                }
            });
            // Pack icons are sized to the common tab icon dimensions, whereas the fixed tabs keep
            // the size getTabView gave them.
            tabview.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.common_keyboard_tab_icon_width);
            tabview.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.common_keyboard_tab_icon_height);
        }

        // 添加云端推荐的Imoji分类
        if (mImojiCategoryInfos != null && !mImojiCategoryInfos.isEmpty()) {
            // With no cached categories, the factory is asked for them, and this view receives the
            // outcome through its OnUpdateUIListener callbacks.
            repoputeTabAndAdapter(mImojiCategoryInfos);
        } else
            mFactory.getCategoryByStrategy(getContext(), this);

        // Starts tab state at position 0; startStickerPalettes then moves the pager to its chosen
        // item.
        mTabLayout.getTabAt(0).select();
    }

    /**
     * Appends one tab per category after the existing tabs and the matching pages to the current
     * adapter, keeping the tab order and page order equal. When no adapter exists yet, only tabs
     * are added and startStickerPalettes adds the pages later.
     */
    public void repoputeTabAndAdapter(List<CategoryWrap> categories) {
        for (int i = 0; i < categories.size(); ++i) {
            final TabLayout.Tab tab = mTabLayout.newTab();
            ImageView tabview = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_IMAGEVIEW);
            tabview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Preview images are rounded by GlideRoundTransform, and the tab placeholder shows
            // while loading or after a load failure.
            Glide.with(getContext()).load(categories.get(i).getPreviewImojiUrl()).transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.ic_tab_imoji_hold).error(R.drawable.ic_tab_imoji_hold).into(tabview);
            tab.setCustomView(tabview);
            mTabLayout.addTab(tab, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-15, v);
                    tab.select();
                }
            });
            tabview.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.common_keyboard_tab_icon_width);
            tabview.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.common_keyboard_tab_icon_height);
        }

        if (mAdapter != null)
            mAdapter.addImojiCategories(categories);
    }

    @Override
    public void handSuccess(final List<CategoryWrap> infos) {
        // Posting runs the tab changes on the shared handler's thread instead of the thread that
        // delivered the result.
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                // TabLayout reports position -1 for a detached tab, so the loading tab is removed
                // only while it is still in the strip.
                if (mLoadingTab != null && mLoadingTab.getPosition() >= 0 && mTabLayout.getTabCount() > mLoadingTab.getPosition())
                    mTabLayout.removeTab(mLoadingTab);

                // Caching here lets the next setupTabs add these tabs directly without another
                // request.
                mImojiCategoryInfos = infos;
                repoputeTabAndAdapter(infos);
            }
        });
    }

    @Override
    public void handError(int errorCode, String error) {
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                // On failure, only the loading tab goes away and no remote tabs are added.
                if (mLoadingTab != null && mLoadingTab.getPosition() > 0 && mLoadingTab.getPosition() < mTabLayout.getTabCount())
                    mTabLayout.removeTab(mLoadingTab);
            }
        });
    }

    @Override
    public void preReuquest() {
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                // Loading为网络请求过程中的动画标签
                mLoadingTab = mTabLayout.newTab();
                AVLoadingIndicatorView tabview = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_PROGRESSBAR);
                mLoadingTab.setCustomView(tabview);
                // The empty listener makes taps on the loading tab do nothing, since unlike the
                // other tabs it never calls select.
                mTabLayout.addTab(mLoadingTab, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Starts the indicator's animation, which runs until the tab is removed.
                tabview.show();
            }
        });
    }

    /**
     * Runs after initView so that every view it tints exists; the search key shares the
     * selected-tab colour.
     */
    private void setupTheme() {
        mTabLayout.setSelectedTabIndicatorColor(mCategoryForegroundColor);
        mTopView.setBackgroundColor(mSuggestIndicatorBackgroundColor);
        mTopLineView.setBackgroundColor(mSuggestLineColor);
        mSearchKey.setColorFilter(mCategoryTabSelectedColor);
    }

    /**
     * Stored and handed to the adapter only when startStickerPalettes runs, so it must be set
     * before a start to take effect.
     */
    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }
}
