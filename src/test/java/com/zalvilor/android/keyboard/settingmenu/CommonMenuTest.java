/*
 * Robolectric tests of CommonMenu, the keyboard menu. Setup starts a real LatinIME on an EditText
 * inside an activity window. Each test taps its way through the menu and reads results from the
 * default preferences, the databases, toasts and started activities. settle idles the main looper
 * for a second, then measures and lays out the input view at screen width, so views added by a tap
 * have a size and children before they are read. open taps a first-level entry and returns the
 * page added to common_menu_secondlevel. reopen presses the menu key once the previous close has
 * settled.
 */
package com.zalvilor.android.keyboard.settingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.font.CoolFont;
import com.zalvilor.android.keyboard.market.manage.custom.CreateThemeActivity;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiControl;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiDbOperator;
import com.zalvilor.android.keyboard.palettes.emoji.EmojiInfo;
import com.zalvilor.android.keyboard.settingmenu.shortcut.ShortCutBean;
import com.zalvilor.android.keyboard.settingmenu.shortcut.ShortCutProvider;
import com.zalvilor.android.keyboard.settings.LanguageAndDictionary.LanguageSettingActicity;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.ViewUtils;
import com.zalvilor.android.keyboard.view.menu.MenuButtonFirstLayout;
import com.zalvilor.android.keyboard.view.menu.MenuButtonSecondLayout;
import com.zalvilor.android.keyboard.view.menu.MenuSwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** J26 to J31: the keyboard menu, opened by the keyboard's menu key. */
@RunWith(RobolectricTestRunner.class)
public class CommonMenuTest {
    private EditText mEditText;
    private LatinIME mIme;
    private View mInputView;
    private CommonMenu mMenu;
    private SharedPreferences mPrefs;

