/*
 * Shows each cool-font key as its preview text with a checkbox, and the checkbox is ticked on the
 * currently selected key. The selection starts from the "cool_key_select" preference, which
 * defaults to "". Tapping a row switches the font, records the new key, shows a toast, rebinds all
 * rows so only one checkbox stays ticked, and then posts a close of the common menu.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.font.CoolFont;
import com.zalvilor.android.keyboard.font.CoolFontKey;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;

import java.util.List;

public class CoolFontAdapter extends RecyclerView.Adapter<CoolFontAdapter.TextViewHolder> {

    private List<CoolFontKey> mData;
    private Context mContext;
    /**
     * Key whose row is ticked; compared with each item's key in onBindViewHolder.
     */
    private String mSelectKey;

    public CoolFontAdapter(List<CoolFontKey> data) {
        mData = data;
        mSelectKey = (String) SharedPreferencesUtils.get("cool_key_select","");
    }


    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent and reused for inflation, the toast and
        // resources.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.common_menu_cool_font_item, parent, false);
        TextViewHolder viewHolder = new TextViewHolder(view);
        // The checkbox is looked up here rather than in the holder's constructor, which only binds
        // the preview text and the row.
        viewHolder.mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        final CoolFontKey  coolFontKey= mData.get(position);
        holder.mTextView.setText(coolFontKey.getPreviewString());
        // Each bind sets a new listener that captures the item at this position, so a recycled
        // holder acts on its current item.
        holder.mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoolFont.getInstance().switchToCoolFont(coolFontKey.getKey());
                mSelectKey = coolFontKey.getKey();
                ToastUtils.showToast(mContext,coolFontKey.getPreviewString() + mContext.getResources().getString(R.string.cool_font_is_chosen));
                // Rebinding every row unticks the previously selected key and ticks the new one.
                notifyDataSetChanged();
                // Posted to the global handler so the menu closes after this click handler has
                // returned.
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardSwitcher.getInstance().getCommonMenu().closeCommonMenu();
                    }
                });
            }
        });
        holder.mCheckbox.setChecked(mSelectKey.equals(coolFontKey.getKey()));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        View mParentView;
        CheckBox mCheckbox;

        public TextViewHolder(View itemView) {
            super(itemView);
            mParentView = itemView;
            mTextView = (TextView) itemView.findViewById(R.id.tv_cool_font_preview);
        }
    }
}
