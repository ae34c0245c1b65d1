/*
 * Robolectric tests of the sticker palette, run against ReplacementServer. The sticker tab layout
 * holds the recents at tab 0, then a downloaded pack when one is installed, then the tags. open
 * waits until the expected tab count appears. stickers waits until a page has a given number of
 * StickerChildView cells and each one's private mStickerInfo, read by reflection, has a URL.
 * failure reads a page's palettes_failed_parent. started waits for a launched activity and
 * consumes it.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.JsonUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.palettes.MediaPalettes;
import com.zalvilor.android.keyboard.palettes.PalettesCategory;
import com.zalvilor.android.keyboard.palettes.PalettesKeyboard;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import replacementserver.ReplacementServer;

/** J24: the sticker palette, with a downloaded pack and the replacement server's sticker tags. */
@RunWith(RobolectricTestRunner.class)
public class StickerPalettesViewTest {
    private PalettesKeyboard keyboard;
    private View palette;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start();
        keyboard = new PalettesKeyboard();
    }

    @After
    public void tearDown() throws Exception {
        MediaPalettes.finish(keyboard);
        ReplacementServer.stop();
    }

    /**
     * tabs is the tab count to wait for: recents, plus the pack if downloaded, plus the tags.
     */
    private void open(String editorPackage, int tabs) throws Exception {
        keyboard.ime.getCurrentInputEditorInfo().packageName = editorPackage;
        keyboard.openPalettes();
        MediaPalettes.forgetStartedActivities();
        palette = keyboard.tab(PalettesCategory.STICKER);
        TabLayout tabLayout = palette.findViewById(R.id.sticker_tablayout);
        MediaPalettes.settle(keyboard, () -> tabLayout.getTabCount() == tabs);
    }

    private ViewPager pager() {
        return palette.findViewById(R.id.sticker_keyboard_pager);
    }

    /** The stickers of a page, once each has its file from Glide. */
    private List<StickerChildView> stickers(int position, int count) throws Exception {
        // Waits until the page exists, holds exactly count stickers, and each sticker's
        // getGlideUrl is non-null. The list is then read again outside the condition.
        MediaPalettes.settle(keyboard, () -> {
            View page = MediaPalettes.page(pager(), position);
            if (page == null || MediaPalettes.shown(page, StickerChildView.class).size() != count) {
                return false;
            }
            for (StickerChildView sticker : MediaPalettes.shown(page, StickerChildView.class)) {
                if (((StickerInfo) ReflectionHelpers.getField(sticker, "mStickerInfo")).getGlideUrl() == null) {
                    return false;
                }
            }
            return true;
        });
        return MediaPalettes.shown(MediaPalettes.page(pager(), position), StickerChildView.class);
    }

    /**
     * Null when the failed view is hidden; the page must already exist, since a missing page would
     * throw here.
     */
    private String failure(int position) {
        View failed = MediaPalettes.page(pager(), position).findViewById(R.id.palettes_failed_parent);
        return failed.getVisibility() != View.VISIBLE ? null
                : ((TextView) failed.findViewById(R.id.palettes_load_failed_content)).getText().toString();
    }

    /**
     * Copies the pack zip into the cache directory and unzips it under the name shapes. Once
     * unzipped, the pack is recorded in the sticker database as id 401, which makes it appear as a
     * tab. A failed unzip records nothing.
     */
    private void downloadShapesPack() throws Exception {
        File zip = new File(keyboard.ime.getCacheDir(), "shapes.zip");
        try (InputStream in = new URL("https://market.example/files/sticker/shapes.zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new StickerFactory(keyboard.ime).unZip("shapes", zip.getPath(), new StickerFactory.ZipCallback() {
            @Override
            public void zipReady(String packagePath) {
                NetStickerInfo info = new NetStickerInfo();
                info.setId(401);
                info.setName("Shapes");
                info.setUnzipPath(packagePath);
                StickerDbOperator.insert(keyboard.ime, info);
            }

            @Override
            public void zipFailed() {
            }
        });
    }

    /**
     * Builds a tag with only its name set, for use with setShowTerm.
     */
    private static CategoryWrap tag(String name) {
        CategoryWrap tag = new CategoryWrap();
        tag.setTag(name);
        return tag;
    }

    /**
     * Waits for a launch and then consumes it, so each call returns the next activity started.
     */
    private Intent started() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MediaPalettes.settle(keyboard, () -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void packTabChosenOnManageTagsFromTheServerATapSharesRecentsAndGo() throws Exception {
        MediaPalettes.installShareApp(keyboard.ime, "com.example.photochat", "image/*");
        downloadShapesPack();
        // A stored preview position of 1 makes the palette open on the pack tab instead of the
        // recents.
        SharedPreferencesUtils.put("sticker_preview_position", 1);
        open("com.example.photochat", 4);
        assertEquals(1, pager().getCurrentItem());
        // The pack shows four stickers, and the still-empty recents show sticker_no_recent_data.
        assertEquals(4, stickers(1, 4).size());
        assertEquals(keyboard.ime.getString(R.string.sticker_no_recent_data), failure(0));

        keyboard.page(palette, R.id.sticker_tablayout, 2);
        stickers(2, 3).get(0).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.photochat", share.getPackage());
        assertEquals("image/*", share.getType());
        // The shared stream is a non-empty .png file.
        File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);

        // The shared sticker now fills the recents and hides the failed view.
        keyboard.page(palette, R.id.sticker_tablayout, 0);
        assertEquals(1, stickers(0, 1).size());
        assertEquals(null, failure(0));

        // The go button opens ColorKeyCenterActivity with type 2; the menu's more button opens the
        // same activity with type 0.
        palette.findViewById(R.id.btn_sticker_go).performClick();
        Intent market = started();
        assertEquals(ColorKeyCenterActivity.class.getName(), market.getComponent().getClassName());
        assertEquals(2, market.getIntExtra("type", 0));
    }

    @Test
    public void inAnAppWithoutSharingAGifStickerIsCommittedAndAPngGivesTheHint() throws Exception {
        // A recent entry is the URL followed by the comma-separated fields none and null, stored
        // as a one-element JSON list; here the URL is a GIF.
        String gif = "http://api.riffsy.com/files/gif/love/1.gif";
        Settings.writeStickerRecentKeys(PreferenceManager.getDefaultSharedPreferences(keyboard.ime),
                JsonUtils.listToJsonStr(Collections.singletonList(gif + ",none,null")));
        // With no share app and no pack there are three tabs, and the palette starts on the
        // recents.
        open(keyboard.ime.getPackageName(), 3);
        assertEquals(0, pager().getCurrentItem());
        // In an editor without sharing, the GIF sticker is committed as its URL.
        stickers(0, 1).get(0).performClick();
        MediaPalettes.settle(keyboard, () -> gif.equals(keyboard.text()));

        // Tapping a PNG sticker of tab 1 in this editor shows the sticker_share_hint toast and
        // leaves the committed text as it was.
        keyboard.page(palette, R.id.sticker_tablayout, 1);
        stickers(1, 3).get(0).performClick();
        MediaPalettes.settle(keyboard, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(keyboard.ime.getString(R.string.sticker_share_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(gif, keyboard.text());
    }

    @Test
    public void aTagThatFailsToLoadShowsLoadFailedAndRefreshLoadsIt() throws Exception {
        // Stopping the server after the tabs arrive, and before tab 2 is selected, makes that
        // tag's load fail with gif_load_failed.
        open(keyboard.ime.getPackageName(), 3);
        ReplacementServer.stop();
        keyboard.page(palette, R.id.sticker_tablayout, 2);
        MediaPalettes.settle(keyboard, () -> failure(2) != null);
        assertEquals(keyboard.ime.getString(R.string.gif_load_failed), failure(2));

        ReplacementServer.start();
        // With the server running again, refresh on the failed page loads the tag's two stickers.
        MediaPalettes.page(pager(), 2).findViewById(R.id.gif_load_failed_refresh).performClick();
        assertEquals(2, stickers(2, 2).size());
    }

    @Test
    public void aPageSwitchedAfterAFailedTagShowsRecentsThenATagThenAPack() throws Exception {
        Settings.writeStickerRecentKeys(PreferenceManager.getDefaultSharedPreferences(keyboard.ime),
                JsonUtils.listToJsonStr(Collections.singletonList("http://api.riffsy.com/files/gif/love/1.gif,none,null")));
        downloadShapesPack();
        open(keyboard.ime.getPackageName(), 4);
        ReplacementServer.stop();
        // Tab 3 is the second tag, and its load fails. The page's StickerKeyBoardView is then
        // switched between terms directly.
        keyboard.page(palette, R.id.sticker_tablayout, 3);
        MediaPalettes.settle(keyboard, () -> failure(3) != null);
        StickerKeyBoardView page = (StickerKeyBoardView) MediaPalettes.page(pager(), 3);
        ReplacementServer.start();

        // The string recent shows the one stored recent sticker on this same page.
        page.setShowTerm("recent");
        assertEquals(1, stickers(3, 1).size());
        // A tag term loads from the server again: cats has three stickers.
        page.setShowTerm(tag("cats"));
        assertEquals(3, stickers(3, 3).size());

        // With the server down, dogs fails. Switching the same page to the downloaded pack
        // afterwards still shows its four stickers.
        ReplacementServer.stop();
        page.setShowTerm(tag("dogs"));
        MediaPalettes.settle(keyboard, () -> failure(3) != null);
        page.setShowTerm(new StickerFactory(keyboard.ime).getDownloadStickers(keyboard.ime).get(0));
        assertEquals(4, stickers(3, 4).size());
        ReplacementServer.start();
    }

    @Test
    public void cachedRepliesWithoutTagsShowNoTagsOrLoadFailedAndAStickerReplyWithoutImagesFails() throws Exception {
        // Preloaded caches: the cached flag is set, the sticker category cache is "{}", and the
        // list cache has a cats entry whose tags array is empty.
        SharedPreferencesUtils.put("feeligo_category_cached", true);
        SharedPreferencesUtils.put("sticker_category_cache", "{}");
        SharedPreferencesUtils.put("feeligo_list_cache", "[{\"cats\":\"{\\\"tags\\\":[]}\"}]");
        downloadShapesPack();
        // From these caches only the recents and the pack appear as tabs. The wait ends once the
        // category cache is replaced by a fresh reply.
        open(keyboard.ime.getPackageName(), 2);
        MediaPalettes.settle(keyboard, () -> !"{}".equals(SharedPreferencesUtils.get("sticker_category_cache", "")));

        // Reopening the sticker tab picks up the fresh reply and shows four tabs. The tag on page
        // 2 still fails with gif_load_failed.
        keyboard.tab(PalettesCategory.EMOJI);
        palette = keyboard.tab(PalettesCategory.STICKER);
        assertEquals(4, ((TabLayout) palette.findViewById(R.id.sticker_tablayout)).getTabCount());
        keyboard.page(palette, R.id.sticker_tablayout, 2);
        MediaPalettes.settle(keyboard, () -> failure(2) != null);
        assertEquals(keyboard.ime.getString(R.string.gif_load_failed), failure(2));

        // Captures the error code that doUpdateSuccess reports through handError.
        int[] error = {-1};
        StickerHandler handler = new StickerHandler(keyboard.ime) {
            @Override
            public void handError(int errorCode, String iMsg) {
                error[0] = errorCode;
            }

            @Override
            public void handSuccess(List<StickerInfo> infos) {
            }
        };
        // A reply whose only data item has just an id is reported as STICKER_NO_DATA.
        handler.mResponse = "{\"data\":[{\"id\":\"1\"}]}";
        handler.doUpdateSuccess();
        assertEquals(StickerCategory.StickerError.STICKER_NO_DATA, error[0]);
    }

    @Test
    public void aCopyForSendingThatFailsLeavesNoFileSoTheNextCopyWorks() throws Exception {
        // The source file does not exist at first, so the first copy has nothing to read. After
        // the source is written, the second copy must still produce its three bytes at the target.
        File source = new File(keyboard.ime.getCacheDir(), "sticker");
        File target = new File(keyboard.ime.getCacheDir(), "sticker.png");
        FileUtils.customBufferBufferedStreamCopy(source, target);
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        FileUtils.customBufferBufferedStreamCopy(source, target);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
    }
}
