package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Clickable entry of the menu pages; its icon and label are the children given in the layout.
 */
public class MenuItemView extends LinearLayout {

    public MenuItemView(Context context) {
        super(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
