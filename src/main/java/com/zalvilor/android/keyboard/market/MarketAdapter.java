/*
 * Backs a market list of downloadable items (themes, emoji, stickers or sounds, chosen by the
 * request type) and shows two items per row in two-column mode. getView maps each row to item
 * indexes, and bindView wires each item to a per-item dialog builder, a download listener and
 * click handlers. Download callbacks change the item's state and post view updates through the
 * application's global handler, but only while the item's row lies inside the range given to
 * setVisibleItem. The item list, the builders keyed by net id, the single open dialog and a
 * one-shot flag for the theme named by the launching intent are shared by all bound rows.
 */
package com.zalvilor.android.keyboard.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.rating.RateManager;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.view.MarketDialog;
import com.zalvilor.android.keyboard.view.MarketItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * T is bounded by BaseInfo so bindView can read each item's net id, download and select state,
 * download URL and file name without knowing the concrete type.
 */
public class MarketAdapter<T extends BaseInfo> extends BaseAdapter {
    /**
     * setData stores the caller's list reference itself, so addItems and setItems later change
     * that same list in place.
     */
    protected List<T> mList = new ArrayList<>();
    protected Context mContext;
    private int mLayoutId;
    private int mItemColumns;
    private BaseFragment mFragment;
    private MarketDialog marketDialog;
    /**
     * One builder per net id, so the dialog and the download callbacks for an item share progress
     * and button text across rebinds; onDownFinish removes the entry so the next bind starts with
     * a fresh builder.
     */
    private SparseArray<MarketDialog.Builder> mBuilders;
    /**
     * Picks the analytics event names, the page index and whether an item click opens the dialog
     * or the sticker detail screen; it is compared with equals, so a null type throws on the first
     * click or theme check.
     */
    private String mRequestType = "emoji";
    /**
     * Page index set by the last item click and passed to the builder's create; the theme dialog
     * opened from the launching intent uses whatever value it holds at that moment, 0 before any
     * click.
     */
    int mPosition = 0;
    /**
     * Stays -1 until setHeaderViewCount is called; only the value 0 adds top padding to the first
     * row.
     */
    private int mHeaderViewCount = -1;
    private int postPosition = -1;

    /**
     * The visible range is in adapter rows, not item indexes. The download callbacks compare it
     * against item index / columns.
     */
    private int mFirstVisiblePosition = 0;
    /**
     * The default range of rows 0 to 3 lets progress show on the first rows before any scroll
     * callback calls setVisibleItem.
     */
    private int mLastVisiblePosition = 3;
    /**
     * Cleared after the dialog for the theme named in the launching intent is shown once, so
     * rebinding does not reopen it.
     */
    private boolean mShowWatchThemeDetail = true;

    public MarketAdapter(Context context, int layoutId, BaseFragment fragment, String requestType){
        // Defaults to two items per row.
        this(context, layoutId, fragment, requestType, 2);
    }

    public MarketAdapter(Context context, int layoutId, BaseFragment fragment, String requestType, int colums) {
        mItemColumns = colums;
        mContext = context;
        mLayoutId = layoutId;
        mFragment = fragment;
        mRequestType = requestType;
        mBuilders = new SparseArray<>();
    }

