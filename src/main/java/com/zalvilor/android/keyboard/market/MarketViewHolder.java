/*
 * Binds data to one market list item. get either inflates a new row, whose holder stores itself in
 * the root view's tag, or takes the holder back from a recycled row's tag and updates its
 * position. Child views are looked up once and cached by id, and the chained setters then
 * configure MarketItemView children through that cache. The holder also starts or rejoins
 * downloads through DownloadManager and logs an analytics event for each resource kind. It runs a
 * timed progress animation that can report completion, and loads preview images with Glide.
 */
package com.zalvilor.android.keyboard.market;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.download.DownloadManager;
import com.android.download.Downloader;
import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.view.MarketItemView;

public class MarketViewHolder {
    /**
     * Cache of child views keyed by view id, all found under mConverterView; only the first lookup
     * for an id costs a findViewById.
     */
    private SparseArray<View> mViews;
    private int mPosition;
    private View mConverterView;
    private Context mContext;
    private int mItemColumns = 2;
    /**
     * Length in milliseconds of the progress animation started by starMarketDownloadAnim.
     */
    private static final int ANIMDURING = 1000;
    /**
     * End value of the animated progress; the finish callback fires only when a frame delivers
     * exactly this value.
     */
    private static final int PROGRESSINDE = 100;

    public MarketViewHolder(Context context, View converterVeiw, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConverterView = converterVeiw;
        this.mContext = context;
        // get relies on this tag: a recycled view hands back its holder through getTag, so the tag
        // must be set before the view is ever reused.
        mConverterView.setTag(this);
    }

