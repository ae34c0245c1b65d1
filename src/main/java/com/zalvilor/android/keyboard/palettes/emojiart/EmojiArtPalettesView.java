/*
 * Implements the emoji-art palette: a tab row and a view pager with one page per category, where
 * each page is a staggered grid of emoji-art strings from EmojiArtFactory, plus a delete key.
 * onFinishInflate runs initView, initEvent, bindData and setupTheme in that order, because each
 * step needs the views or the factory made by the one before. Tapping an item sends its text plus
 * a newline to the keyboard action listener and records it as recent. Selecting the recent tab
 * rebuilds that page from the factory's in-memory list.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.EmojiArtAdapter;
import com.zalvilor.android.keyboard.adapter.OnItemClickListerner;
import com.zalvilor.android.keyboard.palettes.DeleteKeyOnTouchListener;
import com.zalvilor.android.keyboard.palettes.KeyboardInputListener;
import com.zalvilor.android.keyboard.palettes.PalettesFailedView;
import com.zalvilor.android.keyboard.palettes.PalettesTabLayout;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.view.waterfall.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class EmojiArtPalettesView extends LinearLayout implements KeyboardInputListener, PalettesTabLayout.TabStateListColorListener, OnItemClickListerner<String> {
    /**
     * Appended after every inserted piece of art, so later input starts on a new line.
     */
    private static final String EMOJIART_NEW_LINE = "\n";


    private PalettesTabLayout mTabLayout;
    private ImageButton mDeleteKey;
    private ViewPager mViewPager;
    private KeyboardActionListener mKeyboardActionListener;
    private DeleteKeyOnTouchListener mDeleteKeyOnTouchListener;
    private CommonPagerAdapter mAdapter;
    private EmojiArtFactory mFactory;
    private View mTopView;
    private View mTopLineView;


    /**
     * These colours are resolved once in the constructor and applied by setupTheme and
     * updateTabStatListColor.
     */
    private int mCategoryForegroundColor;
    private int mCategoryTabNormalColor;
    private int mCategoryTabSelectedColor;
    private int mSuggestIndicatorBackgroundColor;
    private int mSuggestLineColor;
    private int mFailedTextColor;


    public EmojiArtPalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public EmojiArtPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray keyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        keyboardViewAttr.recycle();
        TypedArray emojiPalettesViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
        // Only the custom theme sets mCategoryTabNormalColor and mSuggestLineColor; otherwise
        // they stay 0, which as a color is fully transparent.
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mCategoryTabNormalColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
            mCategoryTabSelectedColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoPressed();
            mCategoryForegroundColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineNow();
            mSuggestIndicatorBackgroundColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopBackground();
            mSuggestLineColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineColor();
            // Under the custom theme, the failure text reuses the normal tab icon colour.
            mFailedTextColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
        } else {
            mCategoryForegroundColor =
                    getResources().getColor(R.color.suggestview_foreground_color_default);
            mCategoryTabSelectedColor =
                    getResources().getColor(R.color.palettes_action_tab_selected_background_color);
            mSuggestIndicatorBackgroundColor =
                    getResources().getColor(R.color.keyboard_suggest_strip_colorkey);
            mFailedTextColor = getResources().getColor(R.color.gif_fail_text_color);
        }

        emojiPalettesViewAttr.recycle();
    }

    /**
     * Needs mDeleteKey, so call it only after inflation. An icon resource id of 0 leaves the
     * current image unchanged.
     */
    public void switchDeleteKeyTheme(KeyboardIconsSet iconSet) {
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mDeleteKey.setImageDrawable(SelfDefineTheme.getInstance().getIconTheme().getDeleteKey());
        } else {
            final int iconId = iconSet.getIconResourceId("delete_key");
            if (iconId != 0) {
                mDeleteKey.setImageResource(iconId);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the children first. The measured size is then replaced by the
        // keyboard width and height plus padding, whatever the measure specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = ResourceUtils.getDefaultKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        final int height = ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * Needs the views from initView. Without the custom theme, the line colour is 0, which is
     * fully transparent.
     */
    private void setupTheme() {
        mTabLayout.setSelectedTabIndicatorColor(mCategoryForegroundColor);
        mTopView.setBackgroundColor(mSuggestIndicatorBackgroundColor);
        mTopLineView.setBackgroundColor(mSuggestLineColor);

    }

    @Override
    public void onItemClick(String text, int position) {
        // The position is not used, because the item text is the whole emoji-art string.
        onTextInput(text);
    }

    @Override
    public <T> void onTextInput(final T text) {
        HapticFeedbackManager.getInstance()
                .performHapticAndAudioFeedback(-4, this);
        // mKeyboardActionListener must already be set through setOnKeyboardActionListener. The
        // text must be a String, or the cast below throws.
        mKeyboardActionListener.onTextInput(text + EMOJIART_NEW_LINE);
        // The recent entry is stored without the trailing newline and is written to preferences on
        // each tap. The recent page shows it only after the next reload.
        mFactory.addRecentKey((String) text);

    }


    private void reload() {
        final List<String> datas = mFactory.loadRecent();
        // Depends on the recent page carrying the tag value 0 (EMOJIART_RECENT). loadRecent reads
        // memory, not preferences.
        final View childView = mViewPager.findViewWithTag(EmojiArtCategory.EMOJIART_RECENT);
        StaggeredGridView gridView = (StaggeredGridView) childView.findViewById(R.id.emojiart_waterfall);
        PalettesFailedView failedParentView = (PalettesFailedView) childView.findViewById(R.id.palettes_failed_parent);
        // The failure view is hidden first and shown again only when the list is empty.
        failedParentView.setVisibility(GONE);
        if (datas.size() > 0) {
            gridView.setVisibility(VISIBLE);
            if (gridView != null) {
                final EmojiArtAdapter adapter = new EmojiArtAdapter(getContext(), this);
                adapter.setDataSource(datas);
                gridView.setAdapter(adapter);
            }
        } else {
            // With no recents, the grid is replaced by a no-recent message and icon, and the
            // refresh control is hidden.
            gridView.setVisibility(GONE);
            failedParentView.setVisibility(VISIBLE);
            failedParentView.setFailedContent(getResources().getString(R.string.emojiart_no_recent_data))
                    .setFailedImage(R.drawable.icon_no_recent)
                    .setFailedTextColor(mFailedTextColor)
                    .setRefreshVisible(GONE)
                    .resetViewParams();
        }
    }


    private void initView() {
        mDeleteKey = (ImageButton) findViewById(R.id.btn_emojiart_delete);
        mDeleteKey.setTag(LatinIME.CODE_DELETE);
        mTabLayout = (PalettesTabLayout) findViewById(R.id.emojiart_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.emojiart_keyboard_pager);

        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        // Matches the height formula of EmojiArtKeyBoardView. It assumes the pager's params are
        // LinearLayout.LayoutParams.
        layoutParams.height = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent())
                - getPaddingTop() - getPaddingBottom() - getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                - (int) getResources().getDimension(R.dimen.config_emoji_category_page_id_height);
        mViewPager.setLayoutParams(layoutParams);

        mViewPager = (ViewPager) findViewById(R.id.emojiart_keyboard_pager);
        mTopView = findViewById(R.id.rl_suggestionview);
        mTopLineView = findViewById(R.id.suggest_line);
    }

    private void initEvent() {
        // Must exist before setOnKeyboardActionListener, which passes the listener on to it.
        mDeleteKeyOnTouchListener = new DeleteKeyOnTouchListener();
        mDeleteKey.setOnTouchListener(mDeleteKeyOnTouchListener);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaches the old adapter, then builds freshly inflated pages for the new configuration.
        // getPageViews also rereads recents from preferences, and the pager then jumps back to the
        // face page.
        mViewPager.setAdapter(null);
        mAdapter = new CommonPagerAdapter(getPageViews(getContext()), this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(EmojiArtCategory.EMOJIART_FACE);
    }

    private void bindData() {
        // Must come before getPageViews, which asks this factory for every category's items.
        mFactory = new EmojiArtFactory(getContext());
        mAdapter = new CommonPagerAdapter(getPageViews(getContext()), this);
        mViewPager.setAdapter(mAdapter);
        // tablayout
        for (int i = 0; i < EmojiArtCategory.getCategoryIds().length; i++) {
            final TabLayout.Tab tab = mTabLayout.newTab();
            // The same tab view mode is requested on every pass; each result becomes the custom
            // view for the new tab.
            final ImageView tabview = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_IMAGEVIEW);
            tabview.setImageResource(EmojiArtCategory.getCategoryTabIcon(i));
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

        mTabLayout.requestLayout();
        // This view is the listener that receives onTabSelected and updateTabStatListColor when
        // the pager or tabs change.
        mTabLayout.setViewPagerAndTabLayout(mViewPager, mTabLayout, this);
        // The palette opens on the face page, index 1.
        mTabLayout.getTabAt(EmojiArtCategory.EMOJIART_FACE).select();
    }

    /**
     * Inflates one page per category in id order, so the page index equals the category id. The
     * recent page is read through preloaderRecent, and an empty recent list gives an empty grid
     * here, because only reload shows the empty-state view.
     */
    private List<View> getPageViews(Context context) {
        List<View> pageViews = new ArrayList<>();
        final LayoutInflater inflater = LayoutInflater.from(context);
        for (int categoryId : EmojiArtCategory.getCategoryIds()) {
            final List<String> datas = mFactory.getCurrentCategory(context, categoryId);
            final View view = inflater.inflate(R.layout.emojiart_viewpager_item, null);
            view.findViewById(R.id.palettes_failed_parent).setVisibility(GONE);
            final StaggeredGridView gridView = (StaggeredGridView) view.findViewById(R.id.emojiart_waterfall);
            final EmojiArtAdapter adapter = new EmojiArtAdapter(getContext(), this);
            adapter.setDataSource(datas);
            gridView.setAdapter(adapter);
            pageViews.add(view);
        }
        return pageViews;
    }

    @Override
    public void updateTabStatListColor(int position) {
        // For example, position 1 tints the face icon with the selected colour and the recent icon
        // with the normal one. Each tab's custom view must be the ImageView set in bindData.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            final ImageView iv = (ImageView) mTabLayout.getTabAt(i).getCustomView();
            if (position == i) {
                iv.setColorFilter(mCategoryTabSelectedColor);
            } else {
                iv.setColorFilter(mCategoryTabNormalColor);
            }
        }
    }

    @Override
    public void onTabSelected(int categoryId) {
        // Logs a click with the category's analytics name, so categoryId must be 0 or 1.
        TLogUtils.getInstance(getContext()).addEvent("emojiatr_tab", EmojiArtCategory.getAnalyticsName(categoryId), "click");
        // Only the recent page is refreshed on selection, which picks up items added since the
        // pages were built.
        if (categoryId == EmojiArtCategory.EMOJIART_RECENT) {
            reload();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initEvent();
        bindData();
        setupTheme();
    }

    /**
     * Valid only after inflation, because the delete listener is created in initEvent. Every item
     * tap uses this listener.
     */
    public void setOnKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        mDeleteKeyOnTouchListener.setKeyboardActionListener(listener);
    }
}
