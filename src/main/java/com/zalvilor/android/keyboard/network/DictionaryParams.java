/*
 * Holds the request key names used when fetching dictionary resources, on top of the inherited
 * NetParams keys.
 */
package com.zalvilor.android.keyboard.network;

/**
 * Network param
 */
public class DictionaryParams extends NetParams {
    public static final String DICLANG="dicLanguage";
    public static final String VERSION="version";
    public static final String FILE_NAME="resourceName";
}
