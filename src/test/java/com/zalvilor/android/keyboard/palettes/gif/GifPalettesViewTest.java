/*
 * Robolectric tests of the GIF palette, run against ReplacementServer, which setUp starts and
 * tearDown stops after MediaPalettes.finish. The helpers read the palette's ViewPager. Page 1
 * holds the group cells, and page 0 holds either the GIFs of an opened group or the recents.
 * failure returns the message of the first PalettesFailedView on a page. Results arrive
 * asynchronously, so each test waits with MediaPalettes.settle until a condition holds before it
 * asserts. open must run before any helper, because it sets palette.
 */
package com.zalvilor.android.keyboard.palettes.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.palettes.MediaPalettes;
import com.zalvilor.android.keyboard.palettes.PalettesCategory;
import com.zalvilor.android.keyboard.palettes.PalettesFailedView;
import com.zalvilor.android.keyboard.palettes.PalettesKeyboard;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacementserver.ReplacementServer;

/** J23: the GIF palette and the replacement server's GIF groups. */
@RunWith(RobolectricTestRunner.class)
public class GifPalettesViewTest {
    /**
     * The first GIF of the happy group; when the editor has no app that takes GIF files, tapping
     * it commits this URL as text.
     */
    private static final String HAPPY_1 = "http://api.riffsy.com/files/gif/happy/1.gif";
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
     * The editor package set here is what the share test matches against the installed share app.
     * Started activities are forgotten after openPalettes, so getNextStartedActivity only sees
     * launches caused by later taps.
     */
    private void open(String editorPackage) {
        keyboard.ime.getCurrentInputEditorInfo().packageName = editorPackage;
        keyboard.openPalettes();
        MediaPalettes.forgetStartedActivities();
        palette = keyboard.tab(PalettesCategory.GIF);
    }

    private View page(int position) {
        return MediaPalettes.page((ViewPager) palette.findViewById(R.id.gif_keyboard_pager), position);
    }

    private List<GifChildView> cells(int position) {
        View page = page(position);
        // A page that does not exist yet gives an empty list rather than null, so size checks
        // inside settle just stay false.
        return page == null ? new ArrayList<GifChildView>() : MediaPalettes.shown(page, GifChildView.class);
    }

