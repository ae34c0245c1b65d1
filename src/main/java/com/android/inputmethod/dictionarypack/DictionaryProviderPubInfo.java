package com.android.inputmethod.dictionarypack;

/**
 * Constants for the public part of the dictionary provider contract.
 */
public class DictionaryProviderPubInfo {

    // Name of the query parameter carrying the protocol version.
    public static final String QUERY_PARAMETER_PROTOCOL_VERSION = "protocol";

    // Debug switch.
    public static final boolean DEBUG = false;

    // Id and category are separated by this separator char.
    public static final String ID_CATEGORY_SEPARATOR = ":";
}
