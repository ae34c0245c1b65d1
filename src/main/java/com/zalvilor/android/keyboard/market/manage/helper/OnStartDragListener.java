package com.zalvilor.android.keyboard.market.manage.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder hand itself to an ItemTouchHelper so a drag can start on demand, not only on
 * long press.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
