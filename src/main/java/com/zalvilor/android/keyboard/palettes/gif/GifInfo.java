/*
 * Data for one gif palette item: either a group (a tag with an image, a name and a path) or a
 * single gif with a preview URL and a share URL. The local path is filled in later, once the media
 * has been downloaded.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import org.json.JSONException;
import org.json.JSONObject;

public class GifInfo {
    private String url;
    private String title;
    private String groupUrl;
    private boolean isGroup;
    private String shareUrl;
    /**
     * Null until a download sets it; the adapter checks it to decide whether a file can be shared.
     */
    private String localPath;
    public GifInfo() {
    }

    /**
     * A group reads "image", "name" and "path"; a single gif reads "url" from both objects, so the
     * mp4 object may be null for groups. A missing key is caught, and fields read before it keep
     * their values.
     */
    public GifInfo(JSONObject imageJsonObject, boolean isGroup, JSONObject mp4JsonObject) {
        try {
            this.isGroup = isGroup;
            if (isGroup) {
                this.url = imageJsonObject.getString("image");
                this.title = imageJsonObject.getString("name");
                this.groupUrl = imageJsonObject.getString("path");
            } else {
                this.url = imageJsonObject.getString("url");
                this.shareUrl = mp4JsonObject.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String tiltle) {
        this.title = tiltle;
    }


    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean group) {
        isGroup = group;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
