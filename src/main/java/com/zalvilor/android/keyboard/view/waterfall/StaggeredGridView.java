/*
 * A two-column waterfall inside a ScrollView. Every adapter view is created at once into an inner
 * Columns group, which places each child in whichever column is currently shorter. onMeasure and
 * onLayout run the same shortest-column walk over the children in order, so both passes put each
 * child in the same column. The measure pass also records the tallest column as the content
 * height. Any adapter change rebuilds every child view from scratch.
 */
package com.zalvilor.android.keyboard.view.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.Arrays;

/**
 * Vertically scrolling grid for items of uneven heights: each item goes to the column that is
 * shortest so far.
 */
public class StaggeredGridView extends ScrollView {
    /**
     * The columns share the width equally, and integer division can leave a pixel spare at the
     * right; for example, a width of 1081 gives two columns of 540 pixels.
     */
    private static final int COLUMN_COUNT = 2;
    private final Columns mColumns;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both callbacks rebuild everything, since populate keeps no per-item state.
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumns = new Columns(context);
        addView(mColumns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // This runs even for a null adapter, which simply empties the grid.
        populate();
    }

    private void populate() {
        // Old child views are discarded, and getView receives null as its convertView, so no view
        // is reused.
        mColumns.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mColumns.addView(mAdapter.getView(i, null, mColumns));
        }
    }

    private static class Columns extends ViewGroup {
        /**
         * The running height of each column, rebuilt from zero in every measure pass and every
         * layout pass.
         */
        private final int[] mHeights = new int[COLUMN_COUNT];

        Columns(Context context) {
            super(context);
        }

        /**
         * Ties go to the lower index because only a strictly smaller height wins, so the first
         * child lands in column 0 and the second in column 1.
         */
        private int shortest() {
            int column = 0;
            for (int i = 1; i < COLUMN_COUNT; i++) {
                if (mHeights[i] < mHeights[column]) {
                    column = i;
                }
            }
            return column;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Each child is given exactly one column's width and whatever height it asks for.
            final int childWidthSpec = MeasureSpec.makeMeasureSpec(width / COLUMN_COUNT, MeasureSpec.EXACTLY);
            final int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            Arrays.fill(mHeights, 0);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                child.measure(childWidthSpec, childHeightSpec);
                final int column = shortest();
                mHeights[column] += child.getMeasuredHeight();
                // The content height is that of the tallest column; for example, children of 300,
                // 200 and 150 go to columns 0, 1 and 1, giving heights of 300 and 350, so the grid
                // is 350 tall.
                height = Math.max(height, mHeights[column]);
            }
            // The width is taken from the spec's size, whatever its mode.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int columnWidth = (r - l) / COLUMN_COUNT;
            // This must replay the same assignment as onMeasure, which relies on the measured
            // heights and on the children keeping their order.
            Arrays.fill(mHeights, 0);
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final int column = shortest();
                // The left edge is relative to this group, with each column starting at column
                // times columnWidth.
                final int left = column * columnWidth;
                child.layout(left, mHeights[column], left + child.getMeasuredWidth(),
                        mHeights[column] + child.getMeasuredHeight());
                mHeights[column] += child.getMeasuredHeight();
            }
        }
    }
}
