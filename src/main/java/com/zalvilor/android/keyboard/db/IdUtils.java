/*
 * Hands out increasing integer ids for new database rows and keeps the last one in the default
 * shared preferences.
 */
package com.zalvilor.android.keyboard.db;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvilor.android.keyboard.base.ImeApplication;

public class IdUtils {
    private static String DB_ID = "db_id";

    public synchronized static int getDBId() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ImeApplication.getInstance());
        int id = spf.getInt(DB_ID, 1000);
        id++;
        // The first call returns 1001. apply writes to disk in the background, and synchronized
        // keeps callers in this process from receiving the same id.
        spf.edit().putInt(DB_ID, id).apply();
        return id;
    }
}
