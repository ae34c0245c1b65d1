/*
 * Supplies the fixed table of emoji-art categories, recent (id 0) and face (id 1), through
 * parallel static arrays indexed by category id: display name, analytics event name and tab icon.
 * It also holds one current category id shared across the process. An instance builds a lookup
 * from category name back to id.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import com.zalvilor.android.keyboard.R;

import java.util.HashMap;

public class EmojiArtCategory {

    /**
     * These ids double as indexes into every parallel array below, so they must stay zero-based
     * and contiguous.
     */
    public static final int EMOJIART_RECENT = 0;
    public static final int EMOJIART_FACE = 1;
    /**
     * Static, so every instance and caller shares one value; it starts at 0, the recent category.
     */
    private static int mCurrentCategoryId;
    private static final int[] sCategoryId =
            {EMOJIART_RECENT, EMOJIART_FACE};
    private static final String[] sCategoryName =
            {"recent", "face"};
    private static final String[] sAnalyticsName = {"emojiart_category_recent_click", "emojiart_category_face_click"};
    private static final int[] sCategoryTabIcons = {R.drawable.ic_emoij_recents_normal_default, R.drawable.ic_emoij_people_normal_default};
    private final HashMap<String, Integer> mCategoryNameToIdMap;

    /**
     * Any id outside 0..1 throws ArrayIndexOutOfBoundsException; the same holds for the other
     * id-indexed getters.
     */
    public static String getAnalyticsName(int categoryId) {
        return sAnalyticsName[categoryId];
    }

    public static String getEmojiArtCategoryName(int categoryId) {
        return sCategoryName[categoryId];
    }


    /**
     * Returns the backing array itself, so writing into the result changes the table for every
     * caller.
     */
    public static String[] getCategoryNames() {
        return sCategoryName;
    }

    public static int[] getCategoryIds() {
        return sCategoryId;
    }

    public static int getCategoryTabIcon(int categoryId) {
        return sCategoryTabIcons[categoryId];
    }


    public static void setCurrentCategoryId(final int categoryId) {
        mCurrentCategoryId = categoryId;
    }

    public static int getCurrentCategoryId() {
        return mCurrentCategoryId;
    }


    public EmojiArtCategory() {
        mCategoryNameToIdMap = new HashMap<>();
        for (int i = 0; i < sCategoryName.length; i++) {
            // Each name maps to its array index, for example "face" to 1.
            mCategoryNameToIdMap.put(sCategoryName[i], i);
        }


    }

    public int getCategoryId(final String name) {
        // Only the text before the first hyphen is looked up, so "face-2" resolves to 1. The
        // prefix must be a known name, because the Integer from the map is unboxed to int.
        final String[] strings = name.split("-");
        return mCategoryNameToIdMap.get(strings[0]);
    }
}
