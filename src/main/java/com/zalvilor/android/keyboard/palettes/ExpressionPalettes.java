/*
 * Hosts the expression keyboard as one panel: a tab bar from PalettesActionBar above a frame that
 * shows one palette at a time. Five palette views (emoji, GIF, sticker, emoji art, emoticon) are
 * inflated once in onFinishInflate and then swapped in and out of the frame. Tab clicks arrive
 * through OnTabChangedListener. mCurrentKey records the shown category so that a repeat click on
 * the same tab does nothing. Each category switch saves its id in shared preferences, and
 * changeToPalettesByCategoryPageId restores it. Inflation must finish before
 * setKeyboardActionListener, startPalettes or any switch is called, because these use the palette
 * views and the frame directly.
 */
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
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.emojiart.EmojiArtPalettesView;
import com.zalvilor.android.keyboard.palettes.emoticon.EmoticonPalettesView;
import com.zalvilor.android.keyboard.palettes.gif.GifPalettesView;
import com.zalvilor.android.keyboard.palettes.sticker.StickerPalettesView;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;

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
    /**
     * ALPHABET means no palette is attached, so the first switch to any palette always passes its
     * guard.
     */
    private int mCurrentKey = PalettesCategory.ALPHABET;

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
     * The size from the parent is measured first but then overridden. The width is the default
     * keyboard width plus the left and right padding. The height is the keyboard height from
     * current settings plus the suggestion strip height, so the panel covers both areas.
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
        // Each name from PalettesCategory becomes one tab, and tab clicks call back into this
        // view.
        mPalettesActionBar = (PalettesActionBar) findViewById(R.id.palettes_action_bar);
        mPalettesActionBar.setOnTabChangedListener(this);
        mPalettesActionBar.fill(PalettesCategory.getCategoryNames());
        // The null checks keep existing instances if inflation finishes again. With a null parent
        // each palette stays detached until it is added to mContent.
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
        // The default preferences store the last shown category, read back in
        // changeToPalettesByCategoryPageId.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * The emoji, GIF and sticker palettes are stopped only while this view is GONE. mCurrentKey is
     * reset in either case, so the next switch re-adds its palette even when it is the same
     * category as before.
     */
    public void stopmExpressionPalette() {
        if (getVisibility() == View.GONE) {
            mEmojiPalettesView.stopEmojiPalettes();
            mGifPalettesView.stopGifPalettes();
            mStickerPalettesView.stopStickerPalettes();
        }
        mCurrentKey = PalettesCategory.ALPHABET;
    }

    /**
     * Only the emoji palette receives the visual attributes. Emoji art and emoticon only take the
     * delete key icon from the icon set.
     */
    public void startPalettes(final KeyVisualAttributes keyVisualAttr, final KeyboardIconsSet iconSet) {
        mEmojiPalettesView.startEmojiPalettes(keyVisualAttr, iconSet);

        mEmojiArtPalettesView.switchDeleteKeyTheme(iconSet);
        mEmoticonPalettesView.switchDeleteKeyTheme(iconSet);
    }

    /**
     * Only the emoji and GIF palettes receive the hardware drawing flag.
     */
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        mEmojiPalettesView.setHardwareAcceleratedDrawingEnabled(enabled);
        mGifPalettesView.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    /**
     * The listener goes to all five palettes and is also kept here for the switch back to the
     * alphabet keyboard.
     */
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        mEmojiPalettesView.setKeyboardActionListener(keyboardActionListener);
        mGifPalettesView.setKeyboardActionListener(keyboardActionListener);
        mEmoticonPalettesView.setKeyboardActionListener(keyboardActionListener);
        mEmojiArtPalettesView.setOnKeyboardActionListener(keyboardActionListener);
        mStickerPalettesView.setOnKeyboardActionListener(keyboardActionListener);
        mKeyboardActionListener = keyboardActionListener;
    }

    @Override
    public void onChangedToQwerty() {
        // Switching to qwerty stops the GIF and sticker palettes and sends CODE_ALPHA_FROM_EMOJI
        // as an input followed by a release. The frame and the saved category are left as they
        // are, so a later restore returns to the last palette.
        if (mCurrentKey != PalettesCategory.ALPHABET) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "qwerty_tab_click",
                    "click");
            mGifPalettesView.stopGifPalettes();
            mStickerPalettesView.stopStickerPalettes();
            if (mKeyboardActionListener != null) {
                // switch back to the alphabet keyboard
                mKeyboardActionListener.onCodeInput(LatinIME.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
                mKeyboardActionListener.onReleaseKey(LatinIME.CODE_ALPHA_FROM_EMOJI, false);
            }
            mCurrentKey = PalettesCategory.ALPHABET;
        }
    }

    @Override
    public void onChangedToEmoji() {
        if (mCurrentKey != PalettesCategory.EMOJI) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "emoji_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","emoji_tab_click");
            // The frame is emptied before the palette is added, so it always holds exactly one
            // palette view.
            mContent.removeAllViews();
            mContent.addView(mEmojiPalettesView);
            // The id is saved for every category through the same preference writer, despite the
            // GIF in its name.
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences,
                    PalettesCategory.EMOJI);
            // The tab bar is recolored for the new category before mCurrentKey is updated, so the
            // guard sees the old value only during this call.
            resetActionIcon(PalettesCategory.EMOJI, mCurrentKey);
            mCurrentKey = PalettesCategory.EMOJI;
        }

    }

    @Override
    public void onChangedToGif() {
        if (mCurrentKey != PalettesCategory.GIF) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "gif_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","gif_tab_click");
            // The GIF palette is stopped and then started at its first page, so each showing
            // begins fresh rather than where it was left.
            mGifPalettesView.stopGifPalettes();
            mContent.removeAllViews();
            mContent.addView(mGifPalettesView);
            mGifPalettesView.startFirstPalettes();
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences,
                    PalettesCategory.GIF);
            resetActionIcon(PalettesCategory.GIF, mCurrentKey);
            mCurrentKey = PalettesCategory.GIF;
        }

    }

    @Override
    public void onChangedToSticker() {
        if (mCurrentKey != PalettesCategory.STICKER) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "sticker_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","sticker_tab_click");
            mContent.removeAllViews();
            mContent.addView(mStickerPalettesView);
            // The sticker palette is started only after it is attached to the frame.
            mStickerPalettesView.startStickerPalettes();
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences,
                    PalettesCategory.STICKER);
            resetActionIcon(PalettesCategory.STICKER, mCurrentKey);
            mCurrentKey = PalettesCategory.STICKER;
        }

    }

    @Override
    public void onChangedToLoveyou() {
        if (mCurrentKey != PalettesCategory.LOVEYOU) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "emojiart_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","emojiart_tab_click");
            mContent.removeAllViews();
            mContent.addView(mEmojiArtPalettesView);
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences, PalettesCategory.LOVEYOU);
            resetActionIcon(PalettesCategory.LOVEYOU, mCurrentKey);
            mCurrentKey = PalettesCategory.LOVEYOU;
        }

    }


    @Override
    public void onChangedToEmoticon() {
        if (mCurrentKey != PalettesCategory.EMOTICON) {
            MarketTLogUtils.getInstance().analyticsTlogEmojiEventMore("emoji_event",
                    "emoticon_tab_click",
                    "show");
            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME())
                    .standardClickEvent("emoji_event","emoticon_tab_click");
            mContent.removeAllViews();
            resetActionIcon(PalettesCategory.EMOTICON, mCurrentKey);
            mContent.addView(mEmoticonPalettesView);
            Settings.writeLastTypedGifCategoryPageId(mSharedPreferences, PalettesCategory.EMOTICON);
            mCurrentKey = PalettesCategory.EMOTICON;
        }

    }

    /**
     * Reads the saved id and replays the matching switch. Any other value, including ALPHABET,
     * falls back to emoji. For example, a saved 2 shows the GIF palette. Because of the guards,
     * nothing changes if that category is already current.
     */
    public void changeToPalettesByCategoryPageId() {
        final int categoryPageId = Settings
                .readLastTypedGifCategoryPageId(mSharedPreferences);
        switch (categoryPageId) {
            case PalettesCategory.EMOJI:
                onChangedToEmoji();
                break;
            case PalettesCategory.GIF:
                onChangedToGif();
                break;
            case PalettesCategory.STICKER:
                onChangedToSticker();
                break;
            case PalettesCategory.LOVEYOU:
                onChangedToLoveyou();
                break;
            case PalettesCategory.EMOTICON:
                onChangedToEmoticon();
                break;
            default:
                onChangedToEmoji();
                break;
        }
    }

    /**
     * Delegates to the tab bar, which resets its background and highlights the tab whose position
     * equals index.
     */
    public void resetActionIcon(int index, int postIndex) {
        mPalettesActionBar.resetTabIcon(index);
    }
}
