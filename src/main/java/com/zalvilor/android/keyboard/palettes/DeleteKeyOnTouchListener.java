/*
 * Makes a view act as the delete key inside the emoji palettes. A touch down reports a key press
 * and starts the repeat timer in EmojiPalettesTimerHandler. A touch up or cancel stops the timers
 * and then sends one delete code followed by a key release. The listener set through
 * setKeyboardActionListener is shared with the timer handler, so repeated and final deletes reach
 * the same target.
 */
package com.zalvilor.android.keyboard.palettes;

import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.internal.EmojiPalettesTimerHandler;
import com.android.inputmethod.latin.LatinIME;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;

public class DeleteKeyOnTouchListener implements View.OnTouchListener {
    /**
     * Starts as the empty listener so touches that arrive before setKeyboardActionListener still
     * have a non-null target.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private EmojiPalettesTimerHandler emojiPalettesTimerHandler = new EmojiPalettesTimerHandler();

    /**
     * Forwards the listener to the timer handler as well, otherwise key repeats would go to the
     * handler's previous listener.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        emojiPalettesTimerHandler.setKeyboardActionListener(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down, up, cancel and move return true, so the event is consumed. Any other action
        // returns false.
        boolean needRedraw = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(v);
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                // The point counts as outside when it leaves the view's own bounds, for example x
                // = -3, or x = 120 on a view 100 wide. Only the background is then cleared to
                // color 0.
                if (x < 0.0f || v.getWidth() < x || y < 0.0f || v.getHeight() < y) {
                    onTouchCanceled(v);
                }
                break;
            default:
                needRedraw = false;
                break;
        }
        return needRedraw;
    }

    private void onTouchDown(View v) {
        // The press is reported before the repeat timer starts, so each repeat follows a press
        // already announced.
        mKeyboardActionListener.onPressKey(LatinIME.CODE_DELETE, 0, true);
        emojiPalettesTimerHandler.startKeyRepeatTimerOf();
        v.setPressed(true);
    }

    private void onTouchUp(View v) {
        AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME()).standardClickEvent("emoji_event","emoji_delete_click");
        // Timers are cancelled before the final delete is sent, so no repeat fires after the
        // release.
        emojiPalettesTimerHandler.cancelPressTimers();
        // The single delete is sent on release with -1 coordinates, and then the key is released.
        mKeyboardActionListener.onCodeInput(LatinIME.CODE_DELETE, -1,
                -1, false);
        mKeyboardActionListener.onReleaseKey(LatinIME.CODE_DELETE, false);
        v.setPressed(false);
    }

    private void onTouchCanceled(View v) {
        v.setBackgroundColor(0);
    }
}
