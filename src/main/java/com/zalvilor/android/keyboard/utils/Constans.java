/*
 * Endpoint strings built from one host prefix, so changing HOST moves every endpoint at once.
 */
package com.zalvilor.android.keyboard.utils;

/**
 * Addresses of the market server.
 */
public class Constans {
    private static final String HOST = "https://market.example/api/";

    public static final String TOKEN_URL = HOST + "token";
    /**
     * THEME_URL, EMOJI_URL, SOUND_URL, STICKER_URL and DICTIONARY_URL are equal strings ending in
     * the same list path.
     */
    public static final String THEME_URL = HOST + "list";
    public static final String EMOJI_URL = HOST + "list";
    public static final String SOUND_URL = HOST + "list";
    public static final String STICKER_URL = HOST + "list";
    public static final String DICTIONARY_URL = HOST + "list";
    public static final String FEEDBACK_URL = HOST + "feedback";
    public static final String UPDATE_URL = HOST + "update";
}
