/*
 * Adapts shortcut beans into rows that show the word, a separator string and the shortcut. A tap
 * on a row goes to one listener as a position.
 */
package com.zalvilor.android.keyboard.settingmenu.shortcut;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.ABaseAdapter;

public class ShortCutAdapter extends ABaseAdapter<ShortCutBean, ABaseAdapter.BaseViewHolder> {

    private ShortCutAdapter.OnItemClickListener mListener;

    public ShortCutAdapter(Context context){
        super(context);

    }

    @Override
    public void bindViewHolder(final ABaseAdapter.BaseViewHolder holder, final int position, ShortCutBean data) {
        // The view comes from the shortcut_item layout inflated in createViewHolder.
        TextView textView = (TextView) holder.getView(R.id.tv_user_dictionary);
        textView.setText(data.getWord()
                + getContext().getString(R.string.user_dict_shortcut_sepertor)
                + data.getShortCut());
        // mListener is read when the row is clicked, so a listener set after binding still gets
        // taps; with none set, taps do nothing.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // The position comes from the holder at click time rather than from the
                    // position argument captured at bind time.
                    mListener.onItemClick(holder.getPosition());
                }
            }
        });
    }

    @Override
    public BaseViewHolder createViewHolder(int resourceId, ViewGroup parent) {
        return new BaseViewHolder(View.inflate(getContext(), R.layout.shortcut_item, null));
    }

    public void setListener(ShortCutAdapter.OnItemClickListener listener){
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
