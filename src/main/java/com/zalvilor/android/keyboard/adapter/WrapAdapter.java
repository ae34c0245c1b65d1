/*
 * Wrapper positions below getHeadersCount() belong to headers; every later position maps to the
 * inner position minus the header count. For example, with 2 headers, wrapper position 5 is inner
 * item 3. Headers get view types counting up from Integer.MIN_VALUE, which lets onCreateViewHolder
 * tell them apart from inner types and recover the header index. addHeaderView sends no change
 * notice to the RecyclerView.
 */
package com.zalvilor.android.keyboard.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views before the items of an inner adapter. Changes the inner adapter announces
 * are passed on shifted by the header count, so callers may keep notifying the inner adapter.
 */
public class WrapAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Header i has view type TYPE_HEADER + i, below any type of the inner adapter. */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    /**
     * The observer registered on this adapter refers back to this wrapper for as long as the
     * adapter holds it.
     */
    private T mAdapter;
    /**
     * List order is display order, and a header's index is both its position and its view-type
     * offset.
     */
    private List<View> mHeaderViews = new ArrayList<>();

    public WrapAdapter(T adapter) {
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // The header count is read when the notice arrives, so headers added after
                // construction are counted.
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Only a start and end position are forwarded. RecyclerView reports moves one item
                // at a time, through notifyItemMoved.
                notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
            }
        });
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    /** Lets each header take a whole row of a grid. */
    public void adjustSpanSize(RecyclerView recyclerView) {
        // Only grid layouts need this, because a linear layout already gives every view its own
        // row.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header spans all columns and each item spans one. For example, with 4
                    // columns and 1 header, position 0 fills a row and positions 1 to 4 share the
                    // next. Any lookup already set on the manager is replaced.
                    return position < getHeadersCount() ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) {
            // For example, header 1 gets Integer.MIN_VALUE + 1.
            return TYPE_HEADER + position;
        }
        return mAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type below Integer.MIN_VALUE plus the header count is treated as a header, so inner
        // view types must stay out of that range. The header index is the type minus TYPE_HEADER.
        if (viewType < TYPE_HEADER + getHeadersCount()) {
            // ViewHolder is abstract, hence the empty subclass; each time it wraps the stored
            // header view itself.
            return new RecyclerView.ViewHolder(mHeaderViews.get(viewType - TYPE_HEADER)) {
            };
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers already hold their content, so only inner items are bound, at their inner
        // position.
        if (position >= getHeadersCount()) {
            mAdapter.onBindViewHolder(holder, position - getHeadersCount());
        }
    }

    @Override
    public int getItemCount() {
        // The total is the headers followed by every inner item; with no headers it equals the
        // inner count.
        return getHeadersCount() + mAdapter.getItemCount();
    }
}
