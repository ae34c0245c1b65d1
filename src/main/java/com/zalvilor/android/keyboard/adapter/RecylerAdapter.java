/*
 * A generic RecyclerView adapter that keeps its items in a list and can show one optional header
 * row at position 0. When a header exists, every item sits one position below its list index.
 * getRealPosition turns a holder's layout position back into a list index, and getItemCount and
 * getItemViewType account for the extra row. Normal rows get their model through setData and, if a
 * listener was given, a click handler that reports the holder's data and list index.
 */
package com.zalvilor.android.keyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class RecylerAdapter<M, VH extends BaseVH<M>> extends RecyclerView.Adapter<VH> {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    protected Context              mContext;
    protected List<M>              mSourceDatas;
    private OnItemClickListerner   mOnItemClickListener;
    protected View                 mHeadView;
    protected View                 mFootView;

    public RecylerAdapter(List<M> sourceDatas, OnItemClickListerner listerner) {
        this(null, sourceDatas, listerner);
    }

    public RecylerAdapter(Context context, List<M> sourceDatas, OnItemClickListerner listerner) {
        if (sourceDatas == null) {
            sourceDatas = new ArrayList<>();
        }
        this.mSourceDatas = sourceDatas;
        this.mOnItemClickListener = listerner;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        int viewType = getItemViewType(position);
        // The list index comes from the holder's layout position minus the header; with a header,
        // layout position 3 reads index 2.
        position = getRealPosition(holder);
        if (viewType == TYPE_NORMAL) {
            M m = mSourceDatas.get(position);
            holder.setData(m);
            bindItemViewListern(holder);
        }
    }

    public void addHeaderView(View headView) {
        boolean hadHeadView = mHeadView != null;
        this.mHeadView = headView;
        // Replacing an existing header changes row 0 in place, while adding the first header
        // inserts a row and shifts the rest down.
        if (hadHeadView) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
    }

    public void removeHeaderView() {
        mHeadView = null;
        notifyDataSetChanged();
    }

    public View getHeadView() {
        return mHeadView;
    }

    public int getHeadViewCount() {
        return mHeadView == null ? 0 : 1;
    }

    protected void bindItemViewListern(final BaseVH holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.getData(), getRealPosition(holder));
                }
            });
        }
    }

    public M getItemData(VH holder) {
        return mSourceDatas.get(getRealPosition(holder));
    }

    public void reset(List<M> sourceDatas) {
        // The old list is emptied unless the same object is passed back, so a caller that still
        // holds the old list sees it cleared.
        if (sourceDatas != mSourceDatas) {
            mSourceDatas.clear();
        }
        if (sourceDatas == null) {
            sourceDatas = new ArrayList<>();
        }
        mSourceDatas = sourceDatas;
        notifyDataSetChanged();
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeadView == null ? position : position - 1;
    }

    public int index(M entity) {
        return mSourceDatas.indexOf(entity);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeadView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    /**
     * The list changes without any notify call, so the caller has to tell the adapter; the same
     * holds for removeItemData and addItemData.
     */
    public void updateItemData(int position, M entity) {
        mSourceDatas.set(position, entity);
    }

    public void removeItemData(VH holder) {
        mSourceDatas.remove(getRealPosition(holder));
    }

    public void addItemData(M entity) {
        // An item that is already in the list, compared by equals, is skipped.
        if (mSourceDatas.contains(entity)) {
            return;
        }
        mSourceDatas.add(entity);
    }

    @Override
    public int getItemCount() {
        return mHeadView == null ? mSourceDatas.size() : mSourceDatas.size() + 1;
    }

}
