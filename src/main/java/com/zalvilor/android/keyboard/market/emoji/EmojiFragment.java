/*
 * Shows a market page of emoji packs fetched from a server, with a carousel header of featured
 * packs, and lets the user download and apply a pack. initData builds a MarketUpdateHandler that
 * sends paging parameters and converts each JSON entry with jsonToBean. handData (or showCache,
 * for the stored response) then merges the entries with packs already in the local database to
 * mark them downloaded and selected, and splits them into carousel items and list items for
 * updateUI to push to the two adapters. The raw server response is cached in shared preferences
 * under "emoji_net_cache" and shown first when present. Clicking a carousel image opens a
 * MarketDialog whose button walks the user through enabling the keyboard, downloading and
 * applying. A finished download runs afterDownload, which stores the pack, switches to it and
 * keeps selection consistent through changeSelect.
 */
package com.zalvilor.android.keyboard.market.emoji;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.market.MarketAdapter;
import com.zalvilor.android.keyboard.market.MarketBaseFragment;
import com.zalvilor.android.keyboard.market.MarketUpdateHandler;
import com.zalvilor.android.keyboard.market.rating.RateManager;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.utils.UmengAnalytics;
import com.zalvilor.android.keyboard.view.MarketDialog;
import com.zalvilor.android.keyboard.view.loop.SwitchAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on MarketBaseFragment state such as mCache, mNeedToFresh, isAttach, the adapters and
 * mAutoSwitchView; the list fields declared at the bottom hold the data of the most recent load.
 */
public class EmojiFragment extends MarketBaseFragment {
    private static final String TAG = EmojiFragment.class.getSimpleName();

    /**
     * Puts the page position into the argument bundle under "position", because Android restores
     * arguments when it recreates the fragment.
     */
    public static EmojiFragment newInstance(int position) {
        EmojiFragment f = new EmojiFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustView(true);
        // Reads the cached server JSON, or "" when none exists. handError uses this value to
        // decide whether cached content is already covering a failed request.
        mCache = (String) SharedPreferencesUtils.get("emoji_net_cache", "");
    }

