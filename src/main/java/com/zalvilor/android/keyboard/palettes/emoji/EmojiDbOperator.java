/*
 * Reads and writes emoji package records through a content provider table at EMOJI_INFO_URI,
 * converting between EmojiInfo objects and rows keyed by emoji_id. Lookup methods return the first
 * matching row or null. List methods return every matching row, ordered by stored select_type and
 * then by newest download_time. Each query closes its cursor in a finally block. The list methods
 * recompute each item's select type from the current emoji id saved in the default
 * SharedPreferences. EmojiControl uses getEmojiInfoById at startup, deleteByEmojiId when a package
 * file is gone, and setSelected when switching.
 */
package com.zalvilor.android.keyboard.palettes.emoji;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;

import java.util.LinkedList;

public class EmojiDbOperator {

    /**
     * Built once when the class loads, from the theme_authority string, so ImeApplication must
     * already have an instance by then.
     */
    public static final Uri EMOJI_INFO_URI = Uri.parse("content://" + ImeApplication.getInstance().getString(R.string.theme_authority) + "/EmojiInfo");

    /**
     * Copies every EmojiInfo field into the row and stamps download_time with the current time in
     * milliseconds, which the list queries sort on. Returns the id parsed from the last path
     * segment of the row URI the provider gives back.
     */
    public static long insert(Context context, EmojiInfo emojiInfo) {
        ContentValues cv = new ContentValues();

        cv.put("emoji_id", emojiInfo.getId());
        cv.put("package_name", emojiInfo.getPackageName());
        cv.put("net_id", emojiInfo.getNetId());
        cv.put("name", emojiInfo.getName());
        cv.put("file_path", emojiInfo.getFilePath());
        cv.put("select_type", emojiInfo.getSelectType());
        cv.put("preview_url", emojiInfo.getPreviewFilePath());
        cv.put("download_time", System.currentTimeMillis());

        Uri uri = context.getContentResolver().insert(EMOJI_INFO_URI, cv);

        return ContentUris.parseId(uri);
    }

    /**
     * The int id is concatenated straight into the selection. The loop returns on its first pass,
     * so only the first matching row is read. Null comes back when no row matches or the cursor is
     * null. The select type is copied as stored.
     */
    public static EmojiInfo getEmojiInfoById(Context context, int id) {
        String selection = "emoji_id" + "=" + id;
        Cursor cursor = context.getContentResolver().query(EMOJI_INFO_URI, null, selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EmojiInfo emojiInfo = new EmojiInfo();
                    emojiInfo.setId(cursor.getInt(cursor.getColumnIndex("emoji_id")));
                    emojiInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    emojiInfo.setNetId(cursor.getInt(cursor.getColumnIndex("net_id")));
                    emojiInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    emojiInfo.setSelectType(cursor.getInt(cursor.getColumnIndex("select_type")));
                    emojiInfo.setPreviewFilePath(cursor.getString(cursor.getColumnIndex("preview_url")));

                    return emojiInfo;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static LinkedList<EmojiInfo> queryList(Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        int selectId = Settings.readEmojiCurrentId(prefs);
        LinkedList<EmojiInfo> allEmojiInfoList = new LinkedList<>();
        // Sorted by stored select_type descending, with ties going to the newest download first.
        // Uses the query overload that also takes a CancellationSignal, passed as null.
        Cursor cursor = context.getContentResolver().query(EMOJI_INFO_URI, null, null, null, "select_type" + " desc," + "download_time" + " desc" , null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EmojiInfo emojiInfo = new EmojiInfo();
                    emojiInfo.setId(cursor.getInt(cursor.getColumnIndex("emoji_id")));
                    emojiInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    emojiInfo.setNetId(cursor.getInt(cursor.getColumnIndex("net_id")));
                    emojiInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    // The flag comes from the preference id, not the column, so it can disagree
                    // with the sort order. Example: with a saved id of 7, only the item whose
                    // emoji_id is 7 is marked selected. With -1, as written when switching to the
                    // default emoji, no item is marked unless a row has id -1.
                    emojiInfo.setSelectType((selectId == emojiInfo.getId()) ? BaseInfo.SELECTED_TYPE : BaseInfo.UNSELECTED_TYPE);
                    emojiInfo.setPreviewFilePath(cursor.getString(cursor.getColumnIndex("preview_url")));

                    allEmojiInfoList.add(emojiInfo);
                }
            } finally {
                cursor.close();
            }

        }
        return allEmojiInfoList;
    }

