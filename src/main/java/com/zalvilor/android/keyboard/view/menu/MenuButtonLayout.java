/*
 * Base for the menu pages shown in MenuSwitchView. It loads the default shared preferences once
 * inflation finishes and holds the back layout and second-level view used by the pages' click
 * handlers. Subclasses override initView to find their children and setState to refresh when their
 * page is selected.
 */
package com.zalvilor.android.keyboard.view.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvilor.android.keyboard.settingmenu.MenuSecondLevelView;

public class MenuButtonLayout extends LinearLayout {
    // 相当于 两个布局的父类 充当为提供公用的layout跟数据 包括 mMenuBack  mMenuSecondLevel  mPrefs 都跟数据处理相关
    protected RelativeLayout mMenuBack;
    protected MenuSecondLevelView mMenuSecondLevel;
    protected SharedPreferences mPrefs;

    public MenuButtonLayout(Context context) {
        super(context);
    }

    public MenuButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initView(){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());



    }

    protected void setState(){

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so findViewById works here. The back layout and
        // second-level view are still null at this point, because they are set after inflation.
        initView();
    }


    public RelativeLayout getmMenuBack() {
        return mMenuBack;
    }

    public void setmMenuBack(RelativeLayout mMenuBack) {
        this.mMenuBack = mMenuBack;
    }

    public MenuSecondLevelView getmMenuSecondLevel() {
        return mMenuSecondLevel;
    }

    public void setmMenuSecondLevel(MenuSecondLevelView mMenuSecondLevel) {
        this.mMenuSecondLevel = mMenuSecondLevel;
    }
}