    /**
     * The keyboard started on an EditText, as Android starts it for a focused field; its input view
     * sits in the activity's window (the menu's pager fills only in a window).
     */
    @Before
    public void openMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mEditText = new EditText(activity);
        // The static singletons are cleared so this test's LatinIME creates its own emoji control
        // and sound manager, instead of reusing ones from an earlier test.
        ReflectionHelpers.setStaticField(EmojiControl.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CustomSoundManager.class, "sCustomSoundManager", null);
        mIme = Robolectric.buildService(LatinIME.class).create().get();
        // startInput through the InputMethod interface binds the EditText's input connection, so
        // committed text lands in mEditText.
        EditorInfo editorInfo = new EditorInfo();
        ((InputMethod) mIme.onCreateInputMethodInterface())
                .startInput(mEditText.onCreateInputConnection(editorInfo), editorInfo);
        mInputView = mIme.onCreateInputView();
        // Placing the input view under the EditText in the activity's content attaches it to a
        // window, which the menu's pager needs in order to fill.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(mEditText);
        content.addView(mInputView);
        activity.setContentView(content);
        mIme.onStartInputView(editorInfo, false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mIme);
        // The menu comes from the KeyboardSwitcher singleton, and the same instance is used across
        // every reopen.
        mMenu = KeyboardSwitcher.getInstance().getCommonMenu();
        reopen();
    }

    /** The keyboard's menu key, once the menu has finished closing. */
    private void reopen() {
        settle();
        mIme.onCodeInput(LatinIME.CODE_SETTINGS, -1, -1, false);
        settle();
    }

    private void settle() {
        // Measured at exactly the screen width and up to four screen widths tall, so the height
        // follows the content.
        int width = mIme.getResources().getDisplayMetrics().widthPixels;
        // One second lets delayed posts, such as the menu's closing, run before the layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mInputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4 * width, View.MeasureSpec.AT_MOST));
        mInputView.layout(0, 0, mInputView.getMeasuredWidth(), mInputView.getMeasuredHeight());
    }

    /** Taps a menu entry and returns the page it opened. */
    private View open(int entryId) {
        mMenu.findViewById(entryId).performClick();
        settle();
        return ((ViewGroup) mMenu.findViewById(R.id.common_menu_secondlevel)).getChildAt(0);
    }

    /** The picker's cell of the item, scrolled into view. */
    private View item(GridView grid, int id) {
        // Selecting the position scrolls the grid so that the cell exists. The child index is the
        // position minus the first visible position: position 14 with first visible 10 gives child
        // 4. Throws when no item has the id.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((BaseInfo) grid.getItemAtPosition(i)).getId() == id) {
                grid.setSelection(i);
                settle();
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no item " + id);
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Keyboard keyboard() {
        return ((KeyboardView) mInputView.findViewById(R.id.keyboard_view)).getKeyboard();
    }

    /**
     * Split is told from normal by where the y key sits: split when its x lies past 55 percent of
     * the keyboard's minimum width. With a min width of 1000, x 600 counts as split and x 500 does
     * not.
     */
    private boolean isSplit() {
        for (Keyboard.Key key : keyboard().getKeys()) {
            if (key.codes[0] == 'y') {
                return key.x > keyboard().getMinWidth() * 0.55;
            }
        }
        throw new AssertionError("no key y");
    }

    @Test
    public void menuKeyOpensTheMenuAndItsBackBarAndSwitchClose() {
        assertEquals(View.VISIBLE, mMenu.getVisibility());
        ViewGroup secondLevel = (ViewGroup) mMenu.findViewById(R.id.common_menu_secondlevel);
        open(R.id.theme_common_menu);
        View back = mMenu.findViewById(R.id.back_item_common_menu);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Zeroing ViewUtils.mLastClickTime makes the next performClick count as a fresh click,
        // however soon it follows the previous one.
        ReflectionHelpers.setStaticField(ViewUtils.class, "mLastClickTime", 0L);
        back.performClick();
        settle();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(0, secondLevel.getChildCount());
        ViewPager pager = (ViewPager) mMenu.findViewById(R.id.menuswitch_pager_id);
        // The switch entry is on the second page of the menu's pager.
        pager.setCurrentItem(1, false);
        settle();
        ReflectionHelpers.setStaticField(ViewUtils.class, "mLastClickTime", 0L);
        mMenu.findViewById(R.id.switch_common_menu).performClick();
        settle();
        assertEquals(View.GONE, mMenu.getVisibility());

        // Closed on its second page, the menu opens again on its first, each page in its place.
        reopen();
        MenuSwitchView pages = (MenuSwitchView) mMenu.findViewById(R.id.common_menu_pager);
        // Closed on page 1, the menu reopens with the pager back on 0.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pages.getMenuButtonItem(0) instanceof MenuButtonFirstLayout);
        assertTrue(pages.getMenuButtonItem(1) instanceof MenuButtonSecondLayout);
    }

    @Test
    public void themePickerAppliesAThemeAndOpensTheMarketAndTheEditor() {
        // A copy of the first default custom theme, stored as id 2001 with the custom install type
        // and not selected, gives the picker an entry to apply.
        ThemeInfo custom = ThemeDbOperator.queryDefaultCustomTheme(mIme).get(0);
        custom.setId(2001);
        custom.setInstallType(ThemeInfo.INSTALL_TYPE_CUSTOM);
        custom.setSelectType(0);
        ThemeDbOperator.insert(mIme, custom);
        int theme = custom.getId();
        GridView grid = (GridView) open(R.id.theme_common_menu).findViewById(R.id.menu_theme);
        // Applying the theme selects it in the database and also closes the menu.
        item(grid, theme).performClick();
        settle();
        assertEquals(theme, ThemeDbOperator.querySelectedTheme(mIme).getId());
        assertEquals(View.GONE, mMenu.getVisibility());

        reopen();
        View page = open(R.id.theme_common_menu);
        ((GridView) page.findViewById(R.id.menu_theme)).getChildAt(0).performClick();
        // The grid's first cell opens CreateThemeActivity instead of applying a theme.
        assertEquals(CreateThemeActivity.class.getName(), started().getComponent().getClassName());
        page.findViewById(R.id.menu_more).performClick();
        Intent more = started();
        assertEquals(ColorKeyCenterActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(0, more.getIntExtra("type", -1));
    }

    @Test
    public void emojiAndSoundPickersSwitchTheSetAndTheKeySound() throws Exception {
        // An empty file is created at the set's path before the set is stored with id 1201.
        File file = new File(mIme.getFilesDir(), "faces.apk");
        file.createNewFile();
        EmojiInfo set = new EmojiInfo();
        set.setId(1201);
        set.setName("faces");
        set.setFilePath(file.getPath());
        EmojiDbOperator.insert(mIme, set);
        GridView grid = (GridView) open(R.id.emoji_common_menu).findViewById(R.id.menu_theme);
        item(grid, 1201).performClick();
        assertEquals(1201, Settings.readEmojiCurrentId(mPrefs));
        reopen();
        grid = (GridView) open(R.id.emoji_common_menu).findViewById(R.id.menu_theme);
        // The item with id -1 sets the stored current emoji id back to -1.
        item(grid, -1).performClick();
        assertEquals(-1, Settings.readEmojiCurrentId(mPrefs));

        reopen();
        grid = (GridView) open(R.id.sound_common_menu).findViewById(R.id.menu_theme);
        // In the sound picker, the item with id -1 turns keypress sound off and the item with id 1
        // turns it back on.
        item(grid, -1).performClick();
        assertFalse(Settings.readKeypressSoundEnabled(mPrefs, null));
        reopen();
        grid = (GridView) open(R.id.sound_common_menu).findViewById(R.id.menu_theme);
        item(grid, 1).performClick();
        assertTrue(Settings.readKeypressSoundEnabled(mPrefs, null));
    }

    @Test
    public void coolFontIsCheckedAnnouncedAndTyped() {
        RecyclerView list = (RecyclerView) open(R.id.coolfont_common_menu).findViewById(R.id.recv_cool_font);
        // Position 1 is the second font. Choosing it checks its checkbox, clears the first one,
        // shows a selection toast and closes the menu.
        list.getChildAt(1).performClick();
        settle();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("\uD835\uDC01\uD835\uDC28\uD835\uDC25\uD835\uDC1D is selected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mMenu.getVisibility());
        // A typed a is then committed to the EditText in the chosen font's styling.
        mIme.onCodeInput('a', -1, -1, false);
        assertEquals("\uD835\uDC1A", mEditText.getText().toString());
    }

    @Test
    public void coolFontsTakeLettersUnicodeKeepsApartAndLeaveOtherCharacters() {
        // switchToCoolFont takes a font name. Each mapped character becomes one code point,
        // written as a surrogate pair where needed, and characters with no mapping, such as !,
        // pass through unchanged.
        CoolFont font = CoolFont.getInstance();
        font.switchToCoolFont("Script");
        assertEquals("\u212C\u212F\uD835\uDCC8!", font.styleText("Bes!"));
        font.switchToCoolFont("Double Struck");
        assertEquals("\u2102\uD835\uDD52\uD835\uDFE1", font.styleText("Ca9"));
        // An empty font name turns styling off, so the text comes back unchanged.
        font.switchToCoolFont("");
        assertEquals("Ca9", font.styleText("Ca9"));
    }

    @Test
    public void shortcutOfferLandsInTheUserDictionaryAndLeavesTheList() {
        View page = open(R.id.shortcut_common_menu);
        ListView list = (ListView) page.findViewById(R.id.listView_shortcut);
        int count = list.getCount();
        // The first offer is read before its row is tapped, since the tap removes it from the list
        // and from ShortCutProvider.
        ShortCutBean offer = (ShortCutBean) list.getItemAtPosition(0);
        list.getChildAt(0).performClick();
        assertEquals(count - 1, list.getCount());
        assertEquals(count - 1, ShortCutProvider.queryAll(mIme).size());
        ContentValues added = null;
        // Scans every insert the resolver recorded and keeps the last one made into the user
        // dictionary.
        for (ShadowContentResolver.InsertStatement insert :
                shadowOf(mIme.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(UserDictionary.Words.CONTENT_URI)) {
                added = insert.getContentValues();
            }
        }
        assertEquals(offer.getWord(), added.getAsString(UserDictionary.Words.WORD));
        assertEquals(offer.getShortCut(), added.getAsString(UserDictionary.Words.SHORTCUT));

        // More opens the system user dictionary settings.
        page.findViewById(R.id.menu_more).performClick();
        assertEquals("android.settings.USER_DICTIONARY_SETTINGS", started().getAction());
    }

    @Test
    public void splitAndNormalLayoutsSwitchTheKeyboard() {
        // Split stores the preference and rebuilds the keyboard with the y key moved right; normal
        // undoes both.
        open(R.id.layout_common_menu).findViewById(R.id.menu_layout_split).performClick();
        assertTrue(Settings.readSplitKeyboard(mPrefs));
        assertTrue(isSplit());
        reopen();
        open(R.id.layout_common_menu).findViewById(R.id.menu_layout_normal).performClick();
        assertFalse(Settings.readSplitKeyboard(mPrefs));
        assertFalse(isSplit());
    }

    @Test
    public void autoCorrectResizeLanguageAndMoreEntries() {
        // Autocorrect flips the stored preference, and the language and settings entries each
        // start their activity.
        boolean autoCorrect = Settings.readAutoCorrectEnabled(mPrefs, null);
        mMenu.findViewById(R.id.autocorrect_common_menu).performClick();
        assertEquals(!autoCorrect, Settings.readAutoCorrectEnabled(mPrefs, null));
        mMenu.findViewById(R.id.layout_language_menu).performClick();
        assertEquals(LanguageSettingActicity.class.getName(), started().getComponent().getClassName());
        mMenu.findViewById(R.id.setting_common_menu).performClick();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());

        int height = keyboard().getHeight();
        mMenu.findViewById(R.id.resize_common_menu).performClick();
        settle();
        assertEquals(View.GONE, mMenu.getVisibility());
        View resize = mInputView.findViewById(R.id.keyboard_resize_view);
        assertEquals(View.VISIBLE, resize.getVisibility());
        // Dragging up from y 300 to 260 on the resize view makes the keyboard taller, and
        // resize_default restores the original height.
        long now = SystemClock.uptimeMillis();
        resize.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        resize.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 260, 0));
        resize.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 260, 0));
        assertTrue(keyboard().getHeight() > height);
        mInputView.findViewById(R.id.resize_default).performClick();
        assertEquals(height, keyboard().getHeight());
    }
}
