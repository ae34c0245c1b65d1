package com.zalvilor.android.keyboard.network;

import android.content.Context;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One background request, run by NetworkServices in this order: initForUpdate, doUpdateBefore,
 * checkUpdate, then checkUpdateFail or doUpdateNow, then doUpdateSuccess or doUpdateFail.
 */
public class UpdateHandler {
    /**
     * The "result" value of a failed reply.
     */
    public static final int RESULT_ERROR = 1;

    protected Context mContext;
    private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public UpdateHandler(Context context) {
        mContext = context;
    }

    public void initForUpdate() {
    }

    public void doUpdateBefore() {
    }

    public boolean checkUpdate() {
        return true;
    }

    public void checkUpdateFail() {
    }

    public boolean doUpdateNow() {
        return true;
    }

    public void doUpdateSuccess() {
    }

    public void doUpdateFail() {
    }

    protected void setParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            setParams(entry.getKey(), entry.getValue());
        }
    }

    protected void setParams(String key, String value) {
        mParams.add(new NameValuePair(key, value));
    }

    /**
     * The parameters every request to the market server carries.
     */
    protected void setDefaultParams() {
        setParams("v", AppUtils.getVersionName(ImeApplication.getInstance()));
    }

    public List<NameValuePair> getParams() {
        return mParams;
    }
}
