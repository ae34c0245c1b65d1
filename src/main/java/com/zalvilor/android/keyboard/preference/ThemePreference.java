/*
 * Seeds the theme database and adds factory-made custom themes. initDefaultTheme walks the
 * default_theme list the way sound seeding does: ids of 1000 or more are apks copied from assets
 * into the skin folder with their preview extracted, smaller ids are built-in themes, and each new
 * row is inserted unselected. The theme flagged as default is then switched to unless the user has
 * moved off the previously stored default, and installed packages with the theme prefix are
 * registered as well. initDefaultCustomTheme builds one custom theme per configured name from
 * parallel resource arrays through ThemeFactoryManager.
 */
package com.zalvilor.android.keyboard.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.market.manage.custom.ThemeFactoryManager;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.ThemeUtils;

import java.io.File;
import java.util.List;

public class ThemePreference {
    private static String TAG = ThemePreference.class.getSimpleName();
    public static void initDefaultTheme() {
        Context context = ImeApplication.getInstance();
        Resources res = context.getResources();
        String[] skins = res.getStringArray(R.array.default_theme);
        // These start at 0, unlike initDefaultSound's max, so the max and the default are saved or
        // applied only when some inserted entry set them.
        int maxThemeDbId = 0;
        int defaultThemeId = 0;
        for (int i = 0; i < skins.length; i++) {
            ThemeInfo themeInfo = new ThemeInfo();
            int id = res.getIdentifier(skins[i], "array", context.getPackageName());
            String[] entry = context.getResources().getStringArray(id);
            String themePkgName = entry[3];
            int themeId = Integer.parseInt(entry[0]);
            String themeName = entry[6];
            String themePath = ImeApplication.getInstance().mSkinDexPath + File
                    .separator + themeName + ".apk";
            if (themeId >= 1000) {
                // Packaged themes are matched by package name and skipped before a database id is
                // drawn, so an existing theme consumes no id.
                ThemeInfo existingThemeInfo = ThemeDbOperator.queryThemeByPackageName(context, themePkgName);
                if (existingThemeInfo != null) {
                    continue;
                }
                // packaged themes get a fresh database id
                themeId = IdUtils.getDBId();
                if (maxThemeDbId <= themeId) {
                    maxThemeDbId = themeId;
                }
                FileUtils.copyFileFromAssets(context, "skin" + File.separator + themeName + ".apk", themePath);
                int unZipCount = FileUtils.unZipSomeFile(themePath,
                        ImeApplication.getInstance().mSkinDexPath + File.separator + themeName,
                        new String[]{"preview.png"});
                // A missing preview.png leaves the preview path unset, but the theme is still
                // inserted with the apk as its file path.
                if (unZipCount > 0) {
                    themeInfo.setPreviewFilePath(ImeApplication.getInstance().mSkinDexPath + File.separator +
                            themeName + File.separator + "preview.png");
                }
                themeInfo.setId(themeId);
                themeInfo.setName(entry[1]);
                themeInfo.setFilePath(themePath);
                themeInfo.setPackageName(themePkgName);
                themeInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                themeInfo.setFileName(themeName);
                themeInfo.setInstallType(ThemeInfo.INSTALL_TYPE_APP);
            } else {
                // Built-in themes are matched by their array id instead of by package name.
                ThemeInfo existingThemeInfo = ThemeDbOperator.querySelectedThemeById(context, themeId);
                if (existingThemeInfo != null) {
                    continue;
                }
                themeInfo.setId(themeId);
                themeInfo.setName(entry[1]);
                themeInfo.setFilePath(entry[2]);
                themeInfo.setPackageName(entry[3]);
                themeInfo.setPreviewFilePath(entry[4]);
                themeInfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
                themeInfo.setInstallType(ThemeInfo.INSTALL_TYPE_AOSP);
            }
            ThemeDbOperator.insert(context, themeInfo);
            // Slot 5 marks the default. If several entries hold 1, the last inserted one wins.
            // Entries skipped as existing never set it, so a run where every theme already exists
            // leaves defaultThemeId at 0 and switches nothing.
            if (Integer.parseInt(entry[5]) == 1) {
                defaultThemeId = themeId;
            }
        }
        if (maxThemeDbId > 0) {
            SharedPreferencesUtils.put("internal_theme_id_max", maxThemeDbId);
        }
        if (defaultThemeId > 0) {
            int lastDefaultThemeId =
                    (int) SharedPreferencesUtils.get("default_theme_id", 0);
            ThemeInfo currentTheme = ThemeDbOperator.querySelectedTheme(context);
            // Switches when no default was ever stored, when nothing is selected, or when the
            // selected theme is still the last stored default. For example, stored 5 and current 5
            // switches, while stored 5 and current 9 keeps the user's choice.
            if (lastDefaultThemeId == 0 || currentTheme == null
                    || lastDefaultThemeId == currentTheme.getId()) {
                KeyboardSwitcher.getInstance().switchThemeById(defaultThemeId);
                SharedPreferencesUtils.put("default_theme_id", defaultThemeId);
            }
        }
        //把系统中安装的logo皮肤添加到数据库
        List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : pkgInfoList) {
            if (packageInfo.packageName.startsWith("com.zalvilor.theme.")) {
                ThemeUtils.addThemeNative(context, packageInfo.packageName);
            }
        }
    }

    public static void initDefaultCustomTheme() {
        Context context = ImeApplication.getInstance();
        // custom_theme is read at i + 1 below while the other arrays are read at i, so its first
        // item is never paired with a name.
        TypedArray customTheme =
                context.getResources().obtainTypedArray(R.array.custom_theme);
        TypedArray customThemeMenuBack =
                context.getResources().obtainTypedArray(R.array.custom_theme_menu_back);
        TypedArray customThemeRow2Color =
                context.getResources().obtainTypedArray(R.array.custom_theme_row2_color);
        TypedArray customThemePreviewColor =
                context.getResources().obtainTypedArray(R.array.custom_theme_preview_color);
        TypedArray customThemeTrailColor =
                context.getResources().obtainTypedArray(R.array.custom_theme_trail_color);

        String[] customThemeName = context.getResources().getStringArray(R.array.default_custom_theme_name);
        ThemeFactoryManager themeFactoryManager = ThemeFactoryManager.getThemeFactoryManagerInstances();
        for (int i = 0; i < customThemeName.length; i++) {
            Resources resources = context.getResources();
            String previewFilePath = themeFactoryManager.getCustomPreviewFilePath(customThemeName[i],
                    resources, customThemeMenuBack.getResourceId(i, 0), customTheme.getResourceId(i + 1, 0));
            // No theme object is passed between createTheme, insertContentTheme and setData, so
            // the factory carries the current theme across these calls, which run in this order
            // for each name.
            themeFactoryManager.createTheme()
                    .setId(IdUtils.getDBId())
                    .setName(customThemeName[i])
                    .setSelectType(BaseInfo.UNSELECTED_TYPE)
                    .setInstallType(ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT)
                    .setPreviewFilePath(previewFilePath);
            themeFactoryManager.insertContentTheme(context);
            // Alternating key and value pairs. Row 1 color is always "0"; row 2, preview and trail
            // come from each array's i-th color resource; the text color is the same fixed
            // resource for every theme.
            themeFactoryManager.setData(new String[]{
                    themeFactoryManager.mColroRow1, String.valueOf(0),
                    themeFactoryManager.mColroRow2, String.valueOf(resources.getColor(customThemeRow2Color.getResourceId(i, 0))),
                    themeFactoryManager.mColorPreview, String.valueOf(resources.getColor(customThemePreviewColor.getResourceId(i, 0))),
                    themeFactoryManager.mColorTrail, String.valueOf(resources.getColor(customThemeTrailColor.getResourceId(i, 0))),
                    themeFactoryManager.mColorText, String.valueOf(resources.getColor(R.color.choose_custom_theme_default_theme_text))
            });
        }
        themeFactoryManager.resetInfo();
        // Each TypedArray is recycled after use; this happens after the loop because every
        // iteration reads all five.
        customTheme.recycle();
        customThemeMenuBack.recycle();
        customThemeRow2Color.recycle();
        customThemePreviewColor.recycle();
        customThemeTrailColor.recycle();
    }
}
