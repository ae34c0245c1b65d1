/*
 * Round-trips rows for each resource kind through the market database and checks the changes are
 * visible on the next read. Themes, sounds, emoji and stickers go through their operator classes
 * and shortcuts through ShortCutProvider. Fonts go straight through the ContentResolver on the
 * provider's authority. Each write is followed by a read or an affected-row count of 1. A path the
 * provider does not match must throw IllegalArgumentException for both query and insert.
 */
package com.zalvilor.android.keyboard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.settingmenu.shortcut.ShortCutBean;
import com.zalvilor.android.keyboard.settingmenu.shortcut.ShortCutProvider;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** J2: the resource database through its operators and the provider. */
@RunWith(RobolectricTestRunner.class)
public class IMEMarketProviderTest {
    /**
     * Robolectric's application, cast so it can be handed to the operators as their context.
     */
    private final ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();

    @Test
    public void themeAndSoundRows() {
        ThemeInfo theme = new ThemeInfo();
        theme.setId(77);
        theme.setName("Dusk");
        theme.setFilePath("");
        ThemeDbOperator.insert(app, theme);
        assertEquals("Dusk", ThemeDbOperator.querySelectedThemeById(app, 77).getName());
        theme.setName("Dawn");
        // Update returns the number of rows changed; 1 shows the row inserted with id 77 was
        // matched by its id.
        assertEquals(1, ThemeDbOperator.update(app, theme));
        // Marking 77 as selected is what lets querySelectedTheme, which takes no id, return it
        // with the new name.
        assertEquals(1, ThemeDbOperator.setSelected(app, 77));
        assertEquals("Dawn", ThemeDbOperator.querySelectedTheme(app).getName());
        assertEquals(1, ThemeDbOperator.deleteByThemeId(app, 77));
        // After the delete, the lookup by id gives null rather than throwing.
        assertNull(ThemeDbOperator.querySelectedThemeById(app, 77));

        SoundInfo sound = new SoundInfo();
        sound.setId(88);
        sound.setName("Click");
        sound.setFilePath("");
        SoundDbOperator.insert(app, sound);
        sound.setName("Clack");
        assertEquals(1, SoundDbOperator.update(app, sound));
        assertEquals("Clack", SoundDbOperator.querySoundById(app, 88).getName());
        assertEquals(1, SoundDbOperator.deleteByVoiceId(app, 88));
        assertNull(SoundDbOperator.querySoundById(app, 88));
    }

    @Test
    public void emojiStickerShortcutAndFontRows() {
        EmojiInfo emoji = new EmojiInfo();
        emoji.setId(5);
        emoji.setName("Faces");
        EmojiDbOperator.insert(app, emoji);
        emoji.setName("Smileys");
        assertEquals(1, EmojiDbOperator.update(app, emoji));
        assertEquals("Smileys", EmojiDbOperator.getEmojiInfoById(app, 5).getName());
        assertEquals(1, EmojiDbOperator.deleteByEmojiId(app, 5));

        NetStickerInfo sticker = new NetStickerInfo();
        sticker.setId(9);
        sticker.setName("Cats");
        StickerDbOperator.insert(app, sticker);
        // The download state is true while a row for this sticker exists, and false again after it
        // is deleted.
        assertTrue(StickerDbOperator.queryDownloadState(app, sticker));
        // The list is read with the flag true; the one inserted sticker is its first entry.
        assertEquals("Cats", StickerDbOperator.queryDownloadList(app, true).get(0).getName());
        assertEquals(1, StickerDbOperator.deleteById(app, 9));
        assertFalse(StickerDbOperator.queryDownloadState(app, sticker));

        ShortCutBean bean = new ShortCutBean();
        bean.setWord("on my way");
        bean.setShortCut("omw");
        ShortCutProvider.insertAll(app, Collections.singletonList(bean));
        assertEquals("on my way", ShortCutProvider.queryAll(app).get(0).getWord());
        // Deleting the same bean leaves the table empty, as this test's database had no other
        // shortcuts.
        ShortCutProvider.delete(app, bean);
        assertTrue(ShortCutProvider.queryAll(app).isEmpty());

        ContentResolver resolver = app.getContentResolver();
        // Fonts have no operator here: the path segment after the authority names the table the
        // provider writes to.
        Uri fonts = Uri.parse("content://" + IMEMarketProvider.AUTHORITY + "/FontInfo");
        ContentValues values = new ContentValues();
        values.put("font_id", 3);
        values.put("name", "Serif");
        resolver.insert(fonts, values);
        values.put("name", "Sans");
        // The ? in the selection is bound to "3", so only the row inserted with font_id 3 is
        // changed.
        assertEquals(1, resolver.update(fonts, values, "font_id=?", new String[]{"3"}));
        Cursor cursor = resolver.query(fonts, null, "font_id=?", new String[]{"3"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Sans", cursor.getString(cursor.getColumnIndex("name")));
        // Closed before the delete so the cursor does not hold the row being removed.
        cursor.close();
        assertEquals(1, resolver.delete(fonts, "font_id=?", new String[]{"3"}));
    }

    @Test
    public void unknownUriIsRefused() {
        // A table the provider does not match: each call must throw IllegalArgumentException, and
        // reaching fail() means it did not.
        Uri unknown = Uri.parse("content://" + IMEMarketProvider.AUTHORITY + "/EventInfo");
        try {
            app.getContentResolver().query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            app.getContentResolver().insert(unknown, new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
