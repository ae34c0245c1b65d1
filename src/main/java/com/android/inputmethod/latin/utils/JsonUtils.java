/*
 * Converts between string lists and JSON array text. jsonStrToList turns each element into a
 * string, and listToJsonStr writes String.valueOf of each item, so a round trip turns every item
 * into a string.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of strings kept as JSON arrays.
 */
public class JsonUtils {

    /**
     * Empty for null, "" or text that is no JSON array.
     */
    public static List<Object> jsonStrToList(final String json) {
        final List<Object> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getString turns non-string elements into text, so [1,true] gives "1" and "true".
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Anything read before the error is discarded, so malformed input gives an empty list
            // rather than part of one.
            list.clear();
        }
        return list;
    }

    public static String listToJsonStr(final List<?> list) {
        final JSONArray array = new JSONArray();
        for (final Object item : list) {
            // A null item is written as the string "null", not as a JSON null.
            array.put(String.valueOf(item));
        }
        return array.toString();
    }
}
