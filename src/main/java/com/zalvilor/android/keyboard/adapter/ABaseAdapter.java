/*
 * A generic base for ListView-style adapters that keeps items in a list and leaves row creation
 * and binding to subclasses. getView calls createViewHolder only when no recycled view is given,
 * and it stores the holder in the row view's tag. On reuse it reads the holder back from that tag,
 * so each root view stays paired with one holder. Each holder caches its child views by id, so
 * repeated binds skip the search.
 */
package com.zalvilor.android.keyboard.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ABaseAdapter<E, V extends ABaseAdapter.BaseViewHolder> extends BaseAdapter {

    private Context              mContext;
    private List<E> mDataSource = new ArrayList<>();

    public ABaseAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the list by reference and does not call notifyDataSetChanged; with a null list,
     * getCount reports 0.
     */
    public void setDataSource(List<E> dataSource){
        this.mDataSource = dataSource;
    }

    public void addData(E data){
        this.mDataSource.add(data);
        notifyDataSetChanged();
    }

    public void removeData(int position){
        mDataSource.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public E getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V viewHolder;
        if (convertView == null) {
            viewHolder = createViewHolder(position, parent);
            if (viewHolder == null) {
                // Without a holder there is no root view to tag or return, so a null result fails
                // here and not later.
                throw new NullPointerException("viewHolder == null");
            }
            viewHolder.getRootView().setTag(viewHolder);
        } else {
            viewHolder = (V) convertView.getTag();
        }
        // Set on every bind because a recycled holder still carries the position of the row it
        // last showed.
        viewHolder.setPosition(position);

        bindViewHolder(viewHolder, position, getItem(position));

        return viewHolder.getRootView();
    }

    public abstract V createViewHolder(int position, ViewGroup parent);

    public abstract void bindViewHolder(V holder, int position, E data);

    public static class BaseViewHolder {

        private SparseArray<View> viewCaches = new SparseArray<>();
        private View              rootView;
        private int    position = -1;

        public BaseViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public View getRootView() {
            return rootView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * When the lookup finds no view, null is cached, so the search runs again on each call.
         * The cast to R is unchecked and fails at the caller's assignment if the type is wrong.
         */
        public <R> R getView(@IdRes int viewID) {
            View cacheView = viewCaches.get(viewID);

            if (cacheView == null) {
                cacheView = rootView.findViewById(viewID);
                viewCaches.put(viewID, cacheView);
            }

            return (R) cacheView;
        }
    }
}
