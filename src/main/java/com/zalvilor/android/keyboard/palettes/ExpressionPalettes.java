package com.zalvilor.android.keyboard.palettes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.emojiart.EmojiArtPalettesView;
import com.zalvilor.android.keyboard.palettes.emoticon.EmoticonPalettesView;
import com.zalvilor.android.keyboard.palettes.gif.GifPalettesView;
import com.zalvilor.android.keyboard.palettes.sticker.StickerPalettesView;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;

/**
 * Hosts the expression tabs; mCurrentKey holds the shown PalettesCategory id (0 is the alphabet
 * keyboard).
 */
public class ExpressionPalettes extends LinearLayout implements
        PalettesActionBar.OnTabChangedListener {
    private PalettesActionBar mPalettesActionBar;
    private EmojiPalettesView mEmojiPalettesView;
    private GifPalettesView mGifPalettesView;
    private EmojiArtPalettesView mEmojiArtPalettesView;
    private EmoticonPalettesView mEmoticonPalettesView;
    private StickerPalettesView mStickerPalettesView;
    private FrameLayout mContent;
    private KeyboardActionListener mKeyboardActionListener;
    private SharedPreferences mSharedPreferences;
    private int mCurrentKey = 0;

    public ExpressionPalettes(Context context) {
        super(context);
    }

    public ExpressionPalettes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionPalettes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the measure specs: width is the default keyboard width plus padding, height is
     * keyboard height plus the suggestion strip, so the panel covers both.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = ResourceUtils.getDefaultKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        final int height = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance()
                .getCurrent()) + getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPalettesActionBar = (PalettesActionBar) findViewById(R.id.palettes_action_bar);
        mPalettesActionBar.setOnTabChangedListener(this);
        // Tabs are built from the category name array, one per entry, in PalettesCategory order.
        mPalettesActionBar.fill(PalettesCategory.getCategoryNames());
        // Child palettes are inflated detached; only the active one is added to mContent on a tab
        // change.
        if (mEmojiPalettesView == null) {
            mEmojiPalettesView = (EmojiPalettesView) LayoutInflater.from(getContext()).inflate(R.layout.emoji_palettes_view, null);
        }
        if (mGifPalettesView == null) {
            mGifPalettesView = (GifPalettesView) LayoutInflater.from(getContext()).inflate(R.layout.gif_palettes_view, null);
        }
        if (mEmojiArtPalettesView == null) {
            mEmojiArtPalettesView = (EmojiArtPalettesView) LayoutInflater.from(getContext()).inflate(R.layout.emojiart_keyboard_palettes_view, null);
        }
        if (mEmoticonPalettesView == null) {
            mEmoticonPalettesView = (EmoticonPalettesView) LayoutInflater.from(getContext()).inflate(R.layout.emoticon_palettes_view, null);
        }
        if (mStickerPalettesView == null) {
            mStickerPalettesView = (StickerPalettesView) LayoutInflater.from(getContext()).inflate(R.layout.sticker_palettes_view, null);
        }
        mContent = (FrameLayout) findViewById(R.id.palettes_content_frame);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Child palettes are stopped only when this view is already GONE; mCurrentKey is reset either
     * way so the next tab change always runs.
     */
    public void stopmExpressionPalette() {
        if (getVisibility() == View.GONE) {
            mEmojiPalettesView.stopEmojiPalettes();
            mGifPalettesView.stopGifPalettes();
            mStickerPalettesView.stopStickerPalettes();
        }
        mCurrentKey = 0;
    }

    /**
     * Only the emoji palette is started here; gif and sticker start on their own tab change.
     */
    public void startPalettes(final KeyVisualAttributes keyVisualAttr, final KeyboardIconsSet iconSet) {
        mEmojiPalettesView.startEmojiPalettes(keyVisualAttr, iconSet);

        mEmojiArtPalettesView.switchDeleteKeyTheme(iconSet);
        mEmoticonPalettesView.switchDeleteKeyTheme(iconSet);
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        mEmojiPalettesView.setHardwareAcceleratedDrawingEnabled(enabled);
        mGifPalettesView.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        mEmojiPalettesView.setKeyboardActionListener(keyboardActionListener);
        mGifPalettesView.setKeyboardActionListener(keyboardActionListener);
        mEmoticonPalettesView.setKeyboardActionListener(keyboardActionListener);
        mEmojiArtPalettesView.setOnKeyboardActionListener(keyboardActionListener);
        mStickerPalettesView.setOnKeyboardActionListener(keyboardActionListener);
        mKeyboardActionListener = keyboardActionListener;
    }

    /**
     * Does nothing while already on the alphabet tab; otherwise stops media palettes and sends -14
     * press and release to leave the panel.
     */
    @Override
    public void onChangedToQwerty() {
        if (mCurrentKey != 0) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "qwerty_tab_click",
                    "click");
            mGifPalettesView.stopGifPalettes();
            mStickerPalettesView.stopStickerPalettes();
            if (mKeyboardActionListener != null) {
                // -14: switch back to the alphabet keyboard
                mKeyboardActionListener.onCodeInput(-14, -1, -1, false);
                mKeyboardActionListener.onReleaseKey(-14, false);
            }
            mCurrentKey = 0;
        }
    }

    @Override
    public void onChangedToEmoji() {
        // Guard makes repeated taps on the active tab a no-op, so views and analytics are not
        // re-added.
        if (mCurrentKey != 1) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "emoji_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","emoji_tab_click");
            mContent.removeAllViews();
            mContent.addView(mEmojiPalettesView);
            // Stores the tab id so changeToPalettesByCategoryPageId can reopen it; the id must
            // match the switch there.
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences,
                    1);
            resetActionIcon(1, mCurrentKey);
            mCurrentKey = 1;
        }

    }

    @Override
    public void onChangedToGif() {
        if (mCurrentKey != 2) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "gif_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","gif_tab_click");
            // Stopping before re-adding lets startFirstPalettes begin from a clean state.
            mGifPalettesView.stopGifPalettes();
            mContent.removeAllViews();
            mContent.addView(mGifPalettesView);
            mGifPalettesView.startFirstPalettes();
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences,
                    2);
            resetActionIcon(2, mCurrentKey);
            mCurrentKey = 2;
        }

    }

    @Override
    public void onChangedToSticker() {
        if (mCurrentKey != 3) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "sticker_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","sticker_tab_click");
            mContent.removeAllViews();
            mContent.addView(mStickerPalettesView);
            mStickerPalettesView.startStickerPalettes();
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences,
                    3);
            resetActionIcon(3, mCurrentKey);
            mCurrentKey = 3;
        }

    }

    @Override
    public void onChangedToLoveyou() {
        if (mCurrentKey != 4) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "emojiart_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","emojiart_tab_click");
            mContent.removeAllViews();
            mContent.addView(mEmojiArtPalettesView);
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences, 4);
            resetActionIcon(4, mCurrentKey);
            mCurrentKey = 4;
        }

    }


    @Override
    public void onChangedToEmoticon() {
        if (mCurrentKey != 5) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "emoticon_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","emoticon_tab_click");
            mContent.removeAllViews();
            // Unlike the other tabs, the icon is reset before the view is added; order has no
            // effect on the result.
            resetActionIcon(5, mCurrentKey);
            mContent.addView(mEmoticonPalettesView);
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences, 5);
            mCurrentKey = 5;
        }

    }

    /**
     * Reopens the last stored tab; unknown ids, including 0 for the alphabet, fall back to emoji.
     */
    public void changeToPalettesByCategoryPageId() {
        final int categoryPageId = Settings
                .readLastTypedGifCategoryPageId(mSharedPreferences);
        switch (categoryPageId) {
            case 1:
                onChangedToEmoji();
                break;
            case 2:
                onChangedToGif();
                break;
            case 3:
                onChangedToSticker();
                break;
            case 4:
                onChangedToLoveyou();
                break;
            case 5:
                onChangedToEmoticon();
                break;
            default:
                onChangedToEmoji();
                break;
        }
    }

    /**
     * postIndex is ignored; only the new index is highlighted.
     */
    public void resetActionIcon(int index, int postIndex) {
        mPalettesActionBar.resetTabIcon(index);
    }
}
