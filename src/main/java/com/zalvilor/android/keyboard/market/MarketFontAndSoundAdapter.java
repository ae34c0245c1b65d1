/*
 * Shows downloadable sound and font items two per row, and drives each item's download, preview
 * playback and selection. getView picks a row's left and right item, and bindContent sends each
 * one to bindSoundView or bindView, or shows a placeholder when the list holds only a null entry.
 * Each bound item gets a Downloader listener that moves it between the undownloaded, downloading
 * and downloaded states and refreshes the list through the application's global handler. Button
 * and item clicks first make sure this keyboard is enabled and is the current input method, and
 * only then start, stop or apply a download. Results go back to the BaseFragment or the
 * MoreSoundFontActivity host, checking the fragment first.
 */
package com.zalvilor.android.keyboard.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.sound.SoundFragment;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.NetworkUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.view.MarketItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic over BaseInfo, but the sound paths cast items to SoundInfo, so any list bound through
 * sound rows must hold SoundInfo entries.
 */
public class MarketFontAndSoundAdapter<T extends BaseInfo> extends BaseAdapter {
    protected Context mContext;
    private int mLayoutId;
    /**
     * Backing list for all rows: item 2k fills the left slot of row k and item 2k+1 fills the
     * right slot. setSoundItems puts a single null here for an empty list, and bindContent shows
     * that null as a placeholder.
     */
    protected List<T> mSoundList = new ArrayList<>();
    /**
     * Column count passed to setMarketPreview for every item; the two shorter constructors use 2.
     */
    private int mItemColumns;
    /**
     * Callbacks always check mFragment before mActivity, so when both are set the fragment
     * receives the results.
     */
    private BaseFragment mFragment;
    private MoreSoundFontActivity mActivity;
    private boolean mIsHideTitle;
    /**
     * Page index sent with the detail_show log event. It starts at 0 and becomes
     * ColorKeyCenterActivity.TYPE_SOUND once a SoundInfo item is tapped in a bindView row, then
     * keeps that value for later clicks.
     */
    int mPosition = 0;
    /**
     * Read once at construction; playback builds file paths from it, while each download task
     * re-reads mSoundDexPath when it starts.
     */
    private String mSoundPath = ImeApplication.getInstance().mSoundDexPath + File.separator;

    /**
     * Fragment-hosted adapter with two columns; mActivity stays null.
     */
    public MarketFontAndSoundAdapter(Context context, int layoutId, BaseFragment fragment) {
        this(context, layoutId, fragment, null, 2);
    }

    /**
     * Activity-hosted adapter with two columns; mFragment stays null.
     */
    public MarketFontAndSoundAdapter(Context context, int layoutId, MoreSoundFontActivity activity) {
        this(context, layoutId, null, activity, 2);
    }

    /**
     * Context may be null here; getView then takes the parent's context before anything else uses
     * it.
     */
    public MarketFontAndSoundAdapter(Context context, int layoutId, BaseFragment fragment, MoreSoundFontActivity activity, int colums) {
        mItemColumns = colums;
        mContext = context;
        mLayoutId = layoutId;
        mFragment = fragment;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Two items per row, rounded up: 5 items give (5+1)/2 = 3 rows, and the last row has only
        // a left item. A list holding only the null placeholder gives one row.
        return (mSoundList.size() + 1) / 2;
    }

