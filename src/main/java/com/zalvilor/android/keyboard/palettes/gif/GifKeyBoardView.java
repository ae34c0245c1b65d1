/*
 * A LinearLayout that holds a two-column RecyclerView of gif cells, or a failure panel in its
 * place. setGifInfos builds a new GifAdapter on every call using the current listener and gif
 * type, so both must be set before it. An empty list instead shows the panel for the recent or
 * face case, and showNoNetWorkFailedView shows the no-network one. Taps reach the host through
 * OnKeyEventListener.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.PalettesFailedView;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;

import java.util.List;

public class GifKeyBoardView extends LinearLayout {
    private OnKeyEventListener mOnKeyEventListener;
    private RecyclerView mGifRecyclerView;
    /**
     * These codes are also the type argument of setGifInfos; 0 and 1 equal GifCategory's recent
     * and face ids.
     */
    private static final int GIF_RECENT_NO_DATA = 0;
    private static final int GIF_FACE_NO_DATA = 1;
    private static final int GIF_FACE_NO_NETWORK = 2;
    private static final int GIF_COLUMN_COUNT = 2;
    private int mGifType = 0;
    private Context mContext;
    private int mGifFailedTextColor;

    public GifKeyBoardView(Context context) {
        this(context, null);
    }

    public GifKeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public GifKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A custom theme, when enabled, supplies the failure text color in place of the resource
        // color.
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mGifFailedTextColor = SelfDefineTheme.getInstance().getColorTheme().getEmojiTopIcoNormal();
        } else {
            mGifFailedTextColor = context.getResources().getColor(R.color.gif_fail_text_color);
        }
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setOnKeyEventListener(OnKeyEventListener listener) {
        mOnKeyEventListener = listener;
    }

    public void setGifInfos(List<GifInfo> gifInfos, int type) {
     // For any type other than the two no-data codes, an empty list changes nothing.
     if (gifInfos == null || gifInfos.size() == 0) {
        if (type == GIF_RECENT_NO_DATA) {
            showLoadFailedView(GIF_RECENT_NO_DATA);
        } else if (type == GIF_FACE_NO_DATA){
            showLoadFailedView(GIF_FACE_NO_DATA);
        }
            return;
        }
        // The adapter keeps the listener and type it is given here; setting them later does not
        // reach it.
        GifAdapter gifAdapter = new GifAdapter(getContext(), gifInfos, mOnKeyEventListener);
        gifAdapter.setGifType(mGifType);
        mGifRecyclerView.setAdapter(gifAdapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGifRecyclerView = (RecyclerView) findViewById(R.id.gif_recyclerView);
        // Two columns match GifChildView sizing each image to half the keyboard width.
        mGifRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), GIF_COLUMN_COUNT));
    }


    public void showNoNetWorkFailedView() {
        showLoadFailedView(GIF_FACE_NO_NETWORK);
    }
    public void setGifType(int type) {
       mGifType = type;
    }

    /**
     * Hides the grid and adds a new panel on every call; nothing here shows the grid again.
     */
    private void showLoadFailedView(int type) {
        mGifRecyclerView.setVisibility(GONE);
        final PalettesFailedView failedView = (PalettesFailedView) View.inflate(mContext, R.layout.palettes_load_failed_layout, null);
        failedView.setFailedTextColor(mGifFailedTextColor).setRefreshVisible(android.view.View.GONE);
        if (type == GIF_FACE_NO_DATA) {
            // Only the face no-data panel gets a listener, which asks the host to reload and then
            // hides the panel.
            failedView.setFailedImage(R.drawable.icon_gif_load_error).setFailedContent(mContext.getResources().getString(R.string.gif_load_failed)).setRefreshListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnKeyEventListener.onRefresh();
                    failedView.setVisibility(android.view.View.GONE);
                }
            }).resetViewParams();
        } else if (type == GIF_FACE_NO_NETWORK){
            failedView.setFailedContent(mContext.getResources().getString(R.string.gif_no_network)).setFailedImage(R.drawable.icon_gif_no_network).resetViewParams();
        }else if (type == GIF_RECENT_NO_DATA) {
            failedView.setFailedContent(mContext.getResources().getString(R.string.gif_no_file)).setFailedImage(R.drawable.icon_no_recent).resetViewParams();
        }
        addView(failedView);
    }


    /**
     * onGifCodeInput receives a URL to enter as text, onGifToSecondKey opens a group, onRefresh
     * asks for a reload, and onFlushRecentKey records an item as recent.
     */
    public interface OnKeyEventListener {
        void onGifCodeInput(String url);

        void onGifToSecondKey(String title, String groupUrl);

        void onRefresh();

        void onFlushRecentKey(String url, String shareUrl, String localPath);
    }
}
