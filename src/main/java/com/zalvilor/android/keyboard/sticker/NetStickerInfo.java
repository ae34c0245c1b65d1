/*
 * Adds an unzip path to BaseInfo so that a sticker row's unzip_path column can be saved and read
 * back.
 */
package com.zalvilor.android.keyboard.sticker;

import com.zalvilor.android.keyboard.base.BaseInfo;

public class NetStickerInfo extends BaseInfo {
    private String unzipPath;

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }
}
