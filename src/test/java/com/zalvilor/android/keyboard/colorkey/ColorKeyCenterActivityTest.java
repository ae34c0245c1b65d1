/*
 * Tests the market centre activity opened through MarketTestSupport.openMarket. It covers the tab
 * strip and ripple background, the activation prompt, the settings-polling handler that brings the
 * market back, and the update dialog served by the replacement server. The shared controller field
 * lets tearDown pause, stop and destroy whatever activity a test left open, then stop the server.
 * Main-looper time is advanced explicitly with idle and idleFor, because the tab change, polling
 * and dialogs only happen when that looper runs.
 */
package com.zalvilor.android.keyboard.colorkey;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.enableIme;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.openMarket;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.SettingsPoolingHandler;
import com.zalvilor.android.keyboard.view.PagerSlidingTabStrip;
import com.zalvilor.android.keyboard.view.RippleBackView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import replacementserver.ReplacementServer;

/** J4: the market centre as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class ColorKeyCenterActivityTest {

    private ActivityController<ColorKeyCenterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Closing the activity here means the next test doesn't start with one still running.
            controller.pause().stop().destroy();
        }
        ReplacementServer.stop();
    }

    @Test
    public void showsFiveTabsWithTitlesAndRippleColours() {
        // The keyboard is enabled before opening, which is why the activation prompt is later
        // expected to be gone.
        enableIme(true);
        controller = openMarket(0);
        ColorKeyCenterActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0) instanceof ImageButton);
        int[] colors = activity.getResources().getIntArray(R.array.tab_item_color);
        String[] titles = activity.getResources().getStringArray(R.array.market_name);
        RippleBackView ripple = (RippleBackView) activity.findViewById(R.id.back_ripple);
        // The ripple background starts on the first colour of tab_item_color, matching the first
        // title.
        assertEquals(colors[0], ripple.getCurrentColor());
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        assertEquals(titles[0], title.getText().toString());

        tabs.getChildAt(2).performClick();
        // The colour change is driven by the main looper, so one second of looper time lets the
        // title and colour settle before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(titles[2], title.getText().toString());
        assertEquals(colors[2], ripple.getCurrentColor());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_activate_prompt).getVisibility());

        // One built in code below a bar floods out from the touch point too.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new View(activity), new LinearLayout.LayoutParams(200, 50));
        RippleBackView built = new RippleBackView(activity);
        column.addView(built, new LinearLayout.LayoutParams(200, 100));
        column.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        column.layout(0, 0, 200, 150);
        built.setTabItemArray(colors);
        // The view sits 50 px below the bar, yet the test expects the oval centred at (60, 40) in
        // the view's own coordinates. The bar's offset must not shift the touch point.
        built.changeColorWithRipple(60, 40, 1);
        View oval = built.getChildAt(0);
        // The centre is left plus translation plus half the width. For example, a 20 px oval at
        // left 0 needs a translationX of 50 to centre at 60.
        assertEquals(60, oval.getLeft() + (int) oval.getTranslationX() + oval.getWidth() / 2);
        assertEquals(40, oval.getTop() + (int) oval.getTranslationY() + oval.getHeight() / 2);
    }

    @Test
    public void promptEnablesThenPollingReturnsAndSelectOpensPicker() {
        // enableIme is not called here, so the activation prompt is expected to be visible.
        controller = openMarket(0);
        ColorKeyCenterActivity activity = controller.get();
        View prompt = activity.findViewById(R.id.layout_activate_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        activity.findViewById(R.id.market_activate_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());

        // The user enables the keyboard in the system settings; polling brings the market back.
        controller.pause().stop();
        enableIme(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorKeyCenterActivity.class.getName(), back.getComponent().getClassName());

        // Back on the market, the picker opens so the user can select the keyboard.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the restart, the handler is expected to flag that its step must be matched to the
        // system state.
        assertTrue(activity.mHandler.mNeedsToAdjustStepNumberToSystemState);
        enableIme(true);
        // Window focus is delivered by hand; with the keyboard now enabled, the prompt must be
        // gone.
        activity.onWindowFocusChanged(true);
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void pollingLetsAGoneOwnerGo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper is referenced only by this local, so the test can see whether the handler
        // itself keeps its owner alive.
        Context owner = new ContextWrapper(app);
        SettingsPoolingHandler handler = new SettingsPoolingHandler(owner,
                (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE),
                ColorKeyCenterActivity.class);
        handler.startPollingImeSettings();
        // With the local cleared, only the handler could still hold the owner. The loop runs
        // garbage collection up to 50 times, 20 ms apart (about one second), until the owner is
        // released.
        owner = null;
        for (int i = 0; i < 50 && handler.getOwnerInstance() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(handler.getOwnerInstance());
        // Polling is cancelled so nothing stays posted once the test ends.
        handler.cancelPollingImeSettings();
    }

    @Test
    public void updateDialogIsOptionalOrForced() throws Exception {
        ReplacementServer.start();
        // The last argument to publish chooses between an optional update (false) and a forced one
        // (true).
        ReplacementServer.publish("1.5.0", 20170301, false);
        enableIme(true);
        controller = openMarket(0);
        AlertDialog optional = awaitUpdateDialog();
        // An optional update leaves the negative button visible so the user can decline.
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        controller.pause().stop().destroy();

        ReplacementServer.publish("1.5.0", 20170301, true);
        // Resetting the shadow dialogs keeps awaitUpdateDialog from returning the first activity's
        // dialog instead of waiting for the new one.
        ShadowDialog.reset();
        controller = openMarket(0);
        AlertDialog forced = awaitUpdateDialog();
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Confirming the forced update is expected to open the store page for the package.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.zalvilor.android.keyboard", store.getDataString());
    }

    private static AlertDialog awaitUpdateDialog() throws Exception {
        // Polls until the latest dialog is an AlertDialog; a dialog of any other type doesn't end
        // the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
