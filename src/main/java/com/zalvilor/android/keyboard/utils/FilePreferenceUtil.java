/*
 * Persists a live-day count and a rate-prompt flag as entries in the string map of one
 * Java-serialized FilePreference. Each write is a read-modify-write: getOrCreate loads the stored
 * object or builds a new one, one map entry changes, and save rewrites the whole file. Reading and
 * saving lock on the class, and increaseLiveDay holds that lock across its read, increment and
 * write.
 */
package com.zalvilor.android.keyboard.utils;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.preference.FilePreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one FilePreference in a file in the app's private storage.
 */
public class FilePreferenceUtil {
    private static final String FILE_NAME = "file_preference";
    private static final String KEY_LIVE_DAY = "live_day";
    private static final String KEY_SHOW_RATE = "is_show_rate";

    /**
     * Internal files directory, so no storage permission is needed and the file goes with the
     * app's data.
     */
    private static File getFile() {
        return new File(ImeApplication.getInstance().getFilesDir(), FILE_NAME);
    }

    /**
     * Null when nothing is stored yet or the file can't be read.
     */
    public static synchronized Object getFilePreferenceObj() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            DebugLog.logw("FilePreferenceUtil", e.toString());
            return null;
        }
    }

    private static synchronized void save(FilePreference preference) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            // Failures are only logged; the caller is not told the value was not stored.
            out.writeObject(preference);
        } catch (Exception e) {
            DebugLog.logw("FilePreferenceUtil", e.toString());
        }
    }

    private static FilePreference getOrCreate() {
        Object obj = getFilePreferenceObj();
        // A missing, unreadable or differently typed file yields a new preference built with the
        // live-day key and "0".
        return obj instanceof FilePreference ? (FilePreference) obj : new FilePreference(KEY_LIVE_DAY, "0");
    }

    public static int getAPPLiveDay(FilePreference preference) {
        try {
            // A missing entry makes parseInt see null and throw NumberFormatException, so missing
            // and non-numeric values both read as 0.
            return Integer.parseInt(preference.getMap().get(KEY_LIVE_DAY));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getIsShowRate(FilePreference preference) {
        // Only a case-insensitive "true" gives true; a missing entry reads as false.
        return Boolean.parseBoolean(preference.getMap().get(KEY_SHOW_RATE));
    }

    public static void setIsShowRate(FilePreference preference, boolean isShowRate) {
        preference.getMap().put(KEY_SHOW_RATE, String.valueOf(isShowRate));
        save(preference);
    }

    public static void setIsShowRate(boolean isShowRate) {
        setIsShowRate(getOrCreate(), isShowRate);
    }

    public static synchronized void increaseLiveDay() {
        FilePreference preference = getOrCreate();
        // Example: a stored "3" becomes "4"; with no file the count reads as 0 and "1" is saved.
        preference.getMap().put(KEY_LIVE_DAY, String.valueOf(getAPPLiveDay(preference) + 1));
        save(preference);
    }
}
