package com.zalvilor.android.keyboard.market.manage.helper;

/**
 * 说明：item选择之后的一些变化就需要用到该接口
 */

public interface ItemTouchHelperViewHolder {
    /**
     * ItemTouch真正选中后调用
     */
    void onItemSelected();

    /**
     * ItemTouch真正release后调用
     */
    void onItemClear();
}
