/*
 * Robolectric tests for the language settings screen. Setup registers the app's own input method
 * as the only one the system lists, clears the dictionary downloader's shared list and creates the
 * keyboard service. Each test then opens the settings activity and taps rows through the real list
 * view. The first preference category holds the active languages and the second holds the rest.
 * Tapping a row moves it between the two and rewrites the active-subtypes preference. The first
 * test also runs the replacement server, so the dictionary list is fetched and a newer dictionary
 * file replaces an older one.
 */
package com.zalvilor.android.keyboard.settings.LanguageAndDictionary;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.LatinIME;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import replacementserver.ReplacementServer;

/** J33 and J34: the keyboard's languages and their dictionaries from the server. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActicityTest {
    /**
     * Preference keys as the screen builds them: a locale, a colon and a number. The second test
     * reads EN_GB's number back as the stored current subtype.
     */
    private static final String EN_US = "en_US:-921088104";
    private static final String EN_GB = "en_GB:-1337596075";
    private Context mContext;
    private SharedPreferences mPrefs;
    private LanguagePreference mScreen;

    /** The keyboard as the system lists it, with the subtypes of its input-method XML. */
    @Before
    public void listKeyboard() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Built from the app's own service that answers the input-method intent, with its
        // metadata. get(0) requires the manifest to declare such a service.
        InputMethodInfo ime = new InputMethodInfo(mContext, mContext.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(mContext.getPackageName()),
                PackageManager.GET_META_DATA).get(0));
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Makes this keyboard the single entry in the shadow input method manager's list.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        // The downloader is a singleton, so its dictionary list is cleared here to keep one test's
        // fetched list out of the next.
        DictionaryDownloaderManager.getInstance().cleanDictionaryList();
        // Only create is driven; the service is never started or bound here.
        Robolectric.buildService(LatinIME.class).create();
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that never starts the server.
        ReplacementServer.stop();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the preference fragment
        // is attached under android.R.id.content when it is looked up.
        LanguageSettingActicity activity = Robolectric.buildActivity(LanguageSettingActicity.class).setup().get();
        mScreen = (LanguagePreference) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private PreferenceCategory category(int index) {
        return (PreferenceCategory) mScreen.getPreferenceScreen().getPreference(index);
    }

    /**
     * Taps a row as a user would. It finds the adapter position holding the preference with this
     * key, clicks that list item, then idles the main looper so work posted by the click runs
     * before any assertion. Throws if no row shows the key.
     */
    private void click(String key) {
        PreferenceScreen root = mScreen.getPreferenceScreen();
        ListAdapter adapter = root.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compared by identity because the root adapter's items are the Preference objects
            // themselves.
            if (adapter.getItem(i) == root.findPreference(key)) {
                ((ListView) mScreen.getView().findViewById(android.R.id.list)).performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    @Test
    public void enablingALanguageMovesItAndDownloadsItsDictionary() throws Exception {
        ReplacementServer.start();
        DictionaryDownloaderManager.getInstance().getDictionaryData(mContext);
        // The screen reads the stored dictionary list when it opens, so the fetch must land in the
        // preferences before open() is called.
        waitFor(() -> !Settings.readDictionaryList(mPrefs).isEmpty());
        open();
        // Before any tap, en_US alone is active, and the other seven languages sit in the second
        // category.
        assertEquals(1, category(0).getPreferenceCount());
        assertEquals(EN_US, category(0).getPreference(0).getKey());
        assertEquals(7, category(1).getPreferenceCount());

        File folder = new File(Environment.getExternalStorageDirectory(), "colorkey_dictionary");
        folder.mkdirs();
        // An empty en_US_1.dict stands in the dictionary folder as an older file that the download
        // is expected to remove.
        File old = new File(folder, "en_US_1.dict");
        old.createNewFile();
        // Enabling en_GB moves its row up, giving counts of 2 and 6, and appends it after en_US in
        // the comma-joined active list.
        click(EN_GB);
        assertEquals(2, category(0).getPreferenceCount());
        assertEquals(6, category(1).getPreferenceCount());
        assertEquals(EN_US + "," + EN_GB, Settings.readActiveSubtypes(mPrefs));
        File dictionary = new File(folder, "en_US_2.dict");
        // Polls until en_US_2.dict exists and en_US_1.dict is gone.
        waitFor(() -> dictionary.exists() && !old.exists());
    }

    @Test
    public void disablingTheCurrentOneSwitchesTheLanguageAndTheLastOneStays() {
        open();
        // Tapping the only active language leaves it checked and in the first category.
        click(EN_US);
        assertTrue(((CheckBoxPreference) category(0).getPreference(0)).isChecked());
        assertEquals(1, category(0).getPreferenceCount());

        click(EN_GB);
        // en_GB is activated first, so turning en_US off leaves one active language. The screen
        // then makes en_GB current and stores its key's number.
        click(EN_US);
        assertEquals(EN_GB, category(0).getPreference(0).getKey());
        assertEquals(-1337596075, mPrefs.getInt(Settings.PREF_CURRENT_SUBTYPE, 0));
        assertEquals(EN_GB, Settings.readActiveSubtypes(mPrefs));
    }
}
