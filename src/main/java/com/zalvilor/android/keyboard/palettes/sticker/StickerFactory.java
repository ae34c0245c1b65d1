/*
 * Supplies the sticker palette from three sources: a recent list kept as JSON in the default
 * preferences, unpacked packs listed from the download table, and category tags and tag contents
 * fetched over HTTP. Recent stickers are kept as comma-joined "url,localUrl,mp4Url" keys in
 * mRecentStickerKeys, newest first, capped at twelve and saved after each add. mRecentInfos is
 * rebuilt from those keys on each read. The category list is cached as the raw response in shared
 * preferences, and tag contents are cached in a sixteen-entry LRU map that is reloaded from
 * preferences when empty and written back by destoryLruCache. Network work is done by
 * UpdateHandler objects handed to NetworkServices, and their results reach the OnUpdateUIListener.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.JsonUtils;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerFactory {

    public interface ZipCallback {

        void zipReady(String packagePath);

        void zipFailed();
    }

    /**
     * Folder under the app's files directory where zips are unpacked. The leading slash joins it
     * to the string form of getFilesDir.
     */
    private static final String STICKER_RESOURCE_FOLDER = "/app_stickers";

    /**
     * File name that marks a pack's tab icon. Every other file in the pack becomes a sticker.
     */
    private static final String STICKER_TAB_NAME = "head.png";

    /**
     * Number of recent keys kept. Older keys are dropped from the tail.
     */
    private static final int MAX_RECENT_COUNT = 12;

    /**
     * This limit counts entries, not bytes, because LruCache's default sizeOf counts each entry as
     * one.
     */
    private static final int MAX_CACHE_SIZE = 16;

    /**
     * Parsed form of mRecentStickerKeys, rebuilt in the same order on each read.
     */
    private Deque<StickerInfo> mRecentInfos;

    /**
     * Newest-first keys of the form "url,localUrl,mp4Url". This is the list that saveRecentKey
     * writes to preferences.
     */
    private final ArrayDeque<String> mRecentStickerKeys;

    private SharedPreferences mPrefs;

    private File mLocationDir;

    private LruCache<String, String> mLruCache;

    /**
     * Flag that callers set and read. It starts true, and this class does not act on it.
     */
    private boolean mNeedNotify = true;

    public StickerFactory(Context context) {
        mRecentInfos = new ArrayDeque<>();
        mRecentStickerKeys = new ArrayDeque<>();
        mLruCache = new LruCache<>(MAX_CACHE_SIZE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Joins the files directory and the folder name. For example, a files directory of "/f"
        // gives "/f/app_stickers".
        mLocationDir = new File(context.getFilesDir() + STICKER_RESOURCE_FOLDER);

        // Until a category response has been saved, this marker is false and the cached category
        // string is reset to empty. getCategoryByStrategy therefore goes straight to the network,
        // with no cache pass.
        boolean isFeeligoUpgrade = (boolean) SharedPreferencesUtils.get("feeligo_category_cached", false);
        if (!isFeeligoUpgrade) {
            SharedPreferencesUtils.put("sticker_category_cache", "");
        }
    }

    /**
     * Loads the saved recent keys from preferences, newest first, and returns them as StickerInfo
     * items built by parseStickerInfo.
     */
    public List<StickerInfo> getRecentStickers() {
        // Rebuilding from preferences each time keeps repeated calls from stacking duplicate keys.
        mRecentStickerKeys.clear();
        String recentKeys = Settings.readStickerRecentKeys(mPrefs);
        List<Object> keysList = JsonUtils.jsonStrToList(recentKeys);

        for (Object o : keysList) {
            // Keeps the first three comma-separated parts, so "a,b,c,d" becomes "a,b,c". A key
            // with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] args = ((String) o).split(",");
            String nameKey = args[0] + "," + args[1] + "," + args[2];
            mRecentStickerKeys.addLast(nameKey);
        }

        return parseStickerInfo();
    }


    /**
     * Splits each key back into url, localUrl and mp4Url, keeping the deque's order, and returns a
     * new list.
     */
    private List<StickerInfo> parseStickerInfo() {
        mRecentInfos.clear();

        // toArray takes a snapshot in head-to-tail order, which is newest first.
        Object[] recentKeys = mRecentStickerKeys.toArray();
        for (int i = 0; i < recentKeys.length; i++) {
            StickerInfo stickerInfo = new StickerInfo();
            String[] args = ((String) recentKeys[i]).split(",");
            stickerInfo.setUrl(args[0]);
            stickerInfo.setLocalUrl(args[1]);
            stickerInfo.setMp4Url(args[2]);
            mRecentInfos.add(stickerInfo);
        }

        return convertDeque2List();
    }


    /**
     * Builds one category per downloaded pack whose unzip folder holds a subfolder of images.
     * head.png becomes the tab icon, and every other file becomes a sticker whose three URLs all
     * point at that file.
     */
    public List<StickerCategoryInfo> getDownloadStickers(Context context) {
        List<NetStickerInfo> downloadList = StickerDbOperator.queryDownloadList(context, true);
        List<StickerCategoryInfo> categoryInfos = new ArrayList<>();


        for (NetStickerInfo download : downloadList) {
            File top = new File(download.getUnzipPath());
            File[] subFiles = top.listFiles();
            // listFiles returns null when the path is missing or is not a directory, so such packs
            // are skipped, as are empty ones.
            if (subFiles == null || subFiles.length == 0) {
                continue;
            }
            StickerCategoryInfo categoryInfo = new StickerCategoryInfo();
            categoryInfo.setName(download.getName());

            List<StickerInfo> infos = new ArrayList<>();
            // Only the first entry is read, as the pack's inner folder. listFiles order is not
            // defined, so each pack folder should hold a single subfolder.
            File zip = subFiles[0];
            File[] images = zip.listFiles();
            // If the first entry is a plain file, listFiles returns null and the pack is skipped.
            if (images == null || images.length == 0) {
                continue;
            }
            for (File img : images) {
                // A pack without head.png keeps a null head URL.
                if (STICKER_TAB_NAME.equals(img.getName())) {
                    categoryInfo.setHeadUrl(img.getAbsolutePath());
                } else {
                    StickerInfo info = new StickerInfo();
                    info.setLocalUrl(img.getAbsolutePath());
                    info.setUrl(img.getAbsolutePath());
                    info.setMp4Url(img.getAbsolutePath());
                    infos.add(info);
                }
            }

            categoryInfo.setBodyUrls(infos);
            categoryInfos.add(categoryInfo);
        }

        return categoryInfos;
    }

    /**
     * Does the same reload as getRecentStickers, inline: preferences to keys, then keys to a
     * StickerInfo list in newest-first order.
     */
    public List<StickerInfo> reloadRecent() {
        mRecentStickerKeys.clear();
        String recentKeys = Settings.readStickerRecentKeys(mPrefs);//get infos from shared preconfrences
        List<Object> keysList = JsonUtils.jsonStrToList(recentKeys);

        for (Object o : keysList) {
            String[] args = ((String) o).split(",");
            String nameKey = args[0] + "," + args[1] + "," + args[2];
            mRecentStickerKeys.addLast(nameKey);
        }

        mRecentInfos.clear();

        Object[] recentKeyArray = mRecentStickerKeys.toArray();
        for (int i = 0; i < recentKeyArray.length; i++) {
            StickerInfo stickerInfo = new StickerInfo();
            String[] args = ((String) recentKeyArray[i]).split(",");
            stickerInfo.setUrl(args[0]);
            stickerInfo.setLocalUrl(args[1]);
            stickerInfo.setMp4Url(args[2]);
            mRecentInfos.add(stickerInfo);
        }

        return convertDeque2List();
    }

    /**
     * Copies mRecentInfos into a new ArrayList, so changes to the returned list do not reach the
     * deque.
     */
    private List<StickerInfo> convertDeque2List() {
        List<StickerInfo> list = new ArrayList<>();
        Iterator<StickerInfo> it = mRecentInfos.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Moves the sticker to the front of the recent list, replacing any entry with the same url. It
     * then trims the list to MAX_RECENT_COUNT and saves it at once.
     */
    public void addRecentKey(String url, String localUrl, String mp4Url) {//save localUrl and mp4Url
        String nameKey = url + "," + localUrl + "," + mp4Url;
        Iterator<String> it = mRecentStickerKeys.iterator();

        // Keys match on url only, so sending a sticker again with a new local path replaces its
        // old key. Breaking right after the remove stops the iterator from being used after the
        // deque has changed.
        while (it.hasNext()) {
            String key = it.next();
            String[] args = key.split(",");
            if (args[0].equals(url)) {
                mRecentStickerKeys.remove(key);
                break;
            }
        }
        // Example: with twelve keys and a new url, addFirst makes thirteen and the loop drops the
        // oldest. A repeated url stays at twelve because its old key was already removed.
        mRecentStickerKeys.addFirst(nameKey);
        // Check if the size has been increased.
        while (mRecentStickerKeys.size() > MAX_RECENT_COUNT) {
            mRecentStickerKeys.removeLast();
        }

        // Writing on every add keeps preferences in step with the deque.
        saveRecentKey();
    }

    /**
     * Serializes the keys, newest first, as a JSON list of strings and stores it through Settings,
     * the same place the reload methods read from.
     */
    public void saveRecentKey() {
        ArrayList<Object> keysList = new ArrayList<>();
        for (String key : mRecentStickerKeys) {
            keysList.add(key);
        }
        String keysJsonStr = JsonUtils.listToJsonStr(keysList);
        Settings.writeStickerRecentKeys(mPrefs, keysJsonStr);
    }

    public void setNeedNotify(boolean needNotify) {
        mNeedNotify = needNotify;
    }

    public boolean getNeedNotify() {
        return mNeedNotify;
    }


    /**
     * Extracts into mLocationDir/dir. An IOException calls zipFailed; a missing source file reports
     * nothing.
     */
    public void unZip(String dir, String sourcePath, ZipCallback callback) {
        File zip = new File(sourcePath);
        if (zip.exists()) {
            try {
                // The folder is created under mLocationDir, not beside the source zip, so all
                // packs share one root.
                File unzipDirectory = new File(mLocationDir, dir);
                if (!unzipDirectory.exists()) {
                    unzipDirectory.mkdirs();
                }
                FileUtils.unzip(new FileInputStream(zip), unzipDirectory);
                // zipReady receives the absolute folder path and runs on the calling thread.
                callback.zipReady(unzipDirectory.getAbsolutePath());
            } catch (IOException e) {
                // This may be broken or intentionally emptied.
                e.printStackTrace();
                callback.zipFailed();
            }
        }
    }

    /**
     * If a category response is cached, the listener gets it right away and a network call only
     * refreshes the cache. If nothing is cached, the listener waits on the network.
     */
    public void getCategoryByStrategy(final Context context, final OnUpdateUIListener listener) {
        String cacheStr = (String) SharedPreferencesUtils.get("sticker_category_cache", "");//if there is a cache in shared preferences,
                                                  //get category data from cache
        if (!TextUtils.isEmpty(cacheStr)) {
            getCategoriesFromCache(cacheStr, listener);
            // Passing true keeps preReuquest and the handler's success callback from firing a
            // second time, so the cached list shown to the UI is not replaced. Errors raised in
            // doUpdateNow still reach the listener.
            getCategoriesFromNet(context, listener, true);
        } else {
            getCategoriesFromNet(context, listener, false);
        }
    }

    /*
        if the cacheStr is not empty
        get categories from cacheStr
     */
    private void getCategoriesFromCache(String cacheStr, OnUpdateUIListener listener) {
        List<CategoryWrap> infos = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(cacheStr);
            // A missing "tags" throws a JSONException, reported below as no data.
            JSONArray array = root.getJSONArray("tags");
            // Each entry supplies name as the tag and image as the preview URL. optString gives an
            // empty value for a missing key instead of throwing.
            for (int i = 0; i < array.length(); i++) {
                CategoryWrap imojiWrap = new CategoryWrap();
                imojiWrap.setTag(array.getJSONObject(i).optString("name"));
                imojiWrap.setPreviewImojiUrl(array.getJSONObject(i).optString("image"));
                infos.add(imojiWrap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.handError(StickerCategory.StickerError.STICKER_NO_DATA,
                    "no data found");
        }
        listener.handSuccess(infos);
    }
    /*
        update cacheStr
        get categories from Net
     */
    private void getCategoriesFromNet(Context context, final OnUpdateUIListener listener,
                                      final boolean onlyUpdateCache) {
        // The anonymous handler carries mResponse from doUpdateNow to doUpdateSuccess, so one
        // instance serves a single request.
        UpdateHandler updateHandler = new UpdateHandler(context) {
            private String mURL = "https://api-tcl.feeligo.com/api/prod.tcl.com/tags";
            private String mResponse = null;

            @Override
            public void doUpdateBefore() {
                super.doUpdateBefore();
                // Requests category names for the "en" language code.
                setParams("languagecode", "en");
                if (!onlyUpdateCache) {
                    listener.preReuquest();
                }
            }

            @Override
            public boolean doUpdateNow() {
                try {
                    // mContext is inherited from UpdateHandler, and the final false argument is
                    // passed on unchanged.
                    mResponse = Network.doHttpGet(mContext, mURL, getParams(), false);
                } catch (IOException e) {
                    listener.handError(StickerCategory.StickerError.STICKER_NO_DATA,
                            "establish connection failed");
                    e.printStackTrace();
                    return false;
                }
                // An empty body counts as a failure and is reported to the listener as no data.
                if (mResponse.isEmpty()) {
                    listener.handError(StickerCategory.StickerError.STICKER_NO_DATA, "no data found");
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void doUpdateSuccess() {
                // The raw response is stored before parsing, so the next getCategoryByStrategy
                // reads it as the cache. The marker set next stops the constructor from clearing
                // it.
                SharedPreferencesUtils.put("sticker_category_cache", mResponse);
                SharedPreferencesUtils.put("feeligo_category_cached", true);
                handSuccess();
            }

            protected void handSuccess() {
                List<CategoryWrap> infos = new ArrayList<>();
                try {
                    JSONObject root = new JSONObject(mResponse);
                    JSONArray array = root.getJSONArray("tags");
                    for (int i = 0; i < array.length(); i++) {
                        CategoryWrap imojiWrap = new CategoryWrap();
                        imojiWrap.setTag(array.getJSONObject(i).optString("name"));
                        imojiWrap.setPreviewImojiUrl(array.getJSONObject(i).optString("image"));
                        infos.add(imojiWrap);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. The listener still receives whatever entries
                    // were read before it, possibly none.
                    e.printStackTrace();
                }
                // Skipped on a cache refresh, because the listener already got the cached list.
                if (!onlyUpdateCache) {
                    listener.handSuccess(infos);
                }
            }

            @Override
            public void doUpdateFail() {
                super.doUpdateFail();
            }

            @Override
            public boolean checkUpdate() {
                return super.checkUpdate();
            }

        };

        NetworkServices.getInstance().updateServices(updateHandler);

    }

    /**
     * Refills the LRU map from the JSON saved by destoryLruCache, an array of one-pair objects
     * mapping a tag to its raw response. For example, [{"cats":"{...}"}] puts the key cats. With
     * more than sixteen pairs, only the last sixteen put remain.
     */
    private void initLruCache() {
        String feeligoCache = (String) SharedPreferencesUtils.get("feeligo_list_cache", "");
        try {
            JSONArray root = new JSONArray(feeligoCache);
            for (int i = 0; i < root.length(); i++) {
                JSONObject object = root.getJSONObject(i);
                JSONArray names = object.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String key = names.getString(j);
                        String value = object.getString(key);
                        mLruCache.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            // A saved string that is not a JSON array, such as the default before the first save,
            // throws here and is only logged.
            e.printStackTrace();
        }

    }

    /**
     * Saves the LRU entries to preferences as one-pair JSON objects and clears the map. An empty
     * map writes nothing, so the previously saved list stays in place.
     */
    public void destoryLruCache() {
        JSONArray array = new JSONArray();
        Map<String, String> map;
        // snapshot copies the entries ordered from least to most recently used, so reloading them
        // in that order keeps the same recency.
        map = mLruCache.snapshot();
        if (map.size() > 0) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    JSONObject obj = new JSONObject();
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                    obj.put(entry.getKey(), entry.getValue());
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Emptying the map makes the next getTagContentByStrategy reload from preferences.
            mLruCache.evictAll();
            SharedPreferencesUtils.put("feeligo_list_cache", array.toString());
        }
    }

    /**
     * Serves a tag's contents from the LRU map when present and otherwise fetches them. The map is
     * first filled from preferences when it is empty.
     */
    public void getTagContentByStrategy(Context context, final String tag, final
    OnUpdateUIListener listener) {
        if (mLruCache.size() == 0) {
            initLruCache();
        }

        // get also marks the tag as most recently used.
        final String response = mLruCache.get(tag);

        // isEmpty covers both a miss (null) and an empty stored response.
        if (!TextUtils.isEmpty(response)) {
            getTagContentByCache(response, listener);
        } else {
            getTagContentByNet(context, tag, listener);
        }
    }

    private void getTagContentByCache(String response, OnUpdateUIListener listener) {
        List<StickerInfo> infos = new ArrayList<>();
        try {
            // Reads the media of only the first tag. A missing "tags", first entry or "media"
            // throws a JSONException.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("tags").getJSONObject(0)
                    .getJSONArray("media");
            for (int i = 0; i < jsonArray.length(); i++) {
                StickerInfo stickerInfo = new StickerInfo();
                stickerInfo.setUrl(jsonArray.getJSONObject(i).optString("url"));
                stickerInfo.setId(jsonArray.getJSONObject(i).optString("id"));
                infos.add(stickerInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.handError(StickerCategory.StickerError.STICKER_NO_DATA, "no data found");
            return;
        }
        // Reached only after a clean parse. On an error the early return stops handSuccess from
        // also running.
        listener.handSuccess(infos);
    }

    private void getTagContentByNet(Context context, final String tag, final OnUpdateUIListener
            listener) {
        UpdateHandler updateHandler = new UpdateHandler(context) {
            private String mURL = "https://api-tcl.feeligo.com/api/prod.tcl.com/tagcontent";
            private String mResponse = null;

            @Override
            public void doUpdateBefore() {
                super.doUpdateBefore();
                // Asks for the contents of this one tag.
                setParams("tag", tag);
                // Unlike the category fetch, preReuquest always fires, because no cached copy was
                // shown first.
                listener.preReuquest();
            }

            @Override
            public boolean doUpdateNow() {
                try {
                    mResponse = Network.doHttpGet(mContext, mURL, getParams(), false);
                } catch (IOException e) {
                    listener.handError(StickerCategory.StickerError.STICKER_NO_DATA,
                            "establish connection failed");
                    e.printStackTrace();
                    return false;
                }
                // An empty body counts as a failure, without handError being called here.
                if (mResponse.isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void doUpdateSuccess() {
                super.doUpdateSuccess();
                // The raw response is cached by tag before parsing, so later calls for this tag
                // skip the network.
                mLruCache.put(tag, mResponse);
                handSuccess();
            }

            protected void handSuccess() {
                List<StickerInfo> infos = new ArrayList<>();
                try {
                    // Follows the same path as the cache read: the media of the first tag only.
                    JSONArray jsonArray = new JSONObject(mResponse).getJSONArray("tags")
                            .getJSONObject(0)
                            .getJSONArray("media");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StickerInfo stickerInfo = new StickerInfo();
                        stickerInfo.setUrl(jsonArray.getJSONObject(i).optString("url"));
                        stickerInfo.setId(jsonArray.getJSONObject(i).optString("id"));
                        infos.add(stickerInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.handError(StickerCategory.StickerError.STICKER_NO_DATA,
                            "no data found");
                    return;
                }
                listener.handSuccess(infos);
            }

            @Override
            public void doUpdateFail() {
                super.doUpdateFail();
                // Reported as no data, as opposed to the network error code used below.
                listener.handError(StickerCategory.StickerError.STICKER_NO_DATA, "no data found");
            }

            @Override
            public void checkUpdateFail() {
                // Pairs with checkUpdate below and gives STICKER_NO_NETWORK instead of no data.
                listener.handError(StickerCategory.StickerError.STICKER_NO_NETWORK,
                        "network not available");
            }

            @Override
            public boolean checkUpdate() {
                // Replaces the parent's check with a connectivity check alone.
                return NetworkUtils.isNetworkAvailable();
            }
        };

        NetworkServices.getInstance().updateServices(updateHandler);
    }
}
