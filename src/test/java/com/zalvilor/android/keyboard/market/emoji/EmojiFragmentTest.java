/*
 * Opens the market centre on the emoji tab with ReplacementServer running and the keyboard
 * current, then waits for the list to hold an item. It opens that item's detail dialog, checks the
 * title colour and downloads the set. The download ends in the preview activity. The test then
 * checks the preview's type extra, the stored row's select type and that EmojiControl reports a
 * self emoji set.
 */
package com.zalvilor.android.keyboard.market.emoji;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.cell;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.enableIme;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.itemCount;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.openMarket;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.tab;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacementserver.ReplacementServer;

/** J6: the emoji tab; applying a set makes it the palette's current set. */
@RunWith(RobolectricTestRunner.class)
public class EmojiFragmentTest {

    private ActivityController<ColorKeyCenterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ReplacementServer.stop();
    }

    @Test
    public void downloadsAndAppliesEmojiSet() throws Exception {
        ReplacementServer.start();
        enableIme(true);
        controller = openMarket(ColorKeyCenterActivity.TYPE_EMOJI);
        ColorKeyCenterActivity activity = controller.get();
        // Page 1 of the centre's pager holds the emoji fragment; its list uses the lv_theme id.
        ListView list = (ListView) tab(activity, 1).getView().findViewById(R.id.lv_theme);
        // itemCount skips the null empty-row marker, so at least 1 means a real item has come from
        // the server.
        waitFor(() -> itemCount(list) >= 1);

        // cell lays the list out at 480 by 2000 so its rows exist as child views; position 1 is
        // counted with header rows included.
        cell(list, 1, R.id.single_market_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Entry 1 of the tab colour array, the same index as the emoji tab's page; the dialog
        // title must use it.
        int emojiColor = activity.getResources().getIntArray(R.array.tab_item_color)[1];
        assertEquals(emojiColor, ((TextView) dialog.findViewById(R.id.tv_title_name)).getCurrentTextColor());
        dialog.findViewById(R.id.tv_download).performClick();

        // Download and apply finish off the main thread, so the started preview is polled for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), preview.getComponent().getClassName());
        // The emoji preview carries type 2; the manage screen's theme apply below opens the same
        // activity with 0.
        assertEquals(2, preview.getIntExtra("type", 0));
        // The downloaded set's row is looked up by its package name and must carry select type 1
        // after the apply.
        assertEquals(1, EmojiDbOperator.queryEmojiByPackageName(activity, "com.zalvilor.emoji.faces").getSelectType());
        assertTrue(EmojiControl.getInstance().isSelfEmoji());
    }
}
