/*
 * Shows the keyboard's theme market: a carousel header of featured themes above a list of other
 * themes. The content comes first from a cached server response and then from a fresh network
 * fetch. Each server entry is parsed into a ThemeInfo, matched against themes already stored in
 * the local theme database to mark it downloaded or selected, and given a file path derived from
 * its download URL. Tapping a carousel image opens either an external link or a download dialog,
 * which checks that the input method is enabled and current before it downloads or applies a
 * theme. A finished download unpacks the preview image, stores a new theme in the database and
 * switches the keyboard to it, and selection state is kept in step across both lists.
 */
package com.zalvilor.android.keyboard.market.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.common.FileUtils;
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
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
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

public class ThemeFragment extends MarketBaseFragment implements View.OnTouchListener {


    private static final String TAG = ThemeFragment.class.getSimpleName();
    /**
     * Themes from the latest server response or parsed cache; updateUI and showCache use its size
     * to decide whether there is anything to show.
     */
    private List<ThemeInfo> mNetList;

    /**
     * Locally stored themes with built-in ones removed by removeDefault; used only to mark server
     * entries as downloaded and to copy their id and selection.
     */
    private List<ThemeInfo> mLocalList;

    /**
     * Carousel entries (carousel flag set), fed to the switch adapter and also updated in place by
     * changeSelect.
     */
    private List<ThemeInfo> mLoopList;
    /**
     * Non-carousel entries shown in the list; starts empty, is replaced with a copy after each
     * load that has entries, and is searched by turnToPosition.
     */
    private List<ThemeInfo> mListViewList = new ArrayList<>();

    /**
     * Set by the first switchTo so the review keyboard starts only once; onResume clears it, so it
     * can start again once per resume.
     */
    private boolean mIsReviewStar;

    /**
     * Intent extra naming a theme package whose detail dialog should open automatically when the
     * carousel binds it.
     */
    public static final String TYPE_WATCH_THEME_PACKAGE_NAME = "type_watch_theme_package_name";
    private String mWatchThemePackageName;


    /**
     * Puts the position into the arguments bundle under "position", so it is restored when the
     * system recreates the fragment.
     */
    public static ThemeFragment newInstance(int position) {
        ThemeFragment f = new ThemeFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustView(true);
        // Loads the saved raw server response before initData runs; an empty string means nothing
        // has been cached yet.
        mCache = (String) SharedPreferencesUtils.get("theme_net_cache","");
        // Null when the host was started without the extra; the equals checks in bindView and
        // turnToPosition then never match.
        mWatchThemePackageName = getActivity().getIntent()
                .getStringExtra(TYPE_WATCH_THEME_PACKAGE_NAME);
    }