    /**
     * Only cells whose gif_type label is visible count as groups; other cells on page 1 are
     * skipped.
     */
    private List<String> groups() {
        List<String> names = new ArrayList<>();
        for (GifChildView cell : cells(1)) {
            TextView name = cell.findViewById(R.id.gif_type);
            if (name.getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Matches on the label text whether the label is visible or not, and fails the test when no
     * cell carries the name.
     */
    private GifChildView group(String name) {
        for (GifChildView cell : cells(1)) {
            if (name.equals(((TextView) cell.findViewById(R.id.gif_type)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /**
     * True only when at least one cell exists and none still shows gif_child_loading; an empty
     * list counts as not loaded.
     */
    private boolean loaded(List<GifChildView> cells) {
        for (GifChildView cell : cells) {
            if (cell.findViewById(R.id.gif_child_loading).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return !cells.isEmpty();
    }

    /**
     * Null when the page is absent or shows no failure view; otherwise the message of the first
     * failure view found.
     */
    private String failure(int position) {
        View page = page(position);
        List<PalettesFailedView> views = page == null ? new ArrayList<PalettesFailedView>()
                : MediaPalettes.shown(page, PalettesFailedView.class);
        return views.isEmpty() ? null
                : ((TextView) views.get(0).findViewById(R.id.palettes_load_failed_content)).getText().toString();
    }

    @Test
    public void groupsOpenATapCommitsTheUrlAndTheRecentsShowIt() throws Exception {
        open(keyboard.ime.getPackageName());
        // The server supplies two groups, happy and love, while the recents on page 0 start empty
        // with the gif_no_file message.
        MediaPalettes.settle(keyboard, () -> groups().size() == 2);
        assertEquals(Arrays.asList("happy", "love"), groups());
        assertEquals(keyboard.ime.getString(R.string.gif_no_file), failure(0));

        group("happy").performClick();
        // Opening a group fills page 0 with its three GIFs and shows the group's name in
        // gif_type_name.
        MediaPalettes.settle(keyboard, () -> cells(0).size() == 3);
        assertEquals("happy", ((TextView) palette.findViewById(R.id.gif_type_name)).getText().toString());
        cells(0).get(0).performClick();
        assertEquals(HAPPY_1, keyboard.text());

        // Back returns to the group list. keyboard.layout() runs a layout pass before groups() and
        // cells(0) are read, and page 0 now holds the one GIF just committed.
        palette.findViewById(R.id.gif_back).performClick();
        keyboard.layout();
        assertEquals(Arrays.asList("happy", "love"), groups());
        assertEquals(1, cells(0).size());
    }

    @Test
    public void aSecondLevelLeftOpenReopensAloneOverCachedGroupsAndBackShowsThem() throws Exception {
        open(keyboard.ime.getPackageName());
        MediaPalettes.settle(keyboard, () -> groups().size() == 2);
        group("happy").performClick();
        MediaPalettes.settle(keyboard, () -> cells(0).size() == 3);
        // Leaving for the emoji tab while the happy group is open is the state the reopened
        // keyboard must restore.
        keyboard.tab(PalettesCategory.EMOJI);

        // The GIF tab is tapped through the action bar and the palette taken from shown(), so the
        // adapter listener is attached before any settle runs.
        PalettesKeyboard reopened = new PalettesKeyboard();
        reopened.openPalettes();
        ((ViewGroup) reopened.inputView.findViewById(R.id.palettes_action_bar)).getChildAt(PalettesCategory.GIF).performClick();
        palette = reopened.shown();
        // Records the page count of each adapter the pager receives; seeing 2 would mean the
        // two-page group list appeared before the open group was restored.
        List<Integer> shownPages = new ArrayList<>();
        ((ViewPager) palette.findViewById(R.id.gif_keyboard_pager)).addOnAdapterChangeListener(
                (pager, before, pages) -> shownPages.add(pages == null ? 0 : pages.getCount()));
        MediaPalettes.settle(reopened, () -> cells(0).size() == 3);
        assertEquals("happy", ((TextView) palette.findViewById(R.id.gif_type_name)).getText().toString());
        assertFalse(shownPages.contains(2));

        palette.findViewById(R.id.gif_back).performClick();
        MediaPalettes.settle(reopened, () -> groups().size() == 2);
    }

    @Test
    public void inAnAppThatTakesGifsATapSharesTheDownloadedFile() throws Exception {
        MediaPalettes.installShareApp(keyboard.ime, "com.example.messenger", "image/*");
        open("com.example.messenger");
        MediaPalettes.settle(keyboard, () -> groups().size() == 2);
        group("love").performClick();
        // Waits until both love GIFs have finished loading, because the share sends the downloaded
        // file.
        MediaPalettes.settle(keyboard, () -> cells(0).size() == 2 && loaded(cells(0)));
        cells(0).get(0).performClick();

        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.messenger", share.getPackage());
        assertEquals("image/*", share.getType());
        File gif = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(gif.getName().endsWith(".gif"));
        assertTrue(gif.length() > 0);
        // Nothing is committed as text when the GIF is shared.
        assertEquals("", keyboard.text());
    }

    @Test
    public void withoutTheServerTheNoNetworkViewShowsAndReopeningReloads() throws Exception {
        // With the server down, page 1 shows gif_no_network while the pager stays on page 0.
        ReplacementServer.stop();
        open(keyboard.ime.getPackageName());
        MediaPalettes.settle(keyboard, () -> failure(1) != null);
        assertEquals(keyboard.ime.getString(R.string.gif_no_network), failure(1));
        assertEquals(0, ((ViewPager) palette.findViewById(R.id.gif_keyboard_pager)).getCurrentItem());

        // Switching to emoji and back to GIF loads the groups again once the server is running.
        ReplacementServer.start();
        keyboard.tab(PalettesCategory.EMOJI);
        keyboard.tab(PalettesCategory.GIF);
        MediaPalettes.settle(keyboard, () -> groups().size() == 2);
    }

    @Test
    public void anUnreadableCacheShowsLoadFailedAndRefreshShowsTheFreshGroups() throws Exception {
        // A cached category value of "{}" yields no groups, so page 1 shows gif_load_failed. The
        // wait also requires the cache to have been replaced by a fresh reply before refresh is
        // tapped.
        SharedPreferencesUtils.put("gif_category_cache", "{}");
        open(keyboard.ime.getPackageName());
        MediaPalettes.settle(keyboard, () -> failure(1) != null
                && !"{}".equals(SharedPreferencesUtils.get("gif_category_cache", "")));
        assertEquals(keyboard.ime.getString(R.string.gif_load_failed), failure(1));

        // Refresh on the failed page loads and shows the two groups.
        page(1).findViewById(R.id.gif_load_failed_refresh).performClick();
        MediaPalettes.settle(keyboard, () -> groups().size() == 2);
    }
}
