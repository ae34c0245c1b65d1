/*
 * Builds PreviewKeyboardActivity from an intent whose "type" extra is 3 and walks it through its
 * whole life in one test. It checks that the preview field has focus and the
 * "preview_keyboard_type" preference reads true right after setup. After 600 ms of main-looper
 * time the field must be fully opaque while the activity is still running. A single ACTION_DOWN at
 * (5, 5) must then finish the activity.
 */
package com.zalvilor.android.keyboard.market.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J13's screen: the preview shows the field for the keyboard and closes on a touch. */
@RunWith(RobolectricTestRunner.class)
public class PreviewKeyboardActivityTest {

    @Test
    public void showsFieldForKeyboardAndClosesOnTouch() {
        // setup() runs create, start and resume, so the activity's layout and focus are in place
        // before the assertions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewKeyboardActivity.class).putExtra("type", 3);
        PreviewKeyboardActivity activity = Robolectric.buildActivity(PreviewKeyboardActivity.class, intent).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.et_review_keyboard);
        assertTrue(field.isFocused());
        assertTrue((Boolean) SharedPreferencesUtils.get("preview_keyboard_type", false));
        // Runs everything posted to the main looper in the next 600 ms; the alpha check only holds
        // once that time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1f, field.getAlpha(), 0f);
        assertFalse(activity.isFinishing());

        // Only a down event is sent, with no up, so finishing must already happen on the first
        // touch.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(activity.isFinishing());
    }
}
