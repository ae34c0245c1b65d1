/*
 * Callback that receives a tapped item's data and its position.
 */
package com.zalvilor.android.keyboard.adapter;

public interface OnItemClickListerner<T> {
    void onItemClick(T data, int position);
}
