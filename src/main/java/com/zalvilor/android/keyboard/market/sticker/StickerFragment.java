/*
 * Shows a market page of sticker packs: a carousel header for items flagged as loop and a recycler
 * list for the rest. initData first renders the JSON cached in shared preferences through
 * showCacheOnly, then asks NetworkServices for a fresh page through a MarketUpdateHandler whose
 * handData and updateUI repeat the same split and refill both adapters. Each item's download state
 * is merged with the locally stored stickers by net id, and its zip and preview paths are derived
 * from the hash code of its download URL. Clicking an item opens MarketDetailActivity with request
 * code 1, and the returned item is written back into whichever adapter it came from. A finished
 * download is unzipped, stored in the sticker database and broadcast, and a preview keyboard is
 * started at most once per resume.
 */
package com.zalvilor.android.keyboard.market.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.AdapterForSticker;
import com.zalvilor.android.keyboard.adapter.OnItemClickListerner;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.base.MarketFragment;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.MarketDetailActivity;
import com.zalvilor.android.keyboard.market.MarketUpdateHandler;
import com.zalvilor.android.keyboard.market.rating.RateManager;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.palettes.sticker.StickerFactory;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.utils.UmengAnalytics;
import com.zalvilor.android.keyboard.view.loop.SwitchAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market page that lists stickers loaded from the network.
 */
public class StickerFragment extends MarketFragment {
    private static final String TAG = StickerFragment.class.getSimpleName();

    /**
     * Sent to MarketDetailActivity as the "type" extra and read back in onActivityResult to decide
     * which adapter receives the returned item.
     */
    public static final int MARKET_TYPE_RECYCLER = 1;
    public static final int MARKET_TYPE_SWITCHER = 2;

    /**
     * Reset to false in each onResume and set on the first successful unzip, so
     * startReviewKeyboard runs at most once between resumes.
     */
    private boolean mIsReviewStar;

    private StickerFactory mStickerFactory;

    /**
     * mLoopList feeds the carousel, mListViewList the recycler list, mNetCacheList holds every
     * parsed item in server order, and mLocalList holds the downloaded stickers read from the
     * database and used to mark items as downloaded.
     */
    private List<NetStickerInfo> mLoopList = new ArrayList<>();
    private List<NetStickerInfo> mNetCacheList = new ArrayList<>();
    private List<NetStickerInfo> mLocalList = new ArrayList<>();
    private List<NetStickerInfo> mListViewList = new ArrayList<>();

    /**
     * The position goes into the fragment arguments under "position" so it is restored when the
     * system recreates the fragment.
     */
    public static StickerFragment newInstance(int position) {
        StickerFragment f = new StickerFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustView(true);
    }

    @Override
    public void setListListener() {

    }

