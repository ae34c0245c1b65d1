/*
 * Maps sticker category ids to analytics event names and tab icons by using each id as an array
 * index. It also names the error codes given to listeners.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import com.zalvilor.android.keyboard.R;

public class StickerCategory {

    /**
     * These codes are passed as the first argument of handError.
     */
    public interface StickerError {
        int STICKER_RECENT_NO_DATA = 0;
        int STICKER_NO_DATA = 1;
        int STICKER_NO_NETWORK = 2;
    }

    public static final int STICKER_RECENT = 0;

    /**
     * Each id is an index into the two arrays below, so their entries must line up.
     */
    private static final int[] sCategoryId = new int[] {
            STICKER_RECENT,
    };

    private static final String[] sAnalyticsName = new String[] {
            "sticker_category_recent_click",
            "sticker_category_face_click",
    };

    private static final int[] sCategoryTabIcons = new int[] {
            R.drawable.ic_emoij_recents_normal_default,
    };

    public static int[] getCategoryIds() {
        return sCategoryId;
    }

    public static String getAnalyticsName(int categoryId) {
        // There is no bounds check: an id outside the array throws ArrayIndexOutOfBoundsException.
        return sAnalyticsName[categoryId];
    }

    public static int getCategoryTabIcon(int categoryId) {
        return sCategoryTabIcons[categoryId];
    }

}
