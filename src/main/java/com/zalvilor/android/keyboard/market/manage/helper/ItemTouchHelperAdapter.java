package com.zalvilor.android.keyboard.market.manage.helper;

/**
 * 说明：用来接收ItemTouch对应接口
 */
public interface ItemTouchHelperAdapter {
    /**
     * 数据交换
      * @param fromPosition
     * @param toPosition
     */
    boolean onItemMove(int fromPosition, int toPosition);
    /**
     * Called with the adapter position of the item removed from the list.
     */
    void onItemDismiss(int position);
}
