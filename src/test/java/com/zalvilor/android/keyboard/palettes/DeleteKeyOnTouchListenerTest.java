/*
 * Tests the emoticon palette's delete key with touches sent straight to the view and time advanced
 * on the paused main looper. A quick tap deletes one character on release. Holding deletes nothing
 * before 400 ms, then repeats, deletes once more on release and stops repeating.
 */
package com.zalvilor.android.keyboard.palettes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J25: a palette's delete key. */
@RunWith(RobolectricTestRunner.class)
public class DeleteKeyOnTouchListenerTest {

    @Test
    public void deletesOnceOnReleaseAndRepeatsWhileHeld() {
        // Eight characters with the cursor at the end, so each delete removes the last one.
        PalettesKeyboard keyboard = new PalettesKeyboard();
        keyboard.editText.setText("abcdefgh");
        keyboard.editText.setSelection(8);
        keyboard.openPalettes();
        View delete = keyboard.tab(PalettesCategory.EMOTICON).findViewById(R.id.btn_emoticon_delete);

        touch(delete, MotionEvent.ACTION_DOWN);
        touch(delete, MotionEvent.ACTION_UP);
        // After the short tap: "abcdefgh" minus one character on release.
        assertEquals("abcdefg", keyboard.text());

        touch(delete, MotionEvent.ACTION_DOWN);
        // At 390 ms the first repeat, due at 400 ms, has not yet fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(390));
        assertEquals("abcdefg", keyboard.text());
        // first repeat after 400 ms, then every 40 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 490 ms repeats have fired at 400, 440 and 480 ms: three deletes, from "abcdefg" to
        // "abcd".
        assertEquals("abcd", keyboard.text());
        touch(delete, MotionEvent.ACTION_UP);
        // Release adds one more delete, from "abcd" to "abc".
        assertEquals("abc", keyboard.text());
        // 500 ms more with no change shows the release cancelled the pending repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("abc", keyboard.text());
    }

    /**
     * Each event uses the same down and event time at (1, 1) inside the view; only the action
     * differs.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
