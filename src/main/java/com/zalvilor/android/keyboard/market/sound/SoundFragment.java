/*
 * Shows a market page of downloadable keyboard sound packs. It fetches a paged list from the sound
 * endpoint through a MarketUpdateHandler and persists the raw JSON as a cache. Both the live
 * response and the cache go through the same merge with sounds stored in the local database, and
 * carousel entries are split off from the list entries. After a pack downloads, it unzips the
 * pack, records it in the database, and selects it through CustomSoundManager. The handler
 * callbacks, the cache helpers and the click and scroll handlers all share the fragment fields
 * mListViewList, mNetList, mLoopList and mSoundCache.
 */
package com.zalvilor.android.keyboard.market.sound;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.market.MarketBaseFragment;
import com.zalvilor.android.keyboard.market.MarketFontAndSoundAdapter;
import com.zalvilor.android.keyboard.market.MarketUpdateHandler;
import com.zalvilor.android.keyboard.market.MoreSoundFontActivity;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.utils.UmengAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the "more" footer and for page changes reported by the host
 * ColorKeyCenterActivity, which onAttach registers and onDetach removes.
 */
public class SoundFragment extends MarketBaseFragment implements
        View.OnClickListener, ColorKeyCenterActivity.onPagerScroll {
    private static final String TAG = SoundFragment.class.getSimpleName();

    /**
     * Download-state codes; DOWNLOAD_TYPE_SOUND (2) is also written as the download type of
     * network items that match a locally stored sound.
     */
    public static final int DOWNLOAD_TYPE_NULL = 0;     //未下载
    public static final int DOWNLOAD_TYPE_SOUND = 2;     //音效下载成功
    public static final int DOWNLOAD_TYPE_ALL = 3;     //字体和音效下载成功

    /**
     * Pager index of this page; onScroll compares the reported index against it to know when the
     * user has left.
     */
    private static final int FRAGMENT_INDEX = 3;
    /**
     * Reset to DOWNLOAD_TYPE_NULL on every pause.
     */
    public int mDownloadType = DOWNLOAD_TYPE_NULL;
    /**
     * Lets handError react only to the first error of an update round; initForUpdate clears it.
     */
    private boolean mErrorShow = false;
    private ColorKeyCenterActivity mActivity;
    /**
     * Non-carousel items currently shown, replaced wholesale by a copy in handData and
     * showSoundCache and handed to the "more" activity.
     */
    private List<BaseInfo> mListViewList = new ArrayList<>();
    private MarketFontAndSoundAdapter mListViewAdapter;
    /**
     * Database sounds whose id is above the stored internal maximum, used to mark network items as
     * already downloaded.
     */
    private List<BaseInfo> mLocalList;
    /**
     * Items flagged as carousel, kept out of the list view.
     */
    private List<SoundInfo> mLoopList;
    private List<SoundInfo> mNetList;

    /**
     * Raw JSON of the last response, persisted under "sound_net_cache"; an empty string means no
     * cache exists yet.
     */
    private String mSoundCache;
    private boolean mIsSoundFinish;

    /**
     * Limits startReviewKeyboard to once per resume; onResume clears it.
     */
    private boolean mIsReviewStar;

    /**
     * Stores the pager position in the arguments bundle under "position".
     */
    public static SoundFragment newInstance(int position) {
        SoundFragment f = new SoundFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before any request so initForUpdate can render the cached list while the network
        // call runs.
        mSoundCache = (String) SharedPreferencesUtils.get("sound_net_cache", "");
        adjustView(false);
    }

    @Override
    public void initAdapter() {
        mListViewAdapter = new MarketFontAndSoundAdapter(mContext, R.layout.market_sound_font_list_item, this);
        mListView.setAdapter(mListViewAdapter);
    }

    @Override
    public void setListListener() {
        // The footer carries the "more sounds" entry that opens the full sound activity.
        View more = View.inflate(mContext, R.layout.market_more_sound_item, null);
        more.findViewById(R.id.more_sound_tv).setOnClickListener(this);
        mListView.addFooterView(more);
    }


    @Override
    public void initData() {
        showLoading();
        mIsSoundFinish = false;
        // Every load uses the same endpoint; paging values come from the handler's own fields in
        // setParams.
        initSound(Constans.SOUND_URL);
    }

    private void initSound(String url) {
        // The overrides below read and write this fragment's fields, so the handler and the cache
        // path produce the same list state.
        MarketUpdateHandler marketUpdateHandler = new MarketUpdateHandler(mContext, url) {
            @Override
            public void initForUpdate() {
                // Clears the error guard so the next failure can show again, then paints the
                // cache, if any, before the base request logic runs.
                mErrorShow = false;
                if (!TextUtils.isEmpty(mSoundCache)) {
                    showCache();
                }
                super.initForUpdate();
            }

            @Override
            public boolean checkUpdate() {
                // With mNeedToFresh false this reports no update, which is how showCacheOnly
                // avoids a refetch.
                if (mNeedToFresh) {
                    return super.checkUpdate();
                }
                return false;
            }

            @Override
            protected void setParams(Map<String, String> param) {
                // Requests sound resources for the current page, page size, phone language, app
                // package and stored user token; "cs" is always sent as -1.
                param.put("tp", "sound");
                param.put("p", "" + mCurrentPageNum);
                param.put("s", "" + pageSie);
                param.put("lg", PhoneUtil.getPhoneLanguage());
                param.put("pn", ImeApplication.getInstance().getPackageName());
                param.put("tk", String.valueOf(SharedPreferencesUtils.get("user_token", "")));
                param.put("cs", "-1");

                super.setParams(param);
            }

            @Override
            public void handError(int code, String message) {
                if (!mErrorShow) {
                    mErrorShow = true;
                    // The full-screen error or no-network view is shown only when no cache exists,
                    // since otherwise the cached list is already on screen; code 1 also shows the
                    // message as a toast.
                    if (TextUtils.isEmpty(mSoundCache)) {
                        if (code == 1) {
                            showNonNetView();
                        } else {
                            if (isAttach) {
                                showErrorView();
                            }
                        }
                    }
                    if (code == 1) {
                        ToastUtils.showToast(mContext, message);
                    }
                }
            }

            @Override
            public BaseInfo jsonToBean(JSONObject jsonobj) throws JSONException {
                return SoundFragment.this.jsonToBean(jsonobj);
            }

            @Override
            public void handData(List list) {
                // Reloads stored sounds each time so download and selection state reflect the
                // database as of this response.
                mLocalList = removeDefault(SoundDbOperator.queryList(mContext), "internal_sound_id_max");
                List<BaseInfo> showList = new ArrayList<>();
                mNeedToFresh = false;
                mNetList = list;
                boolean needAdd;
                String previewPath;
                mLoopList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    needAdd = true;
                    SoundInfo soundInfo = (SoundInfo) list.get(i);
                    // Every item starts as undownloaded and unusable; only a match in mLocalList
                    // below upgrades it.
                    soundInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                    soundInfo.setUseType(SoundInfo.CANNOTUSE);
                    // The local name is the decimal hashCode of the download URL, so one URL
                    // always maps to one file; a negative hash gives a name such as "-12345" and a
                    // path ending "-12345.apk" in the sound directory.
                    String fileName = String.valueOf(soundInfo.getDownloadUrl().hashCode());
                    String filePath = ImeApplication.getInstance().mSoundDexPath + File.separator + fileName + ".apk";
                    soundInfo.setFilePath(filePath);
                    soundInfo.setFileName(fileName);
                    // Matches by network id and copies selection, database id, use type and
                    // preview path from the stored record; the first match wins.
                    for (BaseInfo baseInfo : mLocalList) {
                        if (soundInfo.getNetId() == baseInfo.getNetId()) {
                            soundInfo.setSelectType(baseInfo.getSelectType());
                            soundInfo.setId(baseInfo.getId());
                            soundInfo.setUseType(((SoundInfo) baseInfo).getUseType());
                            soundInfo.setPreviewFilePath(baseInfo.getPreviewFilePath());
                            soundInfo.setDownloadType(DOWNLOAD_TYPE_SOUND);
                            break;
                        }
                    }
                    // Carousel items get a preview path inside the unzipped folder, overwriting
                    // any copied path, and go only to mLoopList.
                    if (soundInfo.isLoop()) {
                        previewPath = ImeApplication.getInstance().mSoundDexPath + File.separator + fileName + File.separator + "preview.png";
                        soundInfo.setPreviewFilePath(previewPath);
                        mLoopList.add(soundInfo);
                        needAdd = false;
                    }

                    if (needAdd) {
                        showList.add(soundInfo);
                    }
                }

                // An empty response leaves the previous list in place rather than blanking it.
                if (mNetList != null && mNetList.size() > 0) {
                    // ArrayList.clone is shallow, so the shown list and mNetList hold the same
                    // item objects.
                    mListViewList = (List<BaseInfo>) ((ArrayList<BaseInfo>) showList).clone();
                }

            }

            @Override
            public void updateUI() {
                mIsSoundFinish = true;
                // The flag is set just above, so the content view is shown even when the response
                // had no items.
                if (mIsSoundFinish) {
                    if (mNetList != null && mNetList.size() > 0) {
                        setItem(mListViewList);
                    }
                    showContentView();
                }
            }

            @Override
            protected void updateCache(String cache) {
                // Keeps memory and preferences in step so the next onViewCreated can show this
                // response.
                mSoundCache = cache;
                SharedPreferencesUtils.put("sound_net_cache", cache);
            }
        };

        NetworkServices.getInstance().updateServices(marketUpdateHandler);
    }

    /**
     * Keeps only entries whose id is above the value stored under key, default 1000; with the
     * default, id 1000 is dropped and 1001 kept. A null or empty list yields an empty list.
     */
    private List<BaseInfo> removeDefault(List list, String key) {
        int internalMax = (Integer) SharedPreferencesUtils.get(key, 1000);
        List<BaseInfo> removed = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Object info : list) {
                BaseInfo baseInfo = (BaseInfo) info;
                if (baseInfo.getId() > internalMax) {
                    removed.add(baseInfo);
                }
            }
        }
        return removed;
    }

    @Override
    public synchronized void afterDownload(BaseInfo baseInfo) {
        boolean isSound = baseInfo instanceof SoundInfo;
        if (isSound) {
            // Extracts only .ogg files and preview.png into a folder named after the item's file
            // name. The preview and folder paths are rewritten only when the returned count
            // exceeds 4.
            int install = FileUtils.unZipSomeFile(baseInfo.getFilePath(),
                    ImeApplication.getInstance().mSoundDexPath + File.separator + baseInfo.getFileName(),
                    new String[]{".ogg", "preview.png"});
            if (install > 4) {
                baseInfo.setPreviewFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator + baseInfo.getFileName() + File.separator + "preview.png");
                baseInfo.setFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator + baseInfo.getFileName());
            }
        } else {
            // Font branch: extracts .ttf and preview.png and points the file path at font.ttf once
            // at least one entry is extracted.
            int install = FileUtils.unZipSomeFile(baseInfo.getFilePath(),
                    ImeApplication.getInstance().mFontDexPath + File.separator + baseInfo.getFileName(),
                    new String[]{".ttf", "preview.png"});
            if (install > 0) {
                baseInfo.setPreviewFilePath(ImeApplication.getInstance().mFontDexPath + File.separator
                        + baseInfo.getFileName() + File.separator + "preview.png");
                baseInfo.setFilePath(ImeApplication.getInstance().mFontDexPath + File.separator
                        + baseInfo.getFileName() + File.separator + "font.ttf");
            }
        }


        if (isSound) {
            // A pack already stored under the same package name keeps its old id, is updated, and
            // returns without switching or broadcasting. A new pack gets a fresh id, is inserted
            // and is selected at once.
            BaseInfo soundInfo = SoundDbOperator.querySoundByPackageName(mContext, baseInfo.getPackageName());
            if (soundInfo != null) {
                baseInfo.setId(soundInfo.getId());
                SoundDbOperator.update(mContext, (SoundInfo) baseInfo);
                return;
            } else {
                int id = IdUtils.getDBId();
                baseInfo.setId(id);
                SoundDbOperator.insert(mContext, (SoundInfo) baseInfo);
                switchTo(baseInfo);
            }
        }
        // Reached for new sounds and for every non-sound item, which skips the database step
        // entirely.
        sendBroadcast("sound");
    }

    @Override
    public void switchTo(BaseInfo baseInfo) {
        // Updates the adapter's selection flags first, then asks CustomSoundManager to play this
        // id and logs the use with the network id.
        if (baseInfo instanceof SoundInfo) {
            changeSelect(baseInfo.getId(), mListViewAdapter.getSoundList());
            CustomSoundManager.getVoiceManagerInstances(getActivity()).switchSoundById(baseInfo.getId());

            AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event",
                    "sound_use_id_" + baseInfo.getNetId());

            if (!mIsReviewStar) {
                mIsReviewStar = true;
                startReviewKeyboard();
            }
        }
        // Applied to any item type, including non-sound ones that skip the branch above.
        baseInfo.setSelectType(BaseInfo.SELECTED_TYPE);
    }

    @Override
    public SoundInfo jsonToBean(JSONObject object) throws JSONException {
        // Uses opt getters, so missing fields become 0 or an empty string instead of throwing;
        // "carousel" equal to 1 marks a carousel item.
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setNetId(object.optInt("id"));
        soundInfo.setScoreInt(object.optInt("isScore"));
        soundInfo.setName(object.optString("title"));
        soundInfo.setPreviewUrl(object.optString("showImg"));
        soundInfo.setPackageName(object.optString("packageName"));
        soundInfo.setDownloadUrl(object.optString("resourceUrl"));
        soundInfo.setLoopImageUrl(object.optString("carouselImg"));
        soundInfo.setCategory(object.optString("category"));
        soundInfo.setLoop(1 == object.optInt("carousel") ? true : false);

        return soundInfo;
    }

    /**
     * Clears selection from each item that is selected, downloaded and not the target, and selects
     * an item with the target id. Switching from id 5 to id 7 leaves 5 unselected and 7 selected.
     * A null list skips the adapter refresh.
     */
    public void changeSelect(int id, List<BaseInfo> list) {
        if (list != null) {
            for (BaseInfo baseInfo : list) {
                if (baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE && baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                    if (baseInfo.getId() != id) {
                        baseInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                    }
                } else if (baseInfo.getId() == id) {
                    baseInfo.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            }
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the next first switch in this visit start the keyboard review again.
        mIsReviewStar = false;
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageStart("SoundFragment");
        // Defaults to true so the first resume fetches. The flag is cleared right away, so later
        // resumes refetch only after something stores true again.
        boolean isNeedFresh = (Boolean) SharedPreferencesUtils.get("sound_need_fresh", true);
        mNeedToFresh = isNeedFresh;
        if (isNeedFresh) {
            SharedPreferencesUtils.put("sound_need_fresh", false);
            mIsSoundFinish = false;
            initData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageEnd("SoundFragment");
        mDownloadType = DOWNLOAD_TYPE_NULL;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the page-scroll callback registered in onAttach.
        mActivity.removeOnPagerScrollListener();
        isAttach = false;
    }

    @Override
    public void showCacheOnly() {
        // With mNeedToFresh false, checkUpdate returns false, so this path shows loading and the
        // cache without asking for new data.
        mNeedToFresh = false;
        initData();
    }

    /**
     * Rebuilds the same state as handData from the cached "data" array. A parse error logs and
     * returns before mListViewList is replaced, leaving the previous list shown.
     */
    private void showSoundCache() {
        mLocalList = removeDefault(SoundDbOperator.queryList(mContext), "internal_sound_id_max");
        mNetList = new ArrayList<>();
        List<SoundInfo> showList = new ArrayList<>();
        mLoopList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(mSoundCache);
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject dataJson = data.getJSONObject(i);
                mNetList.add(jsonToBean(dataJson));
            }
        } catch (JSONException e) {
            DebugLog.loge(TAG, "theme cache error", e);
            return;
        }

        boolean needAdd;
        String previewPath;
        for (int i = 0; i < mNetList.size(); i++) {
            needAdd = true;
            SoundInfo soundInfo = mNetList.get(i);
            soundInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
            soundInfo.setUseType(SoundInfo.CANNOTUSE);
            String fileName = String.valueOf(soundInfo.getDownloadUrl().hashCode());
            String filePath = ImeApplication.getInstance().mSoundDexPath + File.separator + fileName + ".apk";
            soundInfo.setFilePath(filePath);
            soundInfo.setFileName(fileName);
            for (BaseInfo baseInfo : mLocalList) {
                if (soundInfo.getNetId() == baseInfo.getNetId()) {
                    soundInfo.setSelectType(baseInfo.getSelectType());
                    soundInfo.setId(baseInfo.getId());
                    soundInfo.setUseType(((SoundInfo) baseInfo).getUseType());
                    soundInfo.setPreviewFilePath(baseInfo.getPreviewFilePath());
                    soundInfo.setDownloadType(DOWNLOAD_TYPE_SOUND);
                    break;
                }
            }
            if (soundInfo.isLoop()) {
                previewPath = ImeApplication.getInstance().mSoundDexPath + File.separator + fileName + File.separator + "preview.png";
                soundInfo.setPreviewFilePath(previewPath);
                mLoopList.add(soundInfo);
                needAdd = false;
            }

            if (needAdd) {
                showList.add(soundInfo);
            }
        }

        // Unlike handData, this replaces the list even when the cache holds no items.
        mListViewList = (List<BaseInfo>) ((ArrayList<SoundInfo>) showList).clone();
    }

    private void showCache() {
        showSoundCache();
        showView();
    }

    private void showView() {
        if (mNetList != null && mNetList.size() > 0) {
            // Posted so setItem and showContentView run later on the global handler's thread
            // rather than inside the caller.
            ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                @Override
                public void run() {
                    setItem(mListViewList);
                    showContentView();
                }
            });
        }
    }

    private void launchMoreActivity(List list, boolean isSound, String cache) {
        MoreSoundFontActivity.launchSoundFontActivity(list, isSound, cache, getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a ColorKeyCenterActivity and throws ClassCastException
        // otherwise.
        mActivity = (ColorKeyCenterActivity) context;
        mActivity.setOnPagerScrollListener(this);
        isAttach = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_font_tv:
                launchMore(false);
                break;
            case R.id.more_sound_tv:
                launchMore(true);
                break;
            default:
                break;
        }
    }

    public void launchMore(boolean isSound) {
        if (isSound) {
            // Stop any preview that is still playing before leaving the list
            for (BaseInfo item : mListViewList) {
                if (((SoundInfo) item).isShowPlay()) {
                    ((SoundInfo) item).setIsShowPlay(false);
                    // Also stops any transfer still running for that item's URL.
                    Downloader down = DownloadManager.getInstance(mContext).getDownloaderByUrl(item.getDownloadUrl());
                    if (down != null) {
                        down.stop();
                    }
                }
            }
            // Passes the shown list and raw cache so the next screen can render without
            // refetching.
            launchMoreActivity(mListViewList, true, mSoundCache);
        }
    }

    @Override
    public void setItem(List themeList) {
        // Items are set before the empty check so the null view matches the new contents.
        mListViewAdapter.setItems(themeList);
        isShowNullView(themeList);
        mListViewAdapter.notifyDataSetChanged();
    }

    public void isShowNullView(List themeList) {
        if (themeList.isEmpty()) {
            showNullItem();
        } else {
            hideNullItem();
        }
    }

    @Override
    public void onScroll(int currentIndex) {
        // Leaving this page resets every item's play indicator; the null check covers scrolls that
        // arrive before initAdapter.
        if (currentIndex != FRAGMENT_INDEX) {
            if (mListViewAdapter != null) {
                mListViewAdapter.resetShowPlayType();
                mListViewAdapter.notifyDataSetChanged();
            }
        }
    }
}
