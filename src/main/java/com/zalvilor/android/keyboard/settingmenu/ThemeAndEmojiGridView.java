/*
 * Gives a GridView a height tied to the current keyboard height instead of its content. A styled
 * attribute picks the menu type, and onMeasure overrides the height that super computed.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;

public class ThemeAndEmojiGridView extends GridView {

    private static final int OTHER_MENU = 0;

    private static final int FONT_MENU = 1;

    private int mMenuType;

    public ThemeAndEmojiGridView(Context context) {
        this(context, null);
    }

    public ThemeAndEmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThemeAndEmojiGridView);
        // Index 0 of the styleable is read as the menu type; when the attribute is absent,
        // OTHER_MENU (0) is used.
        mMenuType = typedArray.getInteger(0,OTHER_MENU);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources resources = getContext().getResources();
        int height = 0;
        // A font menu takes the whole keyboard height, while other menus lose the bottom-item
        // height. Any other type value leaves the height at 0.
        if(mMenuType == FONT_MENU){
            height = ResourceUtils.getKeyboardHeight(resources, Settings.getInstance().getCurrent());
        }else if(mMenuType == OTHER_MENU){
            height = ResourceUtils.getKeyboardHeight(resources, Settings.getInstance().getCurrent())
                    -resources.getDimensionPixelSize(R.dimen.common_item_bottom_height);
        }
        setMeasuredDimension(widthMeasureSpec,height);
    }
}