    @Override public void setListListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (mListViewAdapter != null) {
                    // The carousel is added as list header at position 0, so list positions are
                    // shifted by one against adapter indexes; for example firstVisibleItem 0 with
                    // 5 visible items gives the adapter range -1 to 3.
                    mListViewAdapter.setVisibleItem(firstVisibleItem - 1,
                            (firstVisibleItem + visibleItemCount - 2));
                }
            }
        });
    }

    @Override
    public void initAdapter() {
        // The "emoji" tag is passed so the shared MarketAdapter knows which resource type it
        // lists.
        mListViewAdapter = new MarketAdapter<EmojiInfo>(mContext, R.layout.market_list_item, this, "emoji");
        mSwitchAdapter = new SwitchAdapter<EmojiInfo>(mContext) {
            @Override
            public void bindView(ImageView view, int position) {
                // The item is looked up by position when the click happens, so it reflects
                // whatever list setItems last installed.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseInfo baseInfo = getItem(position);
                        if (baseInfo != null) {
                            // Packs flagged SHOULD_REVIEW may show a rating prompt first; when the
                            // prompt is shown, the detail dialog is not opened on this click.
                            if (baseInfo.getScoreInt() == BaseInfo.SHOULD_REVIEW) {
                                if (RateManager.getRateInstance().showRatingForDownload(getActivity())) {
                                    return;
                                }
                            }
                            AnalyticsUtils.getInstance(EmojiFragment.this.mContext).standardClickEvent("resource_event", "emoji_detail_click_id_" + baseInfo.getNetId());
                            MarketTLogUtils.getInstance().analyticsTlogBannerClick(position, "emoji");
                            final MarketDialog.Builder builder = new MarketDialog.Builder(EmojiFragment.this.mContext);
                            // One listener serves both an already running downloader and a newly
                            // started one. Each callback updates the item's state and then
                            // refreshes the dialog text from it.
                            Downloader.OnDownListener downloadListener = new Downloader.OnDownListener() {
                                @Override
                                public void onDownStart() {
                                    baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                    builder.setDownloadText(baseInfo);
                                }

                                @Override
                                public void onDownPause() {

                                }

                                @Override
                                public void onDownFinish() {
                                    // A finished pack is marked downloaded but unselected;
                                    // afterDownload later selects it through switchTo.
                                    baseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                                    baseInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                                    builder.setDownloadText(baseInfo);
                                    setChangeInfo((EmojiInfo)baseInfo);
                                    // afterDownload is posted to the application's global handler,
                                    // so the unzip, database insert and switch run from that
                                    // handler's queue and not inside the downloader callback.
                                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            afterDownload(baseInfo);
                                        }
                                    });
                                }

                                @Override
                                public void onDownError() {
                                    // A failed download resets the item to undownloaded with zero
                                    // progress, so the dialog button offers the download again.
                                    baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                                    baseInfo.setDownloadPercent(0);
                                    builder.setProgressValue(0);
                                    builder.setDownloadText(baseInfo);
                                    setChangeInfo((EmojiInfo)baseInfo);
                                    // The no-network toast appears only when the failure coincides
                                    // with no connection; other errors just reset the state.
                                    if (!NetworkUtils.isNetworkAvailable()) {
                                        ToastUtils.showNoNetworkToast();
                                    }
                                }

                                @Override
                                public void onDownProgress(long current, long max) {
                                    // The percent uses long arithmetic, so current * 100 cannot
                                    // overflow int for large files; for example 512 of 2048 bytes
                                    // gives 25.
                                    baseInfo.setDownloadPercent((int) (current * 100 / max));
                                    builder.setProgressValue(baseInfo.getDownloadPercent());
                                }

                                @Override
                                public void onDownResume() {

                                }

                                @Override
                                public void onDownStop() {
                                    baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                                    builder.setDownloadText(baseInfo);
                                    setChangeInfo((EmojiInfo)baseInfo);
                                }
                            };
                            // Checks for a download already running for this URL. If one exists,
                            // the new dialog takes over its progress callbacks; if not, any stale
                            // DOWNLOADING state on a pack that is not downloaded is reset to
                            // UNDOWNLOADED.
                            Downloader downloader = DownloadManager.getInstance(EmojiFragment.this.mContext)
                                    .getDownloaderByUrl(baseInfo.getDownloadUrl());
                            if (downloader == null) {
                                if (baseInfo.getDownloadType() != BaseInfo.DOWNLOADED_TYPE)
                                    baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                            } else {
                                baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                downloader.setDownloadListener(downloadListener);
                            }
                            // The button acts in stages: first enable this keyboard, then make it
                            // the current input method, and only then download or apply the pack.
                            builder.setButtonClickListener(new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    // The host activity is treated as ColorKeyCenterActivity to
                                    // reach its input method manager and settings helpers.
                                    ColorKeyCenterActivity activity = (ColorKeyCenterActivity) getActivity();
                                    if (!UncachedInputMethodManagerUtils.isThisImeEnabled(EmojiFragment.this.getContext(), activity.mImm)) {
                                        activity.invokeLanguageAndInputSettings();
                                        activity.mHandler.startPollingImeSettings();
                                        ToastUtils.showToast(EmojiFragment.this.getContext(), R.string.activate_colorkey);
                                    } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(EmojiFragment.this.getContext(), activity.mImm)) {
                                        activity.invokeInputMethodPicker();
                                        ToastUtils.showToast(EmojiFragment.this.getContext(), R.string.choose_colorkey);
                                    } else {
                                        // The target path is mEmojiDexPath plus fileName plus
                                        // ".apk", which is the same path handData stores as
                                        // filePath, so afterDownload unzips the file that was just
                                        // downloaded.
                                        if (baseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                                            if (NetworkUtils.isNetworkAvailable()) {
                                                Downloader downloader = new Downloader(EmojiFragment.this.mContext,
                                                        baseInfo.getDownloadUrl(),
                                                        ImeApplication.getInstance().mEmojiDexPath + File.separator,
                                                        baseInfo.getFileName() + ".apk",
                                                        null);
                                                downloader.setDownloadListener(downloadListener);
                                                MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("download", "emoji_" + baseInfo.getNetId(), "detail");
                                                AnalyticsUtils.getInstance(EmojiFragment.this.mContext).standardClickEvent("resource_event", "emoji_download_id_" + baseInfo.getNetId());
                                                DownloadManager.getInstance(EmojiFragment.this.mContext).download(downloader);
                                            } else {
                                                ToastUtils.showNoNetworkToast();
                                            }

                                        } else if (baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE
                                                && baseInfo.getSelectType() == BaseInfo.UNSELECTED_TYPE) {
                                            builder.setDownloadText(baseInfo);
                                            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("apply", "emoji_" + baseInfo.getNetId(), "detail");
                                            switchTo(baseInfo);
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            });
                            // A dialog cannot be shown on a finishing or destroyed activity, so
                            // the dialog is skipped when the user has already left.
                            if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                builder.setDownloadText(baseInfo);
                                builder.create(mPosition).show();
                            }
                        }
                    }
                });
            }
        };
        // The header view is added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set.
        mAutoSwitchView.setAdapter(mSwitchAdapter);
        mListView.addHeaderView(mAutoSwitchView);
        mListView.setAdapter(mListViewAdapter);
    }


    /**
     * Shows the loading view, then hands a configured update handler to NetworkServices, which
     * drives the callbacks below.
     */
    @Override public void initData() {
        showLoading();
        MarketUpdateHandler listUpdateHandler = new MarketUpdateHandler(mContext, Constans.EMOJI_URL) {
            // Reloads the cache from preferences and renders it at once, so content appears before
            // the network reply arrives.
            @Override public void initForUpdate() {
                mCache = (String) SharedPreferencesUtils.get("emoji_net_cache", "");
                if (!TextUtils.isEmpty(mCache)) {
                    showCache();
                }
                super.initForUpdate();
            }

            @Override public boolean checkUpdate() {
                // A server request is made only while mNeedToFresh is set; showCacheOnly and
                // handData clear it.
                return mNeedToFresh && super.checkUpdate();
            }

            // Request parameters are the resource type, the page number, the page size (pageSie),
            // the phone language, the package name, the user token, and a fixed "cs" of -1.
            @Override protected void setParams(Map<String, String> maps) {
                maps.put("tp", "emoji");
                maps.put("p", String.valueOf(mCurrentPageNum));
                maps.put("s", String.valueOf(pageSie));
                maps.put("lg", PhoneUtil.getPhoneLanguage());
                maps.put("pn", ImeApplication.getInstance().getPackageName());
                maps.put("tk", String.valueOf(ImeApplication.getInstance().getUserToken()));
                maps.put("cs", "-1");
                super.setParams(maps);
            }


            // The no-network or error view replaces content only when there is no cache to show.
            // errCode 1 gets the no-network view and a toast with its message; the error view is
            // shown only while the fragment is attached.
            @Override public void handError(int errCode, String errMsg) {
                if (TextUtils.isEmpty(mCache)) {
                    if (errCode == 1) {
                        showNonNetView();
                    } else {
                        if (isAttach) {
                            showErrorView();
                        }
                    }
                }
                if (errCode == 1) {
                    ToastUtils.showToast(mContext, errMsg);
                }
            }

            @Override public BaseInfo jsonToBean(JSONObject jsonObject) throws JSONException {
                return EmojiFragment.this.jsonToBean(jsonObject);
            }

            // Merges network items with the database rows. Every item starts as UNDOWNLOADED; an
            // item whose netId matches a stored row takes that row's id and selection state and
            // becomes DOWNLOADED.
            @Override public void handData(List t) {
                mLocalList = EmojiDbOperator.queryList(mContext);
                List<EmojiInfo> listViewList = new ArrayList<>();
                // Clearing the flag stops checkUpdate from requesting again until onResume sets it
                // from preferences.
                mNeedToFresh = false;
                mNetList = t;
                mLoopList = new ArrayList<EmojiInfo>();
                for (int i = 0; i < t.size(); i++) {
                    boolean needAdd = true;
                    EmojiInfo emojiInfo = (EmojiInfo) t.get(i);
                    emojiInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                    for (EmojiInfo bean : mLocalList) {
                        if (emojiInfo.getNetId() == bean.getNetId()) {
                            emojiInfo.setSelectType(bean.getSelectType());
                            emojiInfo.setId(bean.getId());
                            emojiInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                            break;
                        }
                    }
                    // The file name is the decimal hashCode of the download URL. It may be
                    // negative, for example "-12345", which gives "<dex path>/-12345.apk".
                    String fileName = String.valueOf(emojiInfo.getDownloadUrl().hashCode());
                    String apkFilePath = ImeApplication.getInstance().mEmojiDexPath + File.separator
                            + fileName + ".apk";
                    emojiInfo.setFilePath(apkFilePath);
                    emojiInfo.setFileName(fileName);
                    // Carousel items get a preview path inside their extracted folder and go only
                    // to mLoopList; all other items go to the list, so no item appears in both.
                    if (emojiInfo.isLoop()) {
                        emojiInfo.setPreviewFilePath(ImeApplication.getInstance().mEmojiDexPath + File.separator
                                + fileName + File.separator + "preview.png");
                        mLoopList.add(emojiInfo);
                    } else {
                        if (needAdd) {
                            listViewList.add(emojiInfo);
                        }
                    }
                }
                // mListViewList is replaced only when the server returned items, so an empty reply
                // keeps the previous list.
                if (mNetList != null && mNetList.size() > 0) {
                    mListViewList = (List) ((ArrayList) listViewList).clone();
                }
            }

            @Override public void updateUI() {
                // With an empty result the adapters are left unchanged, but the content view still
                // replaces the loading view.
                if (mNetList != null && mNetList.size() > 0) {
                    mSwitchAdapter.setItems(mLoopList);
                    mSwitchAdapter.notifyDataSetChanged();
                    setItem(mListViewList);
                    mListViewAdapter.notifyDataSetChanged();
                }
                showContentView();
            }

            // Keeps the newest raw response in memory and in preferences for showCache on a later
            // start.
            @Override protected void updateCache(String cacheJson) {
                mCache = cacheJson;
                SharedPreferencesUtils.put("emoji_net_cache", mCache);
            }
        };
        NetworkServices.getInstance().updateServices(listUpdateHandler);
    }

    /**
     * Extracts only preview.png from the downloaded apk into a folder named after fileName; a
     * positive unzip result means the preview exists and its path is recorded.
     */
    @Override public void afterDownload(BaseInfo baseInfo) {
        String emojiDirPath = ImeApplication.getInstance().mEmojiDexPath + File.separator + baseInfo.getFileName();
        int result = FileUtils.unZipSomeFile(baseInfo.getFilePath(), emojiDirPath, new String[]{"preview.png"});
        if (result > 0) {
            baseInfo.setPreviewFilePath(ImeApplication.getInstance().mEmojiDexPath + File.separator
                    + baseInfo.getFileName() + "/preview.png");
        }
        // Locking on the fragment lets only one caller at a time check and insert, so two
        // finishing downloads of the same package cannot both insert a row.
        synchronized (this) {
            EmojiInfo emojiInfo = EmojiDbOperator.queryEmojiByPackageName(mContext, baseInfo.getPackageName());
            // A package already in the database keeps its stored id and returns early, without
            // switching or broadcasting.
            if (emojiInfo != null) {
                baseInfo.setId(emojiInfo.getId());
                return;
            }
            baseInfo.setId(IdUtils.getDBId());
            EmojiDbOperator.insert(mContext, (EmojiInfo) baseInfo);
        }
        // Only a newly inserted pack is selected and announced with the "emoji" broadcast.
        switchTo(baseInfo);
        sendBroadcast("emoji");
    }

    /**
     * Marks the pack selected, clears other selections in the list and carousel, and switches the
     * keyboard's emoji set. The keyboard preview is started at most once until onResume resets
     * mIsReviewStar.
     */
    @Override
    public void switchTo(BaseInfo baseInfo) {
        baseInfo.setSelectType(BaseInfo.SELECTED_TYPE);
        changeSelect(baseInfo.getId(), mListViewAdapter.getList());
        EmojiControl.getInstance().switchToSelfEmoji((EmojiInfo) baseInfo);
        AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "emoji_use_id_" + baseInfo.getNetId());
        if (!mIsReviewStar) {
            mIsReviewStar = true;
            startReviewKeyboard(PreviewKeyboardActivity.EMOJI_NUM);
        }
    }

    /**
     * Missing keys become 0 or "" because optInt and optString return defaults. "carousel" equal
     * to 1 makes the pack a carousel item; "isScore" is compared with SHOULD_REVIEW when the pack
     * is clicked.
     */
    @Override public EmojiInfo jsonToBean(JSONObject jsonObject) throws JSONException {
        EmojiInfo info = new EmojiInfo();
        info.setNetId(jsonObject.optInt("id"));
        info.setScoreInt(jsonObject.optInt("isScore"));
        info.setName(jsonObject.optString("title"));
        info.setPreviewUrl(jsonObject.optString("showImg"));
        info.setPackageName(jsonObject.optString("packageName"));
        info.setDownloadUrl(jsonObject.optString("resourceUrl"));
        info.setCategory(jsonObject.optString("category"));
        info.setLoopImageUrl(jsonObject.optString("carouselImg"));
        info.setLoop(1 == jsonObject.optInt("carousel"));
        return info;
    }

    /**
     * Keeps a single selected pack: any other downloaded pack marked selected is cleared, and the
     * pack with the given id is selected. For example, with id 7, a selected downloaded pack 3
     * becomes unselected and pack 7 becomes selected.
     */
    public void changeSelect(int id, List<BaseInfo> list) {
        // A null list skips only the list adapter; the carousel is still updated.
        if (list != null) {
            for (BaseInfo baseInfo : list) {
                if (baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE
                        && baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE && baseInfo.getId() != id) {
                    baseInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                }
                if (baseInfo.getId() == id) {
                    baseInfo.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            }
            mListViewAdapter.notifyDataSetChanged();
        }
        if (mLoopList != null) {
            for (EmojiInfo bean : mLoopList) {
                if (bean.getSelectType() == BaseInfo.SELECTED_TYPE
                        && bean.getDownloadType() == BaseInfo.DOWNLOADED_TYPE && bean.getId() != id) {
                    bean.setSelectType(BaseInfo.UNSELECTED_TYPE);
                }
                if (bean.getId() == id) {
                    bean.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            }
        }
    }

    /**
     * Resetting mIsReviewStar lets the next switchTo show the keyboard preview again.
     */
    @Override public void onResume() {
        super.onResume();
        mIsReviewStar = false;
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageStart("EmojiFragment");
        // The flag defaults to true, so the first resume loads data. It is cleared before loading,
        // so later resumes only resync the selection with the current emoji id kept in Settings.
        mNeedToFresh = (boolean) SharedPreferencesUtils.get("emoji_need_fresh", true);
        if (mNeedToFresh) {
            SharedPreferencesUtils.put("emoji_need_fresh", false);
            initData();
        } else {
            int selectId = Settings.readEmojiCurrentId(PreferenceManager.getDefaultSharedPreferences(mContext));
            changeSelect(selectId, mListViewAdapter.getList());
        }
        // Restarts carousel switching that onPause stopped.
        if (mAutoSwitchView.switchIsStop()) {
            mAutoSwitchView.resumeSwitch();
        }
    }

    /**
     * Ends the analytics page started in onResume and pauses the carousel while the fragment is
     * not visible.
     */
    @Override public void onPause() {
        super.onPause();
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageEnd("EmojiFragment");
        mAutoSwitchView.pauseSwitch();
    }

    @Override public void onDetach() {
        super.onDetach();
        // With isAttach false, a late network error no longer tries to show the error view.
        isAttach = false;
        mAutoSwitchView.destory();
    }

    /**
     * Clearing mNeedToFresh makes the overridden checkUpdate return false, so the handler shows
     * only the cached data loaded in initForUpdate.
     */
    @Override public void showCacheOnly() {
        mNeedToFresh = false;
        initData();
    }

    /**
     * Rebuilds the lists from the cached JSON with the same merge as handData. On a parse error it
     * logs and returns, leaving the adapters unchanged.
     */
    private void showCache() {
        mLocalList = EmojiDbOperator.queryList(mContext);
        mNetList = new ArrayList<>();
        List<EmojiInfo> listViewList = new ArrayList<>();
        mLoopList = new ArrayList<EmojiInfo>();
        try {
            // The cache is expected to be an object whose "data" array holds one JSON object per
            // pack.
            JSONArray array = new JSONObject(mCache).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                mNetList.add(jsonToBean(jsonObject));
            }
        } catch (JSONException e) {
            DebugLog.loge(TAG, "emoji cache error", e);
            return;
        }
        for (int i = 0; i < mNetList.size(); i++) {
            boolean needAdd = true;
            EmojiInfo emojiInfo = mNetList.get(i);
            emojiInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
            for (EmojiInfo bean : mLocalList) {
                if (emojiInfo.getNetId() == bean.getNetId()) {
                    emojiInfo.setSelectType(bean.getSelectType());
                    emojiInfo.setId(bean.getId());
                    emojiInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                    break;
                }
            }
            String fileName = String.valueOf(emojiInfo.getDownloadUrl().hashCode());
            String apkFilePath = ImeApplication.getInstance().mEmojiDexPath + File.separator
                    + fileName + ".apk";
            emojiInfo.setFilePath(apkFilePath);
            emojiInfo.setFileName(fileName);
            if (emojiInfo.isLoop()) {
                emojiInfo.setPreviewFilePath(ImeApplication.getInstance().mEmojiDexPath + File.separator
                        + fileName + File.separator + "preview.png");
                mLoopList.add(emojiInfo);
            } else {
                if (needAdd) {
                    listViewList.add(emojiInfo);
                }
            }
        }
        // Unlike handData, this copy replaces mListViewList even when the cache held no items.
        mListViewList = (List) ((ArrayList) listViewList).clone();
        if (mNetList != null && mNetList.size() > 0) {
            // Adapter updates are posted to the global handler's queue instead of being run
            // directly from this method.
            ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                @Override public void run() {
                    setItem(mListViewList);
                    mSwitchAdapter.setItems(mLoopList);
                    mSwitchAdapter.notifyDataSetChanged();
                    mListViewAdapter.notifyDataSetChanged();
                    showContentView();
                }
            });
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Marks the fragment attached so handError may show the error view.
        isAttach = true;
    }

    /**
     * Items from the last server reply or cache parse, in server order.
     */
    private List<EmojiInfo> mNetList;
    /**
     * Emoji packs stored in the local database, used to mark downloaded and selected items.
     */
    private List<EmojiInfo> mLocalList;
    /**
     * Carousel items; changeSelect updates their selection alongside the list.
     */
    private List<EmojiInfo> mLoopList;
    /**
     * The list items last given to setItem, held as a copy of the merge result.
     */
    private List<EmojiInfo> mListViewList = new ArrayList<>();
    /**
     * True once the keyboard preview has started since the last resume.
     */
    private boolean mIsReviewStar = false;
}
