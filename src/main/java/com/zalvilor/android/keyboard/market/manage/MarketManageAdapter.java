/*
 * Lists installed market items (themes, emoji, stickers or sounds) for the manage screen and turns
 * row clicks into actions on the owning fragment. Each item is bound through a sticker-, sound- or
 * general-style holder setter, chosen by the market type. In edit mode a click toggles the item's
 * edit selection and asks the fragment to recheck selections; otherwise it previews a sticker or
 * applies the item. mIsEdit and mCanDrag are read only while binding, so changing them has no
 * visible effect until rows are rebound. Drag moves and removals change the adapter's own list and
 * notify the view.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.market.manage.helper.ItemTouchHelperAdapter;
import com.zalvilor.android.keyboard.market.manage.helper.OnStartDragListener;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MarketManageAdapter<T extends BaseInfo> extends RecyclerView.Adapter<MarketManageHolder> implements ItemTouchHelperAdapter {

    private ManageBaseFragment mFragment;
    private Context mContext;
    private int mMarketType;
    private OnStartDragListener mDragStartListener;
    private boolean mIsEdit;
    private boolean mCanDrag;
    /**
     * The adapter's own list: the constructor and setData copy elements into it, so the fragments
     * keep separate lists and must remove items from both.
     */
    private List<T> mData = new LinkedList<>();

    public MarketManageAdapter(List list, int marketType, ManageBaseFragment fragment) {
        this.mData.addAll(list);
        this.mMarketType = marketType;
        mFragment = fragment;
    }

    /**
     * Called from each fragment's onInitView; passing false and null leaves every drag handle
     * hidden and without a listener.
     */
    public void init(boolean canDrag, OnStartDragListener listener) {
        mCanDrag = canDrag;
        mDragStartListener = listener;
    }

    @Override
    public MarketManageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.market_manage_item, parent, false);
        return new MarketManageHolder(view, mContext, mMarketType);
    }

    @Override
    public void onBindViewHolder(final MarketManageHolder holder, int position) {
        // The click listener below captures this object, so it acts on the bound item even after
        // drags move the row.
        final BaseInfo baseInfo = mData.get(position);
        if (mMarketType == MarketManageActivity.STICKER_INDEX) {
            holder.setStickerInfo(baseInfo, position, mCanDrag, mIsEdit);
        } else if (mMarketType == MarketManageActivity.SOUND_INDEX) {
            holder.setSoundInfo(baseInfo, position, mMarketType, mIsEdit);
        } else {
            holder.setMarketInfo(baseInfo, position, mMarketType, mIsEdit);
        }
        if (mCanDrag) {
            holder.setDragTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first touch of the handle starts a drag; returning false leaves the
                    // event unconsumed.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (mDragStartListener != null) {
                            mDragStartListener.onStartDrag(holder);
                        }
                    }
                    return false;
                }
            }, mIsEdit, mCanDrag);
        } else {
            holder.setDragTouchListener(null, mIsEdit, mCanDrag);
        }
        holder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read at click time because the bind-time position goes stale once rows are
                // moved or removed.
                final int position = holder.getAdapterPosition();
                if (mIsEdit) {
                    // The id -1 entry in the theme list is the "create theme" row (the holder
                    // shows the create preview for it), so it cannot be edit-selected.
                    if (baseInfo.getId() == -1 && mFragment instanceof ThemeManageFragment) {
                        return;
                    }
                    boolean selected = baseInfo.isEditSelected();
                    if (!selected) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                    baseInfo.setEditSelected(selected);
                    holder.setEditSelected(selected);
                    if (mFragment instanceof ThemeManageFragment) {
                        ((ThemeManageFragment) mFragment).checkCustomThemeEditSelected();
                    } else {
                        mFragment.checkEditSelected();
                    }
                } else {
                    if (mMarketType == MarketManageActivity.STICKER_INDEX) {
                        // Stored one-based: a click on the third row stores 3.
                        SharedPreferencesUtils.put("sticker_preview_position", position + 1);
                        mFragment.startReviewKeyboard(PreviewKeyboardActivity.STICKER_NUM);
                    } else {
                        int selectType = baseInfo.getSelectType();
                        // A click on the item that is already applied does nothing.
                        if (selectType == BaseInfo.SELECTED_TYPE) {
                            return;
                        }
                        // In the theme list, the id -1 row opens custom theme creation instead of
                        // applying anything.
                        if (baseInfo.getId() == -1 && mFragment instanceof ThemeManageFragment) {
                            ((ThemeManageFragment) mFragment).createCustomTheme();
                            return;
                        }
                        selectType = BaseInfo.SELECTED_TYPE;
                        baseInfo.setSelectType(selectType);
                        holder.setChecked(true);
                        // The apply event is logged before the fragment switches to the item.
                        analyticsTlogByInfo(baseInfo);
                        mFragment.switchTo(baseInfo);
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Only stored; rows show the new mode after the caller triggers a rebind.
     */
    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    public void setCanDrag(boolean canDrag) {
        this.mCanDrag = canDrag;
    }

    /**
     * Logs an apply event whose label is a type prefix plus the item's net id; items of other
     * types, such as stickers, log nothing.
     */
    private void analyticsTlogByInfo(BaseInfo info) {
        if (info instanceof ThemeInfo) {
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("apply", "theme_" + info.getNetId(), "direct");
        } else if (info instanceof SoundInfo) {
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("apply", "sound_" + info.getNetId(), "direct");
        } else if (info instanceof EmojiInfo) {
            MarketTLogUtils.getInstance().analyticsTlogMarketDownloadAndApply("apply", "emoji_" + info.getNetId(), "direct");
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A swap is enough because the sticker drag callback passes only moves between
        // neighbouring rows; the flag tells other code the sticker tab order changed.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        SharedPreferencesUtils.put("sticker_tabs_changed", true);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void deleteItem(BaseInfo baseInfo) {
        // The index is taken before removal, since the item can no longer be found afterwards.
        int index = mData.indexOf(baseInfo);
        mData.remove(baseInfo);
        notifyItemRemoved(index);
    }

    /**
     * Replaces the contents without notifying, so the caller must refresh the view; null or empty
     * input leaves the list empty.
     */
    public void setData(List list) {
        mData.clear();
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
    }
}
