/*
 * Binds one market sticker item to a list row, showing its preview, title, progress and download
 * state, and wiring its download button. Each bind creates a fresh download listener. If
 * DownloadManager already has a downloader for the item's URL, the listener is attached to it so
 * progress keeps showing. Clicking the button first makes sure this keyboard is enabled and
 * current. It then starts a zip download into the sticker directory for items not yet downloaded.
 * Callbacks write state into the shared BaseInfo item, post view updates through the application
 * handler, and tell the fragment when a download finishes.
 */
package com.zalvilor.android.keyboard.adapter;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.BaseFragment;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.view.MarketItemView;

import java.io.File;

/**
 * Row holder whose fragment receives afterDownload after each finished download and whose
 * marketItemView shows the download state.
 */
public class VHForSticker<T extends BaseInfo> extends BaseVH<T> {
    private MarketItemView marketItemView;
    private BaseFragment mFragment;

    /**
     * The click handler casts mContext to ColorKeyCenterActivity, so this holder only works where
     * that cast holds.
     */
    public VHForSticker(BaseFragment baseFragment, ViewGroup parent, @LayoutRes int res) {
        super(baseFragment.getActivity(), parent, res);
        mFragment = baseFragment;
        initView();
    }

    private void initView() {
        marketItemView = (MarketItemView) getView(R.id.single_market_item);
    }

    @Override
    protected void setData(T item) {
        mode = item;
        setMarketPreview(item);
        setMarketItemTitle(item.getName());
        setMarketProgress(item.getDownloadPercent());
        setMarketButtonOnClickeListener(item);
        setMarketDownloadType(item.getDownloadType());
    }

    private void setMarketPreview(BaseInfo mode) {
        ImageView imageView = (ImageView) getView(R.id.img_preview);
        String path;
        // download type 2 means the item is already downloaded, so use the local preview
        if (mode.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
            path = mode.getPreviewFilePath();
        } else {
            path = mode.getPreviewNetUrl();
        }
        // Covers a downloaded item with no local preview path, for example an empty file path, by
        // falling back to the network URL.
        if (TextUtils.isEmpty(path)) {
            path = mode.getPreviewNetUrl();
        }
        // Glide loads asynchronously and shows colorkey_theme until the image arrives; the view is
        // drawn on a software layer.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Glide.with(ImeApplication.getInstance()).load(path).crossFade().placeholder(R.drawable.colorkey_theme).into(imageView);
    }

    private void setMarketItemTitle(String title) {
        TextView titleView = (TextView) getView(R.id.tv_title);
        titleView.setText(title);
    }

    /**
     * Public so progress can be refreshed from outside a full bind; the percent goes straight to
     * the ProgressBar.
     */
    public void setMarketProgress(int percent) {
        ProgressBar progress = (ProgressBar) getView(R.id.pb_download);
        progress.setProgress(percent);
    }

    /**
     * marketItemView decides how each type code is displayed.
     */
    protected void setMarketDownloadType(int type) {
        marketItemView.setOneDownloadType(type);


    }


    /**
     * Listener for the current bind only; callbacks compare themselves to it by identity.
     */
    private Downloader.OnDownListener mDownListener;

