/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (library not served): Android's own
 * indeterminate spinner, shown with show().
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Visible at once; the library's show() posts a delayed show instead.
     */
    public void show() {
        setVisibility(VISIBLE);
    }
}
