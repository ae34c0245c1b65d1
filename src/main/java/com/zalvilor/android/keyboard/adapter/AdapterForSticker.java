/*
 * A RecyclerView adapter for sticker rows built around a BaseFragment. It takes the fragment's
 * activity as its context and keeps the fragment so each row can use it. Binding and click wiring
 * come from the base adapter unchanged.
 */
package com.zalvilor.android.keyboard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.market.BaseFragment;

import java.util.List;

public class AdapterForSticker<T extends BaseInfo> extends RecylerAdapter {

    protected BaseFragment mFragment;

    public AdapterForSticker(BaseFragment fragment, OnItemClickListerner listerner) {
        super(fragment.getActivity(), null, listerner);
        this.mFragment = fragment;
    }

    public AdapterForSticker(BaseFragment fragment, List<BaseInfo> sourceDatas, OnItemClickListerner listerner) {
        super(fragment.getActivity(), sourceDatas, listerner);
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header row is built only when a header view exists and the requested type is the
        // header type; every other case gets a normal row from the single-list-item layout.
        if (mHeadView == null || viewType != TYPE_HEADER) {
            return new VHForSticker(mFragment, parent, R.layout.market_single_list_item);
        }
        return new VHForSticker.VHForHeader(mHeadView);
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void bindItemViewListern(BaseVH holder) {
        super.bindItemViewListern(holder);
    }
}
