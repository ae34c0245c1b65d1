/*
 * A second menu page with a shortcut item and a keyboard layout item; each switches the shared
 * second-level view to its page and shows the back layout. The layout item is shown only while the
 * keyboard uses a split layout. That is checked when the view is set up and again each time
 * setState runs on page selection.
 */
package com.zalvilor.android.keyboard.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.settingmenu.CommonMenu;
import com.zalvilor.android.keyboard.settingmenu.MenuItemView;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;

public class MenuButtonSecondLayout extends MenuButtonLayout implements View.OnClickListener{

    private MenuItemView mShortCut;
    private MenuItemView mLayout;

    public MenuButtonSecondLayout(Context context) {
        super(context);
    }

    public MenuButtonSecondLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuButtonSecondLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Loads mPrefs in the base class before the children are looked up.
        super.initView();
        mShortCut = (MenuItemView)findViewById(R.id.shortcut_common_menu);
        mLayout = (MenuItemView)findViewById(R.id.layout_common_menu);
        mShortCut.setOnClickListener(this);
        mLayout.setOnClickListener(this);
        setMenuKeyboardLayoutView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shortcut_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "shortcut_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("drawer_event", "shortcut");
                // Same flow as the items on the first page: pick the second-level page, then
                // reveal the back layout.
                mMenuSecondLevel.setItemPosition(CommonMenu.MENU_SHORTCUT_VIEW);
                mMenuBack.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_common_menu:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("menu_event", "layout_menu_click");
                TLogUtils.getInstance(getContext()).addEvent("menu_event", "layout");
                mMenuSecondLevel.setItemPosition(CommonMenu.MENU_LAYOUT_VIEW);
                mMenuBack.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    protected void setState() {
        super.setState();
        // Re-reads the split state each time the page is selected, so visibility reflects the
        // state at that moment.
        setMenuKeyboardLayoutView();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden layout item takes no space in the page.
     */
    public void setMenuKeyboardLayoutView(){
        if (KeyboardSwitcher.getInstance().getIsSplitLayout()) {
            mLayout.setVisibility(View.VISIBLE);
        }else{
            mLayout.setVisibility(View.GONE);
        }
    }


}
