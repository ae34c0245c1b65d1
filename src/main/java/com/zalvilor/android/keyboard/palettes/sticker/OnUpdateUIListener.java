/*
 * Tells the UI that a load started, failed with a code, or succeeded.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import java.util.List;

public interface OnUpdateUIListener<T> {
    void preReuquest();

    void handError(int code, String msg);

    void handSuccess(List<T> infos);
}
