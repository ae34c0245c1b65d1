package com.zalvilor.android.keyboard.palettes.emoji;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.ResourcesUtil;

import java.util.HashMap;

/**
 * While we are trying to load the emojis from an emoji package, we will use
 * EmojiControl to make sure we load the correct icon.
 * It caches the loaded emoji icons per category.
 */
public class EmojiControl {

    public static final int EMOJI_DEFAULT = 1;  // the default emoji
    public static final int EMOJI_SELF = 2;     // emoji from an emoji package
    
    /**
     * Icon caches keyed by category id. Every switch of emoji source clears them, so icons from
     * the old package are never served.
     */
    private final HashMap<Long, EmojiIconSet> mEmojiCategoryIcons = new HashMap<>();

    private Resources mResource;
    private EmojiInfo mEmojiInfo;
    private SharedPreferences mSharedPreference;
    private int mEmojiState = EMOJI_DEFAULT;
    
    private static EmojiControl sInstance;

    private EmojiControl() {
        initEmojiConfig();
    }

    /**
     * Lazy singleton with no synchronization; it is meant for the main thread only.
     */
    public static EmojiControl getInstance() {
        if (null == sInstance) {
            sInstance = new EmojiControl();
        }

        return sInstance;
    }

    /*
     * Init the emoji config from the current emoji state and id in Settings.
     */
    private void initEmojiConfig() {
        // Restores the persisted state. A stale EMOJI_SELF whose package is gone falls back to
        // default in initEmojiPreference.
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(ImeApplication.getInstance());

        mEmojiState = Settings.readEmojiState(mSharedPreference);
        mEmojiInfo = EmojiDbOperator.getEmojiInfoById(ImeApplication.getInstance(),
                Settings.readEmojiCurrentId(mSharedPreference));
        if(mEmojiState == EMOJI_SELF) {
            initEmojiPreference(mEmojiInfo);
        }
    }

    /*
     * Load the resources of the emoji package; falls back to the default emoji
     * if the package is missing.
     */
    private boolean initEmojiPreference(EmojiInfo emojiInfo) {
        boolean result = false;
        if (null != emojiInfo) {
            if (FileUtils.isFileExists(emojiInfo.getFilePath())) {
                mResource = ResourcesUtil.getUnInstalledResource(
                        ImeApplication.getInstance(), emojiInfo.getFilePath());
                result = true;
            } else {
                switchToDefaultEmoji();
                EmojiDbOperator.deleteByEmojiId(
                        ImeApplication.getInstance(), emojiInfo.getId());
            }
        } else {
            switchToDefaultEmoji();
        }
        return result;
    }

    /*
     * Once we are trying to switch to a new emoji package, we should initialize the resource
     * and clear the original icons.
     */
    public void switchToSelfEmoji(EmojiInfo emojiInfo) {
        mEmojiCategoryIcons.clear();
        if (initEmojiPreference(emojiInfo)) {
            mEmojiInfo = emojiInfo;
            mEmojiState = EMOJI_SELF;
            Settings.writeCurrentEmoji(mSharedPreference, mEmojiInfo.getId());
            Settings.writeEmojiState(mSharedPreference, EMOJI_SELF);
            EmojiDbOperator.setSelected(ImeApplication.getInstance().getApplicationContext(), emojiInfo.getId());
        }
    }

    /*
     * If we are required to switch to default emoji, we should clear the original resource 
     * in any case.
     */
    public void switchToDefaultEmoji() {
        mEmojiCategoryIcons.clear();
        mEmojiState = EMOJI_DEFAULT;
        // -1 marks "no package", and setSelected(-1) then clears every selected flag.
        Settings.writeCurrentEmoji(mSharedPreference, -1);
        mEmojiInfo = null;
        Settings.writeEmojiState(mSharedPreference, EMOJI_DEFAULT);
        EmojiDbOperator.setSelected(ImeApplication.getInstance().getApplicationContext(), -1);
    }
    
    /** Set up categories.
     * A category indicates the type of the tab name.
     */
    public void setEmojiCategorys(Long key) {
        if (!isHasCategory(key)) {
            mEmojiCategoryIcons.put(key, new EmojiIconSet());
        }
    }

    /** Remove the category.
     * A category indicates the type of the tab name.
     */
    public void removeEmojiCategorys(Long key) {
        if (isHasCategory(key)) {
            mEmojiCategoryIcons.get(key).removeAllDrawable();
            mEmojiCategoryIcons.remove(key);
        }
    }

    /*
     * Set up emoji icons
     */
    public void setEmojiIcon(Long parentKey, String key) {
        if (isHasCategory(parentKey)) {
            Drawable icon = ResourcesUtil.getDrawableFromRes(mResource, key, mEmojiInfo.getPackageName());
            mEmojiCategoryIcons.get(parentKey).putEmojiIcon(key, icon);
        }
    }

    /*
     * Get the emoji icon
     */
    public Drawable getEmojiIcon(Long parentKey, String key) {
        return null != mEmojiCategoryIcons.get(parentKey) ? mEmojiCategoryIcons.get(parentKey).getEmojiIcon(key) : null;
    }

    /*
     * Remove the emoji icon.
     */
    public void removeEmojiIcon(Long parentKey, String key) {
        if (null != mEmojiCategoryIcons.get(parentKey)) {
            mEmojiCategoryIcons.get(parentKey).removeEmojiIcon(key);
        }
    }

    /*
     * This method will verify that if we have a category for emoji.
     */
    public boolean isHasCategory(long parentKey) {
        return mEmojiCategoryIcons.containsKey(parentKey);
    }

    /*
     * Get the emoji state.
     */
    private int getEmojiState() {
        return mEmojiState;
    }

    /*
     * Set the emoji state.
     */
    public void setEmojiState(int emojiState) {
        mEmojiState = emojiState;
    }

    /*
     * If this state is EMOJI_SELF.
     */
    public boolean isSelfEmoji() {
        return getEmojiState() == EMOJI_SELF;
    }
}
