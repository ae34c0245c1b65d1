/*
 * Reads and writes keyboard theme records through a content provider at THEME_INFO_URI, mapping
 * each row's columns to and from ThemeInfo objects. Every method is a static, stateless call that
 * builds a raw selection string and runs one or two resolver operations. For queries, it closes
 * the cursor in a finally block before returning. insert removes any row with the same theme_id
 * first. setSelected clears select_type on every row before marking one, so changing the selection
 * through setSelected leaves at most one selected row, while update writes select_type exactly as
 * given.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ThemeDbOperator {
    /**
     * Built once when the class is initialised, from the authority string of the
     * ImeApplication.getInstance() object at that moment; every method below targets this path.
     */
    public static final Uri THEME_INFO_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + ImeApplication.getInstance().getString(R.string.theme_authority) + "/ThemeInfo");

    /**
     * Replaces rather than duplicates: any existing row with this theme_id is deleted first, then
     * a fresh row is inserted. The returned value is the numeric last path segment of the URI the
     * provider hands back, parsed by ContentUris.parseId.
     */
    public static long insert(Context context, ThemeInfo themeInfo) {
        deleteByThemeId(context, themeInfo.getId());

        ContentValues cv = new ContentValues();
        cv.put("theme_id", themeInfo.getId());
        cv.put("net_id", themeInfo.getNetId());
        cv.put("name", themeInfo.getName());
        cv.put("package_name", themeInfo.getPackageName());
        cv.put("file_path", themeInfo.getFilePath());
        cv.put("select_type", themeInfo.getSelectType());
        cv.put("preview_url", themeInfo.getPreviewFilePath());
        // download_time is stamped with the current clock rather than taken from themeInfo; the
        // list queries sort on it, so re-inserting a theme moves it to the front of its
        // select_type group.
        cv.put("download_time", System.currentTimeMillis());
        cv.put("install_type", themeInfo.getInstallType());
        Uri uri = context.getContentResolver().insert(THEME_INFO_URI, cv);
        return ContentUris.parseId(uri);
    }

    /**
     * Returns all rows ordered by select_type and then download_time, both descending, with one
     * adjustment. The row whose theme_id equals the stored default_theme_id preference (5 if
     * unset) goes to second place, unless it is selected or is the first row read. installType is
     * not read, so entries keep ThemeInfo's initial value.
     */
    public static LinkedList<ThemeInfo> queryList(Context context) {
        LinkedList<ThemeInfo> list = new LinkedList<>();
        String selection = " '1=1'";
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection, null, "select_type desc,download_time desc", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    // Example: rows are read as A (selected), B, C, then the default D; when D
                    // arrives the list is [A, B, C] and add(1, D) gives [A, D, B, C]. If D is read
                    // first the list is empty and it is appended at index 0.
                    if (themeInfo.getId() == (int) SharedPreferencesUtils.get("default_theme_id", 5) && themeInfo.getSelectType() != BaseInfo.SELECTED_TYPE && list.size() > 0) {
                        list.add(1, themeInfo);
                    } else {
                        list.add(themeInfo);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same as queryList, including the default-theme reordering, except that rows whose
     * install_type is INSTALL_TYPE_CUSTOM_DEFAULT are filtered out by the selection.
     */
    public static LinkedList<ThemeInfo> queryMenuList(Context context) {
        LinkedList<ThemeInfo> list = new LinkedList<>();
        String selection = " '1=1' and install_type<>" + ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT;
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                "select_type desc,download_time desc",
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    if (themeInfo.getId() == (int) SharedPreferencesUtils.get("default_theme_id", 5) && themeInfo.getSelectType() != BaseInfo.SELECTED_TYPE && list.size() > 0) {
                        list.add(1, themeInfo);
                    } else {
                        list.add(themeInfo);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns rows with a non-zero net_id, in the same select_type/download_time order as
     * queryList but without the default-theme reordering; unlike the two list queries above, it
     * also fills installType.
     */
    public static LinkedList<ThemeInfo> queryDownloadedList(Context context) {
        LinkedList<ThemeInfo> list = new LinkedList<>();
        String selection = " '1=1' and net_id <> 0";
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                "select_type desc,download_time desc",
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    themeInfo.setInstallType((cursor.getInt(cursor.getColumnIndex("install_type"))));
                    list.add(themeInfo);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the first row whose select_type equals SELECTED_TYPE, or null when none matches or
     * the resolver returns no cursor. No sort order is passed, so if several rows carry
     * SELECTED_TYPE (update can write it freely), the provider decides which one comes back.
     */
    public static ThemeInfo querySelectedTheme(Context context) {
        String selection = "select_type" + "=" + BaseInfo.SELECTED_TYPE;
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                null);
        if (cursor != null) {
            try {
                // Returning inside try still runs the finally block, so the cursor is closed
                // before the caller receives the object.
                if (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    themeInfo.setInstallType((cursor.getInt(cursor.getColumnIndex("install_type"))));
                    return themeInfo;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 查询已安装的自定义主题
     */
    public static List<ThemeInfo> queryCustomTheme(Context context) {
        // Rows whose install_type is INSTALL_TYPE_CUSTOM, highest theme_id first; the result is an
        // empty list, never null, when nothing matches or no cursor is returned.
        List<ThemeInfo> result = new ArrayList<>();
        String selection = "install_type" + "=" + ThemeInfo.INSTALL_TYPE_CUSTOM;
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                "theme_id" + " desc",
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    themeInfo.setInstallType((cursor.getInt(cursor.getColumnIndex("install_type"))));
                    result.add(themeInfo);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询已安装的默认主题
     */
    public static List<ThemeInfo> queryDefaultCustomTheme(Context context) {
        // Rows whose install_type is INSTALL_TYPE_CUSTOM_DEFAULT, in provider order since no sort
        // is given; an empty list when none match.
        List<ThemeInfo> result = new ArrayList<>();
        String selection = "install_type" + "=" + ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT;
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    themeInfo.setInstallType((cursor.getInt(cursor.getColumnIndex("install_type"))));
                    result.add(themeInfo);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the first row whose package_name matches exactly, or null when none does or no
     * cursor is returned.
     */
    public static ThemeInfo queryThemeByPackageName(Context context, String packagename) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so o'k
        // becomes 'o''k'. String.valueOf turns a null argument into the text "null", which is then
        // matched literally.
        String selection = "package_name" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(packagename)) + " ";
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    themeInfo.setInstallType((cursor.getInt(cursor.getColumnIndex("install_type"))));
                    return themeInfo;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Matches on theme_id alone, whatever the row's select_type; returns the first match with all
     * columns including installType, or null.
     */
    public static ThemeInfo querySelectedThemeById(Context context, int themeId) {
        String selection = "theme_id" + "=" + themeId + " ";
        Cursor cursor = context.getContentResolver().query(THEME_INFO_URI,
                null,
                selection,
                null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.setId((cursor.getInt(cursor.getColumnIndex("theme_id"))));
                    themeInfo.setNetId((cursor.getInt(cursor.getColumnIndex("net_id"))));
                    themeInfo.setName((cursor.getString(cursor.getColumnIndex("name"))));
                    themeInfo.setPackageName((cursor.getString(cursor.getColumnIndex("package_name"))));
                    themeInfo.setFilePath((cursor.getString(cursor.getColumnIndex("file_path"))));
                    themeInfo.setPreviewFilePath((cursor.getString(cursor.getColumnIndex("preview_url"))));
                    themeInfo.setSelectType((cursor.getInt(cursor.getColumnIndex("select_type"))));
                    themeInfo.setInstallType((cursor.getInt(cursor.getColumnIndex("install_type"))));
                    return themeInfo;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes every row with this theme_id and returns the provider's deleted-row count; insert
     * calls this first, so each theme_id has at most one row.
     */
    public static int deleteByThemeId(Context context, int themeId) {
        String where = "theme_id" + "=" + themeId + " ";
        return context.getContentResolver().delete(THEME_INFO_URI, where, null);
    }

    /**
     * Removes every row carrying this net_id, which may span several theme_ids, and returns the
     * deleted-row count.
     */
    public static int deleteByThemeNetId(Context context, int themeNetId) {
        String where = "net_id" + "=" + themeNetId + " ";
        return context.getContentResolver().delete(THEME_INFO_URI, where, null);
    }

    /**
     * Overwrites the listed columns on rows matching themeInfo's theme_id and returns the updated
     * count. install_type and download_time are not in the values, so those columns keep their
     * stored contents. A result of 0 means no row had that id; nothing is inserted in that case.
     */
    public static int update(Context context, ThemeInfo themeInfo) {
        String selection = "theme_id" + "= " + themeInfo.getId() + " ";
        ContentValues values = new ContentValues();
        values.put("package_name", themeInfo.getPackageName());
        values.put("name", themeInfo.getName());
        values.put("net_id", themeInfo.getNetId());
        values.put("file_path", themeInfo.getFilePath());
        values.put("preview_url", themeInfo.getPreviewFilePath());
        values.put("select_type", themeInfo.getSelectType());

        return context.getContentResolver().update(THEME_INFO_URI,
                values,
                selection,
                null);
    }

    /**
     * Two updates in a fixed order: first every row is set to UNSELECTED_TYPE, then rows with
     * themeId are set to SELECTED_TYPE, and reversing them would clear the new selection too. If
     * themeId matches no row, the first update still runs, leaving nothing selected, and 0 is
     * returned.
     */
    public static int setSelected(Context context, int themeId) {
        String where = "theme_id" + "=" + themeId + " ";
        ContentValues values = new ContentValues();
        values.put("select_type", BaseInfo.UNSELECTED_TYPE);
        // The where clause is true for every row, so the reset reaches the whole table.
        context.getContentResolver().update(THEME_INFO_URI,
                values,
                "1=1",
                null);
        // The same ContentValues is reused, so these puts replace select_type and add theme_id,
        // rewritten to its current value, for the second update only.
        values.put("select_type", BaseInfo.SELECTED_TYPE);
        values.put("theme_id", themeId);
        return context.getContentResolver().update(THEME_INFO_URI,
                values,
                where,
                null);
    }
}
