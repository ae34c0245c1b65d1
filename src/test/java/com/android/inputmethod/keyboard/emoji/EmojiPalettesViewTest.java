/*
 * Robolectric tests of the emoji palette, driven through the PalettesKeyboard helper. One test
 * commits emoji from two pages and checks that, after the palette is reopened, the recents page
 * lists them newest first and hides its palettes_failed_parent view. The other installs an emoji
 * set package fetched while ReplacementServer runs, selects it, and checks that a key with a
 * picture shows it instead of text. tearDown restores the default emoji set and stops the server,
 * so neither carries into the next test.
 */
package com.android.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.PalettesCategory;
import com.zalvilor.android.keyboard.palettes.PalettesKeyboard;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import replacementserver.ReplacementServer;

/** J20: the emoji palette. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPalettesViewTest {

    @After
    public void tearDown() {
        EmojiControl.getInstance().switchToDefaultEmoji();
        ReplacementServer.stop();
    }

    @Test
    public void emojiIsCommittedAndFillsTheRecentsShownAgainNextTime() {
        PalettesKeyboard keyboard = new PalettesKeyboard();
        View palette = keyboard.openPalettes();
        View recent = keyboard.page(palette, R.id.emoji_tablayout, 0);
        // A fresh recents page shows its palettes_failed_parent view, since nothing has been used
        // yet.
        assertEquals(View.VISIBLE, recent.findViewById(R.id.palettes_failed_parent).getVisibility());

        // Key 4 on page 8 commits an emoji made of two surrogate pairs, four UTF-16 units in
        // total.
        key(keyboard.page(palette, R.id.emoji_tablayout, 8), 4).performClick();
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", keyboard.text());
        // Key 0 on page 1 appends a second emoji after the first.
        key(keyboard.page(palette, R.id.emoji_tablayout, 1), 0).performClick();
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8\uD83D\uDE00", keyboard.text());

        keyboard.page(palette, R.id.emoji_tablayout, 0);
        keyboard.tab(PalettesCategory.ALPHABET);
        keyboard.openPalettes();
        // After leaving for the alphabet and reopening, the recents page is looked up by its tag 0
        // in the same palette view.
        recent = palette.findViewWithTag(0);
        assertEquals(View.GONE, recent.findViewById(R.id.palettes_failed_parent).getVisibility());
        // Newest first: the emoji from page 1 comes before the earlier one.
        assertEquals("\uD83D\uDE00", key(recent, 0).getText().toString());
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", key(recent, 1).getText().toString());
    }

    @Test
    public void aDownloadedEmojiSetShowsItsPictures() throws Exception {
        ReplacementServer.start();
        PalettesKeyboard keyboard = new PalettesKeyboard();
        File apk = new File(keyboard.ime.getFilesDir(), "faces.apk");
        try (InputStream in = new URL("https://market.example/files/emoji/faces.apk").openStream()) {
            Files.copy(in, apk.toPath());
        }
        // The database record points at the copied package file before the set is selected.
        EmojiInfo info = new EmojiInfo();
        info.setId(201);
        info.setNetId(201);
        info.setName("Plain Faces");
        info.setPackageName("com.zalvilor.emoji.faces");
        info.setFilePath(apk.getPath());
        EmojiDbOperator.insert(keyboard.ime, info);
        EmojiControl.getInstance().switchToSelfEmoji(info);

        View smileys = keyboard.page(keyboard.openPalettes(), R.id.emoji_tablayout, 1);
        TextView grinning = key(smileys, 0);
        // Compound drawable index 1 is the top drawable, so a picture there with empty text means
        // the set supplies this emoji as an image.
        assertTrue(grinning.getCompoundDrawables()[1] instanceof BitmapDrawable);
        assertEquals("", grinning.getText().toString());
        TextView smiley = key(smileys, 1);
        // Key 1 has no top drawable and keeps its emoji text.
        assertNull(smiley.getCompoundDrawables()[1]);
        assertEquals("\uD83D\uDE03", smiley.getText().toString());
    }

    private static TextView key(View page, int position) {
        // Keys are the RecyclerView's attached children, so position is an index among the
        // children laid out.
        return (TextView) ((RecyclerView) page.findViewById(R.id.emoji_list)).getChildAt(position);
    }
}
