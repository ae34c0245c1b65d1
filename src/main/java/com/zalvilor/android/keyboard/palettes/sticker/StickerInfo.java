/*
 * Plain data holder for one sticker: several address forms (GIF, MP4, remote URL, local file path,
 * image-loader URL) plus an id, each read and written through getters and setters with no checks.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

public class StickerInfo {

    private String gifUrl;
    private String mp4Url;
    private String url;
    /**
     * Starts as an empty string rather than null, so send in the keyboard view can call endsWith
     * on it before setLocalUrl runs and simply match no extension.
     */
    private String localUrl = "";
    private String glideUrl;
    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getGlideUrl() {
        return glideUrl;
    }

    public void setGlideUrl(String glideUrl) {
        this.glideUrl = glideUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;

}
