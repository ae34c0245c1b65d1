/*
 * Second-level menu panel that lists themes, emoji or sounds in a grid, with a more button that
 * opens ColorKeyCenterActivity. onFinishInflate binds the child views and creates the adapter, so
 * setThemeData, setEmojiData and setSoundData can run only after inflation. Each set method
 * records the category id, labels the more button and builds the list from the matching database
 * operator. It then adds one built-in entry and passes the list with the id to the adapter. The
 * more button reads mItemId when tapped to pick the tab type it sends.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuThemeAndEmojiLayout extends RelativeLayout {
    private ThemeAndEmojiGridView mGridView;

    private RelativeLayout mMoreBtn;

    private ImageView mMoreImage;

    private TextView mMoreText;

    /**
     * Id of the built-in default emoji entry; the adapter compares against it on tap.
     */
    public static final int DEFAULT_EMOJI_ID = -1;

    private String DEFAULT_EMOJI_PREVIEW = "";

    private List<ThemeInfo> mThemeList;

    private List<EmojiInfo> mEmojiList;

    private List<SoundInfo> mSoundList;

    /**
     * Category string resource id shared with the adapter; 0 until a set method or setTitle runs.
     */
    private int mItemId = 0;

    private MenuThemeAndEmojiAdapter mAdapter;

    public MenuThemeAndEmojiLayout(Context context) {
        super(context);
    }

    public MenuThemeAndEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changes only the category id; the labels, list and adapter stay as they were.
     */
    public void setTitle(int title) {
        mItemId = title;
    }

    /**
     * Called from onFinishInflate; every later method relies on the views and adapter stored here.
     */
    private void initView() {
        mGridView = (ThemeAndEmojiGridView) findViewById(R.id.menu_theme);
        mMoreBtn = (RelativeLayout) findViewById(R.id.menu_more);
        mMoreText = (TextView) findViewById(R.id.menu_more_text);
        mMoreImage = (ImageView) findViewById(R.id.menu_more_image);
        mAdapter = new MenuThemeAndEmojiAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        // Each known category sets the same four need_fresh preference flags and logs a click
        // before choosing the tab type.
        mMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ColorKeyCenterActivity.class);
                switch (mItemId) {
                    case R.string.common_menu_theme_item:
                        SharedPreferencesUtils.put("theme_need_fresh", true);
                        SharedPreferencesUtils.put("emoji_need_fresh", true);
                        SharedPreferencesUtils.put("sound_need_fresh", true);
                        SharedPreferencesUtils.put("font_need_fresh", true);
                        AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "theme_menu_more_click");

                        MarketTLogUtils.getInstance().analyticsTlogMenuEventMore("menu_event", "theme_more");

                        intent.putExtra(ColorKeyCenterActivity.TYPE_KEY, ColorKeyCenterActivity.TYPE_THEME);
                        break;
                    case R.string.common_menu_emoji_item:
                        SharedPreferencesUtils.put("theme_need_fresh", true);
                        SharedPreferencesUtils.put("emoji_need_fresh", true);
                        SharedPreferencesUtils.put("sound_need_fresh", true);
                        SharedPreferencesUtils.put("font_need_fresh", true);

                        AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "emoji_menu_more_click");

                        MarketTLogUtils.getInstance().analyticsTlogMenuEventMore("menu_event", "emoji_more");

                        intent.putExtra(ColorKeyCenterActivity.TYPE_KEY, ColorKeyCenterActivity.TYPE_EMOJI);
                        break;
                    case R.string.common_menu_sound_item:
                        SharedPreferencesUtils.put("theme_need_fresh", true);
                        SharedPreferencesUtils.put("emoji_need_fresh", true);
                        SharedPreferencesUtils.put("sound_need_fresh", true);
                        SharedPreferencesUtils.put("font_need_fresh", true);

                        AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "sound_menu_more_click");

                        MarketTLogUtils.getInstance().analyticsTlogMenuEventMore("menu_event", "sound_more");

                        intent.putExtra(ColorKeyCenterActivity.TYPE_KEY, ColorKeyCenterActivity.TYPE_SOUND);
                        break;
                    default:
                        break;
                }
                // Flags apply to every category; with an unknown id the activity starts without a
                // TYPE_KEY extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            }
        });
    }

    public void setThemeData(int itemId) {
        mItemId = itemId;
        mMoreText.setText(itemId);
        mMoreImage.setImageResource(R.drawable.ic_market_tab_theme_pre);
        mThemeList = new ArrayList<ThemeInfo>();
        mThemeList = ThemeDbOperator.queryMenuList(getContext());
        addCreateThemeItem(mThemeList);
        setGridView(mThemeList);
    }

    /**
     * Prepends an unselected entry with id -1, which the adapter shows as the create-theme cell
     * and opens CreateThemeActivity for on tap.
     */
    private void addCreateThemeItem(List<ThemeInfo> themeList) {
        ThemeInfo info = new ThemeInfo();
        info.setId(-1);
        info.setSelectType(BaseInfo.UNSELECTED_TYPE);
        info.setName(getResources().getString(R.string.theme_manage_create_custom_theme));
        themeList.add(0, info);
    }

    public RelativeLayout getMoreBtnView() {
        return mMoreBtn;
    }

    public void setSoundData(int itemId) {
        mItemId = itemId;
        mMoreText.setText(itemId);
        mMoreImage.setImageResource(R.drawable.ic_more_sound);
        mSoundList = new ArrayList<SoundInfo>();
        mSoundList = SoundDbOperator.queryList(getContext());
        addSilence(mSoundList);
        setGridView(mSoundList);
    }

    /**
     * Prepends a silence entry with id -1 that is selected only when no queried sound is selected,
     * and in that case moves the sound with id 1, if present, to index 1. Example: [A(id 5), B(id
     * 1)] with nothing selected becomes [silence(selected), B, A]; if A were selected the result
     * is [silence, A, B].
     */
    private void addSilence(List<SoundInfo> list) {
        SoundInfo info = new SoundInfo();
        SoundInfo sounddefault = null;
        boolean unuse = false;
        // Scans every entry: unuse ends true if any one is selected, and sounddefault keeps the
        // last entry with id 1.
        for (SoundInfo soundInfo : list) {
            if (soundInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
                unuse = true;
            }
            if (soundInfo.getId() == 1) {
                sounddefault = soundInfo;
            }
        }
        info.setId(-1);
        info.setName(getResources().getString(R.string.silence_sound));
        info.setSelectType(unuse ? BaseInfo.UNSELECTED_TYPE : BaseInfo.SELECTED_TYPE);
        list.add(0, info);
        if (sounddefault != null) {
            if (!unuse) {
                list.remove(sounddefault);
                list.add(1, sounddefault);
            }
        }
    }

    public void setEmojiData(int itemId) {
        mItemId = itemId;
        mMoreText.setText(itemId);
        mMoreImage.setImageResource(R.drawable.ic_market_tab_emoji_pre);
        mEmojiList = new ArrayList<EmojiInfo>();
        EmojiInfo base = new EmojiInfo();
        base.setId(DEFAULT_EMOJI_ID);
        base.setPreviewFilePath(DEFAULT_EMOJI_PREVIEW);
        base.setName(getContext().getString(R.string.common_menu_default_emoji));
        // When the default emoji is the active state it goes first; otherwise it follows the first
        // database entry. Example: [X, Y] gives [X, default, Y], a single [X] gives [X, default],
        // and an empty result gives [default].
        if (Settings.EMOJI_DEFAULT == Settings.readEmojiState(PreferenceManager
                .getDefaultSharedPreferences(getContext()))) {
            mEmojiList.add(base);
            mEmojiList.addAll(EmojiDbOperator.queryList(getContext()));
        } else {
            mEmojiList.addAll(EmojiDbOperator.queryList(getContext()));
            if (mEmojiList.size() > 1) {
                mEmojiList.add(1, base);
            } else {
                mEmojiList.add(base);
            }
        }
        setGridView(mEmojiList);
    }

    /**
     * Passes the current mItemId so the adapter's placeholders, check rules and click actions
     * match the list.
     */
    private void setGridView(List list) {
        mAdapter.setData(list, mItemId);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binding runs here, after the children from XML exist, so the findViewById calls in initView
     * can find them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

}
