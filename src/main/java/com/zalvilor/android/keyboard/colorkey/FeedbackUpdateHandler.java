/*
 * Feedback-specific UpdateHandler that posts form parameters to a fixed URL and turns the outcome
 * into a numeric error code and message. checkUpdate refuses when there is no network or no user
 * token; otherwise it gathers parameters through the subclass's setParams and then
 * setDefaultParams. doUpdateNow performs the HTTP POST and keeps the body, and doUpdateSuccess
 * parses its result field. Outcomes are stored in shared fields and reported by posting
 * handSuccess or handError to the application's shared handler, so subclasses implement only those
 * two callbacks.
 */
package com.zalvilor.android.keyboard.colorkey;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackUpdateHandler extends UpdateHandler {
    private String mResponse;

    private String mUrl;
    /**
     * Outcome state written by the hooks below and read by the posted callbacks. The codes used
     * are 0 ok, 1 network, 3 server, 4 other, 5 feedback, 6 json and 7 token.
     */
    private boolean mRequestSuccess = false;
    private int mErrorCode = 0;
    private String mErrorMessage = "";

    public FeedbackUpdateHandler(Context c, String url) {
        super(c);
        mUrl = url;
    }

    @Override
    public boolean checkUpdate() {
        if (!NetworkUtils.isNetworkAvailable()) {
            mRequestSuccess = false;
            mErrorCode = 1; //net work error
        } else if (TextUtils.isEmpty(ImeApplication.getInstance().getUserToken())) {
            mRequestSuccess = false;
            mErrorCode = 7; //token empty
            mErrorMessage = "empty token";
        } else {
            Map<String, String> p = new HashMap<String, String>();
            // The subclass entries are put first, then the defaults are applied.
            setParams(p);
            setDefaultParams();

            return super.checkUpdate();
        }
        return false;
    }

    @Override
    public boolean doUpdateNow() {
        try {
            mResponse = null;
            // Cleared first so a failed post keeps no earlier body; an IOException makes the
            // method report false.
            mResponse = Network.doHttpPost(mContext, mUrl, getParams());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return !mResponse.isEmpty() && super.doUpdateNow();
    }

    @Override
    public void doUpdateSuccess() {

        if (mResponse.isEmpty()) {
            handError(mErrorCode, mErrorMessage);
        }

        try {
            JSONObject jo = new JSONObject(mResponse);
            // A result equal to RESULT_ERROR is a failure: an empty message gives code 3 and a
            // non-empty one gives 5. A missing field or a malformed body throws into code 6.
            int result = jo.getInt("result");
            if (result == RESULT_ERROR) {
                mRequestSuccess = false;
                mErrorMessage = jo.getString("message");
                if (TextUtils.isEmpty(mErrorMessage)) {
                    mErrorCode = 3; //server error
                } else {
                    mErrorCode = 5; //feedback error
                }

            } else {
                mRequestSuccess = true;
                mErrorCode = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mRequestSuccess = false;
            mErrorCode = 6;//json error
            mErrorMessage = "error format for: " + mResponse;
        }

        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mRequestSuccess) {
                    handSuccess();
                } else {
                    handError(mErrorCode, mErrorMessage);
                }
            }
        });
    }


    public abstract void handSuccess();

    public abstract void handError(int errorCode, String errorMessage);

    @Override
    public void checkUpdateFail() {
        // Overwrites only an outcome still marked successful, so a code 1 or 7 set by checkUpdate
        // survives along with its message.
        if (mRequestSuccess) {
            mRequestSuccess = false;
            mErrorCode = 4; //other error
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
        mErrorCode = 1; //network error
        mErrorMessage = "network error!";

        ImeApplication.getInstance().getGloableHandler().post(new Runnable() {
            @Override
            public void run() {
                handError(mErrorCode, mErrorMessage);
            }
        });
    }
}
