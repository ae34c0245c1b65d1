/*
 * Builds the emoji palette: a ViewPager with one page per tab, each page a grid of COLUMN_COUNT
 * columns whose cell height is a quarter of the pager height, a tab strip above it linked through
 * PalettesTabLayout, and a delete key whose touch listener sends to the same
 * KeyboardActionListener as the emoji taps. Colours come from the self-defined theme when it is
 * enabled, else from resources, and are fixed at construction and applied in onFinishInflate.
 * startEmojiPalettes must run before pages are shown, since it sets the cell height and loads the
 * recents; stopEmojiPalettes drops the adapter and the emoji set's caches. Recents live in a deque
 * mirrored as a JSON list in default preferences.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.JsonUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.DeleteKeyOnTouchListener;
import com.zalvilor.android.keyboard.palettes.PalettesFailedView;
import com.zalvilor.android.keyboard.palettes.PalettesTabLayout;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.theme.ColorTheme;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji tab: tab 0 holds the recents, tab i the emoji of sCategoryArrays[i - 1], each written
 * as a code-point spec. A tap commits the emoji and puts it first in the recents. With a downloaded
 * emoji set selected, its drawable "emoji_" + code points ("_" between them) shows instead of the
 * glyph where the set has one.
 */
public class EmojiPalettesView extends LinearLayout implements PalettesTabLayout.TabStateListColorListener {
    /**
     * Preference key whose value is a JSON list of specs, newest first.
     */
    private static final String PREF_EMOJI_RECENT_KEYS = "emoji_recent_keys";
    private static final String EMOJI_ICON_PREFIX = "emoji_";
    /**
     * Once this many recents exist, each new tap drops the oldest.
     */
    private static final int MAX_RECENT_COUNT = 32;
    private static final int COLUMN_COUNT = 8;
    private static final int ROW_COUNT = 4;
    private static final int CATEGORY_RECENT = 0;
    private static final int DEFAULT_CATEGORY = 1;
    /**
     * Pager position i maps to sCategoryArrays[i - 1], which gives length + 1 pages with the
     * recents at position 0.
     */
    private static final int[] sCategoryArrays = {
            R.array.emoji_smileys,
            R.array.emoji_nature,
            R.array.emoji_food,
            R.array.emoji_activity,
            R.array.emoji_travel,
            R.array.emoji_objects,
            R.array.emoji_symbols,
            R.array.emoji_flags
    };

    private PalettesTabLayout mTabLayout;
    private ImageButton mDeleteKey;
    private ViewPager mPager;
    private View mTopView;
    private View mTopLineView;
    private DeleteKeyOnTouchListener mDeleteKeyOnTouchListener;
    /**
     * Starts as a no-op, so taps before setKeyboardActionListener commit nothing.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private SharedPreferences mPrefs;
    /**
     * Newest at the front; each spec appears at most once because onEmojiInput removes earlier
     * copies before adding.
     */
    private final ArrayDeque<String> mRecentKeys = new ArrayDeque<>();
    /**
     * Set in startEmojiPalettes; cells created before that would get zero height.
     */
    private int mCellHeight;

