/*
 * Serves the same tables and behaviour as IMEMarketProvider under a second class name.
 */
package com.zalvilor.android.keyboard.db;

public class IMEProvider extends IMEMarketProvider {
}
