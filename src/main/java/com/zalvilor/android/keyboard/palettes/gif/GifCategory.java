/*
 * Static table of the gif palette's categories, made of parallel arrays indexed directly by
 * category id, plus one category id that the whole process reads and writes. Only ids 0 (recent)
 * and 1 (face) have entries; GIF_CHILD (2) has no row in any array.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import com.zalvilor.android.keyboard.R;

public class GifCategory {
    public static final int GIF_FACE=1;
    public static final int GIF_CHILD=2;
    public static final int GIF_RECENT=0;
    public static final int GIF_CHILED_PAGER_COUT = 1;

    /**
     * Static, so it is shared by every caller and starts at the face category.
     */
    private static int mCurrentCategoryId = GIF_FACE;


    private static final String[] sCategoryName = {
            "recent",
            "face",
    };

    private static final String[] sAnalyticsName = {
            "gif_category_recent_click",
            "gif_category_face_click",
    };

    private static final int[] sCategoryId = {
           GIF_RECENT,
           GIF_FACE,
    };

    private static final int[] sCategoryTabIcons = {
        R.drawable.ic_emoij_recents_normal_default,
        R.drawable.ic_emoij_people_normal_default,
    };

    public static String getGifCategoryName(int categoryId) {
        // The id is used as the array index and also appended, so id 1 gives "face-1".
        return sCategoryName[categoryId]+"-"+categoryId;
    }

    public static String getAnalyticsName(int categoryId) {
        return sAnalyticsName[categoryId];
    }
    public static String[] getCategoryNames() {
        // Returns the table array itself, so a caller that writes into it changes the table for
        // everyone.
        return sCategoryName;
    }

    public static int[] getCategoryIds() {
        return sCategoryId;
    }

    public static int getCategoryTabIcon(int categoryId) {
        return sCategoryTabIcons[categoryId];
    }

    public static int getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    public static void setCurrentCategoryId(int currentCategoryId) {
        mCurrentCategoryId = currentCategoryId;
    }

}
