/*
 * Robolectric tests of the market's sticker tab, run against ReplacementServer, whose file delay
 * can hold a download open. item lays the RecyclerView out at a fixed size so that view holders
 * exist for the positions read. One test opens a pack's page for result, stops a held download,
 * downloads again to completion, and checks that the list row then shows the done mark. Other
 * tests reset the adapter's items, remove and re-add the carousel header, and check that a
 * download started from a row whose view is later reused leaves the progress bar of the newly
 * bound item at 0.
 */
package com.zalvilor.android.keyboard.market.sticker;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.carousel;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.enableIme;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.openMarket;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.tab;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.adapter.BaseVH;
import com.zalvilor.android.keyboard.adapter.RecylerAdapter;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.MarketAdapter;
import com.zalvilor.android.keyboard.market.MarketDetailActivity;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.view.loop.SwitchAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import replacementserver.ReplacementServer;

/** J7: the sticker tab and a pack's page: download, stop, download again, unzip, record, back. */
@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {

    private ActivityController<ColorKeyCenterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ReplacementServer.stop();
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so each
     * call measures and lays the list out at exactly 480 by 2000 first.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void packPageDownloadsStopsRecordsAndListShowsIt() throws Exception {
        ReplacementServer.start();
        enableIme(true);
        controller = openMarket(ColorKeyCenterActivity.TYPE_STICKER);
        ColorKeyCenterActivity activity = controller.get();
        RecyclerView list = (RecyclerView) tab(activity, 2).getView().findViewById(R.id.recycler_market);
        RecylerAdapter adapter = (RecylerAdapter) list.getAdapter();
        // Counts only the items below the header views; first is the adapter position of the first
        // real item.
        waitFor(() -> adapter.getItemCount() - adapter.getHeadViewCount() >= 1);
        int first = adapter.getHeadViewCount();

        item(list, first).performClick();
        // The page is opened for result, and this intent is used both to build the page and later
        // to return its result.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<MarketDetailActivity> page = Robolectric.buildActivity(MarketDetailActivity.class, open).setup();
        MarketDetailActivity detail = page.get();
        // Clears earlier starts so the preview checked below is the one started by the download.
        shadowOf(detail).clearNextStartedActivities();
        assertEquals("Shapes", ((TextView) detail.findViewById(R.id.tv_market_name)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_market_preview)).getDrawable());

        // Stop once the download has started (its start shows the progress row), while the server
        // holds the file back.
        ReplacementServer.delayFiles(3000);
        detail.findViewById(R.id.btn_market_download).performClick();
        View progress = detail.findViewById(R.id.layout_progress);
        // Runs the main looper until the progress row shows or 10 seconds of wall time pass.
        for (long end = System.currentTimeMillis() + 10000; progress.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        detail.findViewById(R.id.stop).performClick();
        waitFor(() -> detail.findViewById(R.id.layout_download).getVisibility() == View.VISIBLE);
        // A stopped download leaves the pack recorded as not downloaded.
        assertFalse(StickerDbOperator.queryDownloadState(detail, (BaseInfo) open.getSerializableExtra("data")));

        // With the delay removed, the second download can finish and open the preview.
        ReplacementServer.delayFiles(0);

        detail.findViewById(R.id.btn_market_download).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("type", 0));
        BaseInfo pack = (BaseInfo) open.getSerializableExtra("data");
        assertTrue(StickerDbOperator.queryDownloadState(detail, pack));

        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric does not pass results between separate controllers, so the page's result is
        // handed to the market by hand with the same request intent.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        page.pause().stop().destroy();
        ImageView mark = (ImageView) item(list, first).findViewById(R.id.img_checkbox);
        // After the result, the pack's list cell shows the done drawable.
        assertEquals(R.drawable.ic_sticker_done, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens the market's sticker tab and waits for its list under the carousel. */
    private RecyclerView openList() throws Exception {
        ReplacementServer.start();
        enableIme(true);
        controller = openMarket(ColorKeyCenterActivity.TYPE_STICKER);
        RecyclerView list = (RecyclerView) tab(controller.get(), 2).getView().findViewById(R.id.recycler_market);
        RecylerAdapter adapter = (RecylerAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() - adapter.getHeadViewCount() >= 1);
        return list;
    }

    /** An item of the list's kind; downloading it records no item of the server's list. */
    private static NetStickerInfo other(String name, String file) {
        NetStickerInfo other = new NetStickerInfo();
        other.setName(name);
        other.setDownloadUrl("https://market.example/files/sticker/" + file + ".zip");
        other.setFileName(name);
        other.setFilePath(ImeApplication.getInstance().mStickerDexPath + File.separator + name + ".zip");
        other.setDownloadType(0);
        return other;
    }

    @Test
    public void listTakesAnUpdatedListItsItemsUnderTheCarouselAndTheCarouselBack() throws Exception {
        RecyclerView list = openList();
        RecylerAdapter adapter = (RecylerAdapter) list.getAdapter();
        // The single header is the carousel, so items start at adapter position 1.
        assertEquals(1, adapter.getHeadViewCount());
        // Lays out position 1 so its view holder, and the data bound to it, can be read.
        item(list, 1);
        List<BaseInfo> items = new ArrayList<>();
        items.add((BaseInfo) ((BaseVH) list.findViewHolderForAdapterPosition(1)).getData());
        // The first reset keeps only the shown item; the second adds Other, giving the header plus
        // 2 items, 3 in all.
        adapter.reset(items);
        items.add(other("Other", "other"));
        adapter.reset(items);
        assertEquals(3, adapter.getItemCount());

        assertEquals("Other", title(list, 2));
        assertEquals("Other", ((BaseInfo) adapter.getItemData((BaseVH) list.findViewHolderForAdapterPosition(2))).getName());

        View carousel = adapter.getHeadView();
        // Without the header, the items move up one position, with Shapes at 0. Re-adding the
        // header returns Shapes to 1 and Other to 2.
        adapter.removeHeaderView();
        assertEquals("Shapes", title(list, 0));
        adapter.addHeaderView(carousel);
        assertEquals("Shapes", title(list, 1));
        assertEquals("Other", title(list, 2));
    }

    @Test
    public void aFailedListDownloadOffersItsButtonAgainAndARowShowingAnotherItemGetsNoProgress() throws Exception {
        RecyclerView list = openList();
        RecylerAdapter adapter = (RecylerAdapter) list.getAdapter();
        View button = item(list, 1).findViewById(R.id.img_checkbox);

        // With the server stopped the download fails: the button hides during the attempt and must
        // come back afterwards.
        ReplacementServer.stop();
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        ReplacementServer.start();
        // The restarted server holds files for 2 seconds, so the Copy download is still running
        // when the list is reset.
        ReplacementServer.delayFiles(2000);
        NetStickerInfo copy = other("Copy", "dots");
        List<BaseInfo> items = new ArrayList<>();
        items.add(copy);
        adapter.reset(items);
        item(list, 1).findViewById(R.id.img_checkbox).performClick();
        // The row that started the Copy download is bound to Other after the reset; assertSame
        // checks that the same view holder was reused.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        items = new ArrayList<>();
        items.add(other("Other", "other"));
        adapter.reset(items);
        assertEquals("Other", title(list, 1));
        assertSame(row, list.findViewHolderForAdapterPosition(1));
        // Once Copy is recorded as downloaded and posted work has run, the reused row's progress
        // bar must still read 0.
        waitFor(() -> StickerDbOperator.queryDownloadState(controller.get(), copy));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ProgressBar) item(list, 1).findViewById(R.id.pb_download)).getProgress());
    }

    @Test
    public void oneColumnDownloadLeavesTheCellOfAnotherRowAlone() throws Exception {
        RecylerAdapter adapter = (RecylerAdapter) openList().getAdapter();
        ColorKeyCenterActivity activity = controller.get();
        StickerFragment fragment = (StickerFragment) tab(activity, 2);
        // The pack shown first in the header's carousel.
        NetStickerInfo pack = (NetStickerInfo) ((SwitchAdapter) carousel((ViewGroup) adapter.getHeadView())
                .getAdapter()).getItem(0);

        // A one-column list of four with rows 0 and 1 on screen; the carousel's pack is in row 3.
        List<NetStickerInfo> items = new ArrayList<>();
        // Three filler items with net ids 410 to 412 and their own URLs. The pack is appended
        // after them, at index 3.
        for (int i = 0; i < 3; i++) {
            NetStickerInfo other = new NetStickerInfo();
            other.setNetId(410 + i);
            other.setDownloadUrl("https://market.example/files/sticker/other" + i + ".zip");
            items.add(other);
        }
        items.add(pack);
        // A one-column MarketAdapter outside any list. setVisibleItem(0, 1) marks rows 0 and 1 as
        // on screen.
        MarketAdapter<NetStickerInfo> oneColumn = new MarketAdapter<>(activity, R.layout.market_single_list_item,
                fragment, "sticker", 1);
        oneColumn.setItems(items);
        oneColumn.setVisibleItem(0, 1);
        FrameLayout parent = new FrameLayout(activity);
        // Builds row 3's cell and clicks its download button, which starts the pack's download.
        View row = oneColumn.getView(3, null, parent);
        row.findViewById(R.id.img_checkbox).performClick();
        // Its cell is recycled for row 0 while the pack downloads.
        oneColumn.getView(0, row, parent);
        // Waits until the pack's download type becomes 2, then lets posted work run before reading
        // the reused cell's progress bar.
        waitFor(() -> pack.getDownloadType() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.pb_download)).getProgress());
    }
}
