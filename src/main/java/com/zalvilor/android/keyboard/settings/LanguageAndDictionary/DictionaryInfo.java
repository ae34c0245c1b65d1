package com.zalvilor.android.keyboard.settings.LanguageAndDictionary;

import com.zalvilor.android.keyboard.base.BaseInfo;

/**
 * A dictionary offered by the server: the locale it serves and its version.
 */
public class DictionaryInfo extends BaseInfo {

    private String locale;

    private String version;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
