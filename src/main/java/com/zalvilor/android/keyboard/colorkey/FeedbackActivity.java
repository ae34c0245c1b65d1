/*
 * Shows a feedback screen whose first view offers a store-rating row and a report row, and the
 * report row slides a hidden feedback form in from the right edge. While the form is showing, the
 * back button slides it out instead of finishing, and the submit button is visible but acts only
 * when the content field is non-empty. Submitting builds an anonymous FeedbackUpdateHandler whose
 * hooks fill the request parameters and show a progress dialog. On the outcome they dismiss the
 * dialog, show a toast, and finish the activity on success. The handler is then handed to
 * NetworkServices.
 */
package com.zalvilor.android.keyboard.colorkey;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.common.StringUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.utils.ToastUtils;
import com.zalvilor.android.keyboard.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * Feedback text whose emptiness drives mSubmitImage's enabled state, which in turn gates
     * submission.
     */
    private EditText mFeedbackContent;

    private static final int VIEW_ANIMATION_DURATION = 200;

    private TextView mTitleName;
    /**
     * mSubmit stays hidden until the form finishes sliding in, and is hidden again when it slides
     * out.
     */
    private RelativeLayout mBack, mSubmit;
    private ImageView mSubmitImage;
    /**
     * Created inside a runnable posted from doUpdateBefore, so it is null until that runnable has
     * run.
     */
    private ProgressDialog mProgress;

    /**
     * Form panel laid over the first view; its visibility tells the back button whether to slide
     * it out or finish.
     */
    private LinearLayout mFeedbackContainer;
    private InputMethodManager mInputMethodManager;
    /**
     * Replaced by a new handler on every accepted submit tap.
     */
    private FeedbackUpdateHandler listUpdateHandler;

    private EditText mGoogleAccount;
    /**
     * Appended to the name returned by PhoneUtil to prefill the account field.
     */
    private static final String GOOGLE_ACCOUNT_SUFFIX = "@gmail.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }

    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.back_btn);
        mTitleName = (TextView) findViewById(R.id.title_name);
        /* feedback container */
        mFeedbackContent = (EditText) findViewById(R.id.feedback_content);
        mSubmit = (RelativeLayout) findViewById(R.id.submit_btn);
        mSubmitImage = (ImageView) findViewById(R.id.submit_image);
        mFeedbackContainer = (LinearLayout) findViewById(R.id.feedback_container);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // panel are consumed instead of reaching the rows beneath it.
        mFeedbackContainer.setOnClickListener(null);

        findViewById(R.id.gp_rate_container).setOnClickListener(this);
        findViewById(R.id.report_question_container).setOnClickListener(this);
        //google account
        mGoogleAccount = (EditText) findViewById(R.id.google_account_et);

        // Both start disabled or hidden because the form is empty and not yet shown; the watcher
        // and the slide-in animation change them later.
        mFeedbackContent.addTextChangedListener(watcher);
        mSubmitImage.setEnabled(false);
        mSubmit.setVisibility(View.GONE);

        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        TextView likeColorkey = (TextView) findViewById(R.id.feedback_like_colorkey);
        likeColorkey.setText(StringUtils.replaceColorkeyFromString(this, getString(R.string.feedback_like_color_key)));
    }

    private void initData() {
        mTitleName.setText(R.string.shop_side_bar_feedback);
        String account = PhoneUtil.getGoogleAccount();
        if (!TextUtils.isEmpty(account)) {
            String googleAccount = account + GOOGLE_ACCOUNT_SUFFIX;
            mGoogleAccount.setText(googleAccount);
        }
    }

    private void submitData() {
        // The anonymous subclass binds the handler's hooks to this activity's views, so field
        // values are read when setParams is called rather than copied here.
        listUpdateHandler = new FeedbackUpdateHandler(FeedbackActivity.this,
                Constans.FEEDBACK_URL) {

            @Override
            public void doUpdateBefore() {
                // The dialog is shown through the application's shared handler, and the trailing
                // true, false make it indeterminate and not cancelable.
                ImeApplication.getInstance().getGloableHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        mProgress = ProgressDialog.show(FeedbackActivity.this, ""
                                , getResources().getString(R.string.feedback_loading), true, false);
                    }
                });
                super.doUpdateBefore();
            }

            @Override
            protected void setParams(Map<String, String> p) {
                // Request keys: o is the feedback text, pn the package name, tk the user token, e
                // the account field, and r the pipe-joined device info.
                p.put("o", mFeedbackContent.getText().toString());
                p.put("pn", ImeApplication.getInstance().getPackageName());
                p.put("tk", String.valueOf(ImeApplication.getInstance().getUserToken()));
                p.put("e", String.valueOf(mGoogleAccount.getText()));
                p.put("r", combinePhoneBaseInfo());
                // Chained so the base class still receives the map after these entries are added.
                super.setParams(p);
            }

            @Override
            public void handError(int errorCode, String errorMessage) {
                // Guarded because the dialog may not have been created yet when an error is
                // reported.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                ToastUtils.showToast(getApplicationContext(), R.string.feedback_send_failure);
            }

            @Override
            public void handSuccess() {
                mProgress.dismiss();
                ToastUtils.showToast(getApplicationContext(), R.string.feedback_send_success);
                // Finishes the whole activity, not just the form panel.
                closeActivity();
            }
        };
        NetworkServices.getInstance().updateServices(listUpdateHandler);

    }

    //拼接r
    private String combinePhoneBaseInfo() {
        // Builds the r value from six fields joined by '|' in fixed order:
        // country|brand|model|appVersion|language|osRelease. The last append adds no separator, so
        // the string has five pipes and no trailing one.
        StringBuilder sb = new StringBuilder();
        sb.append(PhoneUtil.getPhoneCountry()).append("|");
        sb.append(android.os.Build.BRAND).append("|");
        sb.append(android.os.Build.MODEL).append("|");
        sb.append(PhoneUtil.getVersionName(this)).append("|");
        sb.append(PhoneUtil.getPhoneLanguage()).append("|");
        sb.append(android.os.Build.VERSION.RELEASE);
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Keeps the submit image's enabled state in step with the content. Whitespace-only text still
     * enables it, because only zero length counts as empty.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(mFeedbackContent.getText())) {
                mSubmitImage.setEnabled(false);
            } else {
                mSubmitImage.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Handles the four views registered in initView: the two rows, back and submit.
        switch (view.getId()) {
            case R.id.gp_rate_container:
                AppUtils.visitGoogle(this, this.getPackageName());
                Map<String, Object> touPingMap = new HashMap<>();
                touPingMap.put("detail", "1");
                // detail "1" marks the rating row in the click event, and the report row logs "2".
                TLogUtils.getInstance(this).addEvent("profile_event", "feedback", "click", touPingMap);
                break;
            case R.id.report_question_container:
                Map<String, Object> reportTouPingMap = new HashMap<>();
                reportTouPingMap.put("detail", "2");
                TLogUtils.getInstance(this).addEvent("profile_event", "feedback", "click", reportTouPingMap);

                execTranslationInAnimation(mFeedbackContainer);
                break;
            case R.id.back_btn:
                // When the form is showing, back closes it and returns; a second press then
                // finishes the activity.
                if (mFeedbackContainer != null && mFeedbackContainer.getVisibility() == View.VISIBLE) {
                    execTranslationOutAnimation(mFeedbackContainer);
                    return;
                }
                closeActivity();
                break;
            case R.id.submit_btn:
                // The enabled state must be true and ViewUtils.isFastDoubleClick must return
                // false, so a tap it reports as a fast double click starts no request.
                if (mSubmitImage.isEnabled() && !ViewUtils.isFastDoubleClick()) {
                    submitData();
                }
                break;

        }
    }

    private void execTranslationInAnimation(final View view) {
        // Made visible before animating so the slide can be seen. It starts one screen width to
        // the right: at 1080 px wide it moves from 1080 to 0 over 200 ms.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", getResources()
                .getDisplayMetrics().widthPixels, 0);
        objectAnimator.setDuration(VIEW_ANIMATION_DURATION).start();
        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The submit button, the send title and the forced keyboard appear only once the
                // panel has arrived.
                mSubmit.setVisibility(View.VISIBLE);
                mTitleName.setText(getResources().getString(R.string.shop_side_bar_send_feedback));
                mFeedbackContent.requestFocus();
                mInputMethodManager.showSoftInput(mFeedbackContent, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void execTranslationOutAnimation(final View view) {
        ObjectAnimator translationOut = ObjectAnimator.ofFloat(view, "translationX",
                0, getResources().getDisplayMetrics().widthPixels);
        translationOut.setDuration(VIEW_ANIMATION_DURATION).start();
        translationOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reverses the slide-in effects. The panel is hidden only at the end so the
                // slide-out stays visible, and the keyboard is dismissed using the panel's window
                // token.
                mTitleName.setText(R.string.shop_side_bar_feedback);
                mSubmit.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