    @Override
    public void setListListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount
                , int totalItemCount) {
                // The carousel is added as a header view, so list positions are one ahead of
                // adapter items: firstVisibleItem 1 with visibleItemCount 4 gives adapter items 0
                // to 3.
                if(mListViewAdapter!=null) {
                    mListViewAdapter.setVisibleItem(firstVisibleItem - 1,
                            firstVisibleItem + visibleItemCount - 2);
                }
            }
        });
    }

    @Override
    public void initAdapter() {
        mListViewAdapter = new MarketAdapter<ThemeInfo>(mContext, R.layout.market_list_item, this,"theme");
        mSwitchAdapter = new SwitchAdapter<ThemeInfo>(mContext) {

            // Per-adapter flag so the watched theme's detail opens only on the first matching
            // bind, not on every rebind while the carousel cycles.
            protected boolean mShowWatchThemeDetail = true;
            @Override
            public void bindView(final ImageView view, final int position) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is looked up by position at click time; a null item means there
                        // is nothing to act on and the click is ignored.
                        final BaseInfo baseInfo = getItem(position);
                        if(baseInfo == null){
                            return;
                        }
                        // When the theme needs a rating first and the rating manager shows its
                        // prompt, the click ends there; if no prompt is shown the detail flow
                        // continues.
                        if(baseInfo.getScoreInt() == BaseInfo.SHOULD_REVIEW && RateManager.getRateInstance().showRatingForDownload(getActivity())){
                            return;
                        }
                        // Link-type resources open outside the app instead of the download dialog:
                        // the app link is used if some activity resolves it, otherwise the
                        // redirect link.
                        if(baseInfo.getResourceType() == BaseInfo.RESOURCE_LINKS_TYPE){
                            String urlFb = baseInfo.getAppLink();
                            Intent faceBookIntent = new Intent(Intent.ACTION_VIEW);
                            if(!TextUtils.isEmpty(urlFb)) {
                                faceBookIntent.setData(Uri.parse(urlFb));
                                // MATCH_DEFAULT_ONLY limits the check to activities that accept
                                // the default category, which is what startActivity needs for an
                                // implicit intent.
                                List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(faceBookIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                // no app handles the app link, fall back to the web link
                                if(list == null || list.size() == 0){
                                    faceBookIntent.setData(Uri.parse(baseInfo.getRedirectLink()));
                                }
                            } else {
                                faceBookIntent.setData(Uri.parse(baseInfo.getRedirectLink()));
                            }
                            mContext.startActivity(faceBookIntent);
                        } else {
                            AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "theme_detail_click_id_" + baseInfo.getNetId());
                            MarketTLogUtils.getInstance().analyticsTlogBannerClick(position, "theme");
                            final MarketDialog.Builder builder = new MarketDialog.Builder(mContext);
                            // Listener given to either a running downloader or a new one; each
                            // callback updates the item's state and the dialog text through
                            // builder, so the open dialog tracks the download.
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
                                    // After a finish the theme is downloaded but not yet chosen;
                                    // afterDownload selects it if it is new to the database.
                                    baseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                                    baseInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                                    builder.setDownloadText(baseInfo);
                                    setChangeInfo((ThemeInfo) baseInfo);

                                    Dialog dialog = builder.getDialog();
                                    if(dialog!=null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // afterDownload is queued on the application's global handler
                                    // instead of being run inside the download callback.
                                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            afterDownload(baseInfo);
                                        }
                                    });
                                }

                                @Override
                                public void onDownError() {
                                    // A failed download is reset to undownloaded with zero
                                    // progress, so the dialog button offers the download again.
                                    baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                                    baseInfo.setDownloadPercent(0);
                                    builder.setProgressValue(0);
                                    builder.setDownloadText(baseInfo);
                                    setChangeInfo((ThemeInfo) baseInfo);
                                    if(!NetworkUtils.isNetworkAvailable()) {
                                        ToastUtils.showNoNetworkToast();
                                    }
                                }

                                @Override
                                public void onDownProgress(long finished, long length) {
                                    // Multiplies before dividing, in long arithmetic, so small
                                    // fractions are not lost: 512 of 2048 bytes gives 51200 / 2048
                                    // = 25 percent.
                                    baseInfo.setDownloadPercent((int) (100 * finished / length));
                                    builder.setProgressValue(baseInfo.getDownloadPercent());
                                }

                                @Override
                                public void onDownResume() {

                                }

                                @Override
                                public void onDownStop() {
                                    // Stopping treats the theme as not downloaded but leaves the
                                    // stored percentage as it was.
                                    baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                                    builder.setDownloadText(baseInfo);
                                    setChangeInfo((ThemeInfo) baseInfo);
                                }
                            };


                            // A downloader already running for this URL gets this listener, so a
                            // dialog reopened mid-download shows live progress; without one the
                            // state falls back to undownloaded unless it was already marked
                            // downloaded.
                            Downloader downloader = DownloadManager.getInstance(mContext)
                                .getDownloaderByUrl(baseInfo.getDownloadUrl());
                            if (downloader == null) {
                                if (baseInfo.getDownloadType() != BaseInfo.DOWNLOADED_TYPE) {
                                    baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                                }
                            } else {
                                baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                downloader.setDownloadListener(downloadListener);
                            }
                            // The dialog button first makes sure this input method is enabled and
                            // then current, sending the user to system settings or the picker;
                            // only after both does it download or apply.
                            builder.setButtonClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The host activity must be a ColorKeyCenterActivity, since
                                    // its input method manager, handler and settings helpers are
                                    // used here.
                                    ColorKeyCenterActivity activity = (ColorKeyCenterActivity) getActivity();

                                    if (!UncachedInputMethodManagerUtils.isThisImeEnabled(getContext()
                                            , activity.mImm)) {
                                        activity.invokeLanguageAndInputSettings();
                                        // Polling lets the activity notice when the user enables
                                        // the keyboard in settings.
                                        activity.mHandler.startPollingImeSettings();
                                        ToastUtils.showToast(getContext()
                                                , R.string.activate_colorkey);
                                    } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(getContext(),
                                            activity.mImm)) {
                                        activity.invokeInputMethodPicker();
                                        ToastUtils.showToast(getContext()
                                                , R.string.choose_colorkey);
                                    } else {
                                        // A theme in the downloading state matches neither branch,
                                        // so a press during a download does nothing.
                                        if (baseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                                            if (!NetworkUtils.isNetworkAvailable()) {
                                                ToastUtils.showNoNetworkToast();
                                            } else {
                                                // Saves into the skin directory as fileName plus
                                                // ".apk", the same path handData or showCache stored
                                                // as filePath, which afterDownload then unzips.
                                                Downloader downloader = new Downloader(mContext,
                                                        baseInfo.getDownloadUrl(),
                                                        ImeApplication.getInstance().mSkinDexPath + File.separator,
                                                        baseInfo.getFileName() + ".apk", null);
                                                downloader.setDownloadListener(downloadListener);
                                                MarketTLogUtils.getInstance()
                                                    .analyticsTlogMarketDownloadAndApply("download",
                                                        "theme_"+baseInfo.getNetId(), "detail");
                                                AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event","theme_download_id_" + baseInfo.getNetId());
                                                DownloadManager.getInstance(mContext).download(downloader);
                                            }
                                        } else if (baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE && baseInfo.getSelectType() == BaseInfo.UNSELECTED_TYPE) {
                                            builder.setDownloadText(baseInfo);
                                            MarketTLogUtils.getInstance()
                                                .analyticsTlogMarketDownloadAndApply("apply",
                                                    "theme_"+baseInfo.getNetId(), "detail");
                                            // switchTo runs before the dialog is dismissed; dialog
                                            // here is the one passed to this click callback.
                                            switchTo(baseInfo);
                                            dialog.dismiss();
                                        }
                                    }


                                }
                            });
                            // The dialog is only shown while the activity is alive, so no window
                            // is added to a finishing or destroyed activity.
                            if (!getActivity().isFinishing() &&
                                    !getActivity().isDestroyed()) {
                                builder.setDownloadText(baseInfo);
                                builder.create(mPosition).show();
                            }
                        }
                    }
                });
                // When started to view a specific theme, the first bound carousel image with that
                // package simulates a click, opening its detail dialog once.
                if(mShowWatchThemeDetail && getItem(position).getPackageName()
                        .equals(mWatchThemePackageName)){
                    view.callOnClick();
                    mShowWatchThemeDetail = false;
                }
            }
        };
        // The carousel is added as a list header before setAdapter is called; older platform
        // versions reject addHeaderView once an adapter is set.
        mAutoSwitchView.setAdapter(mSwitchAdapter);
        mListView.addHeaderView(mAutoSwitchView);

        mListView.setAdapter(mListViewAdapter);
    }

    @Override
    public void initData() {
        // The loading view stays until updateUI, showCache or handError replaces it.
        showLoading();
        // MarketUpdateHandler drives the request to THEME_URL; the overrides below supply cache
        // display, request parameters, parsing, list building and UI updates.
        MarketUpdateHandler listUpdateHandler = new MarketUpdateHandler(mContext, Constans.THEME_URL) {
            @Override
            public void initForUpdate() {
                // Rereads the cached response and shows it first, so content appears before the
                // network answers.
                mCache = (String) SharedPreferencesUtils.get("theme_net_cache", "");
                if(!TextUtils.isEmpty(mCache)){
                    showCache();
                }
                super.initForUpdate();
            }

            @Override
            public boolean checkUpdate() {
                // When mNeedToFresh is false, as after showCacheOnly or a completed handData, this
                // returns false without asking the base class.
                if(!mNeedToFresh){
                    return false;
                }
                return super.checkUpdate();
            }

            @Override
            protected void setParams(Map<String, String> map) {
                // p is the current page and s the page size, tk the user token as a string, and cs
                // is fixed at -1; the base class may add further fields.
                map.put("tp","theme");
                map.put("p", String.valueOf(mCurrentPageNum));
                map.put("s", String.valueOf(pageSie));
                map.put("lg", PhoneUtil.getPhoneLanguage());
                map.put("pn", ImeApplication.getInstance().getPackageName());
                map.put("tk",String.valueOf(ImeApplication.getInstance().getUserToken()));
                map.put("cs","-1");
                super.setParams(map);
            }

            @Override
            public void handError(int errorType, String errorMessage) {
                // Error views replace the content only when there is no cache; with a cache the
                // user keeps seeing the cached themes.
                if(TextUtils.isEmpty(mCache)) {
                    // Type 1 shows the no-network view, and its message is shown as a toast below
                    // even when a cache exists.
                    if (errorType == 1) {
                        showNonNetView();
                    } else {
                        // Other errors show the error view only while attached, since onDetach
                        // clears isAttach.
                        if (isAttach) {
                            showErrorView();
                        }
                    }
                }
                if (errorType == 1) {
                    ToastUtils.showToast(mContext, errorMessage);
                }
            }

            @Override
            public BaseInfo jsonToBean(JSONObject jsonObject) throws JSONException {
                // Delegates to the fragment's parser so cached and network entries become the same
                // kind of ThemeInfo.
                return ThemeFragment.this.jsonToBean(jsonObject);
            }

            @Override
            public void handData(List list) {
                // Reloads local themes on each response, so download and selection marks reflect
                // the current database.
                mLocalList = removeDefault(ThemeDbOperator.queryList(mContext));
                List<ThemeInfo> listViewList = new ArrayList<>();
                // Clearing the flag makes later checkUpdate calls return false until onResume sets
                // it again from preferences.
                mNeedToFresh= false;
                mNetList =  list;
                mLoopList = new ArrayList<ThemeInfo>();
                String apkName;
                for(int i=0;i<list.size();i++){
                    ThemeInfo themeInfo = (ThemeInfo) list.get(i);
                    // Every entry starts as undownloaded and is upgraded only when a local theme
                    // has the same net id or the same package name; the first match wins.
                    themeInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                    boolean needAdd = true;
                    for(ThemeInfo local : mLocalList){
                        if(themeInfo.getNetId() == local.getNetId() ||themeInfo.getPackageName().equals(local.getPackageName())){
                            themeInfo.setSelectType(local.getSelectType());
                            themeInfo.setId(local.getId());
                            themeInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                            break;
                        }
                    }
                    // The file name is the decimal hashCode of the download URL, so the same URL
                    // always maps to the same file; a negative hash gives a leading minus sign.
                    apkName = String.valueOf(themeInfo.getDownloadUrl().hashCode());
                    String filePath =  ImeApplication.getInstance().mSkinDexPath + File.separator + apkName+".apk";
                    themeInfo.setFilePath(filePath);
                    themeInfo.setFileName(apkName);

                    if(themeInfo.isLoop()){
                        // Carousel entries get a preview path inside a folder named after the
                        // file, where afterDownload unzips preview.png; they are not added to the
                        // list.
                        themeInfo.setPreviewFilePath(ImeApplication.getInstance().mSkinDexPath + File.separator + apkName + File.separator +
                                "preview.png");
                        mLoopList.add(themeInfo);
                    } else if(needAdd){
                       listViewList.add(themeInfo);
                    }

                }

                // An empty response leaves mListViewList unchanged, so the list keeps its previous
                // contents.
                if (mNetList != null && mNetList.size() > 0) {

                    // clone gives a new list holding the same ThemeInfo objects, so state changes
                    // on an item show in both.
                    mListViewList = (List<ThemeInfo>) ((ArrayList<ThemeInfo>)listViewList).clone();
                }
            }

            @Override
            public void updateUI() {
                // Adapters are refreshed only for a non-empty response, while the content view is
                // shown either way.
                if (mNetList != null && mNetList.size() > 0) {
                    mSwitchAdapter.setItems(mLoopList);
                    mSwitchAdapter.notifyDataSetChanged();
                    setItem(mListViewList);
                    // Scrolls to the watched theme only while the list adapter still reports that
                    // its detail should be shown.
                    if(!TextUtils.isEmpty(mWatchThemePackageName) && mListViewAdapter
                            .isShowWatchThemeDetail()){
                        turnToPosition();
                    }
                }
                showContentView();
            }

            @Override
            protected void updateCache(String cache) {
                // Keeps the raw response both in memory and in the preference that showCache and
                // onViewCreated read.
                mCache = cache;
                SharedPreferencesUtils.put("theme_net_cache",cache);
            }
        };
        NetworkServices.getInstance().updateServices(listUpdateHandler);

    }

    /**
     * Keeps every theme except built-in ones, which have a local id no greater than the stored
     * internal_theme_id_max (1000 if unset) and no positive net id. For example, id 3 with net id
     * 0 is dropped, id 3 with net id 57 is kept, and id 1500 with net id 0 is kept. Null or empty
     * input gives an empty list.
     */
    private List<ThemeInfo> removeDefault(List<ThemeInfo> list) {
        int internalThemeIdMax = (int) SharedPreferencesUtils.get("internal_theme_id_max",
                1000);
        List<ThemeInfo> localList = new ArrayList<>();
        if(list!=null && list.size()>0){
            for(ThemeInfo themeInfo : list){
                if(themeInfo.getId()<=internalThemeIdMax && themeInfo.getNetId() <=0){
                    //本地释放的主题
                } else {
                    localList.add(themeInfo);
                }
            }
        }
        return localList;
    }

    /**
     * Synchronized so two download completions cannot unpack and insert at the same time through
     * this fragment.
     */
    @Override
    public synchronized void afterDownload(BaseInfo baseInfo) {
        // Extracts only preview.png from the downloaded apk into a folder named after the file;
        // the preview path is set only if at least one file came out.
        if(FileUtils.unZipSomeFile(baseInfo.getFilePath(),ImeApplication.getInstance().mSkinDexPath + File.separator + baseInfo.getFileName()
                ,new String[]{"preview.png"}) >0){
            baseInfo.setPreviewFilePath(ImeApplication.getInstance().mSkinDexPath + File.separator + baseInfo.getFileName() + File.separator +
                    "preview.png");
        }
        // A theme whose package is already in the database keeps its stored id and is neither
        // inserted nor switched to again.
        ThemeInfo themeInfo = ThemeDbOperator.queryThemeByPackageName(mContext, baseInfo.getPackageName());
        if (themeInfo != null ) {
            baseInfo.setId(themeInfo.getId());
        } else  {
            // A new theme gets a fresh database id, is saved as a downloaded install, refreshes
            // the keyboard's array of available themes and becomes the active theme; the "theme"
            // broadcast is sent last, after those updates.
            baseInfo.setId(IdUtils.getDBId());
            ThemeInfo themeInfoInsert = (ThemeInfo) baseInfo;
            themeInfoInsert.setInstallType(ThemeInfo.INSTALL_TYPE_DOWNLOAD);
            ThemeDbOperator.insert(mContext, themeInfoInsert);
            KeyboardTheme.updateAvailableThemeArray(mContext);
            switchTo(baseInfo);
            sendBroadcast("theme");
        }
    }

    /**
     * Marks the theme selected, updates selection in both lists, makes the keyboard use it by id
     * and logs the use; the first call after each onResume also starts the review keyboard.
     */
    @Override
    public void switchTo(BaseInfo baseInfo){
        baseInfo.setSelectType(BaseInfo.SELECTED_TYPE);
        changeSelect(baseInfo.getId(), mListViewAdapter.getList());
        KeyboardSwitcher.getInstance().switchThemeById(baseInfo.getId());
        AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "theme_use_id_" + baseInfo.getNetId());
        if (!mIsReviewStar) {
            mIsReviewStar = true;
            startReviewKeyboard();
        }
    }


    /**
     * Missing keys fall back to org.json defaults, 0 for optInt and an empty string for optString,
     * so a missing carousel field means a list item and a missing id gives net id 0.
     */
    @Override
    public ThemeInfo jsonToBean(JSONObject jsonObject) throws JSONException {
        ThemeInfo baseInfo = new ThemeInfo();
        baseInfo.setNetId(jsonObject.optInt("id"));
        baseInfo.setScoreInt(jsonObject.optInt("isScore"));
        baseInfo.setName(jsonObject.optString("title"));
        baseInfo.setPreviewUrl(jsonObject.optString("showImg"));
        baseInfo.setPackageName(jsonObject.optString("packageName"));
        baseInfo.setDownloadUrl(jsonObject.optString("resourceUrl"));
        baseInfo.setLoopImageUrl(jsonObject.optString("carouselImg"));
        baseInfo.setCategory(jsonObject.optString("category"));
        baseInfo.setLoop(1 == jsonObject.optInt("carousel"));
        baseInfo.setResourceType(jsonObject.optInt("resourceType"));
        baseInfo.setRedirectLink(jsonObject.optString("redirectLink"));
        baseInfo.setAppLink(jsonObject.optString("appLink"));

        baseInfo.setDetailsImg(jsonObject.optString("detailsImg"));

        return baseInfo;
    }


    /**
     * For each list, clears the selection of any other downloaded and selected theme, then selects
     * every item whose id matches. Undownloaded items keep their select type. Only the list
     * adapter is notified; the carousel list is changed in place, and a null list is skipped.
     */
    private void changeSelect(int id, List<BaseInfo> list) {
        if (list!= null) {
            for (BaseInfo themeInfo : list) {
                if(themeInfo.getSelectType() == BaseInfo.SELECTED_TYPE && themeInfo.getDownloadType()==BaseInfo.DOWNLOADED_TYPE && themeInfo.getId()!=id) {
                    themeInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                }
                if (themeInfo.getId() == id) {
                    themeInfo.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            }
            mListViewAdapter.notifyDataSetChanged();
        }

        if (mLoopList!= null) {
            for (ThemeInfo themeInfo : mLoopList) {
                if(themeInfo.getSelectType() == BaseInfo.SELECTED_TYPE && themeInfo.getDownloadType()==BaseInfo.DOWNLOADED_TYPE && themeInfo.getId()!=id) {
                    themeInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                }
                if (themeInfo.getId() == id) {
                    themeInfo.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageStart("ThemeFragment");
        // The preference defaults to true, so the first resume loads data; it is cleared before
        // initData, so later resumes only resync the selection until something sets it to true
        // again.
        boolean isNeedToFresh = (boolean) SharedPreferencesUtils.get("theme_need_fresh", true);
        mNeedToFresh = isNeedToFresh;
        mIsReviewStar = false;
        if (isNeedToFresh){
            SharedPreferencesUtils.put("theme_need_fresh",false);
            initData();
        } else {
            // Without a reload, the selection is taken from the database's selected theme, so a
            // theme chosen elsewhere shows as selected.
            ThemeInfo themeInfoSelected = ThemeDbOperator.querySelectedTheme(mContext);
            if(themeInfoSelected!=null) {
                changeSelect(themeInfoSelected.getId(),mListViewAdapter.getList());
            }
        }
        // Restarts the carousel cycling that onPause stopped.
        if(mAutoSwitchView.switchIsStop()) {
            mAutoSwitchView.resumeSwitch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengAnalytics.getInstance(mContext.getApplicationContext()).onPageEnd("ThemeFragment");
        // Stops carousel cycling while the fragment is not in the foreground.
        mAutoSwitchView.pauseSwitch();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;

        mAutoSwitchView.destory();
    }

    @Override
    public void showCacheOnly() {
        // With the flag off, checkUpdate returns false, so initData only shows the cached
        // response.
        mNeedToFresh = false;
        initData();
    }

    /**
     * Builds the same lists as handData from the cached JSON, whose "data" array holds one object
     * per theme, then posts the adapter updates to the global handler.
     */
    private void showCache(){
        mLocalList = removeDefault(ThemeDbOperator.queryList(mContext));
        String apkName;
        mNetList = new ArrayList<ThemeInfo>();
        List<ThemeInfo> listViewList = new ArrayList<>();
        mLoopList = new ArrayList<ThemeInfo>();
        try{
            JSONArray array = new JSONObject(mCache).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataJson = array.getJSONObject(i);
                mNetList.add(jsonToBean(dataJson));
            }
        }catch (JSONException e){
            DebugLog.loge(TAG,"theme cache error",e);
            return;
        }
        for (int i=0; i<mNetList.size();i++) {
            ThemeInfo themeInfo = mNetList.get(i);
            themeInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
            boolean needAdd = true;
            for (ThemeInfo local : mLocalList) {
                // Unlike handData, a local theme matches here only by net id, not by package name.
                if (themeInfo.getNetId() == local.getNetId()) {
                    themeInfo.setSelectType(local.getSelectType());
                    themeInfo.setId(local.getId());
                    themeInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                    break;
                }
            }
            apkName = String.valueOf(themeInfo.getDownloadUrl().hashCode());
            String filePath =  ImeApplication.getInstance().mSkinDexPath + File.separator + apkName+".apk";
            themeInfo.setFilePath(filePath);
            themeInfo.setFileName(apkName);

            if(themeInfo.isLoop()){
                themeInfo.setPreviewFilePath(ImeApplication.getInstance().mSkinDexPath + File.separator + apkName + File.separator +
                        "preview.png");
                mLoopList.add(themeInfo);
            } else if(needAdd){
                listViewList.add(themeInfo);
            }

        }

        // Copied even when the cache holds no themes, in which case the list becomes empty; the
        // adapters are still updated only for a non-empty cache.
        mListViewList = (List<ThemeInfo>) ((ArrayList<ThemeInfo>) listViewList).clone();


        if (mNetList != null && mNetList.size() > 0) {
            // The UI changes are posted to the global handler, so they run on that handler's
            // thread rather than the caller's.
            ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                @Override
                public void run() {
                    setItem(mListViewList);
                    mSwitchAdapter.setItems(mLoopList);
                    mSwitchAdapter.notifyDataSetChanged();
                    if(!TextUtils.isEmpty(mWatchThemePackageName) && mListViewAdapter
                            .isShowWatchThemeDetail()){
                        turnToPosition();
                    }
                    showContentView();
                }
            });

        }
    }

    /**
     * Scrolls to the first list entry whose package is the watched one. The index is halved before
     * setSelection, so the entry at index 5 selects position 2; nothing happens if no package
     * matches.
     */
    private void turnToPosition(){
        for(BaseInfo baseInfo : mListViewList){
            if(baseInfo.getPackageName().equals(mWatchThemePackageName)){
                mListView.setSelection(mListViewList.indexOf(baseInfo)/2);
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here and cleared in onDetach, so handError shows its error view only while the
        // fragment is attached.
        isAttach = true;
    }
}
