/*
 * Manages installed stickers in a vertical list that can be reordered by dragging a handle when
 * there are at least two stickers. A touch on a handle reaches onStartDrag through the adapter and
 * starts an ItemTouchHelper drag. Each move to a neighbouring row swaps the two items in the
 * fragment's list, swaps their download times, saves both times in the background and then moves
 * the adapter's row. Deleting a sticker removes its files and database record, sets refresh flags,
 * and turns dragging off once at most one sticker is left.
 */
package com.zalvilor.android.keyboard.market.manage;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.manage.helper.OnStartDragListener;
import com.zalvilor.android.keyboard.market.manage.helper.SimpleItemTouchHelperCallback;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.Collections;

public class StickerManageFragment extends ManageBaseFragment<BaseInfo> implements OnStartDragListener {
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private View mDragTestPrompt;

    @Override
    protected void onInitView(final MarketManageAdapter adapter, RecyclerView recyclerView) {
        mDragTestPrompt = getView().findViewById(R.id.layout_sticker_drag);
        // Reordering needs at least two stickers; the drag prompt is shown only then.
        boolean canDrag = getItemCount() > 1;
        if (canDrag) {
            mDragTestPrompt.setVisibility(View.VISIBLE);
        } else {
            mDragTestPrompt.setVisibility(View.GONE);
        }
        adapter.init(canDrag, this);
        // Swipe and long-press drags are off, so a drag can start only from the handle's touch
        // listener.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter) {
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                super.onSwiped(viewHolder, direction);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
                if (source.getItemViewType() != target.getItemViewType()) {
                    return false;
                }
                final int fromPosition = source.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                // A move of more than one row returns false, so the row is not moved.
                if (Math.abs(fromPosition - toPosition) <= 1) {
                    // The order is saved by swapping the download times of the two stickers
                    // through the update service; mData follows the adapter's order.
                    final BaseInfo newInfo = mData.get(fromPosition);
                    final BaseInfo oldInfo = mData.get(toPosition);
                    Collections.swap(mData, fromPosition, toPosition);
                    // Example: if sticker A at row 0 has time 100 and B at row 1 has 200, after
                    // the move A holds 200 and B holds 100.
                    long temp = oldInfo.getDownloadTime();
                    oldInfo.setDownloadTime(newInfo.getDownloadTime());
                    newInfo.setDownloadTime(temp);
                    NetworkServices.getInstance().updateServices(new UpdateHandler(getContext()) {
                        @Override
                        public boolean doUpdateNow() {
                            // Both times are read when the update runs, after the in-memory swap
                            // above.
                            StickerDbOperator.updateDownloadTime(ImeApplication.getInstance(), oldInfo.getId(), oldInfo.getDownloadTime());
                            StickerDbOperator.updateDownloadTime(ImeApplication.getInstance(), newInfo.getId(), newInfo.getDownloadTime());
                            return super.doUpdateNow();
                        }
                    });
                    // Swaps the adapter's copy, notifies the move and sets the
                    // sticker_tabs_changed flag.
                    adapter.onItemMove(fromPosition, toPosition);
                    return true;
                }

                return false;
            }


        };
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        mLayoutManager = new LinearLayoutManager(getContext());
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).setMarginStart(0);
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).setMarginEnd(0);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onDeleteItem(BaseInfo baseInfo, int currentIndex) {
        mAdapter.deleteItem(baseInfo);

        // Deletes the downloaded sticker file and its unzipped directory.
        NetStickerInfo stickerInfo = (NetStickerInfo) baseInfo;
        File stickerZipFile = new File(stickerInfo.getFilePath());
        File zipFile = new File(stickerInfo.getFilePath());
        File unZipFile = new File(stickerInfo.getUnzipPath());
        FileUtils.deleteRecursively(stickerZipFile);
        FileUtils.deleteRecursively(zipFile);
        FileUtils.deleteRecursively(unZipFile);

        StickerDbOperator.deleteById(getContext(), stickerInfo.getId());
        // Flags that the sticker list and sticker tabs changed, for code that reads these
        // preferences.
        SharedPreferencesUtils.put("sticker_need_fresh", true);
        SharedPreferencesUtils.put("sticker_tabs_changed", true);
        mData.remove(baseInfo);
        // With at most one sticker left there is nothing to reorder; the adapter flag affects only
        // rows bound later.
        if (getItemCount() <= 1) {
            mAdapter.setCanDrag(false);
            mDragTestPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty because sticker clicks in the adapter open the sticker preview and never call
     * switchTo.
     */
    @Override
    public void onSwitchTo(BaseInfo baseInfo) {
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts the drag of the row whose handle was pressed.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
