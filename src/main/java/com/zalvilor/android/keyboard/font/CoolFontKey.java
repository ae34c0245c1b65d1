/*
 * Plain mutable holder pairing a key string with a preview string, both set by the constructor and
 * replaceable through setters; no validation or null checks are applied.
 */
package com.zalvilor.android.keyboard.font;

public class CoolFontKey {
    private String key;
    private String previewString;

    public CoolFontKey(String key, String previewString) {
        this.key = key;
        this.previewString = previewString;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPreviewString() {
        return previewString;
    }

    public void setPreviewString(String previewString) {
        this.previewString = previewString;
    }
}
