/*
 * Robolectric tests of the chooser that makes a custom theme from the built-in backgrounds. choose
 * builds the activity, checks that the grid has one extra item ahead of the default custom themes,
 * and clicks one item. Picking a background selects that theme at once and opens a preview.
 * Submitting stores one copy and keeps it selected, and picking the same background again adds no
 * second copy. Back restores the theme that was selected before. A last test covers
 * StringArrayList, a '#'-separated string of keys and values.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivityTest;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** J15: a custom theme from the built-in backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class CreateThemeActivityTest {
    private final ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();

    @After
    public void resetSingletons() {
        MarketManageActivityTest.closeStores();
    }
    /**
     * Each call to choose replaces this controller, and the tests use it to pause, stop and
     * destroy the activity after it finishes.
     */
    private ActivityController<CreateThemeActivity> mController;

    /** Opens the chooser and taps the given grid item (0 is "create from a photo"). */
    private CreateThemeActivity choose(int position) {
        mController = Robolectric.buildActivity(CreateThemeActivity.class).setup();
        // Lets posted main-thread work run so the grid is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) mController.get().findViewById(R.id.theme_background_content);
        // Item 0 is the photo entry, so grid position n shows default theme n-1: choose(1) gives
        // default 0 and choose(2) gives default 1.
        assertEquals(1 + ThemeDbOperator.queryDefaultCustomTheme(app).size(), grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return mController.get();
    }

    private int current() {
        return ThemeDbOperator.querySelectedTheme(app).getId();
    }

    @Test
    public void chosenThemePreviewsLiveAndSubmitCreatesCopy() {
        ThemeInfo root = ThemeDbOperator.queryDefaultCustomTheme(app).get(0);
        CreateThemeActivity activity = choose(1);
        assertEquals(root.getId(), current());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), preview.getComponent().getClassName());

        activity.findViewById(R.id.submit_btn).performClick();
        assertTrue(activity.isFinishing());
        // The activity is taken through its closing lifecycle before the database is queried, so
        // any work done on pause, stop or destroy is included.
        mController.pause().stop().destroy();
        List<ThemeInfo> copies = ThemeDbOperator.queryCustomTheme(app);
        assertEquals(1, copies.size());
        assertEquals(root.getName(), copies.get(0).getName());
        assertEquals(copies.get(0).getId(), current());
        // After the copy is saved, the insert_custom_theme preference holds 16.
        assertEquals(16, (int) (Integer) SharedPreferencesUtils.get("insert_custom_theme", 0));

        // the same background a second time: no second copy, and the old theme comes back
        choose(1).findViewById(R.id.submit_btn).performClick();
        mController.pause().stop().destroy();
        assertEquals(1, ThemeDbOperator.queryCustomTheme(app).size());
        assertEquals(copies.get(0).getId(), current());
    }

    @Test
    public void backRestoresTheOldTheme() {
        int old = current();
        CreateThemeActivity activity = choose(2);
        assertEquals(ThemeDbOperator.queryDefaultCustomTheme(app).get(1).getId(), current());
        activity.findViewById(R.id.back_btn).performClick();
        mController.pause().stop().destroy();
        // Back leaves the selected theme as it was before the chooser opened.
        assertEquals(old, current());
    }

    /** A theme's settings string: an empty last value, and lookups after numbers are taken out. */
    @Test
    public void settingsStringReadsEmptyLastValueAndLooksUpAfterRemovals() {
        // The string alternates key and value. The trailing '#' gives icon_color an empty value
        // rather than none.
        StringArrayList settings = new StringArrayList("main_keyboard_row1#0#icon_color#");
        assertEquals("", settings.get("icon_color"));
        // put replaces the existing value in place, so toDesc keeps the order and adds no new
        // pair.
        settings.put("icon_color", "-1");
        assertEquals("main_keyboard_row1#0#icon_color#-1", settings.toDesc());

        // Removing "1" and then "2" leaves only "0". A key that is not present then gives null
        // instead of failing.
        StringArrayList numbers = new StringArrayList("0#1#2");
        numbers.remove("1");
        numbers.remove("2");
        assertNull(numbers.get("3"));
        assertEquals("0", numbers.toDesc());
    }
}
