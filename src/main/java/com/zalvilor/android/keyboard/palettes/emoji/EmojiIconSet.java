package com.zalvilor.android.keyboard.palettes.emoji;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * The set of emoji icons. Actually it is a hashmap for icons.
 *
 */
public class EmojiIconSet {
    
    private final HashMap<String, Drawable> mEmojiIconsMap 
        = new HashMap<String, Drawable>();

    public EmojiIconSet() {
    }

    public void putEmojiIcon(String key, Drawable icon) {
        mEmojiIconsMap.put(key, icon);
    }
    
    public int getEmojiIconSize() {
        return mEmojiIconsMap.size();
    }

    public Drawable getEmojiIcon(String key) {
        return mEmojiIconsMap.get(key);
    }
    
    public void removeEmojiIcon(String key) {
        mEmojiIconsMap.remove(key);
    }
    
    /*
     * Get rid of everything.
     */
    public void removeAllDrawable() {
        mEmojiIconsMap.clear();
    }
}
