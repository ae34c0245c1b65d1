/*
 * Loads the selected theme whose id is stored under the preference key "default_theme_id", passing
 * 0 as the default value, by querying the theme database through the application instance.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

public class ThemeFactory {

    public static ThemeInfo createTheme() {
        int id = (Integer) SharedPreferencesUtils.get("default_theme_id", 0);
        return ThemeDbOperator.querySelectedThemeById(
                ImeApplication.getInstance(), id);
    }

}
