/*
 * Builds a vertical layout with three views: an AutoScrollTabView row of six wide text tabs, a
 * 4-pixel TabPageIndicatorView drawn in red, and a ViewPager of six empty pages. The three are
 * wired together. A tab click sets the pager's item without animation, pager scrolling feeds the
 * indicator, and page selection updates the tab row's selection. render draws the whole window
 * every 20 ms of looper time so scroll animations advance. The tests check tab layout, scrolling
 * and indicator position after clicks, and that the indicator mirrors under an Arabic locale.
 */
package com.zalvilor.android.keyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J40: the tab rows lay out their tabs and follow their pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabRowsTest {
    private static final int TABS = 6;

    private Activity activity;
    private AutoScrollTabView tabs;
    private TabPageIndicatorView indicator;
    private ViewPager pager;
    private final List<View> tabViews = new ArrayList<>();
    /**
     * The old and new views from the latest onChnageBg call, at index 0 and 1.
     */
    private final View[] changed = new View[2];

    private void build() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new AutoScrollTabView(activity);
        indicator = new TabPageIndicatorView(activity, null);
        indicator.setColors(Color.RED);
        pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // Fixed pixel heights: 48 for the tabs, 4 for the indicator and 200 for the pager.
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        activity.setContentView(root);
        for (int i = 0; i < TABS; i++) {
            TextView tab = new TextView(activity);
            // Long labels make the six tabs together wider than the row, as checked after build.
            tab.setText("Tab number " + i);
            tabViews.add(tab);
        }
        tabs.setAdapter(tabViews);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TABS;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is also its own key object, so identity is the match test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        tabs.setOnChildClickListener(new AutoScrollTabView.OnChildClickListener() {
            @Override
            public void onChildClick(int position) {
                // false jumps straight to the page, so selection and indicator updates happen
                // without a smooth scroll.
                pager.setCurrentItem(position, false);
            }

            @Override
            public void onChnageBg(View oldView, View newView) {
                changed[0] = oldView;
                changed[1] = newView;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page count, the left page and the fraction scrolled toward the next
                // page on every scroll step.
                indicator.showPageId(TABS, position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabs.setSelection(position);
            }
        });
        // Idling runs the layout pass. setMiddle needs the row's width, which is zero until then,
        // so this order is required.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setMiddle(tabs.getWidth() / 2);
    }

    /** Idles through frames, drawing the screen as the system would, so scroll animations run. */
    private void render() {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 20 ms each cover 1.2 seconds, drawing after every step as the system would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bitmap));
        }
    }

    private int indicatorPixel(int slot) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Samples the centre of a slot when the width is cut into six equal parts. For example, a
        // width of 480 gives x = 480*11/12 = 440 for slot 5 and 40 for slot 0. y = 2 is the middle
        // of the 4-pixel height.
        return bitmap.getPixel(indicator.getWidth() * (2 * slot + 1) / (2 * TABS), 2);
    }

    @Test
    public void tabsLayOutAndFollowPager() {
        build();
        // Tabs sit edge to edge from left to right, each with a positive width, and the last one
        // runs past the row's right edge.
        for (int i = 1; i < TABS; i++) {
            assertTrue(tabViews.get(i).getWidth() > 0);
            assertEquals(tabViews.get(i - 1).getRight(), tabViews.get(i).getLeft());
        }
        assertTrue(tabViews.get(TABS - 1).getRight() > tabs.getWidth());

        // Selecting the last tab should scroll the row right until that tab's right edge is inside
        // the visible width. The indicator should then light the last slot and not the first.
        tabViews.get(TABS - 1).performClick();
        render();
        assertEquals(TABS - 1, pager.getCurrentItem());
        assertSame(tabViews.get(TABS - 1), changed[1]);
        assertTrue(tabs.getScrollX() > 0);
        assertTrue(tabViews.get(TABS - 1).getRight() - tabs.getScrollX() <= tabs.getWidth());
        assertEquals(Color.RED, indicatorPixel(TABS - 1));
        assertNotEquals(Color.RED, indicatorPixel(0));

        // Going back to the first tab reports the last tab as the old view and scrolls the row
        // fully back to 0.
        tabViews.get(0).performClick();
        render();
        assertSame(tabViews.get(TABS - 1), changed[0]);
        assertEquals(0, tabs.getScrollX());
        assertEquals(Color.RED, indicatorPixel(0));
    }

    @Test
    @Config(qualifiers = "ar")
    public void indicatorMirrorsInRtl() {
        build();
        indicator.showPageId(TABS, 0, 0);
        assertEquals(Color.RED, indicatorPixel(TABS - 1));
        assertNotEquals(Color.RED, indicatorPixel(0));
    }
}
