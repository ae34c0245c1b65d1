/*
 * Defines the palette categories as ids 0 to 5 with parallel arrays for the names, the ids and the
 * normal and pressed tab icons. Each id equals its own position, so callers index every array
 * directly by id. An id outside 0 to 5 throws ArrayIndexOutOfBoundsException.
 */
package com.zalvilor.android.keyboard.palettes;

import com.zalvilor.android.keyboard.R;

public class PalettesCategory {
    public static final int ALPHABET = 0;
    public static final int EMOJI = 1;
    public static final int GIF = 2;
    public static final int STICKER = 3;
    public static final int LOVEYOU = 4;
    public static final int EMOTICON = 5;

    /**
     * Names are in id order. The EMOTICON slot is named "kissyou".
     */
    private static final String[] sCategoryName = new String[]{
            "alphabet",
            "emoji",
            "gif",
            "sticker",
            "loveyou",
            "kissyou"
    };

    private static final int[] sCategoryId = new int[]{
            ALPHABET,
            EMOJI,
            GIF,
            STICKER,
            LOVEYOU,
            EMOTICON
    };
    private static final int[] sCategoryTabIcons = new int[]{
            R.drawable.ic_smallclassify_abc,
            R.drawable.ic_smallclassify_face,
            R.drawable.ic_smallclassify_gif,
            R.drawable.ic_smallclassify_sticker,
            R.drawable.ic_smallclassify_heart,
            R.drawable.ic_smallclassify_textface
    };
    /**
     * Pressed icons are in the same order as the normal icons.
     */
    private static final int[] sCategoryTabIconspress = new int[]{
            R.drawable.ic_smallclassify_abcpress,
            R.drawable.ic_smallclassify_facepress,
            R.drawable.ic_smallclassify_gifpress,
            R.drawable.ic_smallclassify_tagspress,
            R.drawable.ic_smallclassify_heartpress,
            R.drawable.ic_smallclassify_textfacepress
    };

    /**
     * @param categoryId categoryId
     * @return palettes category name
     */
    public static String getPalettesCategoryName(final int categoryId) {
        // Joins the name and the id, so for example id 2 gives "gif-2".
        return sCategoryName[categoryId] + "-" + categoryId;
    }

    /**
     * Returns the internal array itself, so any change made by a caller alters it for every user.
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

    public static int getCategoryPressTabIcon(int categoryId) {
        return sCategoryTabIconspress[categoryId];
    }
}
