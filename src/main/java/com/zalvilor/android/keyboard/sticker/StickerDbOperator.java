/*
 * Reads and writes a content provider table of downloaded stickers, reached through a single URI
 * built from a string resource. insert replaces any row with the same sticker id and stamps the
 * current time. The query methods either check whether a row exists or rebuild NetStickerInfo
 * objects, ordered by download_time. updateDownloadTime can later rewrite that time, which moves
 * the sticker in the list order. Every call goes through the given Context's ContentResolver.
 */
package com.zalvilor.android.keyboard.sticker;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;

import java.util.LinkedList;

public class StickerDbOperator {

    /**
     * Built when the class loads, using the application singleton, so ImeApplication must exist
     * before this class is first used.
     */
    public static final Uri STICKER_INFO_URL = Uri.parse("content://" +
            ImeApplication.getInstance().getString(R.string.theme_authority) + "/StickerInfo");

    /**
     * Deletes first so that a repeated download replaces the old row instead of adding a second
     * one, then returns the new row id.
     */
    public static long insert(final Context context, NetStickerInfo info) {
        deleteById(context, info.getId());
        ContentValues values = new ContentValues();
        values.put("sticker_id", info.getId());
        values.put("net_id", info.getNetId());
        values.put("name", info.getName());
        values.put("package_name", info.getPackageName());
        values.put("file_path", info.getFilePath());
        values.put("select_type", info.getSelectType());
        values.put("preview_url", info.getPreviewFilePath());
        // The time comes from the clock at insert, not from info, so re-inserting a sticker moves
        // it to the newest position.
        values.put("download_time", System.currentTimeMillis());
        values.put("unzip_path", info.getUnzipPath());
        values.put("detail_url", info.getDetailsImg());
        values.put("banner_url", info.getLoopImageUrl());
        Uri uri = context.getContentResolver().insert(STICKER_INFO_URL, values);
        // Reads the trailing number of the returned URI; for example, .../StickerInfo/7 gives 7.
        return ContentUris.parseId(uri);
    }

    /**
     * Returns true when at least one row matches the sticker id, and false when none match or the
     * query returns no cursor.
     */
    public static boolean queryDownloadState(Context context, BaseInfo info) {
        boolean isHave = false;

        Cursor cursor = context.getContentResolver().query(STICKER_INFO_URL, null,
                "sticker_id" + "=?",
                new String[]{info.getId() + " "},
                "download_time" + " DESC", null);
        if (cursor != null) {
            try {
                isHave = cursor != null && cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return isHave;
    }

    /**
     * Rebuilds one new object per row; isDesc true puts the newest download first. If a
     * RuntimeException is thrown while reading, it is logged and the rows read so far are
     * returned.
     */
    public static LinkedList<NetStickerInfo> queryDownloadList(Context context, boolean isDesc) {
        LinkedList<NetStickerInfo> result = new LinkedList<NetStickerInfo>();
        String selection = " '1=1' ";
        String order = "download_time";
        if (isDesc) {
            order += " DESC";
        } else {
            order += " ASC";
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(STICKER_INFO_URL, null,
                    selection, null, order, null);
            // A null cursor leaves the result empty rather than failing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NetStickerInfo info = new NetStickerInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex("sticker_id")));
                    info.setNetId(cursor.getInt(cursor.getColumnIndex("net_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    info.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                    info.setPreviewFilePath(cursor.getString(cursor.getColumnIndex("preview_url")));
                    info.setSelectType(cursor.getInt(cursor.getColumnIndex("select_type")));
                    info.setUnzipPath(cursor.getString(cursor.getColumnIndex("unzip_path")));
                    info.setDetailsImg(cursor.getString(cursor.getColumnIndex("detail_url")));
                    info.setLoopImageUrl(cursor.getString(cursor.getColumnIndex("banner_url")));
                    // download_time is read back here, although insert never takes it from the
                    // object.
                    info.setDownloadTime(cursor.getLong(cursor.getColumnIndex("download_time")));
                    result.add(info);
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether reading finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The int id is joined straight into the where clause, so no selection arguments are needed;
     * id 42 gives "sticker_id=42 ". Returns the number of rows removed, which is 0 when nothing
     * matched.
     */
    public static int deleteById(Context context, int stickerId) {
        final String where = "sticker_id" + "=" + String.valueOf(stickerId) + " ";
        return context.getContentResolver().delete(STICKER_INFO_URL, where, null);
    }

    /**
     * Locks on the StickerDbOperator class. Returns the number of rows updated, which is 0 if the
     * sticker was never inserted.
     */
    public synchronized static int updateDownloadTime(Context context, int stickerId, long downloadTime) {
        String where = "sticker_id" + "= "+stickerId+" ";
        ContentValues values = new ContentValues();
        values.put("download_time", downloadTime);
        return context.getContentResolver().update(STICKER_INFO_URL, values, where, null);
    }
}
