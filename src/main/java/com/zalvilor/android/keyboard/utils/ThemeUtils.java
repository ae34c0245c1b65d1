/*
 * Adds themes from packages installed on the device to the theme database, and removes them again.
 * addThemeNative reads the package's resources and context, copies its preview.png asset into a
 * folder under the app's skin directory and inserts a ThemeInfo row. It does this only when no row
 * exists for that package name, so a repeated call adds nothing. removeThemeNative first switches
 * to the default theme if the removed one is selected, then deletes its files and its row.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.content.res.Resources;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import java.io.File;

public class ThemeUtils {

    public static void addThemeNative(Context context,String themePackage){
        ThemeInfo themeinfo = new ThemeInfo();
        // Files are named by the package name's hash, e.g. a hashCode of 12345 gives skin
        // dir/12345.apk and skin dir/12345/preview.png; the hash can be negative, which adds a
        // leading minus sign.
        String fileName = String.valueOf(themePackage.hashCode());
        String filePath = ImeApplication.getInstance().mSkinDexPath + File.separator + fileName + ".apk";
        Resources themeApkResources = ResourcesUtil.getInstalledResource(context, themePackage);
        Context themeContext = ResourcesUtil.getInstalledContext(context,themePackage);
        String themePreviewFile = ImeApplication.getInstance().mSkinDexPath + File.separator+ fileName + File.separator + "preview.png";
        ThemeInfo existingTheme = ThemeDbOperator.queryThemeByPackageName(context, themePackage);
        if (existingTheme == null) {
            themeinfo.setPreviewFilePath(themePreviewFile);
            FileUtils.copyFileFromAssets(themeContext,"preview.png", themePreviewFile);
            themeinfo.setId(IdUtils.getDBId());
            themeinfo.setName(ResourcesUtil.getStringFromRes(themeApkResources,"theme_name",themePackage));
            themeinfo.setFilePath(filePath);
            themeinfo.setPackageName(themePackage);
            themeinfo.setSelectType(BaseInfo.UNSELECTED_TYPE);
            themeinfo.setFileName(fileName);
            themeinfo.setNetId(-1);
            themeinfo.setInstallType(ThemeInfo.INSTALL_TYPE_GP);
            ThemeDbOperator.insert(context, themeinfo);
        }
    }

    public static void removeThemeNative(Context context,String themePackage){
        ThemeInfo themeInfo = ThemeDbOperator.queryThemeByPackageName(context, themePackage);
        if(themeInfo!=null){
            if (themeInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
                KeyboardSwitcher.getInstance()
                        .switchThemeById((Integer) SharedPreferencesUtils.get("default_theme_id", 5));
            }
            File apkFile = new File(themeInfo.getFilePath());
            // Stripping ".apk" from the stored path gives the folder that addThemeNative used for
            // the preview image.
            File apkDeCompilePath = new File(themeInfo.getFilePath().replace(".apk", ""));
            FileUtils.deleteRecursively(apkFile);
            FileUtils.deleteRecursively(apkDeCompilePath);
            ThemeDbOperator.deleteByThemeId(context,themeInfo.getId());
        }
    }
}
