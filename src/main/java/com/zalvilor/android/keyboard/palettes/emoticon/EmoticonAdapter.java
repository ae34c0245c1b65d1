/*
 * Shows a list of emoticon strings as a grid of TextView cells, each a quarter of the keyboard
 * height tall and colored from the custom theme when it is enabled, or from a resource color
 * otherwise. Tapping a cell plays feedback, logs an event keyed by the emoticon text and passes
 * that text to the listener. The owning view calls setListener and then setData before it notifies
 * the adapter.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.HapticFeedbackManager;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.theme.SelfDefineTheme;
import com.zalvilor.android.keyboard.utils.TLogUtils;

import java.util.ArrayList;
import java.util.List;

public class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 until setData supplies entries.
     */
    private List<String> mEmoticons;
    private Context mContext;
    private EmoticonKeyBoardView.OnKeyEventListener mListener;
    private int mKeyboardHeight;
    private int mEmoticonTextColor;

    public EmoticonAdapter(Context context, int height) {
        mContext = context;
        mEmoticons = new ArrayList<>();
        mKeyboardHeight = height;
        if (SelfDefineTheme.getInstance().mIsSelfEnable) {
            mEmoticonTextColor = SelfDefineTheme.getInstance().getColorTheme()
                    .getKeyEmojiTextColor();
        } else {
            mEmoticonTextColor = context.getResources().getColor(R.color.emoticon_text_color);
        }
    }

    public void setListener(EmoticonKeyBoardView.OnKeyEventListener listener){
        mListener = listener;
    }

    /**
     * A null or empty list is ignored and the previous data stays. Otherwise the caller's list
     * reference itself is stored, not a copy of its entries.
     */
    public void setData(List<String> list) {
        if(list != null && list.size() > 0) {
            mEmoticons = list;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmoticonViewHolder(View.inflate(parent.getContext(), R.layout.emoticon_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmoticonViewHolder emoticonViewHolder = (EmoticonViewHolder) holder;
        emoticonViewHolder.mItem.setText(mEmoticons.get(position));
        emoticonViewHolder.mItem.setTextColor(mEmoticonTextColor);
        // Integer division, so a keyboard 803 px tall gives rows of 200 px, and four rows fill the
        // keyboard height.
        emoticonViewHolder.mItem.getLayoutParams().height = mKeyboardHeight / 4;
        // The view's default click sound is turned off, so the only audio on a tap comes from the
        // feedback manager call in the listener.
        emoticonViewHolder.mItem.setSoundEffectsEnabled(false);
        emoticonViewHolder.mItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HapticFeedbackManager.getInstance().performHapticAndAudioFeedback(-4, v);
                // The event label is built from the tapped cell's own text, not from the position,
                // so it stays correct after the data is replaced.
                TLogUtils.getInstance(mContext).addEvent("emoticon_cat_click", "emoticon_id_" + ((TextView)v).getText(), "click");
                mListener.onEmoticonCodeInput((String) ((TextView) v).getText());
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == mEmoticons ? 0 : mEmoticons.size();
    }

    public class EmoticonViewHolder extends RecyclerView.ViewHolder {
        public TextView mItem;
        public EmoticonViewHolder(View itemView) {
            super(itemView);
            mItem = (TextView) itemView.findViewById(R.id.emoticon_item);
        }
    }
}