    public void setMarketButtonOnClickeListener(final BaseInfo baseInfo) {
        // A new listener is made on every bind and kept in mDownListener. When the holder is
        // rebound, the older listener no longer equals the field, so its callbacks leave the view
        // alone.
        mDownListener = new Downloader.OnDownListener() {
            @Override
            public void onDownStart() {
                // Only the stored percent is reset here; the view is left unchanged.
                baseInfo.setDownloadPercent(0);
            }

            @Override
            public void onDownPause() {
            }

            @Override
            public void onDownFinish() {
                // The item is updated even if the row was rebound, so a later bind of this item
                // shows it as downloaded.
                baseInfo.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                // only update the view if it is still bound to this download
                if (mDownListener == this) {
                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setMarketDownloadType(BaseInfo.DOWNLOADED_TYPE);
                        }
                    });
                }
                // The fragment is notified whether or not the row is still bound to this item.
                mFragment.afterDownload(baseInfo);
            }

            @Override
            public void onDownError() {
                // Resetting to undownloaded and zero lets a later click start the download again.
                baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                baseInfo.setDownloadPercent(0);
                if (mDownListener == this) {
                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setMarketProgress(0);
                            setMarketDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                        }
                    });
                }
            }

            @Override
            public void onDownProgress(long completed, long total) {
                // Both values are long, so the product cannot overflow int before the cast. For
                // example, completed 512 and total 2048 give 51200 / 2048 = 25.
                baseInfo.setDownloadPercent((int) (completed * 100 / total));
                // The view is updated through the application handler instead of directly from the
                // download callback, and only while it is still bound to this download.
                if (mDownListener == this) {
                    ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setMarketProgress(baseInfo.getDownloadPercent());
                        }
                    });
                }
            }

            @Override
            public void onDownResume() {
            }

            @Override
            public void onDownStop() {
                // A stop resets the item like an error but posts no view update.
                baseInfo.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                baseInfo.setDownloadPercent(0);
            }
        };
        // A download already running for this URL is taken over. Its callbacks now go to this
        // bind's listener, so a recycled or rebound row keeps showing its progress.
        Downloader downLoader = DownloadManager.getInstance(ImeApplication.getInstance()).getDownloaderByUrl(baseInfo.getDownloadUrl());
        if (null != downLoader){
            baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
            downLoader.setDownloadListener(mDownListener);
        }
        View buttonView = getView(R.id.img_checkbox);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorKeyCenterActivity mainActivity = (ColorKeyCenterActivity) mContext;
                // If the keyboard is not enabled, the settings screen opens, polling starts, and
                // nothing is downloaded.
                if (!UncachedInputMethodManagerUtils.isThisImeEnabled(mainActivity, mainActivity.mImm)) {
                    mainActivity.invokeLanguageAndInputSettings();
                    mainActivity.mHandler.startPollingImeSettings();
                    ToastUtils.showToast(mContext, R.string.activate_colorkey);
                    return;
                }
                // Enabled but not selected: the input method picker opens and the click ends.
                if (!UncachedInputMethodManagerUtils.isThisImeCurrent(mainActivity, mainActivity.mImm)) {
                    mainActivity.invokeInputMethodPicker();
                    ToastUtils.showToast(mContext, R.string.choose_colorkey);
                    return;
                }


                // Only undownloaded items start a download; clicks on downloading or downloaded
                // items do nothing.
                if (baseInfo.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                    //网络不可用
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(mContext, R.string.gif_no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The item is marked downloading before the download starts, so further taps
                    // fail the check above and cannot start a second download.
                    baseInfo.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                    MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("download",
                            "sticker_" + baseInfo.getNetId(),
                            "direct");
                    AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "sticker_download_id_" + baseInfo.getNetId());
                    // The file is saved as mStickerDexPath plus separator plus the item's file
                    // name with ".zip", and it reports to this bind's listener.
                    Downloader downloader = new Downloader(mContext, baseInfo.getDownloadUrl(), ImeApplication.getInstance().mStickerDexPath + File.separator,
                            baseInfo.getFileName() + ".zip", mDownListener);
                    DownloadManager.getInstance(mContext).download(downloader);
                    // The row switches to the downloading state at once rather than waiting for
                    // onDownStart, which does not touch the view.
                    setMarketDownloadType(BaseInfo.DOWNLOADING_TYPE);
                    return;
                }


            }

        });
    }

    /**
     * Header row holder that only keeps its item and binds nothing to views.
     */
    public static class VHForHeader<T extends BaseInfo> extends BaseVH<T> {
        public VHForHeader(View inflate) {
            super(inflate);
        }

        @Override
        protected void setData(T mode) {
            this.mode = mode;
        }
    }

    /**
     * Footer row holder that, like the header, only keeps its item.
     */
    public static class VHForFooter<T extends BaseInfo> extends BaseVH<T> {
        public VHForFooter(View inflate) {
            super(inflate);
        }

        @Override
        protected void setData(T mode) {
            this.mode = mode;
        }
    }
}