    @Override
    public void initAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Recycler item clicks go through the same gate as the carousel clicks: an optional rating
        // prompt, then enabling the input method, then selecting it, and only when it is both
        // enabled and current is the detail page opened.
        mMarketAdapter = new AdapterForSticker<NetStickerInfo>(this, new OnItemClickListerner<BaseInfo>() {
            @Override
            public void onItemClick(BaseInfo baseInfo, int position) {
                // items with a score flag may ask for a rating before opening the detail page
                if (baseInfo.getScoreInt() == BaseInfo.SHOULD_REVIEW && RateManager.getRateInstance().showRatingForDownload(getActivity())) {
                    return;
                }
                AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event",
                        "sticker_download_id_" + baseInfo.getNetId());
                MarketTLogUtils.getInstance().analyticsTlogByPageIndex(ColorKeyCenterActivity.TYPE_STICKER, "detail_show",
                        "show");
                ColorKeyCenterActivity activity = (ColorKeyCenterActivity) getActivity();
                // If the input method is not enabled, the settings screen is opened and the
                // activity's handler polls for the change, so the user has to click again after
                // enabling it.
                if (!UncachedInputMethodManagerUtils.isThisImeEnabled(activity, activity.mImm)) {
                    ((ColorKeyCenterActivity) getActivity()).invokeLanguageAndInputSettings();
                    activity.mHandler.startPollingImeSettings();
                    ToastUtils.showToast(getContext(), R.string.activate_colorkey);
                } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(activity, activity.mImm)) {
                    activity.invokeInputMethodPicker();
                    ToastUtils.showToast(getContext(), R.string.choose_colorkey);
                } else {
                    Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
                    intent.putExtra("data", baseInfo);
                    intent.putExtra("type", MARKET_TYPE_RECYCLER);
                    intent.putExtra("position", position);
                    // Request code 1 is the only code onActivityResult handles; the "data", "type"
                    // and "position" extras are expected back in the result intent.
                    startActivityForResult(intent, 1);
                }
            }
        });

        mSwitchAdapter = new SwitchAdapter<NetStickerInfo>(mContext) {
            @Override
            public void bindView(ImageView view, final int position) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getItem can return null here, so the rating check and the detail launch
                        // are both guarded, while the input method checks still run for a null
                        // item.
                        BaseInfo baseInfo = getItem(position);
                        if (baseInfo != null && baseInfo.getScoreInt() == BaseInfo.SHOULD_REVIEW && RateManager.getRateInstance().showRatingForDownload(getActivity())) {
                            return;
                        }
                        ColorKeyCenterActivity activity = (ColorKeyCenterActivity) getActivity();
                        if (!UncachedInputMethodManagerUtils.isThisImeEnabled(StickerFragment.this.getContext(),
                                activity.mImm)) {
                            activity.invokeLanguageAndInputSettings();
                            activity.mHandler.startPollingImeSettings();
                            ToastUtils.showToast(StickerFragment.this.getContext(), R.string.activate_colorkey);
                        } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(StickerFragment.this.getContext(),
                                activity.mImm)) {
                            activity.invokeInputMethodPicker();
                            ToastUtils.showToast(StickerFragment.this.getContext(), R.string.choose_colorkey);
                        } else {
                            if (baseInfo != null) {
                                AnalyticsUtils.getInstance(StickerFragment.this.mContext).standardClickEvent("resource_event",
                                        "sticker_detail_click_id_" + baseInfo.getNetId());
                                MarketTLogUtils.getInstance().analyticsTlogBannerClick(position, "sticker");
                                Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
                                intent.putExtra("data", baseInfo);
                                intent.putExtra("type", MARKET_TYPE_SWITCHER);
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                });

            }
        };
        mAutoSwitchView.setAdapter(mSwitchAdapter);
        // The carousel is added as the recycler's header, which shifts every list position by one;
        // updateRecyclerAdapter adds that offset back when notifying.
        mMarketAdapter.addHeaderView(mAutoSwitchView);
        mRecyclerView.setAdapter(mMarketAdapter);
    }


    @Override
    public void initData() {
        mStickerFactory = new StickerFactory(getContext());
        // The cache is rendered before the request starts, so a stored page is visible while the
        // network call is pending; this relies on mMarketAdapter already existing, because
        // showCacheOnly uses it without a null check.
        showCacheOnly();

        MarketUpdateHandler listUpdateHandler = new MarketUpdateHandler(mContext, Constans.STICKER_URL) {
            @Override
            public void initForUpdate() {
                super.initForUpdate();
            }

            @Override
            protected void setParams(Map<String, String> params) {
                // Query parameters for the request: resource type, current page number, page size,
                // phone language, package name, user token and a fixed "cs" value of -1, followed
                // by whatever the base class adds.
                params.put("tp", "sticker");
                params.put("p", String.valueOf(mCurrentPageNum));
                params.put("s", String.valueOf(pageSie));
                params.put("lg", PhoneUtil.getPhoneLanguage());
                params.put("pn", ImeApplication.getInstance().getPackageName());
                params.put("tk", String.valueOf(ImeApplication.getInstance().getUserToken()));
                params.put("cs", "-1");
                super.setParams(params);
            }

            @Override
            public void handError(int errorCode, String msg) {
                // The empty or error view replaces the content only when there is no cached JSON;
                // with a cache, the cached list stays on screen and only the toast for code 1
                // appears.
                if (TextUtils.isEmpty(mCache)) {
                    if (errorCode == 1) {
                        showNonNetView();
                    } else if (isAttach) {
                        showErrorView();
                    }
                }
                // errorCode equal to 1 is also the case that shows the no-network view, and it
                // always shows the message as a toast.
                if (errorCode == 1 ) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public BaseInfo jsonToBean(JSONObject jsonObject) throws JSONException {
                return StickerFragment.this.jsonToBean(jsonObject);
            }

            @Override
            public void handData(List list) {

                // Mirrors the merge in showCacheOnly. mLocalList is only reloaded from the
                // database in showCacheOnly when a cache exists, so any other time the list keeps
                // its earlier contents, starting empty.
                mNetCacheList = (List<NetStickerInfo>) list;
                mLoopList.clear();
                List<NetStickerInfo> listViewList = new ArrayList<NetStickerInfo>();
                for (int j = 0; j < mNetCacheList.size(); j++) {
                    NetStickerInfo stickerInfo = (NetStickerInfo) list.get(j);
                    stickerInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                    for (NetStickerInfo stickerInfoLocal : mLocalList) {
                        // Items are matched by net id; a match copies the local select type and
                        // row id and marks the item downloaded, and the break stops at the first
                        // match.
                        if (stickerInfo.getNetId() == stickerInfoLocal.getNetId()) {
                            stickerInfo.setSelectType(stickerInfoLocal.getSelectType());
                            stickerInfo.setId(stickerInfoLocal.getId());
                            stickerInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                            break;
                        }
                    }
                    // Example: if the download URL's hashCode is 12345, the zip path is
                    // mStickerDexPath/12345.zip; a negative hash gives a name such as "-12345".
                    String fileName = String.valueOf(stickerInfo.getDownloadUrl().hashCode());
                    String path = ImeApplication.getInstance().mStickerDexPath +
                            File.separator + fileName + ".zip";
                    stickerInfo.setFilePath(path);
                    stickerInfo.setFileName(fileName);
                    if (stickerInfo.isLoop()) {
                        // Loop items also get a preview path inside the folder named after the
                        // same hash, for example mStickerDexPath/12345/preview.png.
                        String previrwPath = ImeApplication.getInstance().mStickerDexPath +
                                File.separator + fileName + File.separator + "preview.png";
                        stickerInfo.setPreviewFilePath(previrwPath);
                        mLoopList.add(stickerInfo);
                    } else {
                        listViewList.add(stickerInfo);
                    }
                }
                if (mNetCacheList != null && mNetCacheList.size() > 0) {
                    // The list is replaced and the refresh flag cleared only when the response
                    // holds at least one item, so an empty page keeps the previous list and leaves
                    // mNeedToFresh unchanged.
                    mListViewList = (List<NetStickerInfo>) ((ArrayList) listViewList).clone();
                    mNeedToFresh = false;
                }
            }

            @Override
            public void updateUI() {
                // With an empty result the adapters are left alone, but showContentView still
                // runs, so the loading view always gives way to the content view.
                if (mNetCacheList != null && mNetCacheList.size() > 0) {
                    if (mLoopList.isEmpty()) {
                        // The carousel header is removed when no item is flagged as loop; nothing
                        // in this class adds it back after that.
                        mMarketAdapter.removeHeaderView();
                    }
                    mSwitchAdapter.setItems(mLoopList);
                    mAutoSwitchView.setAdapter(mSwitchAdapter);
                    mSwitchAdapter.notifyDataSetChanged();
                    setItem(mListViewList);
                }
                showContentView();
            }

            @Override
            protected void updateCache(String json) {
                mCache = json;
                // Persisted under the same key that showCacheOnly reads, so the next time initData
                // runs it can show this response at once.
                SharedPreferencesUtils.put("sticker_net_cache", json);
            }
        };
        NetworkServices.getInstance().updateServices(listUpdateHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Any "type" other than MARKET_TYPE_RECYCLER, including an unknown value, goes to the
            // carousel path; a missing "type" defaults to the recycler.
            BaseInfo baseInfo = (BaseInfo) data.getSerializableExtra("data");
            int position = data.getIntExtra("position", 0);
            int type = data.getIntExtra("type", MARKET_TYPE_RECYCLER);
            if (type == MARKET_TYPE_RECYCLER) {
                updateRecyclerAdapter(position, baseInfo);
            } else {
                updateSwitchAdapter(position, baseInfo);
            }

        }
    }

    private void updateRecyclerAdapter(int postion, BaseInfo baseInfo) {

        // An item counts as downloaded if either the database reports it or it already carried
        // DOWNLOADED_TYPE; otherwise its download type is left as the detail page returned it.
        boolean isDownload = StickerDbOperator.queryDownloadState(getActivity(), baseInfo);
        if (isDownload || baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
            baseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
        }
        if (mMarketAdapter.getItemCount() > 0) {
            mMarketAdapter.updateItemData(postion, baseInfo);
            int updatePosition = postion;
            // Adapter positions include the header, so with the carousel header present item 3 is
            // notified at adapter position 4.
            if (mMarketAdapter.getHeadViewCount() > 0) {
                updatePosition += 1;
            }
            mMarketAdapter.notifyItemChanged(updatePosition);
        }

    }

    private void updateSwitchAdapter(final int postion, final BaseInfo baseInfo) {

        // Download progress for carousel items is tracked by attaching this listener to a download
        // already running for the same URL. Only onDownFinish refreshes the carousel; the other
        // callbacks change the item's fields without notifying the adapter.
        Downloader.OnDownListener listener = new Downloader.OnDownListener() {
            @Override
            public void onDownStart() {
                baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
            }

            @Override
            public void onDownPause() {

            }

            @Override
            public void onDownFinish() {
                baseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                // afterDownload unzips and registers the pack before the carousel item is
                // refreshed, so the finished state and the installed sticker come from one
                // callback.
                afterDownload(baseInfo);
                mSwitchAdapter.updateItem(postion, baseInfo);
            }

            @Override
            public void onDownError() {
                // The no-network toast is shown only when the failure coincides with no
                // connectivity; either way the item goes back to not downloaded with 0 percent.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showNoNetworkToast();
                }
                baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                baseInfo.setDownloadPercent(0);
            }

            @Override
            public void onDownProgress(long completedSize, long totalSize) {
                // The multiplication happens in long before the division, so 512 of 2048 bytes
                // gives 100 * 512 / 2048 = 25 without int overflow on large files.
                baseInfo.setDownloadPercent((int) (100 * completedSize / totalSize));
            }

            @Override
            public void onDownResume() {

            }

            @Override
            public void onDownStop() {
                baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
            }
        };
        Downloader downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(baseInfo.getDownloadUrl());
        // When no downloader exists for the URL, nothing changes and the item keeps the state the
        // detail page returned.
        if (downloader != null) {
            baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
            downloader.setDownloadListener(listener);
        }

    }

    @Override
    public void switchTo(BaseInfo baseInfo) {

    }

    @Override
    public NetStickerInfo jsonToBean(JSONObject jo) throws JSONException {
        NetStickerInfo netStickerInfo = new NetStickerInfo();
        // The server "id" fills both the net id and the local id; a local id is later replaced by
        // the database row id when the sticker is found in mLocalList.
        netStickerInfo.setNetId(jo.optInt("id"));
        // "isScore" defaults to 0 when missing; a value equal to BaseInfo.SHOULD_REVIEW makes
        // clicks offer the rating prompt first.
        netStickerInfo.setScoreInt(jo.optInt("isScore", 0));
        netStickerInfo.setId(jo.optInt("id"));
        netStickerInfo.setName(jo.optString("title"));
        netStickerInfo.setPreviewUrl(jo.optString("showImg"));
        netStickerInfo.setPackageName(jo.optString("packageName"));
        netStickerInfo.setDownloadUrl(jo.optString("resourceUrl"));
        netStickerInfo.setLoopImageUrl(jo.optString("carouselImg"));
        netStickerInfo.setCategory(jo.optString("category"));
        // Only a "carousel" value of exactly 1 puts the item in the carousel; a missing or other
        // value puts it in the list.
        netStickerInfo.setLoop(1 == jo.optInt("carousel"));
        netStickerInfo.setDetailsImg(jo.optString("detailsImg"));
        return netStickerInfo;
    }

    @Override
    public void afterDownload(final BaseInfo baseInfo) {

        // The zip is expanded using the file name and path set while merging, so those must be set
        // before this runs.
        mStickerFactory.unZip(baseInfo.getFileName(), baseInfo.getFilePath(),
                new StickerFactory.ZipCallback() {
                    @Override
                    public void zipReady(String unZipPath) {
                        // The "sticker_tabs_changed" flag is set before the database insert and
                        // the "sticker" broadcast, so the change is recorded as soon as the pack
                        // is unpacked.
                        SharedPreferencesUtils.put("sticker_tabs_changed", true);
                        NetStickerInfo stickerInfo = (NetStickerInfo) baseInfo;
                        stickerInfo.setPreviewFilePath(baseInfo.getPreviewNetUrl());
                        stickerInfo.setUnzipPath(unZipPath);
                        StickerDbOperator.insert(ImeApplication.getInstance(), stickerInfo);
                        sendBroadcast("sticker");

                        // Posted to the global handler so the preview activity starts from that
                        // handler's thread rather than from inside the unzip callback.
                        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsReviewStar) {
                                    mIsReviewStar = true;
                                    startReviewKeyboard(PreviewKeyboardActivity.STICKER_NUM);
                                }
                            }
                        });
                    }

                    @Override
                    public void zipFailed() {
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageStart("StickerFragment");
        // Clearing the flag lets the next successful unzip after this resume start the preview
        // keyboard again.
        mIsReviewStar = false;
        // The preference defaults to true, so the first resume with no stored value reloads; it is
        // cleared before initData so the reload does not repeat on later resumes until something
        // sets it again.
        mNeedToFresh = (boolean) SharedPreferencesUtils.get("sticker_need_fresh", true);
        if (mNeedToFresh) {
            SharedPreferencesUtils.put("sticker_need_fresh", false);
            initData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageEnd("StickerFragment");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }
    @Override
    public void showCacheOnly() {
        // An empty cache only shows the loading view; the network callbacks are then responsible
        // for the content, empty or error view.
        mCache = (String) SharedPreferencesUtils.get("sticker_net_cache", "");
        if (mCache.isEmpty()) {
            showLoading();
        } else {
            // Loaded with false as the second argument and used as the lookup for the
            // download-state merge below and in handData.
            mLocalList = StickerDbOperator.queryDownloadList(ImeApplication.getInstance(), false);
            mNetCacheList.clear();
            mLoopList.clear();
            List<NetStickerInfo> listViewList = new ArrayList<NetStickerInfo>();
            try {
                JSONObject jo = new JSONObject(mCache);
                JSONArray jsonArray = jo.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject resultJson = jsonArray.getJSONObject(i);
                    NetStickerInfo netStickerInfo = jsonToBean(resultJson);
                    mNetCacheList.add(netStickerInfo);
                }
            } catch (JSONException e) {
                // On malformed cache the method returns after logging, leaving mNetCacheList
                // partly filled and the loading or previous view unchanged.
                DebugLog.loge(TAG, "theme cache error", e);
                return;
            }
            for (int j = 0; j < mNetCacheList.size(); j++) {
                NetStickerInfo stickerInfo = mNetCacheList.get(j);
                stickerInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                for (NetStickerInfo stickerInfoLocal : mLocalList) {
                    if (stickerInfo.getNetId() == stickerInfoLocal.getNetId()) {
                        stickerInfo.setSelectType(stickerInfoLocal.getSelectType());
                        stickerInfo.setId(stickerInfoLocal.getId());
                        stickerInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                        break;
                    }
                }
                String fileName = String.valueOf(stickerInfo.getDownloadUrl().hashCode());
                String path = ImeApplication.getInstance().mStickerDexPath +
                        File.separator + fileName + ".zip";
                stickerInfo.setFilePath(path);
                stickerInfo.setFileName(fileName);
                if (stickerInfo.isLoop()) {
                    String previrwPath = ImeApplication.getInstance().mStickerDexPath +
                            File.separator + fileName + File.separator + "preview.png";
                    stickerInfo.setPreviewFilePath(previrwPath);
                    mLoopList.add(stickerInfo);
                } else {
                    listViewList.add(stickerInfo);
                }
            }
            // Unlike handData, the list is replaced here even when the parsed cache holds no
            // items.
            mListViewList = (List<NetStickerInfo>) ((ArrayList) listViewList).clone();
            if (mNetCacheList != null && mNetCacheList.size() > 0) {
                if (mLoopList.isEmpty()) {
                    mMarketAdapter.removeHeaderView();
                }
                // The carousel adapter is built in initAdapter; while it is still null the cached
                // items stay in memory and neither the list nor the content view is updated.
                if (mSwitchAdapter == null) {
                    return;
                }
                mSwitchAdapter.setItems(mLoopList);
                mAutoSwitchView.setAdapter(mSwitchAdapter);
                mSwitchAdapter.notifyDataSetChanged();
                setItem(mListViewList);
                showContentView();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read by the network error handler to decide whether the error view may still be shown.
        isAttach = true;
    }
}
