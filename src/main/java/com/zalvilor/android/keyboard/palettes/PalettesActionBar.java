/*
 * Draws the bottom tab strip of the expression palettes as a horizontal row of icon tabs, one per
 * category. Each tab is tagged with its category id. A click gives haptic and audio feedback,
 * calls the matching OnTabChangedListener method and then recolors all tabs so the clicked one
 * looks selected. The colors are chosen once in the constructor, from the custom theme when it is
 * enabled and from resources otherwise. fill must run before clicks or recoloring, since both rely
 * on the tabs it adds.
 */
package com.zalvilor.android.keyboard.palettes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.HapticFeedbackManager;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;

public class PalettesActionBar extends LinearLayout implements View.OnClickListener {

    /**
     * Clicks are ignored entirely while this is null: no feedback, no callback and no recolor.
     */
    private OnTabChangedListener mOnTabChangedListener;

    /**
     * One callback for each category id handled in onClick.
     */
    public interface OnTabChangedListener {
        void onChangedToEmoji();
        void onChangedToQwerty();
        void onChangedToGif();
        void onChangedToSticker();
        void onChangedToLoveyou();
        void onChangedToEmoticon();
    }
    /**
     * The four colors are fixed at construction and are not reloaded if the theme changes later.
     */
    private int mBottomBackgroundColor;
    private int mBottomTabIconNormalColor;
    private int mBottomTabIconSelectedColor;
    private int mBottomTabSelectedBackgroundColor;

    public PalettesActionBar(Context context) {
        this(context, null);
    }

    public PalettesActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PalettesActionBar(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        // These fields hold color values, from the custom theme or from resources.
        if (SelfDefineTheme.getInstance().mIsSelfEnable){
            mBottomBackgroundColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiBottomBackground();
            mBottomTabIconNormalColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiBottomIconNormal();
            mBottomTabIconSelectedColor =SelfDefineTheme.getInstance().getColorTheme().getEmojiBottomIconPressed();
            mBottomTabSelectedBackgroundColor=SelfDefineTheme.getInstance().getColorTheme().getEmojiBottomIconPressedBackground();
        }else {
            mBottomBackgroundColor = getResources().getColor(R.color.palettes_actionbar_background_color);
            mBottomTabIconNormalColor = getResources().getColor(R.color.palettes_actionbar_tab_normal_color);
            mBottomTabIconSelectedColor = getResources().getColor(R.color.palettes_actionbar_tab_selected_color);
            mBottomTabSelectedBackgroundColor = getResources().getColor(R.color.palettes_action_tab_selected_background_color);
        }
    }

    /**
     * Paints the strip background and highlights the tab at position. ExpressionPalettes calls
     * this on every category switch.
     */
    public void resetTabIcon(int position) {
        setBackgroundColor(mBottomBackgroundColor);
        updateTabStatListColor(position);

    }

    /**
     * Each tab has weight 1.0 in its layout params, so all tabs share the width equally. The icon
     * and tag are looked up by the loop index i in PalettesCategory's arrays, so categoryNames
     * must not be longer than those six entries.
     */
    public void fill(String[] categoryNames) {
        ImageView tabIv;
        for (int i = 0; i < categoryNames.length; i++) {
            tabIv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.emoji_keyboard_tab_icon, null);
            tabIv.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.gravity = Gravity.CENTER;
            tabIv.setLayoutParams(layoutParams);
            tabIv.setImageResource(PalettesCategory.getCategoryTabIcon(i));
            tabIv.setTag(Integer.valueOf(PalettesCategory.getCategoryIds()[i]));
            tabIv.setOnClickListener(this);
            addView(tabIv);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnTabChangedListener != null) {
            // The tag set in fill is an Integer category id, unboxed here.
            int tabId = (int) v.getTag();
            HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-4, this);
            switch (tabId) {
                case PalettesCategory.ALPHABET:
                    mOnTabChangedListener.onChangedToQwerty();
                    break;
                case PalettesCategory.EMOJI:
                    mOnTabChangedListener.onChangedToEmoji();
                    break;
                case PalettesCategory.GIF:
                    mOnTabChangedListener.onChangedToGif();
                    break;
                case PalettesCategory.LOVEYOU:
                    mOnTabChangedListener.onChangedToLoveyou();
                    break;
                case PalettesCategory.EMOTICON:
                    mOnTabChangedListener.onChangedToEmoticon();
                    break;
                case PalettesCategory.STICKER:
                    mOnTabChangedListener.onChangedToSticker();
                    break;
                default:
                    break;
            }
            // The tabs are recolored after the callback, even for an unknown id.
            updateTabStatListColor(tabId);
        }
    }

    /**
     * 刷新表情包列表颜色回调
     *
     * @param tabId tabId
     */
    private void updateTabStatListColor(int tabId) {

        // The category id is compared with the child position. This works because fill adds tabs
        // in id order and each id equals its index. For example, tabId 2 gives child 2 the
        // selected colors and every other child the normal colors. Each child is cast to
        // ImageView, so the strip must hold only tabs.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView tabIv = (ImageView) getChildAt(i);
            if (tabId == i) {
                tabIv.setColorFilter(mBottomTabIconSelectedColor);
                tabIv.setBackgroundColor(mBottomTabSelectedBackgroundColor);
            } else {
                tabIv.setColorFilter(mBottomTabIconNormalColor);
                tabIv.setBackgroundColor(mBottomBackgroundColor);
            }

        }

    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        mOnTabChangedListener = onTabChangedListener;
    }
}
