/*
 * Serializable record of one downloadable market item, such as a resource package or an app-link
 * entry. It holds a local auto-increment id and a server id, and network URLs that apply before
 * download next to local file paths that apply after it. Two integer state fields track download
 * state (0, 1, 2) and selection state (0, 1). resourceType separates plain resources
 * (RESOURCE_TYPE) from link entries (RESOURCE_LINKS_TYPE). The class only stores values: nothing
 * here validates fields or keeps them consistent with each other.
 */
package com.zalvilor.android.keyboard.base;

import java.io.Serializable;

/**
 * Serializable, so every instance field, including the download and selection state, is written
 * when an instance is serialized; the static constants are not part of that state.
 */
public class BaseInfo implements Serializable{

    /**
     * Codes for downloadType. UNSELECTED_TYPE below is also 0, but the two code sets belong to
     * different fields, so they never clash.
     */
    public static final int UNDOWNLOADED_TYPE = 0;

    public static final int DOWNLOADING_TYPE = 1;

    public static final int DOWNLOADED_TYPE = 2;

    public static final int UNSELECTED_TYPE = 0;

    public static final int SELECTED_TYPE = 1;

    public static final int SHOULD_REVIEW=1;


    /**
     * Codes for resourceType, which starts as RESOURCE_TYPE until a caller sets otherwise.
     */
    public static final int RESOURCE_TYPE=1;

    public static final int RESOURCE_LINKS_TYPE=2;


    //这个 id 是自增， 本地唯一
    private int id;

    /**
     * Server-side identifier, kept apart from id, which is assigned locally.
     */
    private int netId;
    private String name;
    //预览米有下载过属于网络 url
    private String previewUrl;

    //轮播图 url  没下载过
    private String loopImageUrl;

    /**
     * Local path of the downloaded file. previewFilePath is the local counterpart for the preview,
     * while previewUrl and loopImageUrl hold network addresses.
     */
    private String filePath;

    private String packageName;
    private String fileName;
    private String category;

    private String previewFilePath;

    //下载情况 0 表示未下载   1 表示正在下载  2表示已下载
    private int downloadType = DOWNLOADED_TYPE;

    //使用情况 0表示未使用 1表示正在使用
    private int selectType = UNSELECTED_TYPE;

    //下载百分比
    private int downloadPercent = 0;

    //下载 url
    private String downloadUrl;

    //是否在 上轮播
    private boolean isLoop = false;

    /**
     * Independent of selectType and starts false.
     */
    private boolean editSelected;

    //下载时间
    private long mDownloadTime;

    /**
     * Plain integer score; no range is enforced here.
     */
    private int scoreInt;

    //可能是Resource_links
    private int resourceType = RESOURCE_TYPE;

    private String redirectLink;

    //Resource_links
    private String appLink;

    //Resource_links
    private String detailsImg;

    //本地图片时为轮播图,没有轮播图时使用资源图片
    private int localImage;

    public int getScoreInt() {
        return scoreInt;
    }

    public void setScoreInt(int scoreInt) {
        this.scoreInt = scoreInt;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getRedirectLink() {
        return redirectLink;
    }

    public void setRedirectLink(String redirectLink) {
        this.redirectLink = redirectLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getDetailsImg() {
        return detailsImg;
    }

    public void setDetailsImg(String detailsImg) {
        this.detailsImg = detailsImg;
    }

    public int getLocalImage() {
        return localImage;
    }

    public void setLocalImage(int localImage) {
        this.localImage = localImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * A new instance reports DOWNLOADED_TYPE (2) until setDownloadType changes it, because that is
     * the field's initial value; selectType likewise starts at UNSELECTED_TYPE (0).
     */
    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * Stored as given; nothing here clamps the value to 0..100.
     */
    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLoopImageUrl() {
        return loopImageUrl;
    }

    public void setLoopImageUrl(String loopImageUrl) {
        this.loopImageUrl = loopImageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns previewUrl, but its setter is setPreviewUrl, so the getter and setter names do not
     * form a matching bean pair.
     */
    public String getPreviewNetUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public void setPreviewFilePath(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public int getNetId() {
        return netId;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public boolean isEditSelected() {
        return editSelected;
    }

    public void setEditSelected(boolean editSelected) {
        this.editSelected = editSelected;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.mDownloadTime = downloadTime;
    }
}
