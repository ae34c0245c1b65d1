/*
 * Robolectric test of the rating prompt in the market's theme tab, run against ReplacementServer.
 * It enables the keyboard, opens the market on the theme tab, and waits for exactly one list item.
 * The first click on that item shows a RateDialog, whose rate text opens the app's store page and
 * closes the dialog. A second click on the same item shows a MarketDialog instead, so the prompt
 * appears only once.
 */
package com.zalvilor.android.keyboard.market.rating;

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
import android.widget.ListView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.view.MarketDialog;
import com.zalvilor.android.keyboard.view.RateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacementserver.ReplacementServer;

/** J12: the rating prompt before an item marked isScore. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    private ActivityController<ColorKeyCenterActivity> controller;

    /**
     * The controller stays null if the test stops before the market opens, and the server is
     * stopped either way.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ReplacementServer.stop();
    }

    @Test
    public void promptsForScoredItemRateOpensStoreAndNotAgain() throws Exception {
        ReplacementServer.start();
        enableIme(true);
        controller = openMarket(ColorKeyCenterActivity.TYPE_THEME);
        ColorKeyCenterActivity activity = controller.get();
        ListView list = (ListView) tab(activity, 0).getView().findViewById(R.id.lv_theme);
        waitFor(() -> itemCount(list) == 1);

        cell(list, 1, R.id.single_market_item).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RateDialog);
        // Clears earlier starts so the next started activity is the one opened by the rate text.
        shadowOf(activity).clearNextStartedActivities();
        prompt.findViewById(R.id.dialog_rate_text).performClick();
        assertEquals("market://details?id=com.zalvilor.android.keyboard",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(!prompt.isShowing());

        cell(list, 1, R.id.single_market_item).performClick();
        // After rating, the same cell opens the market dialog and no second RateDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MarketDialog);
    }
}
