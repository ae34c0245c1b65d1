/*
 * Integer constants for market column kinds, sticker or all.
 */
package com.zalvilor.android.keyboard.market;

public interface MarketItemType {
    int MARKET_COLUMN_FOR_STICKER = 1;
    int MARKET_COLUMN_FOR_ALL = 2;
}
