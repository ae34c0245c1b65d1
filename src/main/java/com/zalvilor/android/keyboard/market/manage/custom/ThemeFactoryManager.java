/*
 * Stores per-template theme settings as strings in one SharedPreferences file, keyed by the
 * template id turned into text, and assembles ThemeInfo records for new custom themes. One lazily
 * created instance holds the preferences and the state of the theme being built. createTheme
 * clones a cached origin info, or falls back to a blank ThemeInfo, and wraps it in a Builder whose
 * setters write straight into that info. insertContentTheme then hands the same info to
 * ThemeDbOperator, and resetInfo clears all three so the next createTheme starts over from
 * ThemeFactory.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import java.io.File;
import java.util.Arrays;

public class ThemeFactoryManager {

    private static final String THEME_SHAREPREFERENCES_NAME = "theme_date";

    /**
     * Created on the first getThemeFactoryManagerInstances call; nothing shown ever clears it.
     */
    private static ThemeFactoryManager sThemeFactoryManager;
    private SharedPreferences mSharedPreference;

    private Builder mThemeBuilder;
    /**
     * Working copy that createTheme hands to the Builder; null before createTheme and after
     * resetInfo.
     */
    private ThemeInfo mInfo;
    /**
     * Cached result of ThemeFactory.createTheme, reused by later createTheme calls so each of them
     * clones the same source.
     */
    private ThemeInfo mOriginInfo;

    /**
     * Each int key maps to a single preference string. put merges new values into it through
     * StringArrayList, putdesc overwrites it whole, and get reads one named entry back.
     */
    public static class ThemeSharedPreferencesUtil {
        public static final String THEME_INSTALL_TYPE = "custom_install_type";
        public static final String DEFAULT_THEME_PARENT_ID = "default_custom_parent_id";
        public static final String DEFAULT_THEME_IS_CREATE = "default_custom_create";

        /**
         * Reads the current string (null when the key is absent) and lets StringArrayList merge
         * the values. apply updates the in-memory preferences at once and writes to disk
         * asynchronously.
         */
        public static void put(int key, SharedPreferences preferences, String... value) {
            String str = preferences.getString(String.valueOf(key), null);
            StringArrayList arrayList = new StringArrayList(str);
            arrayList.put(value);
            str = arrayList.toDesc();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(String.valueOf(key), str);
            editor.apply();
        }

        /**
         * Replaces the stored string without merging, so it discards anything put built up for the
         * same key.
         */
        public static void putdesc(int key, SharedPreferences preferences, String s) {


            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(String.valueOf(key), s);
            editor.apply();
        }

        /**
         * Returns an empty string rather than null when the key has never been written.
         */
        public static String getDesc(int key, SharedPreferences sharedPreferences) {
            String value = sharedPreferences.getString(String.valueOf(key), null);


            if(value == null){
                value = "";
            }

            return value;
        }

        public static String get(int key, SharedPreferences preferences, String name) {
            String str = preferences.getString(String.valueOf(key), null);
            StringArrayList arrayList = new StringArrayList(str);
            return arrayList.get(name);
        }

        /**
         * Returns false only when nothing is stored under the key; otherwise it removes the key
         * and returns true.
         */
        public static boolean delete(int key, SharedPreferences preferences) {
            String str = preferences.getString(String.valueOf(key), null);
            if (str == null) {
                return false;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(String.valueOf(key));
            editor.apply();
            return true;
        }
    }

    private ThemeFactoryManager() {
        ImeApplication application = ImeApplication.getInstance();
        mSharedPreference = application.getSharedPreferences(THEME_SHAREPREFERENCES_NAME, Context.MODE_APPEND);
    }

    /**
     * These public strings serve as parameter names in the stored per-template data. mMenuString
     * and mBackString also serve as the base names of the preview image files.
     */
    public String mMenuString  = "suggestion_background"   ;


    public String mBackString  = "background";
    public String mColroRow1   = "main_keyboard_row1";
    public String mColroRow2   = "main_keyboard_row2";
    public String mColorPreview = "gesture_floating_preview_color";
    public String mColorTrail   = "gesture_trail_color";
    public String mColorText    = "key_text_color";
    public String mIconColor    = "icon_color";

    /**
     * Lazy creation; the constructor needs ImeApplication.getInstance() to be available at the
     * first call.
     */
    public static ThemeFactoryManager getThemeFactoryManagerInstances(){
        if(sThemeFactoryManager == null){
            sThemeFactoryManager = new ThemeFactoryManager();
        }
        return sThemeFactoryManager;
    }



    /**
     * Returns the path of the second image written by writebitmapToFile, or an empty string when
     * that write yields null.
     */
    public String getCustomPreviewFilePath(String path,Resources resources,int bg,int preview){
        File file = writebitmapToFile(path,resources,bg,preview);
        if(file!=null){
            return file.getAbsolutePath();
        }
        return "";
    }


    public String getCustomPreviewFilePath(String path,Bitmap bitmap,String name){
        File file = FileUtils.writeBitmapStreamToFile(path,bitmap,name);
        if(file!=null){
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * The bg resource is written as suggestion_background.jpg and the preview resource as
     * background.jpg, both under the application's skin path joined with path. Only the second
     * write's File is returned.
     */
    public File writebitmapToFile(String path,Resources resources,int bg,int preview){
        ImeApplication application = ImeApplication.getInstance();
        String portPath = application.mSkinDexPath + File.separator+path;
        FileUtils.writeBitmapStreamToFile(portPath,BitmapFactory.decodeResource(resources,bg),mMenuString+".jpg");
        return FileUtils.writeBitmapStreamToFile(portPath,BitmapFactory.decodeResource(resources,preview),mBackString+".jpg");
    }


    public void setData(int templateId, String... value) {
        ThemeSharedPreferencesUtil.put(templateId, mSharedPreference, value);
    }

    public void setDesc(int templateId, String value) {

        ThemeSharedPreferencesUtil.putdesc(templateId, mSharedPreference, value);
    }

    public String getDesc(int templateId){
        return   ThemeSharedPreferencesUtil.getDesc(templateId,mSharedPreference);
    }

    /**
     * Uses mInfo's id, so createTheme must have run first; after resetInfo mInfo is null and this
     * throws NullPointerException.
     */
    public void setData(String... value) {
        ThemeSharedPreferencesUtil.put(mInfo.getId(), mSharedPreference, value);
    }

    /**
     * An absent value gives false; Boolean.parseBoolean also gives false for any text other than
     * "true" in any case.
     */
    public boolean getRootThemeIsCreate(int templateId) {
        String value = get(templateId, ThemeSharedPreferencesUtil.DEFAULT_THEME_IS_CREATE);
        boolean isCreate = false;
        if (value != null) {
            isCreate = Boolean.parseBoolean(value);
        }
        return isCreate;
    }

    public void setRootThemeCreateTag(int rootTempId) {
        String value = String.valueOf(true);
        ThemeSharedPreferencesUtil.put(rootTempId, mSharedPreference, ThemeSharedPreferencesUtil.DEFAULT_THEME_IS_CREATE, value);
    }

    /**
     * Writes "false" under the same parameter rather than deleting it, so later reads find a
     * value.
     */
    public void removeRootThemeCreateTag(int rootTempId) {
        String value = String.valueOf(false);
        ThemeSharedPreferencesUtil.put(rootTempId, mSharedPreference, ThemeSharedPreferencesUtil.DEFAULT_THEME_IS_CREATE, value);
    }

    public String get(int templateId, String paramName) {
        return ThemeSharedPreferencesUtil.get(templateId, mSharedPreference, paramName);
    }

    public void put(int templateId, String... paramValues) {
        ThemeSharedPreferencesUtil.put(templateId, mSharedPreference, paramValues);
    }

    /**
     * Returns -1 when no value is stored; Integer.parseInt throws NumberFormatException if the
     * stored text is not a decimal integer.
     */
    public int getIconColor(int templateId) {
        String value = ThemeSharedPreferencesUtil.get(templateId, mSharedPreference, mIconColor);
        int color = -1;
        if (value != null) {
            color = Integer.parseInt(value);
        }
        return color;
    }

    public int getMenuTextColor(int templateId) {
        String value = ThemeSharedPreferencesUtil.get(templateId, mSharedPreference, mIconColor);
        int color = -1;
        if (value != null) {
            color = Integer.parseInt(value);
        }
        return color;
    }

    public boolean delete(int key) {
        return ThemeSharedPreferencesUtil.delete(key, mSharedPreference);
    }


    /**
     * After this, the next createTheme calls ThemeFactory.createTheme again instead of reusing the
     * cached origin.
     */
    public void resetInfo(){
        mOriginInfo = null;
        mInfo = null;
        mThemeBuilder = null;
    }

    /**
     * Inner class whose setters mutate the wrapped ThemeInfo directly and return this for
     * chaining. With no build step, changes are visible through getInfo at once.
     */
    public class Builder{
        private ThemeInfo mThemeInfo;

        public Builder(ThemeInfo themeInfo){
            mThemeInfo = themeInfo;
        }

        public Builder setId(int id){
            mThemeInfo.setId(id);
            return this;
        }

        public Builder setName(String name){
            mThemeInfo.setName(name);
            return this;
        }

        public Builder setSelectType(int selectType){
            mThemeInfo.setSelectType(selectType);
            return this;
        }

        public Builder setInstallType(int installType){
            mThemeInfo.setInstallType(installType);
            return this;
        }

        public Builder setPreviewFilePath(String previewFilePath){
            mThemeInfo.setPreviewFilePath(previewFilePath);
            return this;
        }

    }

    public Builder getBuilder() {
        return mThemeBuilder;
    }

    public ThemeInfo getInfo() {
        return mInfo;
    }

    /**
     * If clone throws, mInfo keeps its previous value. A blank ThemeInfo is used only when mInfo
     * is still null.
     */
    public Builder createTheme(){
        if(mOriginInfo == null){
            mOriginInfo = ThemeFactory.createTheme();
        }
        if(mOriginInfo != null){
            try {
                // Cloning lets the Builder's setters change the copy instead of the cached origin
                // object.
                mInfo = (ThemeInfo) mOriginInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if(mInfo == null){
            mInfo = new ThemeInfo();
        }
        mThemeBuilder = new Builder(mInfo);
        return mThemeBuilder;
    }

    /**
     * Inserts whatever mInfo holds, so call it after createTheme and the Builder setters.
     */
    public void insertContentTheme(Context context){
        ThemeDbOperator.insert(context, mInfo);
    }

    /**
     * Finds the smallest non-negative number absent from the list. For entries "0","1","3", the
     * sorted array is [0,1,3]; start passes 0 and 1, then 2 < 3 returns 2. Entries "0","1","2"
     * return 3, and an empty list returns 0.
     */
    public int getThemeNum(String s){
        final StringArrayList stringArrayList = new StringArrayList(s);
        int arr[] = new int [stringArrayList.size()];
        for(int i = 0; i < stringArrayList.size() ; i ++){
            // A null entry leaves its array slot at 0, so it counts as the number 0.
            if(stringArrayList.get(i) != null) {
                arr[i] = Integer.parseInt(stringArrayList.get(i));
            }
        }
        Arrays.sort(arr);
        int start = 0;
        // walk the sorted numbers; the first gap is the next free number
        for (int i = 0; i < arr.length; i++) {
            if (start < arr[i]){
                return start;
            }
            start++;
        }

        return start;
    }

    /**
     * For example, "Theme" with 2 gives "Theme#2".
     */
    public String getNewThemeDes(String defaultDes , int themeNum) {
        return defaultDes + '#' + String.valueOf(themeNum);
    }

    public String removeThemeNum(String s , String currentThemeName){
        // Takes the text after the last space, e.g. "My theme 2" gives "2". With no space,
        // lastIndexOf returns -1 and the whole name is used.
        String parentName = currentThemeName.substring(currentThemeName.lastIndexOf(" ") + 1);
        final StringArrayList stringArrayList = new StringArrayList(s);
        // s is rewritten only when an entry was actually removed; otherwise the input comes back
        // unchanged.
        if (stringArrayList.remove(parentName)){
            s = stringArrayList.toDesc();
        }
        return s;
    }

}
