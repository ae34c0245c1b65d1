/*
 * Holds the views of one manage-list row. Each row layout carries both a general item view and a
 * sticker layout with a drag handle and a divider, and the setStickerInfo, setSoundInfo and
 * setMarketInfo setters decide which parts are shown. mMarketType is set in the constructor and
 * updated by the general and sound setters. The later check, edit-selection and click setters use
 * it to choose between the sticker view and the general view, so the bind setter should run before
 * them.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.view.MarketItemView;

public class MarketManageHolder extends RecyclerView.ViewHolder {
    private MarketItemView mMarketItemView;
    private View mVoicePlay;
    private MarketItemView mStickerItemView;
    private View mItemDivider;
    private Context mContext;
    private int mMarketType;

    private View mStickerLayout;
    private View mStickerDragImg;

    public MarketManageHolder(View itemView, Context context, int marketType) {
        super(itemView);
        mMarketItemView = (MarketItemView) itemView.findViewById(R.id.market_item);
        mMarketItemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mVoicePlay = itemView.findViewById(R.id.voice_play);
        mContext = context;
        mMarketType = marketType;
        mStickerItemView = (MarketItemView) itemView.findViewById(R.id.sticker_item);
        mStickerLayout = itemView.findViewById(R.id.layout_sticker);
        mStickerDragImg = itemView.findViewById(R.id.sticker_move);
        mItemDivider = itemView.findViewById(R.id.market_manager_divider);
    }

    /**
     * Hides the sticker parts; the id -1 entry gets a fixed preview image and is never drawn in
     * edit state.
     */
    public void setMarketInfo(BaseInfo baseInfo, int position, int marketType, boolean isEdit) {
        mStickerLayout.setVisibility(View.GONE);
        mItemDivider.setVisibility(View.GONE);
        if (baseInfo.getId() == -1) {
            // A load still pending from the holder's last item would replace the create preview.
            Glide.clear(mMarketItemView.getPreviewImageView());
            mMarketItemView.getPreviewImageView().setImageResource(R.drawable.create_theme_preview);
            mMarketItemView.setIsEditState(false);
            mMarketItemView.setChecked(baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE ? true : false);
            mMarketItemView.setTitle(baseInfo.getName());
        } else {
            mMarketItemView.setIsEditState(isEdit);
            // Keeps mMarketType in step with this bind so later calls to setChecked and
            // setEditSelected use the right view.
            mMarketType = marketType;
            if (isEdit) {
                mMarketItemView.setEditSelected(baseInfo.isEditSelected());
            } else {
                // Outside edit mode the row shows whether the item is the applied one.
                mMarketItemView.setChecked(baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE ? true : false);
            }
            mMarketItemView.setTitle(baseInfo.getName());
            // Loads the preview from the item's file path, showing the placeholder until the load
            // finishes.
            Glide.with(mContext).load(baseInfo.getPreviewFilePath()).crossFade().placeholder(R.drawable.colorkey_theme).into(mMarketItemView.getPreviewImageView());
        }
    }

    public void setSoundInfo(BaseInfo baseInfo, int position, int marketType, boolean isEdit) {
        mStickerLayout.setVisibility(View.GONE);
        mItemDivider.setVisibility(View.GONE);
        mMarketType = marketType;
        // The sound row's play controls are addressed by the voice_play and iv_play view ids.
        mMarketItemView.setSoundEditState(R.id.voice_play, R.id.iv_play, isEdit);
        if (isEdit) {
            mMarketItemView.setEditSelected(baseInfo.isEditSelected());
        } else {
            // Sound items show their applied state through the play controls rather than the plain
            // checkmark.
            mMarketItemView.setSoundChecked(R.id.voice_play, R.id.iv_play, baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE ? true : false);
        }
        mMarketItemView.setTitle(baseInfo.getName());
        Glide.with(mContext).load(baseInfo.getPreviewFilePath()).crossFade().placeholder(R.drawable.colorkey_theme).into(mMarketItemView.getPreviewImageView());
    }

    public void setStickerInfo(BaseInfo baseInfo, int position, boolean canDrag, boolean isEdit) {
        // Sticker rows show only the sticker layout; the divider is visible only in this style.
        mMarketItemView.setVisibility(View.GONE);
        mStickerLayout.setVisibility(View.VISIBLE);
        // Initial handle visibility; setDragTouchListener, called right after binding, sets it
        // again with edit mode taken into account.
        mStickerDragImg.setVisibility(canDrag ? View.VISIBLE : View.GONE);
        mItemDivider.setVisibility(View.VISIBLE);
        mStickerItemView.setTitle(baseInfo.getName());
        mStickerItemView.setIsEditState(isEdit);
        if (isEdit) {
            // In edit mode a sticker row shows its edit selection as a radio mark.
            mStickerItemView.setRadioChecked(baseInfo.isEditSelected(), true);
        } else {
            mStickerItemView.setChecked(baseInfo.getSelectType() == BaseInfo.SELECTED_TYPE ? true : false);
        }
        Glide.with(mContext).load(baseInfo.getPreviewFilePath()).crossFade().placeholder(R.drawable.colorkey_theme).into(mStickerItemView.getPreviewImageView());
    }

    public void setChecked(boolean isChecked) {
        if (mMarketType == MarketManageActivity.STICKER_INDEX) {
            mStickerItemView.setChecked(isChecked);
        }
        if (mMarketType == MarketManageActivity.SOUND_INDEX) {
            mMarketItemView.setSoundChecked(R.id.voice_play, R.id.iv_play, isChecked);
        } else {
            mMarketItemView.setChecked(isChecked);
        }
    }

    /**
     * Called by the adapter's click handler to reflect a toggled edit selection without rebinding.
     */
    public void setEditSelected(boolean isChecked) {
        if (mMarketType == MarketManageActivity.STICKER_INDEX) {
            mStickerItemView.setRadioChecked(isChecked, true);
        } else {
            mMarketItemView.setEditSelected(isChecked);
        }
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        if (mMarketType == MarketManageActivity.STICKER_INDEX) {
            mStickerItemView.setOnClickListener(listener);
        } else {
            mMarketItemView.setOnClickListener(listener);
        }
    }

    /**
     * In edit mode the handle is hidden and its listener is left unchanged; otherwise the handle
     * follows canDrag and its listener is replaced, with null clearing it.
     */
    public void setDragTouchListener(View.OnTouchListener listener, boolean isEdit, boolean canDrag) {
        if (isEdit) {
            mStickerDragImg.setVisibility(View.GONE);
        } else {
            if (canDrag) {
                mStickerDragImg.setVisibility(View.VISIBLE);
            } else {
                mStickerDragImg.setVisibility(View.GONE);
            }
            mStickerDragImg.setOnTouchListener(listener);
        }
    }

}
