/*
 * Drives the theme tab (tab 0) of ColorKeyCenterActivity against ReplacementServer, or against a
 * cached list with the network removed. setUp marks the user as rated before every test; tearDown
 * tears down whatever activity open() created and stops the server. open() is the only place that
 * sets the shared controller, so every test that shows the tab goes through it. The tests cover
 * carousel updates, download and apply, and progress tracking while rows shift. They also cover
 * offline, no-network and empty states, plus a check that the zip helpers release their file.
 */
package com.zalvilor.android.keyboard.market.theme;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.carousel;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.cell;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.enableIme;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.itemCount;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.openMarket;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.setNetwork;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.tab;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.MarketAdapter;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.FilePreferenceUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.view.MarketDialog;
import com.zalvilor.android.keyboard.view.loop.SwitchAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import replacementserver.ReplacementServer;

/** J5: the theme tab on the replacement server's list. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    /**
     * Set only by open(); stays null in the unzip test, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<ColorKeyCenterActivity> controller;

    @Before
    public void setUp() {
        enableIme(true);
        // The user has rated already, so items marked isScore open directly.
        SharedPreferencesUtils.put("have_rated", true);
        FilePreferenceUtil.setIsShowRate(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity goes back through pause, stop and destroy in lifecycle order so the
            // next test starts without a resumed market screen.
            controller.pause().stop().destroy();
        }
        // Called after every test, including those that never started the server.
        ReplacementServer.stop();
    }

    /**
     * Replaces controller on each call; a test that opens twice must destroy the first controller
     * itself, as the first test does.
     */
    private ListView open() {
        controller = openMarket(ColorKeyCenterActivity.TYPE_THEME);
        return (ListView) tab(controller.get(), 0).getView().findViewById(R.id.lv_theme);
    }

    @Test
    public void listsDownloadsAndApplies() throws Exception {
        ReplacementServer.start();
        ListView list = open();
        // Row 0 of the list is the carousel header (getView(0) yields it) and row 1 is the first
        // theme cell used below.
        waitFor(() -> itemCount(list) == 1);
        ViewPager pager = carousel((ViewGroup) list.getAdapter().getView(0, null, list));
        assertEquals(View.VISIBLE, pager.getVisibility());
        SwitchAdapter<ThemeInfo> loop = (SwitchAdapter<ThemeInfo>) pager.getAdapter();
        // The server's list puts two themes in the carousel.
        assertEquals(2, loop.getDataCount());
        // A change named by an equal package name, not the same string, reaches its carousel item.
        ThemeInfo change = new ThemeInfo();
        // new String gives an equal but distinct object, so the lookup in setChangeInfo must match
        // by content, not by reference.
        change.setPackageName(new String(loop.getItem(0).getPackageName()));
        change.setNetId(-1);
        change.setDownloadType(BaseInfo.DOWNLOADING_TYPE);
        loop.setChangeInfo(change);
        assertEquals(BaseInfo.DOWNLOADING_TYPE, loop.getItem(0).getDownloadType());
        // Only the matching item changes; item 1 keeps its own download type.
        assertTrue(loop.getItem(1).getDownloadType() != BaseInfo.DOWNLOADING_TYPE);

        // A click on the first theme row opens a MarketDialog whose title takes tab 0's colour
        // from tab_item_color.
        cell(list, 1, R.id.single_market_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MarketDialog);
        int themeColor = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.tab_item_color)[0];
        assertEquals(themeColor, ((TextView) dialog.findViewById(R.id.tv_title_name)).getCurrentTextColor());
        // The download button shows row 1's progress layout at once, before any file arrives.
        dialog.findViewById(R.id.tv_download).performClick();
        assertEquals(View.VISIBLE, cell(list, 1, R.id.layout_progress).getVisibility());

        ColorKeyCenterActivity activity = controller.get();
        // The download runs off the main thread, so the test polls until an activity is started.
        // That activity must be the preview, and by then the forest theme is stored as selected
        // and its row shows the checkbox.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("com.zalvilor.theme.forest", ThemeDbOperator.querySelectedTheme(activity).getPackageName());
        assertEquals(View.VISIBLE, cell(list, 1, R.id.img_checkbox).getVisibility());

        // A second open draws from the cache, even without a network.
        controller.pause().stop().destroy();
        // The second open has no network; the list can only fill from what the first open cached.
        setNetwork(null);
        ListView again = open();
        waitFor(() -> itemCount(again) == 1);
        // The list's parent stays visible, so the cached rows replace any no-network view.
        assertTrue(((View) again.getParent()).getVisibility() == View.VISIBLE);
    }

    @Test
    public void progressStaysWithItsThemeWhenTheListShifts() throws Exception {
        ReplacementServer.start();
        ListView list = open();
        waitFor(() -> itemCount(list) == 1);
        // A carousel theme in the list, so that the other cases' download of the list's theme is not met.
        MarketAdapter<ThemeInfo> adapter = (MarketAdapter<ThemeInfo>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ThemeInfo ocean = (ThemeInfo) ((SwitchAdapter) carousel((ViewGroup) list.getAdapter().getView(0, null, list))
                .getAdapter()).getItem(0);
        // Row 1 now shows the first carousel theme, so the download below is for a theme no other
        // test downloads from the list.
        adapter.getList().set(0, ocean);
        adapter.notifyDataSetChanged();
        // Holding each file back 500 ms keeps the download running while the list is changed
        // below.
        ReplacementServer.delayFiles(500);
        cell(list, 1, R.id.single_market_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();

        // While the file is on its way another theme comes in ahead of it (and no row is drawn again).
        ThemeInfo other = new ThemeInfo();
        other.setNetId(104);
        other.setPackageName("com.zalvilor.theme.other");
        other.setDownloadUrl("https://market.example/files/theme/other.apk");
        // Inserting at index 0 without notifyDataSetChanged moves the downloading theme from data
        // index 0 to 1 while its row view stays unchanged.
        adapter.getList().add(0, other);
        // Polls until the downloading theme's download type reaches 2.
        ReplacementServer.await(() -> ocean.getDownloadType() == 2);
        // Full progress lands on the theme that was tapped and none on the one now at its old
        // index, so progress follows the object, not the position.
        assertEquals(100, ocean.getDownloadPercent());
        assertEquals(0, other.getDownloadPercent());
    }

    @Test
    public void noNetworkViewThenRefreshLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the same test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        setNetwork(null);
        ListView list = open();
        View root = tab(controller.get(), 0).getView();
        View noNet = root.findViewById(R.id.no_net_layout);
        // With no network the tab shows no_net_layout with the theme message text instead of the
        // list.
        waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        assertEquals(controller.get().getString(R.string.colorkey_theme_seting_mes_text),
                ((TextView) root.findViewById(R.id.theme_mes_text)).getText().toString());

        // The network must be back and the server running before refresh, or the tap would lead to
        // the no-network view again.
        setNetwork(network);
        ReplacementServer.start();
        root.findViewById(R.id.theme_refresh_text).performClick();
        waitFor(() -> itemCount(list) == 1 && noNet.getVisibility() == View.GONE);
    }

    @Test
    public void tappingACellsButtonRunsItOffline() throws Exception {
        // One theme with carousel 0, so it lands in the list rather than the carousel and a row
        // exists with no server running.
        SharedPreferencesUtils.put("theme_net_cache", "{\"result\":0,\"message\":\"\",\"data\":[{\"id\":102,"
                + "\"title\":\"Forest\",\"carousel\":0,\"packageName\":\"com.zalvilor.theme.forest\","
                + "\"resourceUrl\":\"https://market.example/files/theme/forest.apk\"}]}");
        setNetwork(null);
        ListView list = open();
        waitFor(() -> itemCount(list) == 1);
        View button = cell(list, 1, R.id.check_layout);
        // Cleared so the latest toast can only come from the tap below.
        ShadowToast.reset();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap delivered as touch events
        // rather than performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        // Runs what the tap posted, so the no-network toast is shown before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.gif_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listWithOnlyCarouselItemsShowsEmptyView() throws Exception {
        // The only cached theme has carousel 1, so it goes to the carousel and leaves the list
        // with no rows.
        SharedPreferencesUtils.put("theme_net_cache", "{\"result\":0,\"message\":\"\",\"data\":[{\"id\":101,"
                + "\"title\":\"Ocean\",\"carousel\":1,\"packageName\":\"com.zalvilor.theme.ocean\","
                + "\"resourceUrl\":\"https://market.example/files/theme/ocean.apk\"}]}");
        setNetwork(null);
        open();
        View empty = tab(controller.get(), 0).getView().findViewById(R.id.null_item_layout);
        // With no list rows the tab shows null_item_layout.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /** Descriptors of this process open on the file. */
    private static int openHandles(File file) throws IOException {
        // Canonical path, since the /proc/self/fd links point at resolved paths and a
        // non-canonical path would never compare equal.
        Path path = file.getCanonicalFile().toPath();
        int count = 0;
        // Reads /proc/self/fd, so this helper works only where that directory exists, as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Adds one for each descriptor whose link target equals the file, so two open
                // streams on it count 2.
                count += Files.readSymbolicLink(fd.toPath()).equals(path) ? 1 : 0;
            } catch (IOException e) {
                // closed while listed
            }
        }
        return count;
    }

    @Test
    public void unzippingAPackageClosesIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "pack.zip");
        // A zip with a single three-byte entry inside a "res/" folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/preview.png"));
            out.write(new byte[] {1, 2, 3});
        }
        // Matching is by entry name without its folder: "preview.png" finds "res/preview.png" and
        // one file is extracted. No descriptor may stay open on the zip afterwards.
        assertEquals(1, FileUtils.unZipSomeFile(zip.getPath(), new File(dir, "some").getPath(), new String[] {"preview.png"}));
        assertEquals(0, openHandles(zip));
        // unZipFile returns the extracted file's path; the "res/" folder is dropped, giving
        // all/preview.png directly under the target.
        assertEquals(new File(dir, "all/preview.png").getPath(),
                FileUtils.unZipFile(zip.getPath(), new File(dir, "all").getPath(), ".png"));
        assertEquals(0, openHandles(zip));
    }
}
