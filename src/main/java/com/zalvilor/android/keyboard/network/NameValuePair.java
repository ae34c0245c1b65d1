/*
 * Holds one unchangeable name and value; Network.encode URL-encodes both and writes an empty value
 * when the value is null.
 */
package com.zalvilor.android.keyboard.network;

/**
 * One request parameter.
 */
public class NameValuePair {
    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
