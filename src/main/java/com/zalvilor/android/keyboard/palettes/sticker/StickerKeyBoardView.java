/*
 * Shows a grid of stickers inside the keyboard and sends the one the user taps. setStickerFactory
 * must run before setShowTerm or a tap, because both use the factory and listener it stores.
 * setShowTerm picks the content by the term's runtime type: recents, a pack's URLs, or an
 * asynchronous tag request that reports back through preReuquest, handSuccess and handError. A tap
 * decodes the sticker through ImageManager; send then either shares the local file with the
 * current editor's app or types the URL, and records the sticker as recent. cacheEvent also stores
 * an insertion event in a local database. The loading bar, grid and failed view are switched so
 * that normally only one is visible.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.OnItemClickListerner;
import com.zalvilor.android.keyboard.adapter.StickerRecyclerAdapter;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.palettes.PalettesFailedView;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.ShareUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerKeyBoardView extends FrameLayout implements OnUpdateUIListener<StickerInfo>, OnItemClickListerner<StickerInfo> {

    /**
     * Grid columns: 4 in portrait and 5 in landscape, chosen once in initView.
     */
    private final static int PORTRAIT_COUNT = 4;
    private final static int LANDSCAPE_COUNT = 5;
    private RecyclerView mRecylerView;
    private StickerRecyclerAdapter mAdapter;
    private StickerFactory mDataFactory;
    /**
     * Send type handed to every adapter through setGifType and to ImageDecodeTask; it stays 0
     * until setStickerFactory runs.
     */
    private int mSendType;
    private int mColumnCount = PORTRAIT_COUNT;
    private ProgressBar mLoadingBar;
    private PalettesFailedView mFailedView;
    private KeyboardActionListener mKeyboardActionListener;
    /**
     * Last tag category requested, kept so the retry listener in the no-data failed view can
     * request the same tag again.
     */
    private CategoryWrap mCategoryWrap;
    private int mGifFailedTextColor;
    /**
     * User token read from preferences once in initView, defaulting to "", and sent as
     * user_remote_id in every event.
     */
    private String mToken;

    public StickerKeyBoardView(Context context) {
        super(context);
    }

    public StickerKeyBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickerKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so findViewById in initView works
        // here; initView runs first, then setupTheme picks the failed-view text colour.
        initView();
        setupTheme();
    }

    public void initView() {
        mRecylerView = (RecyclerView) findViewById(R.id.sticker_waterfall);
        // Orientation is read only here, so a later rotation keeps the column count chosen at
        // inflation.
        mColumnCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? LANDSCAPE_COUNT : PORTRAIT_COUNT;
        mRecylerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        // Starts with an empty list so the grid has an adapter before any data arrives. mSendType
        // is still 0 here, since setStickerFactory can only be called once inflation has returned
        // the instance.
        mAdapter = new StickerRecyclerAdapter(new ArrayList<StickerInfo>(), this);
        mAdapter.setGifType(mSendType);
        mRecylerView.setAdapter(mAdapter);
        mRecylerView.addItemDecoration(new RecycleViewDivider(getContext(), 1));
        mLoadingBar = (ProgressBar) findViewById(R.id.sticker_loading);
        mFailedView = (PalettesFailedView) findViewById(R.id.palettes_failed_parent);
        mToken = (String) SharedPreferencesUtils.get("user_token", "");

    }

    public void setupTheme() {
        // A self-defined theme supplies the colour; otherwise it comes from resources. It is
        // computed once, so a later theme change needs another call.
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mGifFailedTextColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
        } else {
            mGifFailedTextColor = getContext().getResources().getColor(R.color.gif_fail_text_color);
        }
    }

    /**
     * Uses the factory passed in rather than mDataFactory and calls reloadRecent instead of
     * getRecentStickers. It builds a fresh adapter without replacing mAdapter, or shows the
     * no-recent message in the themed colour when the list is empty.
     */
    public void reloadRecent(StickerFactory dataFactory) {
        List<StickerInfo> recents = dataFactory.reloadRecent();
        if (recents.size() > 0) {

            mRecylerView.setVisibility(VISIBLE);
            mFailedView.setVisibility(GONE);
            if (mRecylerView != null) {
                mRecylerView.setAdapter(null);
                StickerRecyclerAdapter recyclerAdapter = new StickerRecyclerAdapter(recents, this);
                recyclerAdapter.setGifType(mSendType);
                mRecylerView.setAdapter(recyclerAdapter);

            }

        } else {
            mRecylerView.setVisibility(GONE);
            mFailedView.setVisibility(VISIBLE);
            mFailedView.setFailedContent(getResources().getString(R.string.sticker_no_recent_data))
                    .setFailedImage(R.drawable.icon_no_recent)
                    .setFailedTextColor(mGifFailedTextColor)
                    .resetViewParams();

        }

    }

    /**
     * Stores what setShowTerm, onItemClick and send depend on, so it must precede them; adapters
     * built after this call get the new type.
     */
    public void setStickerFactory(StickerFactory factory, int type, KeyboardActionListener keyboardActionListener) {
        this.mDataFactory = factory;
        this.mSendType = type;
        this.mKeyboardActionListener = keyboardActionListener;

    }

    /**
     * Terms of any other type, including null, fall through every instanceof check and are
     * ignored.
     */
    public void setShowTerm(Object term) {
        if (term instanceof String) {
            showRecentStickers();
        } else if (term instanceof StickerCategoryInfo) {
            // Replaces mAdapter with the pack's adapter; a later handSuccess sets an adapter of its
            // own, so the pack's list is left as it is.
            showDownloadStickers((StickerCategoryInfo) term);

        } else if (term instanceof CategoryWrap) {
            showImojiSticker((CategoryWrap) term);

        }

    }

    /**
     * An empty list goes to showLoadFailedView with the recent-no-data code; otherwise the grid
     * shows a new adapter, and mAdapter is left untouched.
     */
    private void showRecentStickers() {
        mFailedView.setVisibility(GONE);
        List<StickerInfo> recents = mDataFactory.getRecentStickers();
        if (recents.size() == 0) {
            showLoadFailedView(StickerCategory.StickerError.STICKER_RECENT_NO_DATA);
        } else {
            StickerRecyclerAdapter recyclerAdapter = new StickerRecyclerAdapter(recents, this);
            recyclerAdapter.setGifType(mSendType);
            mRecylerView.setAdapter(recyclerAdapter);
            mRecylerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Synchronous: the pack already carries its URLs, so the loading and failed views are hidden
     * at once.
     */
    private void showDownloadStickers(StickerCategoryInfo stickerCategoryInfo) {
        mFailedView.setVisibility(GONE);
        mLoadingBar.setVisibility(GONE);
        mRecylerView.setVisibility(VISIBLE);
        mAdapter = new StickerRecyclerAdapter(stickerCategoryInfo.getBodyUrls(), this);
        mAdapter.setGifType(mSendType);
        mRecylerView.setAdapter(mAdapter);
    }

    private void showImojiSticker(CategoryWrap categoryWrap) {
        this.mCategoryWrap = categoryWrap;
        // Asynchronous: the factory reports back to this view through preReuquest and then
        // handSuccess or handError; mCategoryWrap is stored first so a retry can reuse its tag.
        mDataFactory.getTagContentByStrategy(getContext(), categoryWrap.getTag(), this);

    }

    @Override
    public void preReuquest() {
        // The callback may arrive on any thread, so the view changes are posted through the
        // application's global handler instead of being made on the caller's thread.
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                mLoadingBar.setVisibility(VISIBLE);
                mFailedView.setVisibility(GONE);
                mRecylerView.setVisibility(GONE);
            }
        });


    }

    @Override
    public void handSuccess(final List<StickerInfo> infos) {
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                mRecylerView.setVisibility(VISIBLE);
                mLoadingBar.setVisibility(GONE);
                mFailedView.setVisibility(GONE);
                // Each result gets a new adapter that also becomes mAdapter; infos is captured as
                // a final parameter for the Runnable.
                mAdapter = new StickerRecyclerAdapter(infos, StickerKeyBoardView.this);
                mAdapter.setGifType(mSendType);
                mRecylerView.setAdapter(mAdapter);

            }
        });

    }

    @Override
    public void handError(final int errorCode, String error) {

        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                showLoadFailedView(errorCode);

            }
        });


    }

    public void beforeSearch() {
        // Hides the grid at once, while preReuquest posts the full loading state to run later.
        mRecylerView.setVisibility(GONE);
        preReuquest();
    }

    /**
     * Runs on the caller's thread without posting. The new adapter does not replace mAdapter and
     * gets no setGifType call.
     */
    public void afterSearched(List<StickerInfo> stickerInfos) {
        mLoadingBar.setVisibility(GONE);
        mRecylerView.setVisibility(VISIBLE);
        mRecylerView.setAdapter(null);
        StickerRecyclerAdapter recyclerAdapter = new StickerRecyclerAdapter(stickerInfos, this);
        mRecylerView.setAdapter(recyclerAdapter);
    }

    private void showLoadFailedView(final int failedType) {
        mLoadingBar.setVisibility(GONE);
        mRecylerView.setVisibility(GONE);
        mFailedView.setVisibility(VISIBLE);
        // The refresh control is hidden for every code. An unknown code gets only these common
        // settings, keeping the previous image and text.
        mFailedView.setRefreshVisible(GONE)
                .setFailedTextColor(mGifFailedTextColor);

        if (failedType == StickerCategory.StickerError.STICKER_NO_DATA) {
            mFailedView.setFailedImage(R.drawable.icon_gif_load_error)
                    .setFailedContent(getContext().getResources().getString(R.string.gif_load_failed))
                    .setRefreshListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries only after a tag category has been shown; the new request
                            // passes through preReuquest again, which brings back the loading bar.
                            if (mCategoryWrap != null) {
                                mFailedView.setVisibility(GONE);
                                mDataFactory.getTagContentByStrategy(getContext(), mCategoryWrap.getTag(), StickerKeyBoardView.this);
                            }

                        }
                    })
                    .resetViewParams();
        } else if (failedType == StickerCategory.StickerError.STICKER_NO_NETWORK) {
            mFailedView.setFailedContent(getContext().getResources().getString(R.string.gif_no_network))
                    .setFailedImage(R.drawable.icon_gif_no_network)
                    .resetViewParams();
        } else if (failedType == StickerCategory.StickerError.STICKER_RECENT_NO_DATA) {
            mFailedView.setFailedContent(getContext().getResources().getString(R.string.sticker_no_recent_data))
                    .setFailedImage(R.drawable.icon_no_recent)
                    .resetViewParams();
        }
    }

    @Override
    public void onItemClick(StickerInfo stickerInfo, int position) {

        //添加到最近表情

        HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-4, this);
        // copy only queues the decode, so cacheEvent below runs at once and records the tap even
        // if decoding later fails.
        copy(stickerInfo);

        cacheEvent(stickerInfo);
    }

    /**
     * 缓存每次贴纸点击事件
     *
     * @param stickerInfo
     */
    private void cacheEvent(StickerInfo stickerInfo) {
        // A null URL throws on startsWith; the catch below absorbs it, and no event is stored.
        String url = stickerInfo.getUrl();
        try {

            // Any URL starting with "https" also starts with "http", so this requires an http
            // prefix and a non-empty id; local-only stickers are not recorded.
            if ((url.startsWith("http") || url.startsWith("https")) && !TextUtils.isEmpty(stickerInfo.getId())) {

                Event event = new Event();
                // A random UUID per insertion, so tapping the same sticker twice stores two
                // separate events.
                event.setId(UUID.randomUUID().toString());
                event.setCollection("insertions");
                event.setCreate_at(AppUtils.getCurrentTime());
                // wrapEvent can throw JSONException; the catch then skips the insert.
                event.setData(wrapEvent(stickerInfo));

                EventDbOperator.insertEvent(getContext(), event);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 构造 贴纸事件对象的data数据
     *
     * @param stickerInfo 贴纸对象
     * @return 事件数据的JSON字符串
     */
    private String wrapEvent(StickerInfo stickerInfo) throws JSONException {

        // Builds a flat JSON object: sticker id and URL, fixed kind, provider and origin values,
        // the token, and platform and app details. Fields that are not collected are sent as empty
        // strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("item_id", stickerInfo.getId());
        jsonObject.put("item_image_url", stickerInfo.getUrl());
        jsonObject.put("item_kind", "sticker");
        jsonObject.put("item_provider", "feeligo");
        jsonObject.put("origin", "sticker_pack");
        jsonObject.put("user_remote_id", mToken);
        jsonObject.put("user_locale", "");
        jsonObject.put("community_hostname", "prod.community.example");
        jsonObject.put("platform_name", "android");
        jsonObject.put("platform_version", AppUtils.getOSVersion());
        jsonObject.put("app_bundle_id", getContext().getPackageName());
        jsonObject.put("app_version", AppUtils.getVersionName(getContext()));
        jsonObject.put("device_brand", "");
        jsonObject.put("device_model", "");
        jsonObject.put("lat", "");
        jsonObject.put("lng", "");

        return jsonObject.toString();


    }

    private void copy(StickerInfo info) {
        // The decode task runs inside ImageManager. Its callbacks may come from another thread, so
        // both are posted before touching views or sending.
        ImageManager.getsInstance().push(new ImageDecodeTask(info, mSendType, new ImageDecodeCallback<StickerInfo>() {
            @Override
            public void onDecodeReady(final StickerInfo wrapperInfo) {
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        send(wrapperInfo);
                    }
                });
            }

            @Override
            public void onException() {
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode only shows a toast; nothing is shared or added to
                        // recents.
                        Toast.makeText(getContext(), getResources().getString(R.string.sticker_share_hint).toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }));
    }


    /**
     * 发送sticker
     *
     * @param stickerInfo
     */
    private void send(StickerInfo stickerInfo) {
        // The target is the app whose editor is currently attached to the keyboard.
        String packageName = KeyboardSwitcher.getInstance().getEditorInfo().packageName;
        String type = "";
        String sendUrl = stickerInfo.getLocalUrl();
        if (sendUrl.endsWith(".mp4")) {
            type = "video/*";
        } else if (sendUrl.endsWith(".png")) {
            type = "image/*";
        } else if (sendUrl.endsWith(".gif")) {
            type = "image/*";
        }

        String url = stickerInfo.getUrl();
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // Lists the activities that handle an ACTION_SENDTO "smsto:" intent, to learn whether the
        // editor's app is one of them.
        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo systemSmsAppResolveInfo = null;
        for (ResolveInfo resolveInfo : resInfoList) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                systemSmsAppResolveInfo = resolveInfo;
                break;
            }
        }
        // When the editor's app handles SMS and the decoded file is a PNG, the file is shared
        // straight to it.
        if (systemSmsAppResolveInfo != null && stickerInfo.getLocalUrl().endsWith(".png")) {

            String localUrl = stickerInfo.getLocalUrl();
            ShareUtils.shareToSelectApp(getContext(), packageName, localUrl, type);

            mDataFactory.addRecentKey(stickerInfo.getUrl(), stickerInfo.getLocalUrl(), stickerInfo.getMp4Url());
            // Each path that reaches here stores the sticker's three URLs in recents and flags the
            // factory with setNeedNotify(true).
            mDataFactory.setNeedNotify(true);
        } else if (!ShareUtils.isHasShareApp(getContext(), packageName, type)) {
            if (!url.endsWith(".png")) {
                this.mKeyboardActionListener.onTextInput(url);
            } else if (url.endsWith(".png")) {
                // A PNG URL is not typed: the toast shows and the early return skips adding it to
                // recents.
                ToastUtils.showToast(getContext(), getResources().getString(R.string.sticker_share_hint));
                return;
            }
            mDataFactory.addRecentKey(stickerInfo.getUrl(), stickerInfo.getLocalUrl(), stickerInfo.getMp4Url());
            mDataFactory.setNeedNotify(true);
        } else {
            // Otherwise the app accepts this type, so the local file is shared to it and recorded
            // as recent.
            String localUrl = stickerInfo.getLocalUrl();
            ShareUtils.shareToSelectApp(getContext(), packageName, localUrl, type);
            mDataFactory.addRecentKey(stickerInfo.getUrl(), stickerInfo.getLocalUrl(), stickerInfo.getMp4Url());
            mDataFactory.setNeedNotify(true);
        }


    }
}
