/*
 * Checks the palettes' bottom bar through one PalettesKeyboard. The emoji key replaces the letters
 * with the palettes and first shows the emoji palette. Each category tab then shows its own
 * palette class, and the alphabet tab brings the letters back. Reopening shows the last palette
 * tapped before leaving.
 */
package com.zalvilor.android.keyboard.palettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.emojiart.EmojiArtPalettesView;
import com.zalvilor.android.keyboard.palettes.emoticon.EmoticonPalettesView;
import com.zalvilor.android.keyboard.palettes.gif.GifPalettesView;
import com.zalvilor.android.keyboard.palettes.sticker.StickerPalettesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: the palettes' bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionPalettesTest {

    @Test
    public void eachTabOpensAbcLeavesAndTheLastTabIsReopened() {
        PalettesKeyboard keyboard = new PalettesKeyboard();
        View palettes = keyboard.inputView.findViewById(R.id.expression_palettes);
        View letters = keyboard.inputView.findViewById(R.id.keyboard_view);
        // On the first open no palette has been chosen yet, so the emoji palette is shown.
        assertTrue(keyboard.openPalettes() instanceof EmojiPalettesView);
        assertEquals(View.VISIBLE, palettes.getVisibility());
        assertEquals(View.GONE, letters.getVisibility());

        // tab() clicks the bar child at the category id and returns the first child of the content
        // frame.
        assertTrue(keyboard.tab(PalettesCategory.GIF) instanceof GifPalettesView);
        assertTrue(keyboard.tab(PalettesCategory.STICKER) instanceof StickerPalettesView);
        assertTrue(keyboard.tab(PalettesCategory.LOVEYOU) instanceof EmojiArtPalettesView);
        assertTrue(keyboard.tab(PalettesCategory.EMOJI) instanceof EmojiPalettesView);
        assertTrue(keyboard.tab(PalettesCategory.EMOTICON) instanceof EmoticonPalettesView);

        // ALPHABET hides the palettes and shows the letters view again.
        keyboard.tab(PalettesCategory.ALPHABET);
        assertEquals(View.GONE, palettes.getVisibility());
        assertEquals(View.VISIBLE, letters.getVisibility());

        // Emoticon was the last tab before the alphabet, so reopening returns to it instead of
        // emoji.
        assertTrue(keyboard.openPalettes() instanceof EmoticonPalettesView);
    }
}
