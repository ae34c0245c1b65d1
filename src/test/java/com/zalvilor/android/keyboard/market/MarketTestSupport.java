package com.zalvilor.android.keyboard.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** What the market tests share: the user's enabling and choosing of the keyboard, and waiting. */
public final class MarketTestSupport {

    public static final InputMethodInfo IME = new InputMethodInfo("com.zalvilor.android.keyboard",
            "com.android.inputmethod.latin.LatinIME", "Keyboard", null);

    private MarketTestSupport() {
    }

    /** Stands in for the user enabling the keyboard in the system settings, and choosing it if current. */
    public static void enableIme(boolean current) {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(IME));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(IME));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                current ? IME.getId() : "other/.Ime");
    }

    /** Runs the main looper until the condition holds (work from the network threads lands there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Takes the device's network away (null) or gives the saved one back. */
    public static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Items the list's adapter holds (two a row for themes and emoji), without the empty-row marker. */
    public static int itemCount(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<?> items = adapter instanceof MarketAdapter ? ((MarketAdapter) adapter).getList()
                : ((MarketFontAndSoundAdapter) adapter).getSoundList();
        int count = 0;
        for (Object item : items) {
            count += item == null ? 0 : 1;
        }
        return count;
    }

    /** A view inside the given list row (headers counted), as the list shows it. */
    public static View cell(ListView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** The carousel pager in a list header, or null. */
    public static ViewPager carousel(ViewGroup header) {
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) header.getChildAt(i);
            }
        }
        return null;
    }

    /** The fragment of the market centre's tab. */
    public static Fragment tab(ColorKeyCenterActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        return ((ColorCenterTabAdapter) pager.getAdapter()).getItem(position);
    }

    /** The market centre as the launcher starts it, opened on the given tab. */
    public static ActivityController<ColorKeyCenterActivity> openMarket(int tab) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra(ColorKeyCenterActivity.TYPE_KEY, tab);
        return Robolectric.buildActivity(ColorKeyCenterActivity.class, intent).setup();
    }
}