    private int mCategoryForegroundColor;
    private int mCategoryTabNormalColor;
    private int mCategoryTabSelectedColor;
    private int mTopBackgroundColor;
    private int mTopLineColor;
    /**
     * Stays 0, a transparent colour, when the self-defined theme is off, as do mTopLineColor; the
     * same values are then painted in onFinishInflate.
     */
    private int mPageBackgroundColor;
    private int mEmojiTextColor;
    private int mFailedTextColor;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public EmojiPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final SelfDefineTheme theme = SelfDefineTheme.getInstance();
        // The colours are chosen only here, so a theme switch does not recolour a view that
        // already exists.
        if (theme.mIsSelfEnable) {
            final ColorTheme colorTheme = theme.getColorTheme();
            mCategoryForegroundColor = colorTheme.getEmojiPageLineNow();
            mCategoryTabNormalColor = colorTheme.getEmojiTopIcoNormal();
            mCategoryTabSelectedColor = colorTheme.getEmojiTopIcoPressed();
            mTopBackgroundColor = colorTheme.getEmojiTopBackground();
            mTopLineColor = colorTheme.getEmojiTopPageLineColor();
            mPageBackgroundColor = colorTheme.getEmojiPageBackground();
            mEmojiTextColor = colorTheme.getKeyEmojiTextColor();
            mFailedTextColor = colorTheme.getEmojiTopIcoNormal();
            setBackground(theme.getDrawableTheme().getEmojiKeyboardViewBackground());
        } else {
            final Resources res = getResources();
            mCategoryForegroundColor = res.getColor(R.color.suggestview_foreground_color_default);
            mCategoryTabNormalColor = res.getColor(R.color.emoticon_title_normal_color);
            mCategoryTabSelectedColor = res.getColor(R.color.emoticon_title_press_color);
            mTopBackgroundColor = res.getColor(R.color.keyboard_suggest_strip_colorkey);
            mEmojiTextColor = res.getColor(R.color.emoticon_text_color);
            mFailedTextColor = res.getColor(R.color.gif_fail_text_color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getResources();
        // Replaces the measured size with the keyboard's own width and height plus padding,
        // whatever the parent offers, so the palette fills the same area as the letters keyboard.
        setMeasuredDimension(ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight(),
                ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent())
                        + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wiring happens here and not in the constructor because the child views exist only once
        // inflation has finished.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mTabLayout = (PalettesTabLayout) findViewById(R.id.emoji_tablayout);
        mDeleteKey = (ImageButton) findViewById(R.id.btn_emoji_delete);
        mPager = (ViewPager) findViewById(R.id.emoji_keyboard_pager);
        mTopView = findViewById(R.id.rl_suggestionview);
        mTopLineView = findViewById(R.id.suggest_line);
        mDeleteKeyOnTouchListener = new DeleteKeyOnTouchListener();
        mDeleteKey.setOnTouchListener(mDeleteKeyOnTouchListener);
        // Runs length + 1 times: tab 0 for the recents, then one tab per category.
        for (int i = 0; i <= sCategoryArrays.length; i++) {
            final TabLayout.Tab tab = mTabLayout.newTab();
            final View tabView;
            if (i == CATEGORY_RECENT) {
                tabView = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_IMAGEVIEW);
                ((ImageView) tabView).setImageResource(R.drawable.ic_emoij_recents_normal_default);
            } else {
                // A category's tab shows its first emoji.
                tabView = mTabLayout.getTabView(PalettesTabLayout.MODE_TAB_TEXTVIEW);
                ((TextView) tabView).setText(CodesArrayParser.parseLabel(
                        getResources().getStringArray(sCategoryArrays[i - 1])[0]));
            }
            tab.setCustomView(tabView);
            mTabLayout.addTab(tab, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-15, v);
                    // tab is a new final local in each iteration, so every click handler selects
                    // its own tab.
                    tab.select();
                }
            });
            tabView.getLayoutParams().width = getResources()
                    .getDimensionPixelOffset(R.dimen.common_keyboard_tab_icon_width);
        }
        // Passing this makes the view receive the tab callbacks updateTabStatListColor and
        // onTabSelected.
        mTabLayout.setViewPagerAndTabLayout(mPager, mTabLayout, this);
        mTabLayout.setSelectedTabIndicatorColor(mCategoryForegroundColor);
        mTopView.setBackgroundColor(mTopBackgroundColor);
        mTopLineView.setBackgroundColor(mTopLineColor);
        mPager.setBackgroundColor(mPageBackgroundColor);
    }

    /**
     * Rebuilds the pages, so that the recents and the selected emoji set are current, and opens
     * the last shown category.
     */
    public void startEmojiPalettes(final KeyVisualAttributes keyVisualAttr, final KeyboardIconsSet iconSet) {
        // With the self-defined theme, the theme's delete icon and the text colour from
        // construction are used and keyVisualAttr is ignored.
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mDeleteKey.setImageDrawable(SelfDefineTheme.getInstance().getIconTheme().getDeleteKey());
        } else {
            final int resId = iconSet.getIconResourceId(KeyboardIconsSet.NAME_DELETE_KEY);
            // A resource id of 0 means the icon set has none, so the current image stays.
            if (resId != 0) {
                mDeleteKey.setImageResource(resId);
            }
            // A colour of 0 keeps the colour chosen in the constructor.
            if (keyVisualAttr != null && keyVisualAttr.mTextColor != 0) {
                mEmojiTextColor = keyVisualAttr.mTextColor;
            }
        }
        final int keyboardHeight = ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent());
        final int pagerHeight = keyboardHeight
                - getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        mPager.getLayoutParams().height = pagerHeight;
        // The pager is the keyboard height minus the strip above it; e.g. a 240 px keyboard with a
        // 40 px strip gives a 200 px pager, 50 px cells and 25 px glyphs.
        mCellHeight = pagerHeight / ROW_COUNT;
        // Recents are loaded before the adapter is set, so page 0 is built from the saved list.
        loadRecentKeys();
        // A new adapter on each start rebuilds every page, picking up the current emoji set and
        // cell height.
        mPager.setAdapter(new EmojiPagerAdapter());
        final int categoryId = Settings.readLastShownEmojiCategoryId(mPrefs, DEFAULT_CATEGORY);
        // Rejects a saved id out of range: with eight categories, 0 to 8 are kept and e.g. 9 or -1
        // falls back to DEFAULT_CATEGORY.
        final int position = categoryId >= 0 && categoryId <= sCategoryArrays.length
                ? categoryId : DEFAULT_CATEGORY;
        mPager.setCurrentItem(position, false);
        mTabLayout.getTabAt(position).select();
        // Painted directly so the opening tab is highlighted at once.
        updateTabStatListColor(position);
    }

    /** Drops the pages and the pictures cached from the emoji set. */
    public void stopEmojiPalettes() {
        mPager.setAdapter(null);
        for (int i = 0; i <= sCategoryArrays.length; i++) {
            // The cache keys are the page positions 0 to length, the same keys EmojiAdapter passes
            // to getEmojiIcon.
            EmojiControl.getInstance().removeEmojiCategorys((long) i);
        }
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        if (enabled) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        // The delete key's listener is created in onFinishInflate, so this may only be called
        // after inflation.
        mDeleteKeyOnTouchListener.setKeyboardActionListener(listener);
    }

    @Override
    public void updateTabStatListColor(int position) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            final View view = mTabLayout.getTabAt(i).getCustomView();
            // The shown tab gets the selected colour and all others the normal one; image tabs are
            // tinted with a colour filter, text tabs recoloured.
            final int color = i == position ? mCategoryTabSelectedColor : mCategoryTabNormalColor;
            // onFinishInflate creates only image and text tab views, so any view that is not an
            // ImageView is treated as a TextView.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            } else {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Saved on every selection, so the next startEmojiPalettes reopens this tab.
        Settings.writeLastShownEmojiCategoryId(mPrefs, position);
        // The recent page is refilled on selection so emoji typed since it was built appear.
        if (position == CATEGORY_RECENT) {
            // Pages are tagged with their position in instantiateItem, so the recents page is
            // found by tag 0; if the pager has not kept it, it is null and gets filled when
            // instantiated again.
            final View page = mPager.findViewWithTag(CATEGORY_RECENT);
            if (page != null) {
                showEmojis(page, CATEGORY_RECENT);
            }
        }
    }

    private void onEmojiInput(final String spec) {
        // The emoji is committed before the recents change.
        mKeyboardActionListener.onTextInput(CodesArrayParser.parseLabel(spec));
        // Removes every earlier copy, then puts the spec first; e.g. recents [B, A] become [A, B]
        // when A is tapped.
        while (mRecentKeys.remove(spec)) {
        }
        mRecentKeys.addFirst(spec);
        // Trims from the oldest end; with 32 stored, a new emoji pushes out the 32nd.
        while (mRecentKeys.size() > MAX_RECENT_COUNT) {
            mRecentKeys.removeLast();
        }
        // The whole list is saved on each tap, but an already built recents page shows it only
        // after it is refilled on selecting tab 0.
        mPrefs.edit().putString(PREF_EMOJI_RECENT_KEYS,
                JsonUtils.listToJsonStr(new ArrayList<>(mRecentKeys))).apply();
    }

    private void loadRecentKeys() {
        mRecentKeys.clear();
        for (Object key : JsonUtils.jsonStrToList(mPrefs.getString(PREF_EMOJI_RECENT_KEYS, ""))) {
            // Kept in stored order, newest first, the order onEmojiInput writes; each entry is
            // cast to String.
            mRecentKeys.addLast((String) key);
        }
    }

    private void showEmojis(final View page, final int categoryId) {
        // The recents are copied so later taps cannot change a page already built; categories come
        // straight from their resource array.
        final List<String> specs = categoryId == CATEGORY_RECENT ? new ArrayList<>(mRecentKeys)
                : Arrays.asList(getResources().getStringArray(sCategoryArrays[categoryId - 1]));
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.emoji_list);
        final PalettesFailedView failedView = (PalettesFailedView) page.findViewById(R.id.palettes_failed_parent);
        // An empty list, as for recents before any emoji is typed, shows the no-data view in place
        // of the grid.
        list.setVisibility(specs.isEmpty() ? GONE : VISIBLE);
        failedView.setVisibility(specs.isEmpty() ? VISIBLE : GONE);
        if (specs.isEmpty()) {
            failedView.setFailedContent(getResources().getString(R.string.paletteview_no_data))
                    .setFailedTextColor(mFailedTextColor)
                    .setFailedImage(R.drawable.icon_no_recent)
                    .setRefreshVisible(GONE)
                    .resetViewParams();
        }
        // A new adapter is set even for an empty list, so a refilled recents page loses its old
        // cells.
        list.setAdapter(new EmojiAdapter(categoryId, specs));
    }

    /**
     * The emoji set's picture, or null to show the glyph: the set's lookup answers a ColorDrawable
     * for a name it lacks.
     */
    private static Drawable getEmojiIcon(final long categoryKey, final String spec) {
        final EmojiControl emojiControl = EmojiControl.getInstance();
        // Returns null, meaning show the glyph, when no downloaded emoji set is selected.
        if (!emojiControl.isSelfEmoji()) {
            return null;
        }
        // Commas between code points become underscores; e.g. spec "a,b" looks up "emoji_a_b".
        final String name = EMOJI_ICON_PREFIX + spec.replace(',', '_');
        emojiControl.setEmojiCategorys(categoryKey);
        // The picture is loaded into the category's cache only when missing, so each name is
        // fetched once until stopEmojiPalettes removes the cache.
        if (emojiControl.getEmojiIcon(categoryKey, name) == null) {
            emojiControl.setEmojiIcon(categoryKey, name);
        }
        final Drawable icon = emojiControl.getEmojiIcon(categoryKey, name);
        return icon instanceof ColorDrawable ? null : icon;
    }

    private final class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return sCategoryArrays.length + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, since instantiateItem returns the page view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View page = LayoutInflater.from(getContext())
                    .inflate(R.layout.emoji_keyboard_page, container, false);
            // The tag lets onTabSelected find the recents page later.
            page.setTag(position);
            ((RecyclerView) page.findViewById(R.id.emoji_list))
                    .setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
            // Filled before it is attached to the container.
            showEmojis(page, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page is rebuilt with current data if the pager needs it again.
            container.removeView((View) object);
        }
    }

    private final class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements OnClickListener {
        /**
         * The page position, used as the emoji set's cache key.
         */
        private final long mCategoryKey;
        private final List<String> mSpecs;

        EmojiAdapter(final long categoryKey, final List<String> specs) {
            mCategoryKey = categoryKey;
            mSpecs = specs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final TextView key = new TextView(parent.getContext());
            // Each cell spans its column and mCellHeight, so ROW_COUNT rows fill the pager.
            key.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, mCellHeight));
            key.setGravity(Gravity.CENTER);
            // The glyph is half the cell height, the same square that onBindViewHolder gives a
            // picture.
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCellHeight / 2);
            key.setTextColor(mEmojiTextColor);
            key.setSoundEffectsEnabled(false);
            // One adapter listener serves every cell; onClick reads the spec back from the tag.
            key.setOnClickListener(this);
            return new RecyclerView.ViewHolder(key) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TextView key = (TextView) holder.itemView;
            final String spec = mSpecs.get(position);
            // Reset on each bind, so a recycled cell commits the emoji it now shows.
            key.setTag(spec);
            final Drawable icon = getEmojiIcon(mCategoryKey, spec);
            if (icon != null) {
                icon.setBounds(0, 0, mCellHeight / 2, mCellHeight / 2);
            }
            // Either a picture above an empty label or a glyph with no picture, so a recycled cell
            // keeps nothing of its last emoji.
            key.setCompoundDrawables(null, icon, null, null);
            key.setText(icon == null ? CodesArrayParser.parseLabel(spec) : null);
        }

        @Override
        public int getItemCount() {
            return mSpecs.size();
        }

        @Override
        public void onClick(View v) {
            HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-4, v);
            onEmojiInput((String) v.getTag());
        }
    }
}
