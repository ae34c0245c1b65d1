/*
 * A ListView-style adapter that shows one string per row. A tap on a row's text goes to the
 * listener with the shown text and the row's position.
 */
package com.zalvilor.android.keyboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;

public class EmojiArtAdapter extends ABaseAdapter<String, ABaseAdapter.BaseViewHolder> {

    private OnItemClickListerner mListener;

    public EmojiArtAdapter(Context context, OnItemClickListerner listerner) {
        super(context);
        this.mListener = listerner;
    }

    @Override
    public BaseViewHolder createViewHolder(int position, ViewGroup parent) {

        return new BaseViewHolder(View.inflate(getContext(), R.layout.emojiart_keyboard_child, null));
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, final int position, String data) {
       final TextView textView = holder.getView(R.id.tv_emoji_art);
       textView.setText(data);
       // Turns off the system click sound for this view.
       textView.setSoundEffectsEnabled(false);
       textView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (mListener != null) {
                   // The position is the one captured when this listener was set at bind time;
                   // rebinding a recycled row sets a new listener.
                   mListener.onItemClick(textView.getText().toString(), position);
               }
           }
       });
    }
}
