/*
 * Keeps a cached list of downloadable dictionaries and fetches the dictionary files that the
 * active keyboard subtypes need. getDictionaryData posts a paged request through a
 * DictionaryUpdateHandler. On success the raw JSON is written to shared preferences, the in-memory
 * list is dropped, and downloadDictionary runs for each active subtype. For each locale a bundled
 * raw resource wins; otherwise the cached list is searched by exact locale, then by two-letter
 * language prefix, and a missing file is downloaded into DICTIONARY_LOCAL_PATH. When a download
 * finishes, other files for that locale may be removed, and the keyboard reloads its dictionaries
 * if that locale is in use.
 */
package com.zalvilor.android.keyboard.settings.LanguageAndDictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.ErrorCode;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryDownloaderManager {

    public static final String DICT_FILE_SUFFIX = ".dict";

    public static final String MAIN_DICT_PREFIX = "main_";

    /**
     * Folder on external storage that holds downloaded dictionaries; both the existence check and
     * the download guard in setDownloaderFileTask resolve names against it.
     */
    public static final String DICTIONARY_LOCAL_PATH = PhoneUtil.getSDPath() + "/colorkey_dictionary/";

    /**
     * Separates an active-subtype entry's locale from the rest of the entry; downloadDictionary
     * keeps only the part before the first colon.
     */
    public static final String SPLITE_LANGUAGE_TYPE = ":";

    /**
     * Splits a locale such as en_US so that its language code en can be used for the bundled
     * fallback lookup.
     */
    public static final String SPLITE_LOCALETYPE = "_";

    /**
     * Separates entries in the stored active-subtypes string.
     */
    public static final String SPLITE_SUBTYPE = ",";

    /**
     * Value of the response's result field that marks a failed request; jsonStringToDictionaryList
     * returns null for it.
     */
    protected static int RESULT_ERROR = 1;

    /**
     * Sent as the p and s request parameters; nothing in this class changes them, so every request
     * asks for page 1 with 50 entries.
     */
    private int mCurrentPageNum = 1;

    private int mPageSize = 50;

    /**
     * Parsed form of the cached JSON, built on first use by getDictionaryList and reset to null by
     * cleanDictionaryList whenever new JSON is cached.
     */
    private List<DictionaryInfo> mDictionaryList = null;

    private static DictionaryDownloaderManager sInstance;

    private DictionaryDownloaderManager() {

    }

    /**
     * Created lazily on first call; the single instance keeps mDictionaryList between calls.
     */
    public static DictionaryDownloaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new DictionaryDownloaderManager();
        }
        return sInstance;
    }

    /**
     * Builds a one-off handler that fills the request parameters, caches the response and reports
     * network errors, then hands it to NetworkServices, which drives its check, update and success
     * callbacks.
     */
    public void getDictionaryData(final Context context) {
        DictionaryUpdateHandler<DictionaryInfo> listUpdateHandler = new DictionaryUpdateHandler<DictionaryInfo>(context, Constans.DICTIONARY_URL) {

            @Override
            protected void setParams(Map<String, String> params) {
                params.put("tp", "dictionary");
                params.put("p", String.valueOf(mCurrentPageNum));
                params.put("s", String.valueOf(mPageSize));
                params.put("lg", PhoneUtil.getPhoneLanguage());
                params.put("pn", ImeApplication.getInstance().getPackageName());
                params.put("tk", String.valueOf(ImeApplication.getInstance().getUserToken()));
                params.put("cs", "-1");
                super.setParams(params);
            }

            @Override
            public DictionaryInfo jsonToBean(JSONObject data) throws JSONException {
                DictionaryInfo dictionaryInfo = new DictionaryInfo();
                dictionaryInfo.setNetId(data.optInt("id"));
                dictionaryInfo.setName(data.optString("title"));
                dictionaryInfo.setPreviewUrl(data.optString("showImg"));
                dictionaryInfo.setPackageName(data.optString("packageName"));
                dictionaryInfo.setDownloadUrl(data.optString("resourceUrl"));
                dictionaryInfo.setCategory(data.optString("category"));
                dictionaryInfo.setCategory(data.optString("dicLanguage"));
                dictionaryInfo.setLoopImageUrl(data.optString("carouselImg"));
                dictionaryInfo.setLocale(data.optString("dicLanguage"));
                dictionaryInfo.setVersion(data.optString("version"));
                dictionaryInfo.setFileName(data.optString("resourceName"));
                dictionaryInfo.setLoop(1 == data.optInt("carousel"));
                return dictionaryInfo;
            }

            @Override
            protected void updateCache(String json) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                Settings.writeDictionaryList(prefs, json);
                cleanDictionaryList();
            }

            @Override
            public void handError(int errorCode, String message) {
                if (errorCode == ErrorCode.ERROR_NET) {
                    ToastUtils.showToast(mContext, message);
                }

            }

        };
        NetworkServices.getInstance().updateServices(listUpdateHandler);
    }

    /**
     * Returns true when the cached list is empty.
     */
    public boolean isDictionaryListEmpty(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return TextUtils.isEmpty(Settings.readDictionaryList(prefs));
    }

    /**
     * Starts a download check for each active subtype, e.g. a stored string "en_US:x,fr:y" yields
     * the locales en_US and fr. Nothing happens when no subtypes are stored.
     */
    public void downloadDictionary(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = Settings.readActiveSubtypes(prefs);
        if (!TextUtils.isEmpty(language)) {
            List<String> arrayList = Arrays.asList(language.split(SPLITE_SUBTYPE));
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    String languageInfo = arrayList.get(i).split(SPLITE_LANGUAGE_TYPE)[0];
                    downloadDictionary(context, languageInfo);
                }
            }
        }
    }

    /**
     * Picks the dictionary entry for one locale and downloads it when neither a bundled resource
     * nor the versioned file already exists. Does nothing while the cached list is missing or
     * cannot be parsed.
     */
    public void downloadDictionary(final Context context, String locale) {
        List<DictionaryInfo> list = getDictionaryList(context);
        int j;
        DictionaryInfo dictionaryInfo = null;
        if (list != null) {

            // For en_US this looks up the raw resource main_en_us; a nonzero id means a bundled
            // dictionary exists and no download is needed.
            String mainDictName = MAIN_DICT_PREFIX + locale.toLowerCase(Locale.ROOT);
            final int resId = context.getResources().getIdentifier(mainDictName, "raw", ImeApplication.getInstance().getPackageName());
            if (resId == 0) {

                // The variable is reset to null on each mismatch, so after the loop it holds
                // either the exact case-insensitive match or null.
                for (j =0;j < list.size();j++){
                    dictionaryInfo = list.get(j);
                    if (locale.equalsIgnoreCase(dictionaryInfo.getLocale())) {
                        break;
                    }else{
                        dictionaryInfo = null;
                    }
                }

                // Fall back to a dictionary that matches only the language code
                String defaultDictName = MAIN_DICT_PREFIX + locale.split(SPLITE_LOCALETYPE)[0];
                final int defaultDictNameResId = context.getResources().getIdentifier(defaultDictName, "raw", ImeApplication.getInstance().getPackageName());
                // Runs only when there is no exact match and no bundled language-only resource. It
                // takes the first entry whose first two letters match, so pt_BR can end up with a
                // pt_PT entry.
                if(dictionaryInfo == null && defaultDictNameResId == 0){
                    for(j=0;j < list.size();j++){
                        DictionaryInfo info = list.get(j);
                        // The length checks keep substring from throwing on locales shorter than
                        // two characters, such as an empty dicLanguage.
                        if (locale.length() >= 2 && info.getLocale().length() >= 2 && locale.substring(0, 2).equalsIgnoreCase(info.getLocale().substring(0, 2))) {
                            dictionaryInfo = info;
                            break;
                        }
                    }
                }

                if (dictionaryInfo != null) {
                    // The expected file carries the version, e.g. resourceName en.zip with version
                    // 3 is looked for as en_3.dict.
                    File dictFile = new File(DICTIONARY_LOCAL_PATH + getFileName(dictionaryInfo.getFileName(), dictionaryInfo.getVersion()));
                    if(!dictFile.exists()){
                        String localDictionaryPath = PhoneUtil.getLocalDictionaryPath(PhoneUtil.getSDPath() + "/colorkey_dictionary/", locale);
                        // If some dictionary for this locale is already on disk and the device is
                        // not on Wi-Fi, the update is skipped, so mobile data is used only when
                        // nothing local exists.
                        if (!TextUtils.isEmpty(localDictionaryPath) && NetworkUtils.getNetworkType() != ConnectivityManager.TYPE_WIFI) {
                            return;
                        }
                        setDownloaderFileTask(context, dictionaryInfo.getDownloadUrl(), PhoneUtil.getSDPath() + "/colorkey_dictionary/", dictionaryInfo.getFileName(), dictionaryInfo.getVersion(), dictionaryInfo.getLocale(), locale);
                    }
                }
            }
        }
    }



    /**
     * Starts or rejoins the download of one dictionary, saving it under its versioned name.
     * subtypeLocale is the keyboard's locale, while locale is the list entry's locale, which may
     * differ after the prefix fallback.
     */
    private void setDownloaderFileTask(final Context context, String url, String savePath, final String name, String version, final String locale, final String subtypeLocale) {
        final String dictionaryName = getFileName(name, version);
        // Refuses names that would resolve outside either folder, such as one built from a
        // resourceName containing "../".
        if (!isInsideFolder(savePath, dictionaryName) || !isInsideFolder(DICTIONARY_LOCAL_PATH, dictionaryName)) {
            return;
        }
        Downloader.OnDownListener onDownListener = new Downloader.OnDownListener() {

            @Override
            public void onDownStart() {

            }

            @Override
            public void onDownProgress(long progress, long max) {
            }

            @Override
            public void onDownError() {
                MarketTLogUtils.getInstance().analyticsTlogDictionaryDownloader("language_switch", "dictionary_download", "s", "1");
                MarketTLogUtils.getInstance().analyticsTlogDictionaryDownloader("language_switch", "dictionary_name", "n", name);
                File file = new File(DICTIONARY_LOCAL_PATH + dictionaryName);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onDownFinish() {
                MarketTLogUtils.getInstance().analyticsTlogDictionaryDownloader("language_switch", "dictionary_download", "s", "0");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Clears the suggestion flag for the subtype's locale now that its dictionary is
                // present.
                Settings.writeDictionaryNoticeSuggest(prefs, subtypeLocale,false);
                final RichInputMethodManager richInputMethodManager = RichInputMethodManager.getInstance();
                Locale currentLocale =richInputMethodManager.getCurrentSubtypeLocale();
                if(currentLocale != null){
                    if(subtypeLocale.equals(currentLocale.toString())){
                        KeyboardSwitcher.getInstance().getLatinIME().resetDictionaryFacilitator(currentLocale);
                    }
                    // Keeps the new file and deletes every other .dict file whose name contains
                    // the entry's locale.
                    deleteFile(PhoneUtil.getSDPath()+"/colorkey_dictionary/", locale,dictionaryName);
                }
            }

            @Override
            public void onDownStop() {

            }

            @Override
            public void onDownPause() {

            }

            @Override
            public void onDownResume() {

            }

        };

        // One Downloader exists per URL: a running one just receives the new listener, which
        // replaces the callbacks of an earlier request for the same file.
        DownloadManager drm = DownloadManager.getInstance(context);
        Downloader downloader = drm.getDownloaderByUrl(url);
        if (null == downloader) {
            downloader = new Downloader(context, url, savePath, dictionaryName, onDownListener);
            drm.download(downloader);
        } else {
            downloader.setDownloadListener(onDownListener);
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so a name that resolves to the folder
     * itself, or to a sibling such as colorkey_dictionary2, also fails. Empty names and I/O errors
     * return false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the cached JSON only when no list is held; a null result is not remembered, so later
     * calls parse again.
     */
    public List<DictionaryInfo> getDictionaryList(final Context context) {
        if (mDictionaryList == null) {
            mDictionaryList = jsonStringToDictionaryList(context);
        }
        return mDictionaryList;
    }

    public void cleanDictionaryList() {
        mDictionaryList = null;
    }

    /**
     * Returns null for empty JSON, an error result, or a parse failure before the array is
     * reached.
     */
    private List<DictionaryInfo> jsonStringToDictionaryList(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = Settings.readDictionaryList(prefs);
        JSONObject jsonobject = null;
        JSONArray data = null;
        int result = 0;
        List<DictionaryInfo> dataList = null;
        if (json.isEmpty()) {
            return null;
        }
        try {
            jsonobject = new JSONObject(json);
            result = jsonobject.getInt("result");
            if (result == RESULT_ERROR) {
                return null;
            }
            data = jsonobject.getJSONArray("data");
            dataList = new ArrayList<DictionaryInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                DictionaryInfo dictionaryInfo = new DictionaryInfo();
                dictionaryInfo.setNetId(item.optInt("id"));
                dictionaryInfo.setName(item.optString("title"));
                dictionaryInfo.setPreviewUrl(item.optString("showImg"));
                dictionaryInfo.setPackageName(item.optString("packageName"));
                dictionaryInfo.setDownloadUrl(item.optString("resourceUrl"));
                dictionaryInfo.setCategory(item.optString("category"));
                dictionaryInfo.setCategory(item.optString("dicLanguage"));
                dictionaryInfo.setLoopImageUrl(item.optString("carouselImg"));
                dictionaryInfo.setLocale(item.optString("dicLanguage"));
                dictionaryInfo.setVersion(item.optString("version"));
                dictionaryInfo.setFileName(item.optString("resourceName"));
                dictionaryInfo.setLoop(1 == item.optInt("carousel"));
                dataList.add(dictionaryInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Drops everything after the first dot and appends the version, e.g. (fr.zip, 2) gives
     * fr_2.dict. An empty version returns the name unchanged, and an empty name with a version
     * gives an empty string.
     */
    public String getFileName(String name, String version) {
        if (!TextUtils.isEmpty(version)) {
            String resultName = "";
            if (TextUtils.isEmpty(name)) {
                resultName = "";
            } else {
                String[] idNames = name.split("\\.");
                resultName = idNames[0] + "_" + version + DICT_FILE_SUFFIX;
                System.out.println(idNames);
            }
            return resultName;
        } else {
            return name;
        }
    }

    /**
     * Walks strPath recursively and deletes files ending in dict whose lowercased name contains
     * the lowercased locale, except name itself. For example, with locale en and name en_3.dict,
     * the file en_2.dict is removed. An unreadable or missing folder is ignored.
     */
    public void deleteFile(String strPath, String locale, String name) {
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isDirectory()) {
                deleteFile(files[i].getAbsolutePath(), locale,name);
            } else if (fileName.endsWith("dict")) {
                boolean shouldDelete = fileName.toLowerCase().contains(locale.toLowerCase()) && !fileName.equals(name);
                if (shouldDelete) {
                    files[i].delete();
                }
            }
        }
    }
}
