/*
 * Groups one downloaded sticker pack: its display name, the path of its tab image and its list of
 * stickers.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import java.util.List;

public class StickerCategoryInfo {
    private String headUrl;

    private String name;

    /**
     * Stickers of the pack, excluding the tab image file.
     */
    private List<StickerInfo> bodyUrls;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public List<StickerInfo> getBodyUrls() {
        return bodyUrls;
    }

    public void setBodyUrls(List<StickerInfo> bodyUrls) {
        this.bodyUrls = bodyUrls;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
