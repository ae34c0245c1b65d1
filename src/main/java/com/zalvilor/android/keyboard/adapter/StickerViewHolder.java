/*
 * Holds one sticker row. The child view is found once at construction, and each setData stores the
 * model for getData and hands it to that view to display.
 */
package com.zalvilor.android.keyboard.adapter;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.sticker.StickerChildView;
import com.zalvilor.android.keyboard.palettes.sticker.StickerInfo;

public class StickerViewHolder extends BaseVH<StickerInfo> {

    private StickerChildView childView;

    public StickerViewHolder(ViewGroup parent, @LayoutRes int resId) {
        super(parent, resId);
        initView();
    }

    private void initView() {
        childView = (StickerChildView) getView(R.id.sticker_item_parent);
    }

    @Override
    protected void setData(StickerInfo mode) {
        this.mode = mode;
        childView.showStickerItem(mode);
    }

}
