/*
 * Asks the server whether a newer app version exists. checkUpdate fills in the parameters,
 * doUpdateNow posts them and reads the status from the JSON reply, and doUpdateSuccess passes the
 * status to the listener through the application's global handler. mStatus is written on the
 * worker thread and read later in the posted runnable. NetworkServices.updateServices runs these
 * steps in the needed order.
 */
package com.zalvilor.android.keyboard.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.NetworkUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the market server whether a newer version of the app is out.
 */
public class KeyboardUpdateHandler extends UpdateHandler {
    private OnUpdateInfoListener mListener;
    /**
     * Set only by a successful doUpdateNow; otherwise it keeps its initial 0.
     */
    private int mStatus;

    public interface OnUpdateInfoListener {
        /**
         * On the main thread; 0 no update, 2 forced, another value optional.
         */
        void onSuccess(int status);
    }

    public KeyboardUpdateHandler(Context context) {
        super(context);
    }

    public void setOnUpdateInfoListener(OnUpdateInfoListener listener) {
        mListener = listener;
    }

    @Override
    public boolean checkUpdate() {
        // Without a network, checkUpdate fails and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            return false;
        }
        try {
            // Parameters are appended to the inherited list each time checkUpdate runs.
            setParams("pn", mContext.getPackageName());
            setParams("vc", String.valueOf(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Adds the shared "v" parameter after pn and vc.
        setDefaultParams();
        return super.checkUpdate();
    }

    @Override
    public boolean doUpdateNow() {
        try {
            // Posts the form to UPDATE_URL; network errors, error replies and malformed JSON all
            // end in the catch below and return false.
            JSONObject reply = new JSONObject(Network.doHttpPost(mContext, Constans.UPDATE_URL, getParams()));
            // Any result other than RESULT_ERROR counts as success; a reply with no "result" field
            // throws JSONException.
            if (reply.getInt("result") == RESULT_ERROR) {
                return false;
            }
            // For a reply of {"result":0,"data":{"status":2}}, mStatus becomes 2, which means a
            // forced update.
            mStatus = reply.getJSONObject("data").getInt("status");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
        return super.doUpdateNow();
    }

    @Override
    public void doUpdateSuccess() {
        // Posting moves the listener call off the pool thread onto the global handler's thread.
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                // If the listener is unset or cleared before the runnable runs, the status is
                // dropped.
                if (mListener != null) {
                    mListener.onSuccess(mStatus);
                }
            }
        });
    }
}