    public static EmojiInfo queryEmojiByPackageName(Context context, String packageName) {
        // The name is bound as an argument. String.valueOf turns a null name into the text null,
        // which matches only rows storing that text. Only the first match is returned.
        String selection = "package_name" + "=? ";
        String[] selectionArgs = new String[]{String.valueOf(packageName)};
        Cursor cursor = context.getContentResolver().query(EMOJI_INFO_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EmojiInfo emojiInfo = new EmojiInfo();
                    emojiInfo.setId(cursor.getInt(cursor.getColumnIndex("emoji_id")));
                    emojiInfo.setNetId(cursor.getInt(cursor.getColumnIndex("net_id")));
                    emojiInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    emojiInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    emojiInfo.setPreviewFilePath(cursor.getString(cursor.getColumnIndex("preview_url")));
                    emojiInfo.setSelectType(cursor.getInt(cursor.getColumnIndex("select_type")));

                    return emojiInfo;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static LinkedList<EmojiInfo> queryDownloadedList(Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        int selectId = Settings.readEmojiCurrentId(prefs);
        LinkedList<EmojiInfo> allDownloadEmojiInfoList = new LinkedList<>();
        // Rows with net_id 0 or NULL fail the <> 0 test and are left out. Ordering and the select
        // flag work as in queryList.
        String selection = " '1=1' and " + "net_id" + " <> 0";
        Cursor cursor = context.getContentResolver().query(EMOJI_INFO_URI, null, selection, null, "select_type" + " desc," + "download_time" + " desc" , null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EmojiInfo emojiInfo = new EmojiInfo();
                    emojiInfo.setId(cursor.getInt(cursor.getColumnIndex("emoji_id")));
                    emojiInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    emojiInfo.setNetId(cursor.getInt(cursor.getColumnIndex("net_id")));
                    emojiInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    emojiInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    emojiInfo.setSelectType((selectId == emojiInfo.getId()) ? BaseInfo.SELECTED_TYPE : BaseInfo.UNSELECTED_TYPE);
                    emojiInfo.setPreviewFilePath(cursor.getString(cursor.getColumnIndex("preview_url")));

                    allDownloadEmojiInfoList.add(emojiInfo);
                }
            } finally {
                cursor.close();
            }

        }
        return allDownloadEmojiInfoList;
    }

    /**
     * Returns the number of deleted rows, which is 0 when no row has that id.
     */
    public static int deleteByEmojiId(Context context, int emojiId) {
        String where = "emoji_id" + "=" + String.valueOf(emojiId) + " ";
        return context.getContentResolver().delete(EMOJI_INFO_URI,
                where, null);
    }

    /**
     * Matches by emoji_id and rewrites every stored field except emoji_id and download_time, so
     * the item keeps its place in the date ordering. Returns the number of rows changed.
     */
    public static int update(Context context, EmojiInfo emojiInfo){
        String selection = "emoji_id" + "= " + emojiInfo.getId() + " ";

        ContentValues cv = new ContentValues();
        cv.put("package_name", emojiInfo.getPackageName());
        cv.put("net_id", emojiInfo.getNetId());
        cv.put("name", emojiInfo.getName());
        cv.put("file_path", emojiInfo.getFilePath());
        cv.put("select_type", emojiInfo.getSelectType());
        cv.put("preview_url", emojiInfo.getPreviewFilePath());


        return context.getContentResolver().update(EMOJI_INFO_URI, cv, selection, null);
    }

    /**
     * First marks every row unselected, then marks the row with the given id. The return value
     * counts only the second update. Passing -1, as switchToDefaultEmoji does, leaves all rows
     * unselected and returns 0 unless some row has that id.
     */
    public static int setSelected(Context context, int emojiId) {
        String where = "emoji_id" + "=" + emojiId + " ";
        ContentValues cv = new ContentValues();
        cv.put("select_type", BaseInfo.UNSELECTED_TYPE);
        context.getContentResolver().update(EMOJI_INFO_URI, cv, "1=1", null);

        cv = new ContentValues();
        cv.put("select_type", BaseInfo.SELECTED_TYPE);
        return context.getContentResolver().update(EMOJI_INFO_URI, cv, where, null);
    }

}
