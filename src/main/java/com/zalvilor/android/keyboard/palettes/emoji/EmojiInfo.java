/*
 * Emoji package record; every field and accessor comes from BaseInfo.
 */
package com.zalvilor.android.keyboard.palettes.emoji;

import com.zalvilor.android.keyboard.base.BaseInfo;

public class EmojiInfo extends BaseInfo{
}
