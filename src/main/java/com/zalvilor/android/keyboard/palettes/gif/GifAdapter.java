/*
 * Shows a list of GifInfo items as GifChildView cells in a RecyclerView and decides what a tap on
 * each cell does. A tap on a group item logs an event and asks the listener to open that group by
 * title and group URL. A tap on a single item either shares its downloaded file to the focused app
 * or records it as recent and sends its URL through the listener. The gif type is stored here and
 * pushed into every cell on each bind, so the adapter needs it set before the list is shown.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.HapticFeedbackManager;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.ShareUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so getItemCount and binding always see the caller's current list.
     */
    private List<GifInfo> mGifInfos;
    private Context mContext;
    private GifKeyBoardView.OnKeyEventListener mOnKeyEventListener;
    /**
     * Stays 0 until setGifType is called; it also picks the MIME type used when sharing.
     */
    private int mGifType;

    public GifAdapter(Context context, List<GifInfo> gifInfos, GifKeyBoardView.OnKeyEventListener onKeyEventListener) {
        mGifInfos = gifInfos;
        mContext = context;
        mOnKeyEventListener = onKeyEventListener;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifViewHolder(View.inflate(parent.getContext(), R.layout.gif_child_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GifViewHolder gifViewHolder = (GifViewHolder) holder;
        // Cells are recycled, so both the item and the type are set again on every bind.
        gifViewHolder.mItem.setGifInfo(mGifInfos.get(position));
        gifViewHolder.mItem.setGifType(mGifType);
        setItemListener(gifViewHolder.mItem, mGifInfos.get(position));
    }


    public void setGifType(int type) {
        this.mGifType = type;
    }


    /**
     * Rebinds the cell's click handler for this item; the system click sound is turned off so only
     * the haptic manager's feedback plays.
     */
    private void setItemListener(View view, final GifInfo gifInfo) {
        view.setSoundEffectsEnabled(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-4, v);
                // Group items never share; they only hand their title and group path to the
                // listener.
                if (gifInfo.isGroup() == true) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("detail", gifInfo.getTitle());
                    TLogUtils.getInstance(mContext).addEvent("emoji_event", "gif_cat_", "click", params);
                    if (mOnKeyEventListener != null) {
                        AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME()).standardClickEvent("emoji_event", "gif_group_click");
                        mOnKeyEventListener.onGifToSecondKey(gifInfo.getTitle(), gifInfo.getGroupUrl());
                    }
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("detail", gifInfo.getUrl());
                    TLogUtils.getInstance(mContext).addEvent("emoji_event", "gif_url_", "click", params);
                    // The focused editor's package is the app checked for, and used as, the share
                    // target.
                    String pkg = KeyboardSwitcher.getInstance().getEditorInfo().packageName;
                    // Only items with a downloaded file, or any item for an editor of the normal
                    // type, react; other taps are ignored while loading.
                    if (false == TextUtils.isEmpty(gifInfo.getLocalPath()) || mGifType == ShareUtils.GIF_TYPE_NORMAL) {
                        // The type stays empty for the normal type, so the share-app lookup then
                        // runs with an empty MIME type.
                        String type = "";
                        if (mGifType == ShareUtils.GIF_TYPE_MP4) {
                            type = "video/*";
                        } else if (mGifType == ShareUtils.GIF_TYPE_GIF) {
                            type = "image/*";
                        }
                        // Sharing is used only when the host app can take the MIME type and the
                        // item has a share URL; if those hold but no local file exists yet, the
                        // tap does nothing.
                        if (ShareUtils.isHasShareApp(mContext, pkg, type) && false == TextUtils.isEmpty(gifInfo.getShareUrl())) {
                            if (false == TextUtils.isEmpty(gifInfo.getLocalPath())) {
                                AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME()).standardClickEvent("emoji_event", "gif_child_click");
                                // The item goes into the recent list before the share starts.
                                mOnKeyEventListener.onFlushRecentKey(gifInfo.getUrl(), gifInfo.getShareUrl(), gifInfo.getLocalPath());
                                ShareUtils.shareToSelectApp(mContext, pkg, gifInfo.getLocalPath(), type);
                            }
                        } else {
                            // Fallback when sharing is not possible: the item is recorded as
                            // recent and its URL is sent to the editor as text.
                            AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME()).standardClickEvent("emoji_event", "gif_child_click");
                            mOnKeyEventListener.onFlushRecentKey(gifInfo.getUrl(), gifInfo.getShareUrl(), gifInfo.getLocalPath());
                            mOnKeyEventListener.onGifCodeInput(gifInfo.getUrl());
                        }
                    }
                }
            }
        });

        // Runs after the listener is set so it can remove it again; an item with an empty URL,
        // such as the trailing group placeholder, gets no click handling.
        if (TextUtils.isEmpty(gifInfo.getUrl())) {
            view.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return mGifInfos.size();
    }

    /**
     * Holds the GifChildView found inside each inflated cell so binding needs no further lookup.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder {
        public GifChildView mItem;

        public GifViewHolder(View itemView) {
            super(itemView);
            mItem = (GifChildView) itemView.findViewById(R.id.gif_child_view);
        }
    }
}
