/*
 * Reserves a gap after each RecyclerView child and paints the theme's list-divider drawable into
 * it. getItemOffsets and onDraw both take the gap's thickness from size(), so the space reserved
 * and the area painted always match. The orientation given to the constructor decides whether that
 * thickness is the drawable's height below each child or its width to the child's right.
 */
package com.zalvilor.android.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each item: below it for a vertical list, to its right for
 * a horizontal one.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mOrientation;

    public RecycleViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        // obtainStyledAttributes returns a pooled array, so it is recycled as soon as the drawable
        // has been read from it.
        final TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private int size() {
        if (mDivider == null) {
            return 0;
        }
        // A missing drawable and a negative intrinsic size (such as -1 for a drawable with no
        // intrinsic size) both give 0, so no gap is reserved.
        return Math.max(0, mOrientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int size = size();
        // Nothing is painted when the thickness is zero, and this also covers a null drawable,
        // which size() reports as 0.
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The bounds fill the gap that getItemOffsets reserved; for example, a child whose
                // bottom is 100 with size 2 gets the divider on rows 100 to 102.
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
            } else {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            }
            mDivider.draw(c);
        }
    }
}