    @Override
    public T getItem(int position) {
        // Takes an item index, not a row index; bindContent passes position * 2 and position * 2 +
        // 1. An index past the end throws IndexOutOfBoundsException, which is why the right item
        // is checked against the size first.
        return mSoundList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get BaseFragment's context is null, so get parent's context.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        MarketViewHolder viewHolder = MarketViewHolder.get(
                mContext, convertView, parent, mLayoutId, position);
        // Divider size in pixels, used only as the top padding of the first row's title.
        int padding = (int) mContext.getResources().getDimension(R.dimen.market_item_divider);
        // Uses the same bound as getCount(), so every row the list requests satisfies it and is
        // bound through the sound branch.
        boolean isBindSound = position < (mSoundList.size() + 1) / 2;
        // The right item exists only when its index is inside the list. With 5 items, row 2 tests
        // 5 < 5, which is false, so its right slot is hidden.
        bindContent(isBindSound, viewHolder, position, position * 2 + 1 < mSoundList.size());

        // Only the first row's title gets the top padding.
        if (position == 0) {
            View title = viewHolder.getView(R.id.title);
            title.setPadding(0, padding, 0, 0);
        }
        return viewHolder.getConverterView();
    }

    /**
     * Binds the left slot (index position*2) and, when bindRightData is true, the right slot
     * (position*2+1) of one row. isBindSound chooses between bindSoundView and bindView, and also
     * picks which empty-list message the placeholder shows.
     */
    private void bindContent(boolean isBindSound, MarketViewHolder viewHolder, int position, boolean bindRightData) {
        if (isBindSound) {
            // A null left item is the placeholder that setSoundItems adds for an empty list.
            if (getItem(position * 2) != null) {
                bindSoundView(viewHolder, R.id.single_market_item, R.id.left_play, getItem(position * 2), position * 2);
                // Undoes any placeholder an earlier bind left on this row's views, since the
                // placeholder and the item share the same row layout.
                hideNullItemView(viewHolder);
            } else {
                // The placeholder path does not touch right_item; bindRightData below decides it,
                // and for the single-null list that value is false.
                prepareNullItemView(viewHolder, mContext.getResources().getString(R.string.market_tones_null_item_message));
            }
        } else {
            if (getItem(position * 2) != null) {
                bindView(viewHolder, R.id.single_market_item, R.id.left_play, getItem(position * 2));
                hideNullItemView(viewHolder);
            } else {
                prepareNullItemView(viewHolder, mContext.getResources().getString(R.string.market_fonts_null_item_message));
            }
        }
        if (bindRightData) {
            viewHolder.setViewVisibility(R.id.right_item, View.VISIBLE);
            if (isBindSound) {
                bindSoundView(viewHolder, R.id.right_item, R.id.right_play, getItem(position * 2 + 1), position * 2 + 1);
            } else {
                bindView(viewHolder, R.id.right_item, R.id.right_play, getItem(position * 2 + 1));
            }
        } else {
            // INVISIBLE rather than GONE keeps the right slot's space in the layout when a row has
            // only a left item.
            viewHolder.setViewVisibility(R.id.right_item, View.INVISIBLE);
        }
    }