    public void setData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In two-column mode rows round up, so 5 items give (5+1)/2 = 3 rows, the last holding
        // only a left item; any other column count gives one row per item.
        return mList == null ? 0 : (mItemColumns == 2 ? (mList.size() + 1) / 2 : mList.size());
    }

    @Override
    public T getItem(int position) {
        // Takes an item index, not a row index; getView converts rows to indexes first, and an
        // index past the end throws from List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Falls back to the parent's context when the adapter was built with a null one.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        final MarketViewHolder viewHolder = MarketViewHolder.get(mContext, convertView, parent,
                mLayoutId, position);

        if (mItemColumns == 2){
            // Row r shows items 2r and 2r+1, so row 2 holds items 4 and 5.
            bindView(viewHolder, R.id.single_market_item, getItem(position * 2), position * 2);
            // Adds the divider height above the first row only when no header views sit above the
            // list.
            if(position == 0 && mHeaderViewCount == 0){
                View view = viewHolder.getView(R.id.single_market_item);
                LinearLayout parentView = (LinearLayout) view.getParent();
                parentView.setPadding(0, (int) mContext.getResources().
                        getDimension(R.dimen.market_item_divider),0,0);
            }
            // INVISIBLE rather than GONE keeps the right slot's layout space when the last row has
            // an odd item out.
            if(position * 2 + 1 < mList.size()){
                viewHolder.setViewVisibility(R.id.right_item, View.VISIBLE);
                bindView(viewHolder, R.id.right_item, getItem(position * 2 + 1), position * 2 + 1);
            }else {
                viewHolder.setViewVisibility(R.id.right_item, View.INVISIBLE);
            }
        } else {
            bindView(viewHolder, R.id.single_market_item, getItem(position), position);
        }

        return viewHolder.getConverterView();
    }

    private void bindView(final MarketViewHolder viewHolder, int itemId, final T info, final int position) {
        // Reusing the builder by net id keeps an open dialog linked to the same item after the row
        // is rebound.
        MarketDialog.Builder builder = mBuilders.get(info.getNetId());
        if(builder == null) {
            builder = new MarketDialog.Builder(mContext);
            mBuilders.put(info.getNetId(), builder);
        }

        final MarketDialog.Builder finalBuilder = builder;
        finalBuilder.setBaseInfo(info);
        // The dialog button listener is set only for items that are not downloaded, or downloaded
        // but not applied; other items keep whatever listener their builder already held.
        if (info.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE ||
                (info.getDownloadType() == BaseInfo.DOWNLOADED_TYPE && info.getSelectType() == BaseInfo.UNSELECTED_TYPE)) {
            finalBuilder.setButtonClickListener(new DialogInterface.OnClickListener() {

                // Captured once from mList when the listener is built; position here is an item
                // index, not a row.
                BaseInfo baseInfo = mList.get(position);

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // A downloaded item can be applied without network
                    if(NetworkUtils.isNetworkAvailable() || baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                        ((MarketItemView) viewHolder.getView(itemId)).buttonClick();
                        // Refreshes the dialog's button text after the item view has handled the
                        // click.
                        finalBuilder.setDownloadText(baseInfo);
                    } else {
                        ToastUtils.showNoNetworkToast();
                    }
                }
            });
        }

        // The callbacks close over this view holder and slot id; the row-range checks below keep
        // updates for items scrolled out of view from reaching a holder that now shows other rows.
        final Downloader.OnDownListener downListener = new Downloader.OnDownListener() {
            @Override
            public void onDownStart() {
                BaseInfo baseInfo = info;
                finalBuilder.setDownloadText(baseInfo);
                baseInfo.setDownloadPercent(0);
                // The row is the item index divided by the column count: item 7 with two columns
                // is row 3, inside the default 0..3 range. If the item has left the list, indexOf
                // gives -1, which is row 0 with two columns and row -1 with one.
                if (mList.indexOf(baseInfo) / mItemColumns >= mFirstVisiblePosition &&
                        mList.indexOf(baseInfo) / mItemColumns <= mLastVisiblePosition) {
                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.setMarketProgress(itemId, 0);
                        }

                    });
                }

            }

            @Override
            public void onDownProgress(long progress, final long total) {
                BaseInfo baseInfo = info;
                // Multiplying by a long before dividing keeps precision and avoids int overflow:
                // 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25. A total of 0 throws
                // ArithmeticException.
                baseInfo.setDownloadPercent((int) (100L * progress / total));
                if (mList.indexOf(baseInfo) / mItemColumns >= mFirstVisiblePosition &&
                        mList.indexOf(baseInfo) / mItemColumns <= mLastVisiblePosition) {
                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.setMarketProgress(itemId, baseInfo.getDownloadPercent());
                        }
                    });
                }
                // The builder gets the percent even when the row is off screen, so an open dialog
                // keeps its progress current.
                finalBuilder.setProgressValue(baseInfo.getDownloadPercent());
            }

            @Override
            public void onDownStop() {
                BaseInfo baseInfo = info;
                // Unlike the other callbacks, the stop path updates the holder directly; it resets
                // the item to not downloaded so its button offers download again.
                viewHolder.setMarketProgress(itemId, 0);
                baseInfo.setDownloadPercent(0);
                baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                viewHolder.setMarketDownloadType(itemId, baseInfo.getDownloadType(), mItemColumns == 1);
            }

            @Override
            public void onDownFinish() {
                BaseInfo baseInfo = info;
                // A finished item is marked downloaded but not applied, so its button next offers
                // apply.
                baseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                baseInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.setMarketDownloadType(itemId, info.getDownloadType(), mItemColumns == 1);
                        // The builder is still reachable here through the closure even though its
                        // map entry is removed below, before this runnable runs.
                        Dialog dialog = finalBuilder.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The fragment is told only after the item's view and dialog reflect the
                        // new state.
                        mFragment.afterDownload(info);
                    }
                });
                mBuilders.remove(baseInfo.getNetId());
            }

            @Override
            public void onDownError() {
                BaseInfo baseInfo = info;
                // State is reset both now and again inside the posted runnable; the no-network
                // toast shows only when the network is actually down.
                baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                finalBuilder.setDownloadText(baseInfo);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.setMarketProgress(itemId, 0);
                        info.setDownloadPercent(0);
                        info.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                        viewHolder.setMarketDownloadType(itemId, info.getDownloadType(), mItemColumns == 1);
                        if(!NetworkUtils.isNetworkAvailable()){
                            ToastUtils.showNoNetworkToast();
                        }
                    }
                });
            }

            @Override
            public void onDownPause() {

            }

            @Override
            public void onDownResume() {

            }

        };

        // When the download manager already holds a downloader for this URL, the item is marked
        // downloading and its listener is replaced, so progress goes to the holder bound most
        // recently.
        Downloader downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(info.getDownloadUrl());
        if (downloader != null) {
            info.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
            downloader.setDownloadListener(downListener);
        }
        // The views are set after the possible switch to downloading, so the button matches the
        // item's current state; the boolean arguments mark single-column mode.
        viewHolder.setMarketPreview(itemId, info, mItemColumns);
        viewHolder.setMarketItemTitle(itemId, info.getName());
        viewHolder.setMarketProgress(itemId, info.getDownloadPercent());
        viewHolder.setMarketChecked(itemId, info.getSelectType() == BaseInfo.SELECTED_TYPE, mItemColumns == 1, false);
        viewHolder.setMarketDownloadType(itemId, info.getDownloadType(), mItemColumns == 1);
        // An item click logs a detail event for the request type, sets the page index, then opens
        // the detail dialog or, for stickers, the detail activity.
        viewHolder.setMarketOnClickListener(itemId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseInfo baseInfo = info;
                if (mRequestType.equals("theme")) {
                    AnalyticsUtils.getInstance(mContext).standardClickEvent(
                            "resource_event", "theme_detail_click_id_" + baseInfo.getNetId());
                    mPosition = ColorKeyCenterActivity.TYPE_THEME;

                } else if (mRequestType.equals("emoji")) {
                    AnalyticsUtils.getInstance(mContext).standardClickEvent(
                            "resource_event", "emoji_detail_click_id_" + baseInfo.getNetId());
                    mPosition = ColorKeyCenterActivity.TYPE_EMOJI;

                } else if (mRequestType.equals("sticker")) {
                    AnalyticsUtils.getInstance(mContext).standardClickEvent(
                            "resource_event", "sticker_download_id_" + baseInfo.getNetId());
                    mPosition = ColorKeyCenterActivity.TYPE_STICKER;

                } else if (mRequestType.equals("sound")) {
                    AnalyticsUtils.getInstance(mContext).standardClickEvent(
                            "resource_event", "sound_detail_click_id_" + baseInfo.getNetId());
                    mPosition = ColorKeyCenterActivity.TYPE_SOUND;
                }
                MarketTLogUtils.getInstance().analyticsTlogByPageIndex(mPosition,
                        "detail_show", "show");
                // No dialog or activity is started from a finishing or destroyed activity.
                if (!mFragment.getActivity().isFinishing()
                        && !mFragment.getActivity().isDestroyed()) {
                    // An item flagged for review shows the rating prompt instead of the detail, if
                    // the rate manager agrees to show it.
                    if (baseInfo.getScoreInt() == BaseInfo.SHOULD_REVIEW &&
                            RateManager.getRateInstance().showRatingForDownload(mFragment.getActivity())) {
                        return;
                    }
                    if (!mRequestType.equals("sticker")) {
                        // Dismissing the earlier dialog keeps at most one market dialog open from
                        // this adapter.
                        if (marketDialog != null) {
                            marketDialog.dismiss();
                        }
                        finalBuilder.setDownloadText(baseInfo);
                        marketDialog = finalBuilder.create(mPosition);
                        marketDialog.show();
                    } else {
                        // Stickers need this input method enabled, then current: if it is not
                        // enabled, input settings open and polling starts; if it is not current,
                        // the picker opens; otherwise the detail activity starts with request code
                        // 1, which needs mContext to be an Activity.
                        ColorKeyCenterActivity activity = ((ColorKeyCenterActivity)(mFragment.getActivity()));
                        boolean isThisImeEnabled = UncachedInputMethodManagerUtils.
                                isThisImeEnabled(activity, activity.mImm);
                        if (!isThisImeEnabled) {
                            ((ColorKeyCenterActivity)(mFragment.getActivity())).invokeLanguageAndInputSettings();
                            activity.mHandler.startPollingImeSettings();
                            ToastUtils.showToast(mFragment.getContext(), R.string.activate_colorkey);
                        } else {
                            boolean isCurrentIme =
                                    UncachedInputMethodManagerUtils.isThisImeCurrent(activity, activity.mImm);
                            if (!isCurrentIme) {
                                activity.invokeInputMethodPicker();
                                ToastUtils.showToast(mFragment.getContext(), R.string.choose_colorkey);
                            } else {
                                Intent intent = new Intent(mContext, MarketDetailActivity.class);
                                intent.putExtra("data", baseInfo);
                                ((Activity) mContext).startActivityForResult(intent, 1);
                            }

                        }

                    }
                }
            }
        });

        // Single-column rows get the sticker button handler; multi-column rows get the market
        // button handler below.
        if(mItemColumns == 1) {
            viewHolder.setStickerButtonOnClickeListener(itemId, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BaseInfo baseInfo = info;
                    ColorKeyCenterActivity activity = ((ColorKeyCenterActivity)(mFragment.getActivity()));
                    boolean isThisImeEnabled = UncachedInputMethodManagerUtils.
                            isThisImeEnabled(activity, activity.mImm);
                    if (!isThisImeEnabled) {
                        ((ColorKeyCenterActivity)(mFragment.getActivity())).invokeLanguageAndInputSettings();
                        activity.mHandler.startPollingImeSettings();
                        ToastUtils.showToast(mFragment.getContext(), R.string.activate_colorkey);
                    } else {
                        boolean isCurrentIme = UncachedInputMethodManagerUtils.isThisImeCurrent
                                (activity, activity.mImm);
                        if (!isCurrentIme) {
                            activity.invokeInputMethodPicker();
                            ToastUtils.showToast(mFragment.getContext(), R.string.choose_colorkey);

                        } else {
                            // Only stickers that are not downloaded react to this button;
                            // downloaded or downloading ones do nothing.
                            if(baseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE){
                                if(!NetworkUtils.isNetworkAvailable()){
                                    Toast.makeText(mContext ,R.string.gif_no_network,
                                            Toast.LENGTH_SHORT).show();

                                }else {
                                    // Setting the state before notifyDataSetChanged makes the
                                    // rebound row show the downloading state.
                                    baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                    if(baseInfo instanceof NetStickerInfo) {
                                        MarketTLogUtils.getInstance()
                                                .analyticsTlogMarketDownloadAndApply
                                                        ("download", "sticker_" +
                                                                baseInfo.getNetId(), "direct");
                                        viewHolder.setDownloaderFileTask(baseInfo.getDownloadUrl(),
                                                ImeApplication.getInstance().mStickerDexPath + File.separator,
                                                baseInfo.getFileName(), baseInfo.getNetId(),
                                                mRequestType, downListener);
                                    }
                                    // The rebind also reattaches downListener through the
                                    // downloader lookup by URL in bindView.
                                    MarketAdapter.this.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                }
            });

        } else {
            // The second argument tells the holder whether the item is already downloading when
            // bound.
            viewHolder.setMarketButtonOnClickListener(itemId, info.getDownloadType() == BaseInfo.DOWNLOADING_TYPE, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BaseInfo baseInfo = info;
                    ColorKeyCenterActivity activity = ((ColorKeyCenterActivity)(mFragment.getActivity()));
                    boolean isThisImeEnabled = UncachedInputMethodManagerUtils.
                            isThisImeEnabled(activity, activity.mImm);
                    if (!isThisImeEnabled) {
                        ((ColorKeyCenterActivity)(mFragment.getActivity())).invokeLanguageAndInputSettings();
                        activity.mHandler.startPollingImeSettings();
                        ToastUtils.showToast(mFragment.getContext(), R.string.activate_colorkey);
                    } else {
                        boolean isCurrentIme = UncachedInputMethodManagerUtils.isThisImeCurrent
                                (activity, activity.mImm);
                        if (!isCurrentIme) {
                            activity.invokeInputMethodPicker();
                            ToastUtils.showToast(mFragment.getContext(), R.string.choose_colorkey);

                        } else {
                            // The button's action follows the item's state: downloaded applies it,
                            // not downloaded starts a download, and any other state stops the
                            // running download.
                            if (baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                                if (baseInfo.getSelectType() != BaseInfo.SELECTED_TYPE) {
                                    // The loop stops at the first applied item it finds, so the
                                    // list is expected to hold at most one applied item.
                                    for (T theme : mList) {
                                        if (theme.getSelectType() == BaseInfo.SELECTED_TYPE) {
                                            theme.setSelectType(BaseInfo.UNSELECTED_TYPE);
                                            break;
                                        }
                                    }
                                    analyticsTlogByInfo(baseInfo);
                                    Dialog dialog = finalBuilder.getDialog();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // The fragment applies the item; this handler clears the old
                                    // selection but does not set the new item's select type
                                    // itself.
                                    mFragment.switchTo(baseInfo);

                                }
                            } else if (baseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    ToastUtils.showNoNetworkToast();
                                } else {

                                    // Marking the item downloading and redrawing the button before
                                    // the task starts sends a second tap to the stop branch.
                                    baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                    viewHolder.setMarketDownloadType(itemId, baseInfo.getDownloadType(), mItemColumns == 1);
                                    if (baseInfo instanceof ThemeInfo) {

                                        MarketTLogUtils.getInstance()
                                                .analyticsTlogMarketDownloadAndApply
                                                        ("download", "theme_" +
                                                                baseInfo.getNetId(), "direct");
                                        // Each type downloads into its own directory under the
                                        // application's paths; the net id and request type go to
                                        // the holder along with the shared listener.
                                        viewHolder.setDownloaderFileTask(baseInfo.getDownloadUrl(),
                                                ImeApplication.getInstance().mSkinDexPath + File.separator,
                                                baseInfo.getFileName(), baseInfo.getNetId(),
                                                mRequestType, downListener);
                                    } else if (baseInfo instanceof SoundInfo) {
                                        MarketTLogUtils.getInstance().
                                                analyticsTlogMarketDownloadAndApply
                                                        ("download", "sound_" +
                                                                baseInfo.getNetId(), "direct");
                                        viewHolder.setDownloaderFileTask(baseInfo.getDownloadUrl(),
                                                ImeApplication.getInstance().mSoundDexPath + File.separator,
                                                baseInfo.getFileName(), baseInfo.getNetId(),
                                                mRequestType, downListener);
                                    } else if (baseInfo instanceof EmojiInfo) {
                                        MarketTLogUtils.getInstance().
                                                analyticsTlogMarketDownloadAndApply
                                                        ("download", "emoji_" +
                                                                baseInfo.getNetId(), "direct");
                                        viewHolder.setDownloaderFileTask(baseInfo.getDownloadUrl(),
                                                ImeApplication.getInstance().mEmojiDexPath + File.separator,
                                                baseInfo.getFileName(), baseInfo.getNetId(),
                                                mRequestType, downListener);
                                    }
                                }
                            } else {
                                // The downloader is looked up by URL again at tap time;
                                // stopDownload ignores a null result.
                                Downloader downloader = DownloadManager.getInstance(mContext).
                                        getDownloaderByUrl(baseInfo.getDownloadUrl());
                                stopDownload(downloader);
                            }
                        }
                    }
                }

                // Stops the transfer, then closes it; an IOException from close is only printed.
                private void stopDownload(Downloader downloader) {
                    if (downloader != null) {
                        downloader.stop();
                        try {
                            downloader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        // The theme named in the launching intent gets its detail dialog once, when its row is
        // first bound.
        if (mRequestType.equals("theme")) {
            // Open the detail dialog once for the theme requested through the launching intent
            String watchPackageName = mFragment.getActivity().getIntent().getStringExtra
                    ("type_watch_theme_package_name");
            if (mShowWatchThemeDetail && info.getPackageName().equals(watchPackageName)) {
                finalBuilder.setDownloadText(info);
                marketDialog = finalBuilder.create(mPosition);
                marketDialog.show();
                mShowWatchThemeDetail = false;
            }
        }
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged to refresh the
     * views.
     */
    public void addItems(List<T> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
    }

    /**
     * Clears before copying, so passing the adapter's own list, as from getList, leaves it empty.
     */
    public void setItems(List<T> list) {
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
    }

    public List<T> getList(){
        return mList;
    }

    /**
     * Only 0 changes layout: it pads the first row in getView.
     */
    public void setHeaderViewCount(int headerViewCount){
        mHeaderViewCount = headerViewCount;
    }

    /**
     * Logs apply events only for themes, sounds and emoji; other types log nothing.
     */
    private void analyticsTlogByInfo(BaseInfo baseInfo){
        if (baseInfo instanceof ThemeInfo) {
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply
                    ("apply", "theme_" + baseInfo.getNetId(), "direct");
        } else if(baseInfo instanceof  SoundInfo){
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply
                    ("apply", "sound_" + baseInfo.getNetId(), "direct");
        } else if(baseInfo instanceof  EmojiInfo){
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply
                    ("apply", "emoji_" + baseInfo.getNetId(), "direct");
        }
    }

    /**
     * Stored unchanged; callers must pass row positions, since the download callbacks divide item
     * indexes by the column count before comparing.
     */
    public void setVisibleItem(int firstVisibleItem, int lastVisibleItem) {
        mFirstVisiblePosition = firstVisibleItem;
        mLastVisiblePosition = lastVisibleItem;
    }

    /**
     * True until the dialog for the theme named in the launching intent has been shown.
     */
    public boolean isShowWatchThemeDetail(){
        return mShowWatchThemeDetail;
    }

}
