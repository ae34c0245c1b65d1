package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Message;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.LatinIME;

/**
 * Repeats a key while held: the first repeat fires 400 ms after start, then every 40 ms until
 * cancelPressTimers removes the pending message.
 */
public class EmojiPalettesTimerHandler extends Handler {
    private static final int MSG_REPEAT_KEY = 1;
    private static final int REPEAT_START_TIMEOUT = 400;
    private static final int REPEAT_TIME = 40;

    private KeyboardActionListener mKeyboardActionListener =
            KeyboardActionListener.EMPTY_LISTENER;

    /**
     * Set the normal keyboard action listener.
     * @param listener the listener for normal keyboard actions.
     */
    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Each repeat sends the delete code and posts the next message, so the loop only
        // stops when the message is removed.
        switch (msg.what) {
            case MSG_REPEAT_KEY:
                // Send the repeated key code and schedule the next repeat.
                mKeyboardActionListener.onCodeInput(LatinIME.CODE_DELETE, -1, -1,
                        true);
                sendRepeatKeyMessage(REPEAT_TIME);
                break;
        }
    }

    private void sendRepeatKeyMessage(int delay){
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY),
                delay);
    }

    public void cancelPressTimers() {
        removeMessages(MSG_REPEAT_KEY);
    }

    /**
     * Callers should cancel first; calling this twice queues two message chains, doubling the
     * repeat rate.
     */
    public void startKeyRepeatTimerOf() {
        sendRepeatKeyMessage(REPEAT_START_TIMEOUT);
    }
}
