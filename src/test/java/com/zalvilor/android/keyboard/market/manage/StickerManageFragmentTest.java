/*
 * Robolectric tests of the sticker tab on the manage screen. Setup writes three downloaded packs
 * into the sticker database, opens the activity on that tab, and checks both the list order and
 * the drag hint. One test drags the top row down two places with synthetic touch events on its
 * handle. It then checks that the database order, a preferences flag and the palette's category
 * list all change to match. The other test taps a row and checks the stored preview position and
 * the preview activity that gets started.
 */
package com.zalvilor.android.keyboard.market.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.MarketTestSupport;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.palettes.sticker.StickerCategoryInfo;
import com.zalvilor.android.keyboard.palettes.sticker.StickerFactory;
import com.zalvilor.android.keyboard.sticker.NetStickerInfo;
import com.zalvilor.android.keyboard.sticker.StickerDbOperator;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14, sticker tab: drag to reorder (the palette follows) and tap to preview a pack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class StickerManageFragmentTest {
    private final ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();

    @After
    public void resetSingletons() {
        // Runs after every test in this class, including when a test fails.
        MarketManageActivityTest.closeStores();
    }
    private RecyclerView mList;
    private MarketManageActivity mActivity;

    @Before
    public void openStickerTab() throws Exception {
        // The packs are inserted as Cats, Dogs, Owls, and the list is expected newest first, so
        // this loop order fixes the order asserted below.
        for (String name : new String[]{"Cats", "Dogs", "Owls"}) {
            File unzip = new File(app.getFilesDir(), "stickers/" + name);
            new File(unzip, "pack").mkdirs();
            new File(unzip, "pack/one.png").createNewFile();
            NetStickerInfo sticker = new NetStickerInfo();
            // The name's hash is masked to its low 16 bits, so each pack gets a fixed,
            // non-negative id, which is also used as its net id.
            sticker.setId(name.hashCode() & 0xffff);
            sticker.setNetId(sticker.getId());
            sticker.setName(name);
            // The zip path sits next to the unpacked folder, and that folder already holds
            // pack/one.png, so each pack has one image on disk.
            sticker.setFilePath(unzip.getPath() + ".zip");
            sticker.setUnzipPath(unzip.getPath());
            StickerDbOperator.insert(app, sticker);
            // The pause keeps consecutive inserts out of the same millisecond.
            Thread.sleep(5);
        }
        mActivity = MarketManageActivityTest.open("sticker");
        mList = MarketManageActivityTest.list(MarketManageActivityTest.fragment(mActivity, StickerManageFragment.class));
        assertEquals(Arrays.asList("Owls", "Dogs", "Cats"), shown());
        // The drag hint layout is found through the list's parent, as a sibling of the list.
        assertEquals(View.VISIBLE, ((View) mList.getParent()).findViewById(R.id.layout_sticker_drag).getVisibility());
    }

    /**
     * Reads the order from the database rather than from the adapter, so the checks see what was
     * stored.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (NetStickerInfo info : StickerDbOperator.queryDownloadList(app, true)) {
            names.add(info.getName());
        }
        return names;
    }

    /** Drags row `from` down by `rows` rows by its handle, as a finger would. */
    private void drag(int from, int rows) {
        View row = mList.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(R.id.sticker_move);
        // The touch point is the handle's horizontal centre at the row's vertical centre.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        int height = row.getHeight();
        long t = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A one-pixel move right after the down event starts the drag before the row-sized steps.
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        for (int i = 1; i <= rows; i++) {
            // Each step lands a quarter row past the next row's centre: with a row height of 100
            // and y of 50, the steps go to 175 and then 275, and the main looper runs for 100 ms
            // after each one.
            mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * height + height / 4f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The finger lifts over the centre of the target row, and a further second of looper time
        // lets the drop finish.
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + rows * height, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragReordersStickersAndThePaletteFollows() throws Exception {
        // Moving Owls, at position 0, down two rows gives Dogs, Cats, Owls.
        drag(0, 2);
        final List<String> expected = Arrays.asList("Dogs", "Cats", "Owls");
        MarketTestSupport.waitFor(() -> expected.equals(shown()));
        assertTrue((Boolean) SharedPreferencesUtils.get("sticker_tabs_changed", false));

        List<String> palette = new ArrayList<>();
        // A new StickerFactory reads the packs again, so the palette must report the same new
        // order.
        for (StickerCategoryInfo category : new StickerFactory(app).getDownloadStickers(app)) {
            palette.add(category.getName());
        }
        assertEquals(expected, palette);
    }

    @Test
    public void tapOnPackOpensPaletteOnThatPack() {
        // Tapping adapter position 1 must store 2 as the preview position; the default of 1 given
        // to get would fail the check if nothing were stored.
        mList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker_item).performClick();
        assertEquals(2, (int) (Integer) SharedPreferencesUtils.get("sticker_preview_position", 1));
        Intent preview = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), preview.getComponent().getClassName());
        // The type extra is 3, the same value StickerFragmentTest expects when a pack's preview
        // opens.
        assertEquals(3, preview.getIntExtra("type", -1));
    }
}
