/*
 * Shows one category's emoticons in a three-column grid, or a no-data panel when the list is
 * empty. The RecyclerView and its adapter are created in onFinishInflate, so setKeyBoard works
 * only after inflation. The adapter's row height comes from the keyboard height measured at that
 * moment. Taps reach the OnKeyEventListener that this view passes to the adapter.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.PalettesFailedView;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.ScreenUtils;

import java.util.List;

public class EmoticonKeyBoardView extends LinearLayout {

    private RecyclerView mEmoticonRecyclerView;
    private OnKeyEventListener mOnKeyEventListener;
    private EmoticonAdapter mAdapter;
    /**
     * Text color for the no-data panel: the custom theme's normal top-icon color, or a resource
     * color.
     */
    private int mFailedTextColor;

    public EmoticonKeyBoardView(Context context) {
        this(context, null);
    }

    public EmoticonKeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mFailedTextColor = SelfDefineTheme.getInstance().getColorTheme()
                    .getEmojiTopIcoNormal();
        } else {
            mFailedTextColor = getResources().getColor(R.color.gif_fail_text_color);
        }
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        mOnKeyEventListener = listener;
    }

    /**
     * The grid is made visible and the panel hidden first, so a page that once showed the empty
     * panel returns to the grid when it later gets data. The listener is passed on every call, so
     * setOnKeyEventListener must come first.
     */
    public void setKeyBoard(List<String> keyList) {
        mEmoticonRecyclerView.setVisibility(VISIBLE);
        PalettesFailedView failedView
                = (PalettesFailedView) findViewById(R.id.palettes_failed_parent);
        failedView.setVisibility(GONE);
        // For example, the recent tab with no history yet. In this branch the adapter is neither
        // given data nor notified.
        if (keyList.size() == 0) {
            failedView.setVisibility(VISIBLE);
            mEmoticonRecyclerView.setVisibility(GONE);
            failedView.setFailedContent(
                    getContext().getResources().getString(R.string.paletteview_no_data))
                    .setFailedTextColor(mFailedTextColor)
                    .setFailedImage(R.drawable.icon_no_recent)
                    .setRefreshVisible(GONE)
                    .resetViewParams();
        } else {
            mAdapter.setListener(mOnKeyEventListener);
            mAdapter.setData(keyList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmoticonRecyclerView = (RecyclerView) findViewById(R.id.emoticon_list);
        mEmoticonRecyclerView.setLayoutManager(
                new GridLayoutManager(mEmoticonRecyclerView.getContext(), 3));
        mAdapter = new EmoticonAdapter(getContext(), ScreenUtils.computeKeyboardHeight(this));
        mEmoticonRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Implemented by the palette view, which turns each tapped emoticon into text input.
     */
    public interface OnKeyEventListener {
        void onEmoticonCodeInput(String emoticon);
    }
}
