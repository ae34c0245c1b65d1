/*
 * Base for menu controllers. The constructor inflates the root view, then calls initView,
 * initEvent and initData in that order, so the event and data steps can use views found in
 * initView.
 */
package com.zalvilor.android.keyboard.settingmenu.shortcut;

import android.content.Context;
import android.view.View;

public abstract class BaseController {

    protected Context mContext;

    private View mRootView;

    public BaseController(Context context) {
        mContext = context;
        // These hooks run inside the superclass constructor, before subclass field initializers
        // have run.
        mRootView = getView(context);
        initView(mRootView);
        initEvent();
        initData(context);

    }

    public View getRootView() {
        return mRootView;
    }

    protected abstract View getView(Context context);

    protected abstract void initView(View rootView);

    protected abstract void initEvent();

    protected abstract void initData(Context context);
}
