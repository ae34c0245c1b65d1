/*
 * A RecyclerView row holder that inflates its layout into the row. It keeps the bound model in
 * mode, so the adapter's click handling can read it back through getData. Child views are looked
 * up by id once and then served from a cache.
 */
package com.zalvilor.android.keyboard.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseVH<M> extends RecyclerView.ViewHolder {

    protected SparseArray<View>  mViews;
    protected M mode;
    protected Context mContext;

    public BaseVH(ViewGroup parent, @LayoutRes int resId) {
        // Inflated against the parent but not attached, since RecyclerView adds the row itself;
        // this constructor leaves mContext null.
        super(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
        mViews = new SparseArray<>();
    }

    public BaseVH(Context context, ViewGroup parent, @LayoutRes int resId) {
        super(LayoutInflater.from(context).inflate(resId, parent, false));
        this.mContext = context;
        mViews = new SparseArray<>();
    }

    public BaseVH(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
    }

    protected abstract void setData(M mode);

    protected <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public M getData(){
        return mode;
    }

}
