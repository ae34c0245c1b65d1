/*
 * Checks that the setup pager's adapter repeats its three pages every three positions, so moving
 * forward past the third page or back before the first wraps around. show() jumps to a position
 * without animation and idles the main looper so that layout is done. currentTitle() then reads
 * the large text of the page whose left edge equals the pager's scroll offset.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J41: the setup pager shows its three pages in a loop, both ways. */
@RunWith(RobolectricTestRunner.class)
public class SetupLoopImageAdapterTest {

    private static String currentTitle(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the displayed page starts at the current scroll offset; the neighbouring pages
            // the pager keeps lie at other offsets. If none matches, null is returned and the
            // assertion fails.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.setup_large_text)).getText().toString();
            }
        }
        return null;
    }

    private static String show(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return currentTitle(pager);
    }

    @Test
    public void pagesLoop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new SetupLoopImageAdapter(activity));
        // A start of 3000 shows Step 1 and leaves room in both directions: 3003 wraps back to Step
        // 1, and 2999 shows Step 3.
        int start = 3000;
        assertEquals("Step 1", show(pager, start));
        assertEquals("Step 2", show(pager, start + 1));
        assertEquals("Step 3", show(pager, start + 2));
        assertEquals("Step 1", show(pager, start + 3));
        assertEquals("Step 3", show(pager, start - 1));
    }
}
