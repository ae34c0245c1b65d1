/*
 * Builds a settings screen that splits this keyboard's input method subtypes into an active and an
 * available category of checkbox rows, and persists which ones are active. onCreate resolves the
 * IME id, loads the system input method list, builds the hierarchy and then reconciles it against
 * the saved active-subtype string. Each row's key is the subtype locale, a colon and the subtype's
 * hash code, and that key serves both as the checked flag in default shared preferences and as the
 * token in the comma-separated active list. Checkbox clicks move rows between categories and arm a
 * data-set observer on the root adapter that rewrites the active list; onPause rewrites it again.
 */
package com.zalvilor.android.keyboard.settings.LanguageAndDictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.MarketTLogUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.settings.BasePreferenceFragment;
import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

public class LanguagePreference extends BasePreferenceFragment {
  /**
   * Extra key looked up in a subtype's extras; when present, its value replaces the locale display
   * name as the argument formatted into the subtype label.
   */
  private static final String EXTRA_KEY_UNTRANSLATABLE_STRING_IN_SUBTYPE_NAME =
      "UntranslatableReplacementStringInSubtypeName";
  private Context mContext;
  /**
   * System locale string such as "en_US", set in onCreate and passed to every row so rows can sort
   * the system language first.
   */
  private String mSystemLocale = "";
  /**
   * Holds the checked rows; reassigned for each matching input method in
   * createPreferenceHierarchy, so later methods work on the last category pair created.
   */
  private PreferenceCategory mActiveCategory;
  private PreferenceCategory mAvailableCategory;
  private static final String TAG = LanguagePreference.class.getSimpleName();
  private List<InputMethodInfo> mInputMethodProperties;
  /**
   * When empty, every listed input method passes the id filters in the loops below.
   */
  private String mInputMethodId;
  /**
   * Cached size of mInputMethodProperties, 0 when the list is null, so the loops need no null
   * check.
   */
  private int mInputMethodNum = 0;
  /**
   * Set by each tree click and cleared by the adapter observer, so the observer saves only after a
   * user click rather than on every adapter change.
   */
  private boolean mIsSaveEnabledlanguage = false;
  private DictionaryDownloaderManager dictionaryDownloaderManager;
  /**
   * Keys of checked subtypes; rebuilt from scratch on each saveEnabledlanguage call.
   */
  private List<Object> mList;

  @Override public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    final Configuration config = getResources().getConfiguration();
    final Bundle arguments = getArguments();
    mContext = getActivity();
    RichInputMethodManager.init(mContext);

