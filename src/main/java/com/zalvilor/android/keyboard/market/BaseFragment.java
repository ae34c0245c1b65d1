/*
 * Abstract base for market fragments, parameterised by the info type T they handle. Subclasses
 * supply the data side: parsing one JSON object into T, showing cached content only, switching to
 * an item and reacting after a download. The base supplies shared actions: opening the keyboard
 * preview screen (guarded by isAttach), visiting Facebook through AppUtils, and posting a local
 * broadcast that carries a type string.
 */
package com.zalvilor.android.keyboard.market;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic Fragment in the market
 */
public abstract class BaseFragment<T extends BaseInfo> extends Fragment {

    // only navigate while attached
    protected boolean isAttach;

    // jump to preview
    protected void startReviewKeyboard(int type) {

        if (isAttach) {
            Intent intent = new Intent(getActivity(), PreviewKeyboardActivity.class);
            // Only this overload adds the "type" extra; the no-argument version starts the same
            // screen without it.
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    protected void startReviewKeyboard() {

        if (isAttach) {
            Intent intent = new Intent(getActivity(), PreviewKeyboardActivity.class);
            startActivity(intent);
        }
    }

    public void go2faceBook(Context context) {
        AppUtils.visitFaceBook(context);
    }

    public abstract void showCacheOnly();

    /**
     * Parse failures propagate to the caller as JSONException instead of being handled here.
     */
    public abstract T jsonToBean(JSONObject jsonObject) throws JSONException;

    public abstract void switchTo(T info);

    public abstract void afterDownload(T pCurrentInfo);

    /**
     * Sent locally under action "com.zalvilor.market.db.UPDATE", so only receivers registered in this
     * process with LocalBroadcastManager get it.
     */
    public void sendBroadcast(String type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setAction("com.zalvilor.market.db.UPDATE");

        // Uses ImeApplication's instance rather than getActivity(), and unlike the preview methods
        // it has no isAttach check.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ImeApplication.getInstance());
        broadcastManager.sendBroadcast(intent);
    }
}
