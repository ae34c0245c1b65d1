/*
 * Robolectric test that opens the overlay from WindowDialog.getWindowDialogInstance() and closes
 * it four ways: its button, the Back key, a touch outside its content view and a Home broadcast.
 * show() opens the overlay, runs the main looper and returns the one WindowDialogContent held by
 * the shadow window manager. Each close is proved by that window list going empty, and tearDown
 * releases the instance after the test.
 */
package com.zalvilor.android.keyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** J38: the guide overlay shows and closes on its button, a key, a touch outside or Home. */
@RunWith(RobolectricTestRunner.class)
public class WindowDialogTest {

    @After
    public void tearDown() {
        WindowDialog.releaseWindowDialogInstance();
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) ImeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private WindowDialogContent show() {
        WindowDialog.getWindowDialogInstance().show();
        // Runs main-looper tasks due within the next 400 ms, so work that show() posts or delays
        // has finished before the windows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Exactly one window must be up, which makes get(0) below the overlay.
        assertEquals(1, windows().size());
        return (WindowDialogContent) windows().get(0);
    }

    @Test
    public void overlayShowsAndCloses() {
        WindowDialogContent view = show();
        View content = view.findViewById(R.id.content_view);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Quick tip", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) view.findViewById(R.id.slide_button)).getDrawable() instanceof AnimationDrawable);

        view.findViewById(R.id.beture_buttton).performClick();
        // Checked without idling the looper, so the click must remove the window at once.
        assertTrue(windows().isEmpty());

        view = show();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(windows().isEmpty());

        view = show();
        content = view.findViewById(R.id.content_view);
        long now = SystemClock.uptimeMillis();
        // A touch 5 px inside the content's top-left corner, going by its getLeft and getTop,
        // leaves the overlay up; the same touch 5 px outside that corner closes it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                content.getLeft() + 5, content.getTop() + 5, 0));
        assertEquals(1, windows().size());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                content.getLeft() - 5, content.getTop() - 5, 0));
        assertTrue(windows().isEmpty());

        show();
        ImeApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Runs the main looper so the receiver gets the Home broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());
    }
}
