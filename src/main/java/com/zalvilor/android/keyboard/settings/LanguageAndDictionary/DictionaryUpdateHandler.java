/*
 * Base for the dictionary-list request, plugged into UpdateHandler's check, update, success and
 * failure callbacks. checkUpdate refuses to proceed without a network or a user token; otherwise
 * it collects parameters through setParams and defers to the superclass. doUpdateNow posts those
 * parameters to mUrl and keeps the body in mResponse. doUpdateSuccess validates that body, passes
 * it to updateCache and starts dictionary downloads. The failure callbacks and the parser record
 * the outcome in a shared success flag, error code and message.
 */
package com.zalvilor.android.keyboard.settings.LanguageAndDictionary;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.ErrorCode;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DictionaryUpdateHandler<T extends DictionaryInfo> extends UpdateHandler {

    private boolean mRequestSuccess = false;

    private int mErrorCode = ErrorCode.NO_ERROR;

    private String mErrorMessage = "";

    private String mUrl;

    /**
     * Written by doUpdateNow and read by doUpdateSuccess, so the success step depends on the post
     * having run first.
     */
    private String mResponse;

    public DictionaryUpdateHandler(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    public boolean checkUpdate() {
        boolean needUpdate = false;
        if (!NetworkUtils.isNetworkAvailable()) {
            mRequestSuccess = false;
            mErrorCode = ErrorCode.ERROR_NET;
            mErrorMessage = mContext.getString(R.string.gif_no_network);

        }else if(TextUtils.isEmpty(ImeApplication.getInstance().getUserToken()))
        {
        	  mRequestSuccess = false;
              mErrorCode = ErrorCode.ERROR_TOKEN;
              mErrorMessage = "empty token";
        }else {

            // The subclass fills this map and passes it on through super.setParams; doUpdateNow
            // later sends getParams().
            Map<String, String> params = new HashMap<String, String>();
            setParams(params);
            setDefaultParams();
            needUpdate = super.checkUpdate();
        }

        return needUpdate;
    }

    @Override
    public boolean doUpdateNow() {
        mResponse = null;
        boolean updateNow = false;
        try {
            mResponse = Network.doHttpPost(mContext, mUrl, getParams());
        } catch (IOException e) {
            e.printStackTrace();
            return updateNow;
        }
        if (!mResponse.isEmpty() && super.doUpdateNow()) {
            updateNow = true;
        }
        return updateNow;

    }

    @Override
    public void doUpdateSuccess() {
        String jsonBeanList = jsonStringDictionaryList(mResponse);
        updateCache(jsonBeanList);
        DictionaryDownloaderManager.getInstance().downloadDictionary(mContext);
    }

    @Override
    public void checkUpdateFail() {
        if (mRequestSuccess) {
            mRequestSuccess = false;
            mErrorCode = ErrorCode.ERROR_OTHER;
            mErrorMessage = "other error!";
        }
    }

    @Override
    public void doUpdateFail() {
        mRequestSuccess = false;
        mErrorCode = ErrorCode.ERROR_NET;
        mErrorMessage = mContext.getString(R.string.gif_no_network);

    }

    /**
     * Sets the success flag and error fields from the result field and returns the JSON unchanged
     * only when the request succeeded. A missing message field counts as a format error.
     */
    private String jsonStringDictionaryList(String json) {
        String dictionaryList = null;

        if (json.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonobject = new JSONObject(json);
            int result = jsonobject.getInt("result");
            if (result == RESULT_ERROR) {
                mRequestSuccess = false;
                mErrorMessage = jsonobject.getString("message");
                // An empty server message and a non-empty one are recorded under different error
                // codes.
                if("".equals(mErrorMessage))
                {
                    mErrorCode = 3;
                }else
                {
                    mErrorCode = 5;
                }

            } else {
                mRequestSuccess = true;
                mErrorCode = ErrorCode.NO_ERROR;
                dictionaryList = json;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mRequestSuccess = false;
            mErrorCode = ErrorCode.ERROR_FORMAT;
            mErrorMessage = "error format for: " + json;
        }
        return dictionaryList;
    }

    public abstract T jsonToBean(JSONObject data) throws JSONException;

    protected abstract void updateCache(String json);

    public abstract void handError(int errorCode, String error);

}
