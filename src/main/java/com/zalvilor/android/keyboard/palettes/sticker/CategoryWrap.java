/*
 * Holds one sticker category as a tag name and a preview image URL, filled from the "tags" JSON by
 * the sticker factory.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

public class CategoryWrap {
    private String previewImojiUrl;
    private String tag;

    public String getPreviewImojiUrl() {
        return previewImojiUrl;
    }

    public void setPreviewImojiUrl(String previewImojiUrl) {
        this.previewImojiUrl = previewImojiUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