    /**
     * A null convertView inflates a fresh row with attachToRoot false, so the caller can return it
     * to the list itself. A non-null convertView must come from this class, because its tag is
     * cast straight to MarketViewHolder.
     */
    public synchronized static MarketViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int postion) {
        if (convertView == null) {
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new MarketViewHolder(context, view, parent, layoutId, postion);
        } else {
            MarketViewHolder holder = (MarketViewHolder) convertView.getTag();
            holder.mPosition = postion;
            return holder;
        }
    }

    /**
     * The cast is unchecked, so the caller's target type must match the child's real class, or
     * assignment throws ClassCastException. An id missing from the layout caches null, and later
     * calls search again.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConverterView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 是否可以直接调用
     */
    public View getConverterView() {
        return mConverterView;
    }

    /**
     * 设置TextView的值
     */
    public MarketViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public MarketViewHolder setVisibility(int viewId, int visible) {
        View view = getView(viewId);
        view.setVisibility(visible);
        return this;
    }

    public MarketViewHolder setViewVisibility(int viewId, int visible) {
        View view = getView(viewId);
        view.setVisibility(visible);
        return this;
    }

    /**
     * Only itemViewId goes through the cache; the inner view is found under it on every call.
     */
    public MarketViewHolder setPlayViewVisibility(int itemViewId, int viewId, int visible) {
        View view = getView(itemViewId);
        View playImage = view.findViewById(viewId);
        playImage.setVisibility(visible);
        return this;
    }

    /**
     * bgType must be non-null, since equals is called on it. Only theme, emoji, sound and sticker
     * log an event, each as its own event name with netId appended. If a downloader already exists
     * for the URL, only its listener is replaced, so repeated calls never queue a second download.
     */
    public MarketViewHolder setDownloaderFileTask(String url, String path, String fileName, int netId, String bgType, Downloader.OnDownListener listener) {
        Downloader downloader;
        if (bgType.equals("theme")) {
            AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event","theme_download_id_" + netId);
        } else if (bgType.equals("emoji")) {
            AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event","emoji_download_id_" + netId);
        } else if (bgType.equals("sound")) {
            AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event","sound_download_id_" + netId);
        } else if (bgType.equals("sticker")) {
            AnalyticsUtils.getInstance(mContext).standardClickEvent("resource_event","sticker_download_id_" + netId);
            // Stickers take this early return and are saved as a zip archive rather than an apk.
            downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(url);
            if (downloader == null) {
                downloader = new Downloader(mContext, url, path, fileName + ".zip", listener);
                DownloadManager.getInstance(mContext).download(downloader);
            } else {
                downloader.setDownloadListener(listener);
            }
            return this;
        }
        // All other kinds, including unknown ones, land here; for example fileName "abc" is saved
        // as "abc.apk" under path.
        downloader = DownloadManager.getInstance(mContext).getDownloaderByUrl(url);
        if (downloader == null) {
            downloader = new Downloader(mContext, url, path, fileName + ".apk", listener);
            DownloadManager.getInstance(mContext).download(downloader);
        } else {
            downloader.setDownloadListener(listener);
        }
        return this;
    }

    public MarketViewHolder setMarketItemTitle(int viewId, String title) {
        MarketItemView view = getView(viewId);
        view.setTitle(title);
        return this;
    }

    public MarketViewHolder setMarketDownloadType(int viewId, int downloadType, boolean isOneColumns) {
        MarketItemView view = getView(viewId);
        if (isOneColumns) {
            view.setOneDownloadType(downloadType);
        } else {
            view.setDownloadType(downloadType);
        }
        return this;
    }

    /**
     * Animates 0 to 100 over one second with acceleration, pushing each frame into
     * setMarketProgress on the same item. baseInfo is read only when listener is non-null and the
     * value has reached 100, so a null baseInfo is tolerated only with a null listener.
     */
    public void starMarketDownloadAnim(final int viewId, final onAnimFinishListener listener, final BaseInfo baseInfo) {
        final ValueAnimator animator = ValueAnimator.ofInt(0, PROGRESSINDE);
        animator.setDuration(ANIMDURING);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                setMarketProgress(viewId, progress);

                // download type 2 does not report a finish
                if (PROGRESSINDE == progress && listener != null && baseInfo.getDownloadType() != BaseInfo.DOWNLOADED_TYPE) {
                    listener.onFinish(baseInfo);
                }
            }
        });
        animator.start();
    }


    /**
     * One-column rows use the radio-style check, which also takes the edit flag; other layouts use
     * the plain checked state and ignore isEdit.
     */
    public MarketViewHolder setMarketChecked(int viewId, boolean isList, boolean isOneColumns, boolean isEdit) {
        MarketItemView view = getView(viewId);
        if (isOneColumns) {
            view.setRadioChecked(isList, isEdit);
        } else {
            view.setChecked(isList);
        }
        return this;
    }

    public MarketViewHolder setMarketOnClickListener(int viewId, View.OnClickListener listener) {
            MarketItemView view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public MarketViewHolder setMarketButtonOnClickListener(int viewId, boolean downComplete, View.OnClickListener listener) {
        MarketItemView view = getView(viewId);
        view.setMarketButtonOnclick(listener, downComplete);
        return this;
    }

    public View getMarketButton(int viewId, boolean downComplete) {
        MarketItemView view = getView(viewId);
        return view.getMarketButton(downComplete);
    }

    public MarketViewHolder setStickerButtonOnClickeListener(int viewId, View.OnClickListener listener) {
        MarketItemView view = getView(viewId);
        view.setStickerButtonOnClick(listener);
        return this;
    }

    public MarketViewHolder setMarketProgress(int viewId, int progress) {
        MarketItemView view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * When type is 2, the preview height is set to the width from computeImageWidth, which gives a
     * square image cell. Other types keep the layout's height.
     */
    public MarketViewHolder setMarketPreview(int viewId, BaseInfo baseInfo, int type) {
        MarketItemView view = getView(viewId);
        ImageView previewView = view.getPreviewImageView();
        if (type == 2) {
            ViewGroup.LayoutParams param = previewView.getLayoutParams();
            param.height = MarketItemView.computeImageWidth(mContext);
            previewView.setLayoutParams(param);
        }
        String path;
        // download type 2 uses the local preview file
        if (baseInfo.getDownloadType() == BaseInfo.DOWNLOADED_TYPE) {
            path = baseInfo.getPreviewFilePath();
        } else {
            path = baseInfo.getPreviewNetUrl();
        }
        // A downloaded item whose local preview path is empty still shows an image by falling back
        // to the network URL.
        if (TextUtils.isEmpty(path)) {
            path = baseInfo.getPreviewNetUrl();
        }
        previewView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The placeholder drawable shows until Glide delivers the image; the load is tied to
        // mContext's lifecycle.
        Glide.with(mContext).load(path).crossFade().placeholder(R.drawable.colorkey_theme).into(previewView);
        return this;
    }

    /**
     * Sets the play view's height from computeImageWidthForSound before wiring the click listener,
     * so sound rows size their preview area separately from other previews.
     */
    public MarketViewHolder setPlayView(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = MarketItemView.computeImageWidthForSound(mContext);
        view.setLayoutParams(param);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Passes type 1, so the preview height is never changed by this overload.
     */
    public MarketViewHolder setMarketPreview(int viewId, BaseInfo baseInfo) {
        return setMarketPreview(viewId, baseInfo, 1);
    }


    /**
     * Receives the BaseInfo passed to starMarketDownloadAnim once its progress animation reaches
     * the end value.
     */
    public interface onAnimFinishListener {
        void onFinish(BaseInfo baseInfo);
    }

}
