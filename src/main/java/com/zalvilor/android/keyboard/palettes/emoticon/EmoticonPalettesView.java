/*
 * Hosts the emoticon palette: a tab strip with one tab per category id (an icon for recent,
 * emoticon text labels for the rest), a ViewPager of category pages, and a delete key.
 * onFinishInflate sets it up in this order: find the views and create the recent-history factory,
 * attach the delete-key touch listener, build the pager adapter and tabs, then apply the theme
 * colors. Selecting a tab logs it, records it in EmoticonCategory and, for the recent tab, reloads
 * that page from the factory. Tapped emoticons come in through onEmoticonCodeInput, go to the
 * keyboard action listener as text and move to the front of the recent history.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.DeleteKeyOnTouchListener;
import com.zalvilor.android.keyboard.palettes.PalettesTabLayout;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.TLogUtils;

public class EmoticonPalettesView extends LinearLayout
        implements EmoticonKeyBoardView.OnKeyEventListener, PalettesTabLayout.TabStateListColorListener {

    private PalettesTabLayout mTabLayout;

    private ImageButton mDeleteKey;

    private ViewPager mEmoticonPager;

    private EmoticonPalettesAdapter mEmoticonPalettesAdapter;

    private EmoticonKeyBoardFactory mEmoticonKeyBoardFactory;

    private DeleteKeyOnTouchListener mDeleteKeyOnTouchListener;

    private KeyboardActionListener mKeyboardActionListener;

    private View mTopView;
    private View mTopLineView;

    /**
     * Text or tint color for tabs that are not selected.
     */
    private int mCategoryTabNormalColor;

    private int mCategoryTabSelectedColor;

    /**
     * Color of the selected-tab indicator.
     */
    private int mCategoryForegroundColor;

    private int mSuggestIndicatorBackgroundColor;

    /**
     * Set only from the custom theme.
     */
    private int mSuggestLineColor;


    public EmoticonPalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    /**
     * Each color comes from the custom theme when it is enabled, otherwise from resources.
     */
    public EmoticonPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray emoticonPalettesViewAttr = context
                .obtainStyledAttributes(attrs, R.styleable.EmojiPalettesView, defStyle,
                        R.style.EmojiPalettesView);


        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mCategoryTabNormalColor
                    = SelfDefineTheme.getInstance().getColorTheme()
                    .getEmojiTopIcoNormal();
            mCategoryTabSelectedColor
                    = SelfDefineTheme.getInstance().getColorTheme()
                    .getEmojiTopIcoPressed();

            mCategoryForegroundColor
                    = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineNow();

            mSuggestIndicatorBackgroundColor
                    = SelfDefineTheme.getInstance().getColorTheme()
                    .getEmojiTopBackground();

            mSuggestLineColor
                    = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopPageLineColor();
        } else {
            mCategoryForegroundColor
                    = getResources().getColor(R.color.suggestview_foreground_color_default);

            mCategoryTabNormalColor
                    = getResources().getColor(R.color.emoticon_title_normal_color);

            mCategoryTabSelectedColor
                    = getResources().getColor(R.color.emoticon_title_press_color);

            mSuggestIndicatorBackgroundColor
                    = getResources().getColor(R.color.keyboard_suggest_strip_colorkey);
        }
        emoticonPalettesViewAttr.recycle();
    }

    /**
     * After super measures the children, the view's own size is replaced with the default keyboard
     * width and the current keyboard height plus padding, whatever the parent's specs asked for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = ResourceUtils.getDefaultKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        final int height = ResourceUtils.getKeyboardHeight(
                res, Settings.getInstance().getCurrent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * Creating the factory here loads the saved recent emoticons before any page or tab exists.
     */
    private void initView() {
        mEmoticonKeyBoardFactory  = new EmoticonKeyBoardFactory(
                 PreferenceManager.getDefaultSharedPreferences(getContext()));
        mTabLayout = (PalettesTabLayout) findViewById(R.id.emoticon_tablayout);

        mDeleteKey = (ImageButton) findViewById(R.id.btn_emoticon_delete);
        mDeleteKey.setTag(Integer.valueOf(LatinIME.CODE_DELETE));

        mEmoticonPager = (ViewPager) findViewById(R.id.palettesview_middle_viewpager);
        // The pager gets the same keyboard width and height used in onMeasure, but without the
        // padding.
        mEmoticonPager.getLayoutParams().width = ResourceUtils.getDefaultKeyboardWidth(getResources());
        mEmoticonPager.getLayoutParams().height = ResourceUtils
                .getKeyboardHeight(getResources(), Settings.getInstance().getCurrent());

        mTopView = findViewById(R.id.rl_suggestionview);
        mTopLineView = findViewById(R.id.suggest_line);
    }

    /**
     * The delete listener must exist before setKeyboardActionListener is called, because that
     * method passes the action listener on to it.
     */
    private void initEvent() {
        mDeleteKeyOnTouchListener = new DeleteKeyOnTouchListener();
        mDeleteKey.setOnTouchListener(mDeleteKeyOnTouchListener);
    }

    private void bindData() {
        mEmoticonPalettesAdapter = new EmoticonPalettesAdapter(this);

        mEmoticonPalettesAdapter.setEmoticonKeyBoardFactory(mEmoticonKeyBoardFactory);
        mEmoticonPager.setAdapter(mEmoticonPalettesAdapter);
        // ViewPager raises limits below 1 to 1, so the pages next to the current one are still
        // kept.
        mEmoticonPager.setOffscreenPageLimit(0);
        mEmoticonPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);


        // Tabs are added in category-id order, so tab position equals category id. Text tab i uses
        // label i - 1 because the label table has no recent entry: tab 1 gets label 0, the
        // positive category.
        for (int i = 0; i < EmoticonCategory.getCategoryIds().length; i++) {

            final TabLayout.Tab tab = mTabLayout.newTab();
            // The first tab (recent) shows an icon, the others show text
            int mode = i == 0 ? PalettesTabLayout.MODE_TAB_IMAGEVIEW : PalettesTabLayout.MODE_TAB_TEXTVIEW;
            View tabView = mTabLayout.getTabView(mode);

            if (mode == PalettesTabLayout.MODE_TAB_TEXTVIEW) {
                ((TextView) tabView)
                        .setText(EmoticonCategory.getEmoticonCategoryName(i - 1));
            } else {
                ((ImageView) tabView).setImageResource(R.drawable.ic_emoij_recents_normal_default);
            }
            tab.setCustomView(tabView);
            // The click listener selects the tab itself, which leads the tab layout to call back
            // onTabSelected.
            mTabLayout.addTab(tab, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-15, v);
                    tab.select();
                }
            });
            // Every tab gets the same fixed width from a dimension resource.
            tab.getCustomView().getLayoutParams().width = getResources()
                    .getDimensionPixelOffset(R.dimen.common_keyboard_tab_icon_width);
        }
        // Passes this view as the listener for tab selection and tab color updates.
        mTabLayout.setViewPagerAndTabLayout(mEmoticonPager, mTabLayout, this);

        // Reselects the category from the shared static field, which starts at positive (tab 1)
        // and otherwise holds the last tab chosen.
        mTabLayout.getTabAt(EmoticonCategory.getCurrentCategoryId()).select();
    }

    /**
     * position is also the category id, because the tabs were added in id order.
     */
    @Override
    public void onTabSelected(int position) {
        TLogUtils.getInstance(getContext()).addEvent("emoticon_tab", EmoticonCategory.getAnalyticsName(position), "click");
        EmoticonCategory.setCurrentCategoryId(position);
        if (position == EmoticonCategory.EMOTICON_RECENT) {
            // Looks up the recent page by its tag. If that page is not attached to the pager, the
            // lookup returns null and nothing is reloaded.
            EmoticonKeyBoardView keyBoardView =
                    (EmoticonKeyBoardView) mEmoticonPager.findViewWithTag(EmoticonCategory.EMOTICON_RECENT);
            if (keyBoardView != null) {
                keyBoardView.setKeyBoard(mEmoticonKeyBoardFactory.getRecentEmoticons());
            }
        }
    }

    private void setupTheme() {
        mTabLayout.setSelectedTabIndicatorColor(mCategoryForegroundColor);
        mTabLayout.setTabTextColors(mCategoryTabNormalColor, mCategoryTabSelectedColor);
        mTopView.setBackgroundColor(mSuggestIndicatorBackgroundColor);
        // In the default theme mSuggestLineColor is never assigned, so it stays 0.
        mTopLineView.setBackgroundColor(mSuggestLineColor);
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
     * With the custom theme, the tab colors are also reapplied for the current category. In the
     * default theme, a resource id of 0 means no delete icon, so the current image stays.
     */
    public void switchDeleteKeyTheme(KeyboardIconsSet iconsSet) {
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mDeleteKey.setImageDrawable(
                    SelfDefineTheme.getInstance().getIconTheme().getIconDrawables()[2]);
            updateTabStatListColor(EmoticonCategory.getCurrentCategoryId());
        } else {
            int resId = iconsSet.getIconResourceId("delete_key");
            if (resId != 0) {
                mDeleteKey.setImageResource(resId);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The tab at position gets the selected color and every other tab gets the normal color. For
     * example, position 2 colors tab 2 as selected and tabs 0, 1 and 3 to 6 as normal.
     */
    @Override
    public void updateTabStatListColor(int position) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View view = mTabLayout.getTabAt(i).getCustomView();
            if (position == i) {
                resetTabViewState(i, view, mCategoryTabSelectedColor);
            } else {
                resetTabViewState(i, view, mCategoryTabNormalColor);
            }
        }
    }

    /**
     * Only the recent tab at position 0 uses an ImageView, which is tinted with a color filter.
     * Every other tab view is treated as a TextView.
     */
    private void resetTabViewState(int position, View view, int color) {
        if (position == 0 && view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(color);
        } else {
            TextView btn = (TextView) view;
            btn.setTextColor(color);
        }
    }

    /**
     * Needs onFinishInflate to have run, because the delete listener it passes to is created
     * there.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        mDeleteKeyOnTouchListener.setKeyboardActionListener(listener);
    }

    @Override
    public void onEmoticonCodeInput(String code) {
        // Resyncs the shared recent list from the history first. Text is sent and recorded only
        // when an action listener is set. addRecentKey moves the emoticon to the head and saves
        // it, but the recent page itself is reloaded only when its tab is selected.
        mEmoticonKeyBoardFactory.parseRecentEmoticonInfos();
        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onTextInput(code);
            mEmoticonKeyBoardFactory.addRecentKey(code, true);
        }
    }
}
