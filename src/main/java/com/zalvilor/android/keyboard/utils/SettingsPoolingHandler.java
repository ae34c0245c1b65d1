/*
 * Polls every 200 ms until this input method is enabled in system settings, then opens the
 * activity class given at construction. startPollingImeSettings posts one delayed check.
 * handleMessage then either starts the activity or posts the next check, and
 * cancelPollingImeSettings removes a pending check to stop the loop.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;

import javax.annotation.Nonnull;

public class SettingsPoolingHandler extends LeakGuardHandlerWrapper<Context> {
    private static final int MSG_POLLING_IME_SETTINGS = 0;
    private Class mTargetClass;
    private static final long IME_SETTINGS_POLLING_INTERVAL = 200;
    private final InputMethodManager mImm;
    /**
     * Becomes true once the activity has been started; nothing in this class reads or clears it.
     */
    public boolean mNeedsToAdjustStepNumberToSystemState;

    public SettingsPoolingHandler(@Nonnull Context ownerInstance, InputMethodManager imm, Class targetClass) {
        super(ownerInstance);
        mTargetClass = targetClass;
        mImm = imm;
    }

    @Override
    public void handleMessage(Message msg) {
    	final Context context = getOwnerInstance();
        // When the owner Context is gone the message is dropped and no further check is posted,
        // which ends the polling.
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case MSG_POLLING_IME_SETTINGS:
                if (UncachedInputMethodManagerUtils.isThisImeEnabled(context, mImm)) {
                    invokeSetupWizardOfThisIme(context);
                } else {
                    startPollingImeSettings();
                }
                break;
        }
    }
    public void startPollingImeSettings() {
        sendMessageDelayed(obtainMessage(MSG_POLLING_IME_SETTINGS),
                IME_SETTINGS_POLLING_INTERVAL);
    } 
    public void cancelPollingImeSettings() {
        removeMessages(MSG_POLLING_IME_SETTINGS);
    }
    /**
     * Takes the owner that handleMessage has just checked is still alive.
     */
    void invokeSetupWizardOfThisIme(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, mTargetClass);
        context.startActivity(intent);
        mNeedsToAdjustStepNumberToSystemState = true;
    }
}
