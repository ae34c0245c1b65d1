/*
 * Binds StickerInfo items into sticker rows from one layout. It follows the base adapter's header,
 * binding and click rules and turns off the click sound on every bound row.
 */
package com.zalvilor.android.keyboard.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.sticker.StickerInfo;

import java.util.List;

public class StickerRecyclerAdapter extends RecylerAdapter<StickerInfo, StickerViewHolder> {
    private int mSendType;

    public StickerRecyclerAdapter(List sourceDatas, OnItemClickListerner listerner) {
        super(sourceDatas, listerner);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(parent, R.layout.sticker_keyboard_child);
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setSoundEffectsEnabled(false);
    }

    @Override
    public void onViewRecycled(StickerViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending Glide load on the row's image, so an image requested for the old
        // item does not land on the reused row.
        Glide.clear(holder.<View>getView(R.id.iv_sticker_item));
    }

    @Override
    protected void bindItemViewListern(BaseVH holder) {
        super.bindItemViewListern(holder);
    }

    public void setGifType(int type) {
        this.mSendType = type;
    }
}
