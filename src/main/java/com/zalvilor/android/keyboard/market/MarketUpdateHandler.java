/*
 * Fetches a list of market items by HTTP POST and turns the JSON reply into beans through the
 * subclass's jsonToBean. Results are reported through handData and updateUI, and failures through
 * handError. It overrides the UpdateHandler stages, and they share mRequestSuccess, mErrorCode and
 * mErrorMessage: each stage writes them and the posted callbacks read them. Codes used: 0 success,
 * 1 no network, 3 server error with empty message, 4 request failure, 5 server error with message,
 * 6 bad JSON, 7 empty token.
 */
package com.zalvilor.android.keyboard.market;

import android.content.Context;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarketUpdateHandler<T extends BaseInfo> extends UpdateHandler {
    private String mResponse;
    private List<T> mNetDataList;
    private boolean mRequestSuccess = false;
    private int mErrorCode = 0;
    private String mErrorMessage = "";
    private String mUrl;

    public MarketUpdateHandler(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    public boolean checkUpdate() {
        boolean checkFlag = false;
        // Both early exits return false without a request, leaving the error for a later handError
        // call.
        if (!NetworkUtils.isNetworkAvailable()) {
            mRequestSuccess = false;
            mErrorCode = 1;
            mErrorMessage = mContext.getString(R.string.gif_no_network);
        } else if (String.valueOf(ImeApplication.getInstance().getUserToken()).isEmpty()) {
            mRequestSuccess = false;
            mErrorCode = 7;
            mErrorMessage = "empty token";
        } else {
            Map<String, String> params = new HashMap<String, String>();
            setParams(params);
            setDefaultParams();
            checkFlag = super.checkUpdate();
        }
        return checkFlag;
    }

    @Override
    public boolean doUpdateNow() {
        // Cleared first so a failed call does not leave the previous reply in place.
        mResponse = null;
        try {
            mResponse = Network.doHttpPost(mContext, mUrl, getParams());
        } catch (IOException e) {
            e.printStackTrace();
            mErrorCode = 4;
            mErrorMessage = "other error!";
            return false;
        }

        // An empty reply counts as failure; otherwise the base class decides.
        if (mResponse.isEmpty()) {
            return false;
        } else if (super.doUpdateNow()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void doUpdateSuccess() {
        // Parsing sets the success flag and error fields that the posted task reads. handData runs
        // on the calling thread, while updateUI or handError runs on the global handler.
        mNetDataList = jsonStringToThemeList(mResponse);
        if (mNetDataList != null && mNetDataList.size() >= 0) {
            handData(mNetDataList);
        }
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mRequestSuccess) {
                    updateUI();
                }else {
                    handError(mErrorCode, mErrorMessage);
                }
            }
        });
    }

    @Override
    public void checkUpdateFail() {
        // Turns a stale success into code 4; an earlier failure such as code 1 is kept as is.
        if (mRequestSuccess) {
            mRequestSuccess = false;
            mErrorCode = 4;
            mErrorMessage = "other error!";
        }
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                handError(mErrorCode, mErrorMessage);
            }
        });
    }

    @Override
    public void doUpdateFail() {
        mRequestSuccess = false;
        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                handError(mErrorCode, mErrorMessage);
            }
        });
    }

    /**
     * Empty content returns an empty list and leaves the flags untouched. An error result records
     * code 3 for an empty message and 5 otherwise.
     */
    private List<T> jsonStringToThemeList(String content) {
        List<T> dataList = new ArrayList<>();
        if (!content.isEmpty()) {
            T data;
            try {
                JSONObject object = new JSONObject(content);
                if (object.getInt("result") == RESULT_ERROR) {
                    mRequestSuccess = false;
                    mErrorMessage = object.getString("message");
                    if ("".equals(mErrorMessage)) {
                        mErrorCode = 3;
                    }else {
                        mErrorCode = 5;
                    }
                } else {
                    mRequestSuccess = true;
                    mErrorCode = 0;
                    JSONArray array = object.getJSONArray("data");
                    // Each element of "data" becomes one bean, e.g. a two-element array yields two
                    // beans.
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        data = jsonToBean(object);
                        dataList.add(data);
                    }
                    // The cache is updated only after every element parsed; a JSONException skips
                    // it and returns an empty list with code 6.
                    updateCache(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mRequestSuccess = false;
                mErrorCode = 6;
                mErrorMessage = "error format for: " + content;
                dataList = new ArrayList<>();
            }
        }
        return dataList;
    }

    protected abstract void updateCache(String content);

    public abstract void handData(List<T> dataList);

    public abstract void handError(int code, String message);

    public abstract void updateUI();

    public abstract T jsonToBean(JSONObject object) throws JSONException;
}
