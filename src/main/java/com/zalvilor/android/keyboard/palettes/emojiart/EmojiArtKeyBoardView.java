/*
 * Sizes the emoji-art keyboard body once it is inflated. The width is the default keyboard width.
 * The height is the keyboard height minus this view's vertical padding, the suggestion strip
 * height and the emoji page-id height. It also looks up its top layout and, in portrait only, its
 * bottom layout.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.KeyboardInputListener;

public class EmojiArtKeyBoardView extends LinearLayout {

    private String TAG = EmojiArtKeyBoardView.class.getSimpleName();

    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;

    private KeyboardInputListener mKeyboardInputListener;

    private int mWidth;
    private int mHeight;
    private int mCurrentOriention;

    public EmojiArtKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiArtKeyBoardView(Context context) {
        this(context, null);
    }

    public EmojiArtKeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Resources res = getResources();
        mWidth = ResourceUtils.getDefaultKeyboardWidth(res);
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        // For example, a keyboard height of 800 px with no padding, a 120 px strip and a 40 px
        // page-id row gives 640 px. The pager in EmojiArtPalettesView uses the same formula.
        mHeight = ResourceUtils.getKeyboardHeight(res, settingsValues)
                - getPaddingTop() - getPaddingBottom() - res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                - (int) res.getDimension(R.dimen.config_emoji_category_page_id_height);

        mCurrentOriention = getResources().getConfiguration().orientation;
        // In landscape mBottomLayout stays null, so any use of it must allow for that.
        if (mCurrentOriention == Configuration.ORIENTATION_PORTRAIT) {
            mBottomLayout = (LinearLayout) findViewById(R.id.emojiart_keyboard_bottom_layout);
        }
        mTopLayout = (LinearLayout) findViewById(R.id.emojiart_keyboard_top_layout);
        // Replaces whatever layout params inflation gave with the computed fixed size.
        setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
    }


}