    /**
     * Binds a non-sound item: hides its play control, builds a download listener that captures
     * this viewHolder and item, then sets the preview, title, download state and both click
     * handlers.
     */
    private void bindView(final MarketViewHolder viewHolder, final int itemId, int playId, final T t) {
        viewHolder.setViewVisibility(playId, View.GONE);
        Downloader.OnDownListener onDownListener = new Downloader.OnDownListener() {
            @Override
            public void onDownStart() {
                // Resets the progress drawn on this item's view as soon as a download begins.
                viewHolder.setMarketProgress(itemId, 0);
            }

            @Override
            public void onDownPause() {

            }

            @Override
            public void onDownFinish() {
                // Marks the item downloaded and hands it to the host's afterDownload directly on
                // the callback's thread; bindSoundView posts this step instead.
                t.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                if (mFragment != null) {
                    mFragment.afterDownload(t);
                } else if (mActivity != null){
                    mActivity.afterDownload(t);
                }
            }

            @Override
            public void onDownError() {
                // A failure returns the item to undownloaded so its button offers a new download.
                // The refresh is posted through the global handler, and the toast appears only
                // when the network is down.
                t.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.showNoNetworkToast();
                        }
                    }
                });
            }

            @Override
            public void onDownProgress(final long downloadedLength, final long totalLength) {

                // The percentage is computed as downloaded * 100 / total in long math, so 512 of
                // 2048 bytes gives 25. A totalLength of 0 would throw ArithmeticException inside
                // the posted runnable.
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.setMarketProgress(itemId, (int) (downloadedLength * 100 / totalLength));
                    }
                });
            }

            @Override
            public void onDownResume() {

            }

            @Override
            public void onDownStop() {
                // Clears the progress and returns the item to undownloaded, then posts a refresh
                // so the button state is redrawn.
                viewHolder.setMarketProgress(itemId, 0);
                t.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // A downloader still registered for this URL means a download is already running. The item
        // is then shown as downloading and that downloader is given this bind's listener, so
        // progress reaches the views now showing the item.
        Downloader downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(t.getDownloadUrl());
        if (downloader != null) {
            t.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
            downloader.setDownloadListener(onDownListener);
        }

        // The state drawn here is read after the downloader check, so a running download shows as
        // downloading.
        viewHolder.setMarketPreview(itemId, t, mItemColumns);
        viewHolder.setMarketItemTitle(itemId, t.getName());
        viewHolder.setMarketDownloadType(itemId, t.getDownloadType(), false);
        // Tapping the item body logs analytics, then forwards to the market button with
        // callOnClick, so both taps share the same input-method checks and download handling.
        viewHolder.setMarketOnClickListener(itemId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (t instanceof SoundInfo) {
                    AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "sound_detail_click_id_" + t.getNetId());
                    mPosition = ColorKeyCenterActivity.TYPE_SOUND;
                }
                // mPosition may still hold the value left by an earlier click.
                MarketTLogUtils.getInstance().analyticsTlogByPageIndex(mPosition,"detail_show","show");
                // Drops the forwarded click when the fragment's activity is finishing or
                // destroyed; an activity host is not checked here.
                if (mFragment != null && (mFragment.getActivity().isFinishing() || mFragment.getActivity().isDestroyed())) {
                    return;
                }
                // The downloading flag picks which button getMarketButton returns; it matches the
                // flag used when the button listener is registered below.
                viewHolder.getMarketButton(itemId, t.getDownloadType() == BaseInfo.DOWNLOADING_TYPE).callOnClick();
            }
        });
        // The button checks in order: keyboard enabled, then keyboard current, then the download
        // toggle. The fragment branches cast the fragment's activity to ColorKeyCenterActivity, so
        // a fragment host must live inside that activity.
        viewHolder.setMarketButtonOnClickListener(
                itemId,
                t.getDownloadType() == BaseInfo.DOWNLOADING_TYPE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the keyboard is not enabled, this opens language and input settings
                        // and starts polling so the app notices when it becomes enabled; the click
                        // does nothing else.
                        if (mFragment != null && !UncachedInputMethodManagerUtils.isThisImeEnabled(mFragment.getActivity(),
                                ((ColorKeyCenterActivity) mFragment.getActivity()).mImm)) {
                            ((ColorKeyCenterActivity) mFragment.getActivity()).invokeLanguageAndInputSettings();
                            ((ColorKeyCenterActivity) mFragment.getActivity()).mHandler.startPollingImeSettings();
                            ToastUtils.showToast(mFragment.getContext(), R.string.activate_colorkey);
                        } else if (mActivity != null && !UncachedInputMethodManagerUtils.isThisImeEnabled(mContext,
                                mActivity.mImm)) {
                            // The same enable step for an activity host, using the adapter's
                            // context.
                            mActivity.invokeLanguageAndInputSettings();
                            mActivity.mHandler.startPollingImeSettings();
                            ToastUtils.showToast(mContext, R.string.activate_colorkey);
                        } else if (mFragment != null && !UncachedInputMethodManagerUtils.isThisImeCurrent(mFragment.getContext(),
                                ((ColorKeyCenterActivity) mFragment.getActivity()).mImm)) {
                            ((ColorKeyCenterActivity) mFragment.getActivity()).invokeInputMethodPicker();
                            // When the keyboard is enabled but not current, the input method
                            // picker is opened and this toast asks the user to choose it.
                            ToastUtils.showToast(mFragment.getContext(), R.string.choose_colorkey);
                        } else if (mActivity != null && !UncachedInputMethodManagerUtils.isThisImeCurrent(mContext,
                                mActivity.mImm)) {
                            mActivity.invokeInputMethodPicker();
                            ToastUtils.showToast(mContext, R.string.choose_colorkey);
                        } else {
                            if (mActivity != null) {
                                // Set only for an activity host, and set even when the click then
                                // ends at the no-network return.
                                SharedPreferencesUtils.put("sound_need_fresh", true);
                            }
                            // Only an undownloaded item starts a download. Any other state,
                            // including downloaded, takes the else branch, which stops a running
                            // downloader and resets the item to undownloaded.
                            if (t.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    ToastUtils.showNoNetworkToast();
                                    // Returns before the refresh, leaving the item's state
                                    // unchanged.
                                    return;
                                }
                                // The state becomes downloading before the task starts, so the
                                // refresh at the end draws the in-progress button. A download task
                                // is started here only for SoundInfo items, into the sound
                                // directory under their file name.
                                t.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                if (t instanceof SoundInfo) {
                                    MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("download", "sound_" + t.getNetId(), "direct");
                                    viewHolder.setDownloaderFileTask(t.getDownloadUrl(), ImeApplication.getInstance().mSoundDexPath + File.separator,
                                            t.getFileName(), t.getNetId(), "sound", onDownListener);
                                }
                            } else {
                                // stop() is called only when a downloader exists for this URL; the
                                // state is reset either way.
                                Downloader downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(t.getDownloadUrl());
                                if (downloader != null) {
                                    downloader.stop();
                                }
                                t.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                            }
                            // Redraws every row so the new download type shows on the button.
                            notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    /**
     * Binds a sound item. Besides the download button it has a play control that can download a
     * sound and then preview it, and the button of a downloaded sound applies it through switchTo.
     * position is the item's index in mSoundList, used by the item click.
     */
    private void bindSoundView(final MarketViewHolder viewHolder, final int itemId, final int playId, final T t, final int position) {
        // Play control: a loading spinner while downloading, the play icon when the item is the
        // selected one, hidden otherwise.
        if (t.getDownloadType() == BaseInfo.DOWNLOADING_TYPE) {
            viewHolder.setViewVisibility(playId, View.VISIBLE);
            showSoundPlay(viewHolder, itemId, false);
        } else if (t.getSelectType() == BaseInfo.SELECTED_TYPE) {
            viewHolder.setViewVisibility(playId, View.VISIBLE);
            showSoundPlay(viewHolder, itemId, true);
        } else {
            viewHolder.setViewVisibility(playId, View.GONE);
        }

        final Downloader.OnDownListener onDownListener = new Downloader.OnDownListener() {
            @Override
            public void onDownStart() {
                // Downloads started from the play control set use type LODINGPLAY first, so they
                // neither reset the button's progress nor move the item into the downloading
                // state; only button-started downloads do.
                if (((SoundInfo) t).getUseType() != SoundInfo.LODINGPLAY) {
                    viewHolder.setMarketProgress(itemId, 0);
                    t.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                }
            }

            @Override
            public void onDownPause() {

            }

            @Override
            public void onDownFinish() {
                // Marks the sound usable. The posted runnable reports to the host first and then
                // plays the file from mSoundPath, so a finished download is previewed right away.
                t.setDownloadType(BaseInfo.DOWNLOADED_TYPE);
                ((SoundInfo) t).setUseType(SoundInfo.CANUSE);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFragment != null) {
                            mFragment.afterDownload(t);
                        } else if (mActivity != null){
                            mActivity.afterDownload(t);
                        }
                        CustomSoundManager.getVoiceManagerInstances(mContext).playText(mSoundPath + t.getFileName());
                    }
                });
            }

            @Override
            public void onDownError() {
                // A failure marks the sound unusable, swaps the spinner back to the play icon and
                // refreshes; the toast appears only when the network is down.
                t.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                ((SoundInfo) t).setUseType(SoundInfo.CANNOTUSE);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showSoundPlay(viewHolder, itemId, true);
                        notifyDataSetChanged();
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.showNoNetworkToast();
                        }
                    }
                });
            }

            @Override
            public void onDownProgress(final long downloadedLength, final long totalLength) {

            }

            @Override
            public void onDownResume() {

            }

            @Override
            public void onDownStop() {
                // The same reset as bindView's stop handler, and it also marks the sound unusable.
                viewHolder.setMarketProgress(itemId, 0);
                t.setDownloadType(BaseInfo.UNDOWNLOADED_TYPE);
                ((SoundInfo) t).setUseType(SoundInfo.CANNOTUSE);
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };

        // Same as in bindView: a download still running for this URL keeps reporting to the views
        // now showing this item.
        Downloader downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(t.getDownloadUrl());
        if (downloader != null) {
            t.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
            downloader.setDownloadListener(onDownListener);
        }

        viewHolder.setMarketPreview(itemId, t, mItemColumns);
        viewHolder.setMarketItemTitle(itemId, t.getName());

        // Play tap: an undownloaded sound is downloaded with the spinner shown and then played by
        // onDownFinish; a downloaded one plays at once; a downloading one is ignored.
        viewHolder.setPlayView(playId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (t.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                            if (NetworkUtils.isNetworkAvailable() || t.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                                ((SoundInfo) t).setUseType(SoundInfo.LODINGPLAY);
                                // LODINGPLAY was set just before, so onDownStart leaves the button
                                // state alone and only the spinner shows progress.
                                showSoundPlay(viewHolder, itemId, false);
                                viewHolder.setDownloaderFileTask(t.getDownloadUrl(), ImeApplication.getInstance().mSoundDexPath + File.separator,
                                            t.getFileName(), t.getNetId(), "sound", onDownListener);
                            } else {
                                ToastUtils.showNoNetworkToast();
                            }
                        } else if (t.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                            // Play the downloaded sound.
                            CustomSoundManager.getVoiceManagerInstances(mContext).playText(mSoundPath + t.getFileName());
                        }
                    }
                }
        );

        // Item body tap: after the same enable and current-keyboard checks, it logs the detail
        // view. If no host is finishing or destroyed, it then marks the item to show its play
        // control, shows the spinner and triggers the item view's own button click.
        viewHolder.setMarketOnClickListener(itemId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFragment != null && !UncachedInputMethodManagerUtils.isThisImeEnabled(mFragment.getActivity(),
                        ((ColorKeyCenterActivity) mFragment.getActivity()).mImm)) {
                    ((ColorKeyCenterActivity) mFragment.getActivity()).invokeLanguageAndInputSettings();
                    ((ColorKeyCenterActivity) mFragment.getActivity()).mHandler.startPollingImeSettings();
                    ToastUtils.showToast(mFragment.getContext(), R.string.activate_colorkey);
                } else if (mActivity != null && !UncachedInputMethodManagerUtils.isThisImeEnabled(mContext,
                        mActivity.mImm)) {
                    mActivity.invokeLanguageAndInputSettings();
                    mActivity.mHandler.startPollingImeSettings();
                    ToastUtils.showToast(mContext, R.string.activate_colorkey);
                } else if (mFragment != null && !UncachedInputMethodManagerUtils.isThisImeCurrent(mFragment.getContext(),
                        ((ColorKeyCenterActivity) mFragment.getActivity()).mImm)) {
                    ((ColorKeyCenterActivity) mFragment.getActivity()).invokeInputMethodPicker();
                    ToastUtils.showToast(mFragment.getContext(), R.string.choose_colorkey);
                } else if (mActivity != null && !UncachedInputMethodManagerUtils.isThisImeCurrent(mContext,
                        mActivity.mImm)) {
                    mActivity.invokeInputMethodPicker();
                    ToastUtils.showToast(mContext, R.string.choose_colorkey);
                } else {
                    if (t instanceof SoundInfo) {
                        AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event", "sound_detail_click_id_" + t.getNetId());
                    }
                    MarketTLogUtils.getInstance().analyticsTlogByPageIndex(mPosition,"detail_show","show");
                    // Both hosts are checked here, and a null host passes its check, so only a
                    // host that is set must still be alive.
                    if ((mFragment == null || (!mFragment.getActivity().isFinishing() && !mFragment.getActivity().isDestroyed()))) {
                        if ((mActivity == null || (!mActivity.isFinishing() && !mActivity.isDestroyed()))) {
                            ((SoundInfo) mSoundList.get(position)).setIsShowPlay(true);
                            viewHolder.setViewVisibility(playId, View.VISIBLE);
                            showSoundPlay(viewHolder, itemId, false);
                            ((MarketItemView) viewHolder.getView(itemId)).buttonClick();
                        }
                    }
                }
            }
        });

        // Sound button: an undownloaded sound starts downloading as in bindView, and a downloaded
        // one is applied through the host's switchTo and played. A downloading one is ignored;
        // unlike bindView, no downloader is stopped and the list is not refreshed here.
        viewHolder.setMarketButtonOnClickListener(itemId, t.getDownloadType() == BaseInfo.DOWNLOADING_TYPE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFragment != null && !UncachedInputMethodManagerUtils.isThisImeEnabled(mFragment.getContext(),
                                ((ColorKeyCenterActivity) mFragment.getActivity()).mImm)) {
                            ((ColorKeyCenterActivity) mFragment.getActivity()).invokeLanguageAndInputSettings();
                            ((ColorKeyCenterActivity) mFragment.getActivity()).mHandler.startPollingImeSettings();
                            ToastUtils.showToast(mFragment.getContext(), R.string.activate_colorkey);
                        }else if (mActivity != null && !UncachedInputMethodManagerUtils.isThisImeEnabled(mContext,
                                mActivity.mImm)) {
                            mActivity.invokeLanguageAndInputSettings();
                            mActivity.mHandler.startPollingImeSettings();
                            ToastUtils.showToast(mContext, R.string.activate_colorkey);
                        } else if (mFragment != null && !UncachedInputMethodManagerUtils.isThisImeCurrent(mFragment.getContext(),
                                ((ColorKeyCenterActivity) mFragment.getActivity()).mImm)) {
                            ((ColorKeyCenterActivity) mFragment.getActivity()).invokeInputMethodPicker();
                            ToastUtils.showToast(mFragment.getContext(), R.string.choose_colorkey);
                        } else if (mActivity != null && !UncachedInputMethodManagerUtils.isThisImeCurrent(mContext,
                                mActivity.mImm)) {
                            mActivity.invokeInputMethodPicker();
                            ToastUtils.showToast(mContext, R.string.choose_colorkey);
                        } else {
                            if (mActivity != null) {
                                SharedPreferencesUtils.put("sound_need_fresh", true);
                            }
                            if (t.getDownloadType() == BaseInfo.UNDOWNLOADED_TYPE) {
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    ToastUtils.showNoNetworkToast();
                                    return;
                                }
                                // The state becomes downloading before the task starts, with no
                                // refresh in this handler, so the new state shows at the next
                                // bind.
                                t.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
                                if (t instanceof SoundInfo) {
                                    MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("download", "sound_" + t.getNetId(), "direct");
                                    viewHolder.setDownloaderFileTask(t.getDownloadUrl(), ImeApplication.getInstance().mSoundDexPath + File.separator,
                                            t.getFileName(), t.getNetId(), "sound", onDownListener);
                                }
                            } else if (t.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
                                // A fragment host is cast to SoundFragment here, so sound rows
                                // with a fragment host need a SoundFragment.
                                if (mFragment != null) {
                                    ((SoundFragment)mFragment).switchTo(t);
                                } else if (mActivity != null){
                                    mActivity.switchTo(t);
                                }
                                // Play the downloaded sound.
                                CustomSoundManager.getVoiceManagerInstances(mContext).playText(mSoundPath + t.getFileName());
                            }
                        }
                    }
                }
        );
    }

    /**
     * isNormal true shows the play icon and hides the spinner; false does the reverse. Both views
     * are set on every call so they never show together.
     */
    private void showSoundPlay(MarketViewHolder viewHolder, int itemId, boolean isNormal) {
        int showView = isNormal ? R.id.iv_play : R.id.iv_loading;
        int hideView = isNormal ? R.id.iv_loading : R.id.iv_play;
        viewHolder.setPlayViewVisibility(itemId, showView, View.VISIBLE);
        viewHolder.setPlayViewVisibility(itemId, hideView, View.GONE);
    }

    /**
     * A null list is ignored and the current items stay. Nothing is refreshed here, so callers
     * call notifyDataSetChanged themselves.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            setSoundItems(items);
        }
    }

    /**
     * Clears the show-play flag on every non-null item, skipping the null placeholder. Each item
     * is cast to SoundInfo, and the list is not refreshed.
     */
    public void resetShowPlayType() {
        for (T t : mSoundList) {
            if (t == null) {
                continue;
            }
            if (((SoundInfo)t).isShowPlay()) {
                ((SoundInfo)t).setIsShowPlay(false);
            }
        }
    }

    /**
     * Replaces the contents; an empty list becomes a single null so that one placeholder row
     * appears. items must not be null, since only setItems checks for that.
     */
    public void setSoundItems(List<T> items) {
        mSoundList.clear();
        if (items.size() > 0) {
            mSoundList.addAll(items);
        } else {
            mSoundList.add(null);
        }
    }

    /**
     * Like setSoundItems, but an empty list stays empty, so getCount() returns 0 and no
     * placeholder row is shown.
     */
    public void setNoLimitSoundItems(List<T> items) {
        mSoundList.clear();
        if (items.size() > 0) {
            mSoundList.addAll(items);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter the rows
     * without a refresh.
     */
    public List<T> getSoundList() {
        return mSoundList;
    }

    /**
     * Shows the empty-list message in place of the left item. A tap calls go2faceBook only for a
     * fragment host; with an activity host it does nothing. The listener is set again on every
     * bind.
     */
    private void prepareNullItemView(MarketViewHolder viewHolder, String message) {
        View nullItem = viewHolder.getView(R.id.null_item_layout);
        nullItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFragment != null) {
                    mFragment.go2faceBook(mContext);
                }
            }
        });
        viewHolder.setViewVisibility(R.id.single_market_item, View.INVISIBLE);
        nullItem.setVisibility(View.VISIBLE);
        TextView textViewMes = (TextView) viewHolder.getView(R.id.null_item_mes);
        textViewMes.setText(message);
    }

    private void hideNullItemView(MarketViewHolder viewHolder) {
        // Restores the item view and hides the placeholder; both visibilities stay on a row's
        // views from one bind to the next, so each bind must set them.
        viewHolder.setViewVisibility(R.id.single_market_item, View.VISIBLE);
        viewHolder.setViewVisibility(R.id.null_item_layout, View.INVISIBLE);
    }

    public void setIsHideTitle(boolean hide) {
        mIsHideTitle = hide;
    }

    /**
     * Logs an apply event only for SoundInfo items, tagged "sound_" plus the item's net id; items
     * of other types are not logged.
     */
    private void analyticsTlogByInfo(T info) {
        if (info instanceof SoundInfo) {
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("apply",
                    "sound_" + info.getNetId(), "direct");
        }
    }
}
