/*
 * Tests the account tab of the market centre. With a version published on ReplacementServer and
 * the keyboard enabled and current, it waits for the update hint. It then clicks each side-bar
 * entry and checks the intent that entry starts. Without the keyboard enabled, the settings entry
 * leads to the system input-method settings instead. The last test holds the shared network pool
 * so the tab's requests run only after the activity is destroyed. It then checks that nothing
 * logged under the NetworkServices tag has a stack through PersonalCenterFragment.
 */
package com.zalvilor.android.keyboard.market.account;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.enableIme;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.openMarket;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.colorkey.FeedbackActivity;
import com.zalvilor.android.keyboard.network.NetworkServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import replacementserver.ReplacementServer;

/** J9: the personal centre tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    /**
     * Kept in a field so tearDown can take the activity through its lifecycle; left null when a
     * test already did so itself.
     */
    private ActivityController<ColorKeyCenterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the activity in lifecycle order before the server goes down.
            controller.pause().stop().destroy();
        }
        ReplacementServer.stop();
    }

    @Test
    public void showsLanguageUpdateHintAndOpensEachEntry() throws Exception {
        ReplacementServer.start();
        // Gives the update check a version to find; the update hint below becomes visible once
        // that check answers.
        ReplacementServer.publish("1.5.0", 20170301, false);
        // Without this the entries redirect to the input-method settings, as the second test
        // shows.
        enableIme(true);
        controller = openMarket(ColorKeyCenterActivity.TYPE_THEME);
        ColorKeyCenterActivity activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(ColorKeyCenterActivity.TYPE_ACCOUNT).performClick();
        View updateHint = activity.findViewById(R.id.update_hint);
        // The hint is shown only after the network reply lands on the main looper, hence the poll.
        waitFor(() -> updateHint.getVisibility() == View.VISIBLE);
        assertFalse(((TextView) activity.findViewById(R.id.person_tv_language)).getText().toString().isEmpty());

        ShadowActivity shadow = shadowOf(activity);
        // Drops the intents started while opening, so each getNextStartedActivity below returns
        // the one started by the click just before it.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.shop_side_bar_language).performClick();
        assertEquals("com.zalvilor.android.keyboard.settings.LanguageAndDictionary.LanguageSettingActicity",
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.shop_side_bar_dictionary).performClick();
        assertEquals("android.settings.USER_DICTIONARY_SETTINGS", shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.shop_side_bar_rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.shop_side_bar_update).performClick();
        // The update entry opens the store page for this package, checked through the intent's
        // data string.
        assertEquals("market://details?id=com.zalvilor.android.keyboard", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.shop_side_bar_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.shop_side_bar_settings).performClick();
        assertEquals("com.android.inputmethod.latin.settings.SettingsActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entriesAskToEnableTheKeyboardFirst() {
        controller = openMarket(ColorKeyCenterActivity.TYPE_ACCOUNT);
        ColorKeyCenterActivity activity = controller.get();
        // This test never calls enableIme, so the keyboard is not enabled when the settings entry
        // is clicked.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.shop_side_bar_settings).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storeCheckEndingAfterTheScreenIsLeftDoesNotFail() throws Exception {
        ReplacementServer.start();
        ReplacementServer.publish("1.5.0", 20170301, false);
        enableIme(true);
        // The requests wait in line until the user has left the screen.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetworkServices.getInstance().getThreadPool();
        CountDownLatch left = new CountDownLatch(1);
        // One blocking task per core thread fills the pool; the single latch releases them all at
        // once.
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the pool thread still sees the interruption.
                    Thread.currentThread().interrupt();
                }
            });
        }
        controller = openMarket(ColorKeyCenterActivity.TYPE_ACCOUNT);
        // Destroyed while the tab's requests are still waiting behind the blocking tasks.
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        // Releases the blockers; the queued requests now run and answer a screen that is gone.
        left.countDown();
        // Done once no task is queued and no thread is busy, that is, every late request has
        // finished.
        waitFor(() -> pool.getQueue().isEmpty() && pool.getActiveCount() == 0);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetworkServices")) {
            // A logged throwable whose stack passes through PersonalCenterFragment would show that
            // a late reply reached the destroyed fragment and failed there.
            assertFalse(Log.getStackTraceString(item.throwable).contains("PersonalCenterFragment"));
        }
    }
}
