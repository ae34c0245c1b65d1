/*
 * Covers the emoji-art palette from three sides. Through a PalettesKeyboard, a tap on an art cell
 * commits its text and fills the recents page. parseEmojiArt is checked on one parsed entry, and
 * an EmojiArtChildView is checked on its own without the keyboard.
 */
package com.zalvilor.android.keyboard.palettes.emojiart;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.PalettesCategory;
import com.zalvilor.android.keyboard.palettes.PalettesKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: the emoji-art palette. */
@RunWith(RobolectricTestRunner.class)
public class EmojiArtPalettesViewTest {
    /**
     * The text the first art cell on page 1 shows; its lines are joined by "\n".
     */
    private static final String HEART = "\u2764\u2764 \u2764\u2764\n\u2764\u2764\u2764\u2764\u2764\n \u2764\u2764\u2764\n  \u2764";

    @Test
    public void artIsCommittedWithANewLineAndFillsTheRecents() {
        PalettesKeyboard keyboard = new PalettesKeyboard();
        keyboard.openPalettes();
        View palette = keyboard.tab(PalettesCategory.LOVEYOU);

        // Page 0 holds the recents; before any art is used it shows palettes_failed_parent with
        // the empty-recents message.
        View recent = keyboard.page(palette, R.id.emojiart_tablayout, 0);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.palettes_failed_parent).getVisibility());
        assertEquals("No recent emoji art yet", text(recent, R.id.palettes_load_failed_content));

        View face = keyboard.page(palette, R.id.emojiart_tablayout, 1);
        face.findViewById(R.id.tv_emoji_art).performClick();
        // The committed text is the art followed by one "\n".
        assertEquals(HEART + "\n", keyboard.text());

        recent = keyboard.page(palette, R.id.emojiart_tablayout, 0);
        assertEquals(View.GONE, recent.findViewById(R.id.palettes_failed_parent).getVisibility());
        // The recents page now shows the art without the trailing newline.
        assertEquals(HEART, text(recent, R.id.tv_emoji_art));
    }

    /** Tokens: "?", "@", "#" are spaces, "\n" stays, code points become text, other tokens stay as they are. */
    @Test
    public void tokensBecomeSpacesCodePointsOrLiteralText() {
        // Entry 4 of the parsed list must equal this exact text.
        String hug = EmojiArtFactory.parseEmojiArt(RuntimeEnvironment.getApplication()).get(4);
        assertEquals("(っ◔◡◔)っ \u2665 HUG \u2665", hug);
    }

    /** A child view holding the art cell's layout shows the art it is given. */
    @Test
    public void aChildViewShowsItsArt() {
        EmojiArtChildView child = new EmojiArtChildView(RuntimeEnvironment.getApplication());
        LayoutInflater.from(child.getContext()).inflate(R.layout.emojiart_keyboard_child, child, true);
        // Called by hand: the child was built in code, and the call must come after the layout's
        // views are added so it can find tv_emoji_art.
        child.onFinishInflate();
        child.setContent(HEART);
        assertEquals(HEART, text(child, R.id.tv_emoji_art));
    }

    /**
     * Reads the visible text of the TextView with the given id under the view.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