    // The "input_method_id" argument is used only when the manager cannot report this IME's id.
    mInputMethodId = RichInputMethodManager.getInstance().getInputMethodIdOfThisIme();
    if (mInputMethodId == null) {
      if (arguments != null) {
        final String imeIdFromArguments = arguments.getString("input_method_id");
        if (imeIdFromArguments != null) {
          mInputMethodId = imeIdFromArguments;
        }
      }
    }
    mSystemLocale = config.locale.toString();
    // The input method list must be loaded before createPreferenceHierarchy iterates it, and the
    // screen must be installed before updatePreferenceScreen can look up rows by key.
    onCreateIMM();
    setPreferenceScreen(createPreferenceHierarchy());
    updatePreferenceScreen();
    // The downloader is used only by click handling, so fetching it after the screen is built is
    // enough.
    dictionaryDownloaderManager = DictionaryDownloaderManager.getInstance();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
    // Writes the active list on pause as well, so the saved list matches the persisted flags even
    // when no observer save ran.
    saveEnabledlanguage();
  }

  /**
   * Gathers every subtype whose checked flag is stored as true under its row key and writes the
   * keys as one comma-separated string.
   */
  private void saveEnabledlanguage() {
    final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
    mList = new ArrayList<Object>();
    for (int i = 0; i < mInputMethodNum; i++) {
      InputMethodInfo imi = mInputMethodProperties.get(i);
      if (TextUtils.isEmpty(mInputMethodId) || mInputMethodId.equals(imi.getId())) {
        int subtypeNum = imi.getSubtypeCount();
        for (int j = 0; j < subtypeNum; j++) {
          InputMethodSubtype subtype = imi.getSubtypeAt(j);
          // Reads the flag the checkbox persisted under the same key, so a subtype counts as
          // active by its stored state, not by which category its row sits in.
          if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(subtype.getLocale()+":"+subtype.hashCode() , false)) {
            mList.add(subtype.getLocale()+":"+subtype.hashCode());
          }
        }
      }
    }

    String activeSubtypes = mList.toString();
    // Example: the list prints as "[en_US:123, fr:456]"; dropping the brackets and spaces gives
    // "en_US:123,fr:456", the format updatePreferenceScreen splits on commas.
    activeSubtypes = activeSubtypes.substring(1,(activeSubtypes.length()-1)).replaceAll(" ", "");
    Settings.getInstance();
    Settings.writeActiveSubtypes(prefs,activeSubtypes);
  }

  /**
   * Reverse lookup from the hash code stored after the colon in a key back to its subtype; returns
   * null when no subtype of the matching input methods has that code.
   */
  private InputMethodSubtype getInputMethodSubtype(int code){
    for (int i = 0; i < mInputMethodNum; i++) {
      InputMethodInfo imi = mInputMethodProperties.get(i);
      if (TextUtils.isEmpty(mInputMethodId) || mInputMethodId.equals(imi.getId())) {
        int subtypeNum = imi.getSubtypeCount();
        for (int j = 0; j < subtypeNum; j++) {
          InputMethodSubtype subtype = imi.getSubtypeAt(j);
          if (subtype.hashCode() == code){
            return subtype;
          }
        }
      }
    }
    return null;
  }

  @Override public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
      final Preference preference) {
    // By the time this runs the checkbox has already toggled, so isChecked gives the state the
    // user just chose.
    if (preference instanceof CheckBoxPreference) {
      final SubtypeCheckBoxPreference chkPref = (SubtypeCheckBoxPreference) preference;
      chkPref.setLayoutResource(R.layout.settings_custom_preference_noswitch);
      // The locale is the part of the key before the colon, for example "en_US" from "en_US:123".
      final String locale = chkPref.getKey().split(":")[0];
      if (chkPref.isChecked()) {
        mActiveCategory.addPreference(chkPref);
        mAvailableCategory.removePreference(chkPref);
        MarketTLogUtils.getInstance().analyticsTlogLanguageSwith("language_switch", "language_active", locale, "click");
          // Online, the dictionary for the locale is requested; offline, a prompt is toasted for
          // each dictionary list entry whose locale matches.
          if (PhoneUtil.isNetworkAvailable(mContext)) {
            dictionaryDownloaderManager.downloadDictionary(mContext, locale);
          }else {
              List<DictionaryInfo> list = dictionaryDownloaderManager.getDictionaryList(mContext);
              if (list != null) {
                  for (int i = 0; i < list.size(); i++) {
                      DictionaryInfo dictionaryInfo = list.get(i);
                      if (locale.equals(dictionaryInfo.getLocale())) {
                          ToastUtils.showToast(mContext, R.string.dictionary_download_prompt);
                      }
                  }
              }
          }
      } else {
        // At least one row must stay active: unchecking the only active row re-checks it instead
        // of moving it.
        if (mActiveCategory.getPreferenceCount() > 1) {
          mActiveCategory.removePreference(chkPref);
          mAvailableCategory.addPreference(chkPref);
          String currentLocale = RichInputMethodManager.getInstance().getCurrentSubtypeLocale().toString();
          // If the removed language is the one in use, the keyboard switches to the row now last
          // in the active category and its hash code is saved as the current subtype; for key
          // "fr:456" the code is 456.
          if (locale.equals(currentLocale)) {
            int lastIndex = mActiveCategory.getPreferenceCount() - 1;
            Preference lastActive = mActiveCategory.getPreference(lastIndex);
            String lastActiveKey = lastActive.getKey();
            int code = Integer.parseInt(lastActiveKey.split(":")[1]);
            KeyboardSwitcher.getInstance().getLatinIME().onLanguageChanged(getInputMethodSubtype(code));
            final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
            Settings.writeCurrentSubtype(prefs, code);
          }
        } else {
          chkPref.setChecked(true);
        }
      }
    }
    // Arms the adapter observer so the category change triggers a save.
    mIsSaveEnabledlanguage = true;
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  private void onCreateIMM() {
    final InputMethodManager imm = (InputMethodManager) ImeApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    mInputMethodProperties = imm.getInputMethodList();
    // A null list is counted as zero input methods, so later loops do nothing.
    mInputMethodNum = mInputMethodProperties == null ? 0 : mInputMethodProperties.size();
  }
  /**
   * Checkbox row whose ordering puts the exact system locale first, then other locales of the
   * system language, then the rest by title.
   */
  private static class SubtypeCheckBoxPreference extends CheckBoxPreference {
    private final boolean mIsSystemLanguage;
    private final boolean mIsSystemLocale;

    public SubtypeCheckBoxPreference(final Context context, final String subtypeLocale,
        final String systemLocale) {
      super(context);
      setLayoutResource(R.layout.settings_custom_preference_noswitch);
      setWidgetLayoutResource(R.layout.preference_checkbox);
      if (TextUtils.isEmpty(subtypeLocale)) {
        mIsSystemLocale = false;
        mIsSystemLanguage = false;
      } else {
        mIsSystemLocale = subtypeLocale.equals(systemLocale);
        // The language test compares the first two characters of the system locale as a prefix, so
        // with system "en_US" a row for "en_GB" is a system language but not the system locale.
        mIsSystemLanguage = mIsSystemLocale || subtypeLocale.startsWith(systemLocale.substring(0, 2)) ? true : false;
      }
    }

    /**
     * Example: with system "en_US", rows en_US, en_GB and fr sort in that order whatever their
     * titles; among rows of equal rank, titles compare as strings and empty titles go last.
     */
    @Override public int compareTo(final Preference p) {
      if (p instanceof SubtypeCheckBoxPreference) {
        final SubtypeCheckBoxPreference pref = (SubtypeCheckBoxPreference) p;
        final CharSequence t0 = getTitle();
        final CharSequence t1 = pref.getTitle();
        if (TextUtils.equals(t0, t1)) {
          return 0;
        } else if (mIsSystemLocale && !pref.mIsSystemLocale) {
          return -1;
        } else if (pref.mIsSystemLocale && !mIsSystemLocale) {
          return 1;
        } else if (mIsSystemLanguage && !pref.mIsSystemLanguage) {
          return -1;
        } else if (pref.mIsSystemLanguage && !mIsSystemLanguage) {
          return 1;
        } else if (TextUtils.isEmpty(t0)) {
          return 1;
        } else if (TextUtils.isEmpty(t1)) {
          return -1;
        }
        return t0.toString().compareTo(t1.toString());
      }
      // Any other preference type makes this row sort before it.
      DebugLog.logw(TAG, "Illegal preference type.");
      return -1;
    }
  }

  private PreferenceScreen createPreferenceHierarchy() {
    final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
    root.setTitle(R.string.language_setting_title);
    final Context context = getActivity();
    // The adapter reports a change when rows are added or removed; the save runs only when a click
    // has set the flag, and the flag is cleared so the next unrelated change does not save again.
    root.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
      @Override public void onChanged() {
        super.onChanged();
        if (mIsSaveEnabledlanguage) {
          saveEnabledlanguage();
          mIsSaveEnabledlanguage = false;
        }
      }
    });

    for (int i = 0; i < mInputMethodNum; ++i) {
      final InputMethodInfo imi = mInputMethodProperties.get(i);
      int subtypeNum = imi.getSubtypeCount();
      // Only input methods with more than one subtype get the two categories.
      if(subtypeNum>1) {
        final String imiId = imi.getId();
        if (TextUtils.isEmpty(mInputMethodId) || mInputMethodId.equals(imiId)) {
          mActiveCategory = new PreferenceCategory(context);
          mActiveCategory.setLayoutResource(R.layout.settings_preference_category);
          root.addPreference(mActiveCategory);
          mActiveCategory.setTitle(R.string.language_setting_active);
          // The active category is keyed by the input method id.
          mActiveCategory.setKey(imiId);
          mAvailableCategory = new PreferenceCategory(context);
          mAvailableCategory.setLayoutResource(R.layout.settings_preference_category);
          mAvailableCategory.setTitle(R.string.language_setting_acailable);
          root.addPreference(mAvailableCategory);
          if (subtypeNum > 0) {
            for (int j = 0; j < subtypeNum; ++j) {
              final InputMethodSubtype subtype = imi.getSubtypeAt(j);
              final CharSequence subtypeLabel = getDisplayName(subtype);
              final CheckBoxPreference chkbxPref =
                  new SubtypeCheckBoxPreference(context, subtype.getLocale(), mSystemLocale);
              // Key format locale:hashCode, the same string used as the persisted flag and in the
              // active list.
              chkbxPref.setKey(subtype.getLocale() + ":" + subtype.hashCode());
              chkbxPref.setTitle(subtypeLabel);
              chkbxPref.setChecked(
                  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(subtype.getLocale() + ":" + subtype.hashCode(), false));
              // Initial placement follows the persisted flag for this key.
              if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(subtype.getLocale() + ":" + subtype.hashCode(), false)) {
                mActiveCategory.addPreference(chkbxPref);
              } else {
                mAvailableCategory.addPreference(chkbxPref);
              }
            }
          }
        }
      }
    }
    return root;
  }

  /**
   * Reconciles the screen with the saved active list: every listed key that matches a row is
   * checked and moved to the active category. With no saved list, the subtype PhoneUtil reports
   * for the system language is activated by default. Keys that match no row are skipped because
   * findPreference returns null for them.
   */
  private void updatePreferenceScreen() {
    final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
    final String prefActiveSubtypes = Settings.readActiveSubtypes(prefs);
    if (!TextUtils.isEmpty(prefActiveSubtypes)) {
      String [] subtypes = prefActiveSubtypes.split(",");
      if (subtypes == null || subtypes.length <= 0) {
        return;
      }
      for (int i = 0; i < subtypes.length; ++i) {
        final Preference preference = findPreference(subtypes[i]);
        if (preference != null) {
          final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
          checkBoxPreference.setChecked(true);
          mActiveCategory.addPreference(checkBoxPreference);
          mAvailableCategory.removePreference(checkBoxPreference);
        }
      }
    } else {
      final InputMethodSubtype subtype = PhoneUtil.getSystemLanguageSubtype(mContext);
      String defaultKey = subtype.getLocale() + ":" + subtype.hashCode();
      final Preference preference = findPreference(defaultKey);
      if (preference != null) {
        final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
        checkBoxPreference.setChecked(true);
        mActiveCategory.addPreference(checkBoxPreference);
        mAvailableCategory.removePreference(checkBoxPreference);
      }
    }
  }

  /**
   * The label is the locale's display name, or, for subtypes with a name resource, a subtype name
   * format string filled with that display name or the extra replacement string.
   */
  private CharSequence getDisplayName(final InputMethodSubtype subtype) {
    final Locale locale = constructLocaleFromString(subtype.getLocale());
    final String localeStr =
        (locale != null) ? locale.getDisplayName() : subtype.getLocale();
    if (subtype.getNameResId() != 0) {
      final CharSequence subtypeName = getSubtypeName(subtype.hashCode());
      if (!TextUtils.isEmpty(subtypeName)) {
        try {
          // An untranslatable replacement string in the subtype extras takes precedence
          // over the locale display name.
          final String translatableLocaleString;
          if (subtype.containsExtraValueKey(EXTRA_KEY_UNTRANSLATABLE_STRING_IN_SUBTYPE_NAME)) {
            translatableLocaleString =
                subtype.getExtraValueOf(EXTRA_KEY_UNTRANSLATABLE_STRING_IN_SUBTYPE_NAME);
          } else {
            translatableLocaleString = localeStr;
          }
          // The subtype name acts as a format string taking one string argument; a malformed
          // format yields an empty label instead of an exception.
          return String.format(subtypeName.toString(),
              translatableLocaleString != null ? translatableLocaleString : "");
        } catch (final IllegalFormatException e) {
          return "";
        }
      }
    }
    return localeStr;
  }

  /**
   * Chooses a name resource by subtype hash code; any code not listed gets the generic subtype
   * name.
   */
  private CharSequence getSubtypeName(final int subtypeId) {
    CharSequence subtypename = "";
    switch (subtypeId) {
      case 1605364360: {
        subtypename = getResources().getString(R.string.subtype_generic_traditional);
        break;
      }
      case -459503199: {
        subtypename = getResources().getString(R.string.subtype_generic_compact);
        break;
      }
      case 1599191706: {
        subtypename = getResources().getString(R.string.subtype_bulgarian_bds);
        break;
      }
      case -2066550842: {
        subtypename = getResources().getString(R.string.subtype_es_US);
        break;
      }
      case -1337596075: {
        subtypename = getResources().getString(R.string.subtype_en_GB);
        break;
      }
      case -921088104: {
        subtypename = getResources().getString(R.string.subtype_en_US);
        break;
      }
      default:
        subtypename = getResources().getString(R.string.subtype_generic);
    }
    return subtypename;
  }

  /**
   * Splits on underscores into at most three parts: "en_US" gives language en and country US, a
   * third part becomes the variant, the single code "tl" becomes "fil", and empty input returns
   * null.
   */
  private static Locale constructLocaleFromString(final String localeStr) {
    if (TextUtils.isEmpty(localeStr)) {
      return null;
    }
    final String[] localeParams = localeStr.split("_", 3);
    if (localeParams.length == 1) {
      if (localeParams.length >= 1 && "tl".equals(localeParams[0])) {
        localeParams[0] = "fil";
      }
      return new Locale(localeParams[0]);
    } else if (localeParams.length == 2) {
      return new Locale(localeParams[0], localeParams[1]);
    } else if (localeParams.length == 3) {
      return new Locale(localeParams[0], localeParams[1], localeParams[2]);
    }
    return null;
  }
}
