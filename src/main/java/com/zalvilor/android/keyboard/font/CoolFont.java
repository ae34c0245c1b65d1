package com.zalvilor.android.keyboard.font;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cool fonts are letter styles that Unicode holds: a letter's styled form is the first styled
 * capital, small letter or digit of the style plus the letter's distance from 'A', 'a' or '0'.
 * The key of the chosen style is stored under cool_key_select; "" types plain letters.
 */
public class CoolFont {

    private static final String[] KEYS = {"Bold", "Italic", "Bold Italic", "Script", "Bold Script",
            "Fraktur", "Double Struck", "Sans Bold", "Monospace", "Circled", "Fullwidth"};

    /** First capital, first small letter and first digit of each style; 0 leaves digits plain. */
    private static final int[][] BASES = {{0x1D400, 0x1D41A, 0x1D7CE}, {0x1D434, 0x1D44E, 0},
            {0x1D468, 0x1D482, 0}, {0x1D49C, 0x1D4B6, 0}, {0x1D4D0, 0x1D4EA, 0},
            {0x1D504, 0x1D51E, 0}, {0x1D538, 0x1D552, 0x1D7D8}, {0x1D5D4, 0x1D5EE, 0x1D7EC},
            {0x1D670, 0x1D68A, 0x1D7F6}, {0x24B6, 0x24D0, 0}, {0xFF21, 0xFF41, 0xFF10}};

    /** Letters a style's block leaves out, each followed by where Unicode holds it instead. */
    private static final String[] HOLES = {"", "h\u210E", "",
            "B\u212CE\u2130F\u2131H\u210BI\u2110L\u2112M\u2133R\u211Be\u212Fg\u210Ao\u2134", "",
            "C\u212DH\u210CI\u2111R\u211CZ\u2128", "C\u2102H\u210DN\u2115P\u2119Q\u211AR\u211DZ\u2124",
            "", "", "", ""};

    private static CoolFont sInstance;

    public static CoolFont getInstance() {
        if (sInstance == null) {
            sInstance = new CoolFont();
        }
        return sInstance;
    }

    public List<CoolFontKey> getKeyList() {
        List<CoolFontKey> list = new ArrayList<>();
        list.add(new CoolFontKey("", ImeApplication.getInstance().getString(R.string.cool_font_normal)));
        for (int i = 0; i < KEYS.length; i++) {
            list.add(new CoolFontKey(KEYS[i], style(i, KEYS[i])));
        }
        return list;
    }

    public void switchToCoolFont(String key) {
        SharedPreferencesUtils.put(SharedPreferencesUtils.COOL_KEY_SELECT, key);
    }

    /**
     * The text in the chosen cool font; unchanged when none is chosen.
     */
    public String styleText(String text) {
        String key = (String) SharedPreferencesUtils.get(SharedPreferencesUtils.COOL_KEY_SELECT, "");
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return style(i, text);
            }
        }
        return text;
    }

    private static String style(int font, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(style(font, text.charAt(i)));
        }
        return sb.toString();
    }

    private static String style(int font, int code) {
        String holes = HOLES[font];
        for (int i = 0; i < holes.length(); i += 2) {
            if (holes.charAt(i) == code) {
                return String.valueOf(holes.charAt(i + 1));
            }
        }
        int[] base = BASES[font];
        int styled = code;
        if (code >= 'A' && code <= 'Z') {
            styled = base[0] + code - 'A';
        } else if (code >= 'a' && code <= 'z') {
            styled = base[1] + code - 'a';
        } else if (code >= '0' && code <= '9' && base[2] != 0) {
            styled = base[2] + code - '0';
        }
        return new String(Character.toChars(styled));
    }
}
