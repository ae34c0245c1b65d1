/*
 * Offers a choice between a normal and a split keyboard layout. After inflation it binds the two
 * options and marks the one that matches the stored split setting as selected. A click logs
 * analytics, writes the split setting, resets the switcher's split values and updates the
 * selection. It then reloads the keyboard for its current id and closes the common menu.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;

public class MenuKeyBoardLayout extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mNormal;

    private RelativeLayout mSplit;

    public MenuKeyBoardLayout(Context context) {
        super(context);
    }

    public MenuKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        mNormal = (RelativeLayout) findViewById(R.id.menu_layout_normal);
        mSplit = (RelativeLayout) findViewById(R.id.menu_layout_split);
        mNormal.setOnClickListener(this);
        mSplit.setOnClickListener(this);
    }

    private void initData() {
        Settings.getInstance();
        boolean split = Settings.readSplitKeyboard(PreferenceManager.getDefaultSharedPreferences(getContext()));
        if (split) {
            setSplitSelected();
        } else {
            setNormalSelected();
        }
    }

    /**
     * The two setters always leave exactly one option selected.
     */
    private void setNormalSelected() {
        mNormal.setSelected(true);
        mSplit.setSelected(false);
    }

    private void setSplitSelected() {
        mNormal.setSelected(false);
        mSplit.setSelected(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // initView must run first, because initData selects through mNormal and mSplit.
        initData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this layout, so none is passed to its parent.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_layout_normal:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("resource_event", "keybaord_layout_normal");
                MarketTLogUtils.getInstance().analyticsTlogLayoutEventItem("menu_event", "layout", "lm", "n");
                // The preference is written before the switcher's split values are reset and the
                // keyboard is reloaded.
                Settings.writeSplitKeyboard(PreferenceManager.getDefaultSharedPreferences(getContext()), false);
                KeyboardSwitcher.getInstance().resetParamSplitValues();
                setNormalSelected();
                break;
            case R.id.menu_layout_split:
                AnalyticsUtils.getInstance(getContext()).standardClickEvent("resource_event", "keybaord_layout_split");
                MarketTLogUtils.getInstance().analyticsTlogLayoutEventItem("menu_event", "layout", "lm", "s");
                Settings.writeSplitKeyboard(PreferenceManager.getDefaultSharedPreferences(getContext()), true);
                KeyboardSwitcher.getInstance().resetParamSplitValues();
                setSplitSelected();
                break;
            default:
                break;
        }
        // Runs after the switch for every click, reloading the keyboard with its current id and
        // then closing the menu.
        KeyboardSwitcher.getInstance().setKeyboard(KeyboardSwitcher.getInstance().getkeyboardId());
        KeyboardSwitcher.getInstance().getCommonMenu().closeCommonMenu();
    }

}
