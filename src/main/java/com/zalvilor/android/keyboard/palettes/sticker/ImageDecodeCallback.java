/*
 * Reports a finished background image copy, or that it failed.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

public interface ImageDecodeCallback<T> {
    void onDecodeReady(T info);

    void onException();
}
