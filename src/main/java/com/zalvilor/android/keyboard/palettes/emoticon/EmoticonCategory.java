/*
 * Holds static tables for the emoticon categories: seven ids with 0 for recent, an analytics event
 * name per id, a tab label and a string-array resource for each of the six non-recent categories,
 * and the currently selected category, which is shared by every caller. The analytics array has
 * one entry per id, indexed by id. The label and resource arrays have no recent entry, so their
 * index 0 holds the positive category.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import com.zalvilor.android.keyboard.R;

public class EmoticonCategory {

    public final static int EMOTICON_RECENT = 0;

    public final static int POSITIVE_EMOTICON = 1;

    public final static int NEGATIVE_EMOTICON = 2;

    public final static int NEUTRAL_EMOTICON = 3;

    public final static int VARIOUS_ACTIONS_EMOTICON = 4;

    public final static int ANIMALS_EMOTICON = 5;

    public final static int OTHER_TYPES_EMOTICON = 6;

    /**
     * Static, so it keeps its value across palette views for the life of the process.
     * onTabSelected writes it, and the palette reads it to reselect the same tab when it rebuilds
     * its tabs.
     */
    private static int mCurrentCategoryId = POSITIVE_EMOTICON;

    /**
     * Index 0 is the positive category, so category id N is stored at index N - 1.
     */
    private static final int[] sCategoryArrayIds = {
            R.array.positive_emoticon,
            R.array.negative_emoticon,
            R.array.neutral_emoticon,
            R.array.various_actions_emoticon,
            R.array.animals_emoticon,
            R.array.other_types_emoticon,
    };
    private final static int[] sCategoryId = new int[]{
            EMOTICON_RECENT,
            POSITIVE_EMOTICON,
            NEGATIVE_EMOTICON,
            NEUTRAL_EMOTICON,
            VARIOUS_ACTIONS_EMOTICON,
            ANIMALS_EMOTICON,
            OTHER_TYPES_EMOTICON
    };


    /**
     * Indexed by tab position, which matches the category id: 0 is recent and 6 is other.
     */
    private static final String[] sAnalyticsName = new String[]{
            "emoticon_category_recent_click",
            "emticon_category_positive_click",
            "emticon_category_negative_click",
            "emticon_category_neutral_click",
            "emticon_category_various_click",
            "emticon_category_animals_click",
            "emticon_category_other_click"
    };

    /**
     * Six labels covering positive through other. The recent tab shows an icon instead, so it has
     * no label here.
     */
    private static final String[] sCategoryName = new String[]{
            ">\u03c9<",
            "-_-",
            "\u00ac_\u00ac",
            "^_~",
            ">\u00b0)",
            "^_^",
    };

    public static String getEmoticonCategoryName(int category) {
        return sCategoryName[category];
    }

    public static String getAnalyticsName(int position) {
        return sAnalyticsName[position];
    }

    /**
     * Returns the internal array itself, so any write by a caller changes the shared table.
     */
    public static String[] getCategoryNames() {
        return sCategoryName;
    }

    public static int[] getCategoryIds() {
        return sCategoryId;
    }

    public static int getCategoryArrayById(int id) {
        return sCategoryArrayIds[id];
    }

    public static int getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    public static void setCurrentCategoryId(int id) {
        mCurrentCategoryId = id;
    }
}
