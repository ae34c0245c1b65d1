/*
 * Robolectric tests of the emoticon palette. The first drives the palette UI through the shared
 * PalettesKeyboard helper: it opens the palettes, picks the emoticon tab and reads pages of the
 * emoticon tab layout by position. The second calls EmoticonKeyBoardFactory's recent list directly
 * against the default shared preferences.
 */
package com.zalvilor.android.keyboard.palettes.emoticon;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.PalettesCategory;
import com.zalvilor.android.keyboard.palettes.PalettesKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** J21: the emoticon palette. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonPalettesViewTest {

    @Test
    public void emoticonIsCommittedAndFillsTheRecents() {
        PalettesKeyboard keyboard = new PalettesKeyboard();
        keyboard.openPalettes();
        View palette = keyboard.tab(PalettesCategory.EMOTICON);

        // Page 0 is the recents page; before any tap its failed-state view is visible and shows
        // the empty message.
        View recent = keyboard.page(palette, R.id.emoticon_tablayout, 0);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.palettes_failed_parent).getVisibility());
        assertEquals("Nothing here yet", text(recent, R.id.palettes_load_failed_content));

        // On page 2, findViewById returns the first emoticon_item in the page's tree, and tapping
        // it commits that emoticon.
        View negative = keyboard.page(palette, R.id.emoticon_tablayout, 2);
        negative.findViewById(R.id.emoticon_item).performClick();
        assertEquals("(╥_╥)", keyboard.text());

        // Page 0 is fetched again, so the assertions see the recents page as it is after the
        // commit.
        recent = keyboard.page(palette, R.id.emoticon_tablayout, 0);
        assertEquals(View.GONE, recent.findViewById(R.id.palettes_failed_parent).getVisibility());
        assertEquals("(╥_╥)", text(recent, R.id.emoticon_item));
    }

    /** Recents: newest first, each once, at most 24, kept in the preferences. */
    @Test
    public void recentsKeepEachEmoticonOnceNewestFirst() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        EmoticonKeyBoardFactory factory = new EmoticonKeyBoardFactory(prefs);
        // Thirty distinct keys, e0 to e29, pass the 24-entry cap, so the six oldest, e0 to e5,
        // drop out and the list is e29 down to e6.
        for (int i = 0; i < 30; i++) {
            factory.addRecentKey("e" + i, true);
        }
        // Adding e20 again moves it to the front instead of storing it twice. The list becomes
        // e20, e29 to e21, then e19 to e6, still 24 long and ending in e6.
        factory.addRecentKey("e20", true);
        // A fresh factory on the same preferences reads the list back, so the assertions check
        // what was persisted.
        List<String> recents = new EmoticonKeyBoardFactory(prefs).getRecentEmoticons();
        assertEquals(24, recents.size());
        assertEquals(Arrays.asList("e20", "e29", "e28"), recents.subList(0, 3));
        assertEquals("e6", recents.get(23));
    }

    /**
     * The found view is cast to TextView, so the id must name a TextView on the page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
