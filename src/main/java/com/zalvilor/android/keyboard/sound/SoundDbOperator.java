/*
 * Reads and writes sound-pack rows through a ContentResolver at SOUND_INFO_URI, translating
 * between SoundInfo objects and columns such as sound_id, net_id, file_path, select_type and
 * use_type. Every query method uses the same column-to-setter mapping and closes its cursor in a
 * finally block. Single-row lookups return the first matching row, or null when none matches.
 * Selection is stored per row in select_type: setSelected clears every row before marking one, and
 * querySelectedSound reads the row whose select_type is 1. insert first deletes any row with the
 * same sound_id, so only one row per id remains.
 */
package com.zalvilor.android.keyboard.sound;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;

import java.util.LinkedList;

public class SoundDbOperator {

    /**
     * Built once when the class loads, from the application's authority string resource plus the
     * SoundInfo path, so ImeApplication must already be available at that point.
     */
    public static final Uri SOUND_INFO_URI = Uri.parse("content://"
            + ImeApplication.getInstance().getString(R.string.theme_authority) + "/SoundInfo");

    /**
     * download_time is set to the current time here, and the list queries sort on it. The return
     * value is the numeric id at the end of the URI the provider returns.
     */
    public static long insert(Context context, SoundInfo soundInfo) {
        // 先删除本地表中对应的数据
        deleteByVoiceId(context, soundInfo.getId());
        ContentValues cv = new ContentValues();
        cv.put("sound_id", soundInfo.getId());
        cv.put("net_id", soundInfo.getNetId());
        cv.put("name", soundInfo.getName());
        cv.put("package_name", soundInfo.getPackageName());
        cv.put("file_path", soundInfo.getFilePath());
        cv.put("select_type", soundInfo.getSelectType());
        cv.put("preview_url", soundInfo.getPreviewFilePath());
        cv.put("download_time", System.currentTimeMillis());
        cv.put("use_type", soundInfo.getUseType());
        Uri uri = context.getContentResolver().insert(SOUND_INFO_URI, cv);
        return ContentUris.parseId(uri);
    }

    /**
     * 查询所有声音配置
     * 
     * @param context
     * @return
     */
    public static LinkedList<SoundInfo> queryList(Context context) {

        // Returns every row; a null cursor or an empty table gives an empty list rather than null.
        LinkedList<SoundInfo> list = new LinkedList<SoundInfo>();

        String whereClause = " '1=1' ";

        Cursor cursor = null;
        // 按选中状态、下载时间降序排列
        cursor = context.getContentResolver().query(SOUND_INFO_URI, null, whereClause, null,
                "select_type" + " desc,"
                        + "download_time" + " desc", null);
        // Rows arrive with selected ones first, then newest download_time first.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SoundInfo soundInfo = new SoundInfo();
                    soundInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("sound_id")));
                    soundInfo.setNetId(cursor.getInt(cursor
                            .getColumnIndex("net_id")));
                    soundInfo.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    soundInfo.setPackageName(cursor.getString(cursor
                            .getColumnIndex("package_name")));
                    soundInfo.setFilePath(cursor.getString(cursor
                            .getColumnIndex("file_path")));
                    soundInfo.setPreviewFilePath(cursor.getString(cursor
                            .getColumnIndex("preview_url")));
                    soundInfo.setSelectType(cursor.getInt(cursor
                            .getColumnIndex("select_type")));
                    soundInfo.setUseType(cursor.getInt(cursor
                            .getColumnIndex("use_type")));
                    // 如果是默认声音且未被选中，则添加到第二位
                    if (soundInfo.getId() == CustomSoundManager.SOUND_ID_COLORKEY_DEFAULT
                            && soundInfo.getSelectType() != BaseInfo.SELECTED_TYPE && list.size() > 0) {
                        // Example: sorted rows A (selected), B, default, C come out as A, default,
                        // B, C. A default row arriving first is still appended at index 0, and a
                        // selected default keeps its sorted place.
                        list.add(1, soundInfo);
                    } else {
                        list.add(soundInfo);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Matches package_name through a bound argument; if several rows match, only the first one
     * returned is used.
     */
    public static SoundInfo querySoundByPackageName(Context context, String packageName) {
        String whereClause = "package_name" + "=? ";

        SoundInfo soundInfo = null;

        Cursor cursor = context.getContentResolver().query(SOUND_INFO_URI, null, whereClause,
                new String[] { packageName }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    soundInfo = new SoundInfo();
                    soundInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("sound_id")));
                    soundInfo.setNetId(cursor.getInt(cursor
                            .getColumnIndex("net_id")));
                    soundInfo.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    soundInfo.setPackageName(cursor.getString(cursor
                            .getColumnIndex("package_name")));
                    soundInfo.setFilePath(cursor.getString(cursor
                            .getColumnIndex("file_path")));
                    soundInfo.setPreviewFilePath(cursor.getString(cursor
                            .getColumnIndex("preview_url")));
                    soundInfo.setSelectType(cursor.getInt(cursor
                            .getColumnIndex("select_type")));
                    soundInfo.setUseType(cursor.getInt(cursor
                            .getColumnIndex("use_type")));
                }
            } finally {
                cursor.close();
            }
        }
        return soundInfo;
    }

    public static SoundInfo querySoundById(Context context, int id) {
        // The id is written into the clause as a quoted literal rather than passed as a bound
        // argument.
        String whereClause = "sound_id" + "='" + id + "' ";

        SoundInfo soundInfo = null;

        Cursor cursor = context.getContentResolver().query(SOUND_INFO_URI, null, whereClause, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    soundInfo = new SoundInfo();
                    soundInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("sound_id")));
                    soundInfo.setNetId(cursor.getInt(cursor
                            .getColumnIndex("net_id")));
                    soundInfo.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    soundInfo.setPackageName(cursor.getString(cursor
                            .getColumnIndex("package_name")));
                    soundInfo.setFilePath(cursor.getString(cursor
                            .getColumnIndex("file_path")));
                    soundInfo.setPreviewFilePath(cursor.getString(cursor
                            .getColumnIndex("preview_url")));
                    soundInfo.setSelectType(cursor.getInt(cursor
                            .getColumnIndex("select_type")));
                    soundInfo.setUseType(cursor.getInt(cursor
                            .getColumnIndex("use_type")));
                }
            } finally {
                cursor.close();
            }
        }
        return soundInfo;
    }

    /**
     * 查找本地声音配置表
     * 
     * @param context
     * @return
     */
    public static LinkedList<SoundInfo> queryDownloadedList(Context context) {

        // Leaves out rows whose net_id is 0 and rows whose use_type is not 1.
        LinkedList<SoundInfo> list = new LinkedList<SoundInfo>();

        // 不显示默认数据
        String whereClause = " '1=1' and "
                + "net_id"
                + " <> 0 and " + "use_type" + " = 1";

        Cursor cursor = null;
        // 按选中状态、下载时间降序排列
        cursor = context.getContentResolver().query(SOUND_INFO_URI, null, whereClause, null,
                "select_type" + " desc,"
                        + "download_time" + " desc", null);
        // Rows are added in provider order, with selected rows first and then the newest
        // downloads.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SoundInfo soundInfo = new SoundInfo();
                    soundInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("sound_id")));
                    soundInfo.setNetId(cursor.getInt(cursor
                            .getColumnIndex("net_id")));
                    soundInfo.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    soundInfo.setPackageName(cursor.getString(cursor
                            .getColumnIndex("package_name")));
                    soundInfo.setFilePath(cursor.getString(cursor
                            .getColumnIndex("file_path")));
                    soundInfo.setPreviewFilePath(cursor.getString(cursor
                            .getColumnIndex("preview_url")));
                    soundInfo.setSelectType(cursor.getInt(cursor
                            .getColumnIndex("select_type")));
                    soundInfo.setUseType(cursor.getInt(cursor
                            .getColumnIndex("use_type")));
                    list.add(soundInfo);

                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 查找当前已经选中的声音
     * 
     * @param context
     * @return 返回选中的声音
     */
    public static SoundInfo querySelectedSound(Context context) {

        // Matches select_type 1 literally; if more than one row is marked, the first one returned
        // wins and the rest are ignored.
        String whereClause = "select_type" + "=1";

        SoundInfo soundInfo = null;

        Cursor cursor = context.getContentResolver().query(SOUND_INFO_URI, null, whereClause, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    soundInfo = new SoundInfo();
                    soundInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("sound_id")));
                    soundInfo.setNetId(cursor.getInt(cursor
                            .getColumnIndex("net_id")));
                    soundInfo.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    soundInfo.setPackageName(cursor.getString(cursor
                            .getColumnIndex("package_name")));
                    soundInfo.setFilePath(cursor.getString(cursor
                            .getColumnIndex("file_path")));
                    soundInfo.setPreviewFilePath(cursor.getString(cursor
                            .getColumnIndex("preview_url")));
                    soundInfo.setSelectType(cursor.getInt(cursor
                            .getColumnIndex("select_type")));
                    soundInfo.setUseType(cursor.getInt(cursor
                            .getColumnIndex("use_type")));
                }
            } finally {
                cursor.close();
            }
        }
        return soundInfo;
    }

    /**
     * Deletes every row with this sound_id and returns the number removed; insert and
     * CustomSoundManager.isSelfSound rely on it to replace or drop a pack's row.
     */
    public static int deleteByVoiceId(Context context, int id) {
        String whereClause = "sound_id" + "=" + String.valueOf(id)
                + " ";

        return context.getContentResolver().delete(SOUND_INFO_URI, whereClause, null);
    }

    /**
     * 根据网络ID删除配置表
     * 
     * @param context
     * @param netId
     * @return
     */
    public static int deleteByVoiceNetId(Context context, int netId) {
        // Removes all rows with this net_id, whatever their sound_id, and returns the count
        // deleted.
        String whereClause = "net_id" + "="
                + String.valueOf(netId)
                + " ";

        return context.getContentResolver().delete(SOUND_INFO_URI, whereClause, null);
    }

    /**
     * Overwrites every stored column except sound_id and download_time, so the row keeps its place
     * in time-ordered lists. It returns the number of rows changed, which is 0 when the id is
     * absent.
     */
    public static int update(Context context, SoundInfo soundInfo) {
        String whereClause = "sound_id" + "= "
                + soundInfo.getId()
                + " ";
        ContentValues values = new ContentValues();
        values.put("package_name", soundInfo.getPackageName());
        values.put("name", soundInfo.getName());
        values.put("net_id", soundInfo.getNetId());
        values.put("file_path", soundInfo.getFilePath());
        values.put("preview_url", soundInfo.getPreviewFilePath());
        values.put("select_type", soundInfo.getSelectType());
        values.put("use_type", soundInfo.getUseType());
        return context.getContentResolver().update(SOUND_INFO_URI, values, whereClause, null);
    }

    /**
     * 设置当前选中的声音配置表
     * 
     * @param soundId
     * @return
     */
    public static int setSelected(Context context, int soundId) {

        // Example: selecting id 5 first sets every row to unselected, then sets row 5 to selected.
        // If no row has id 5, the second update returns 0 and no row stays selected.
        String whereClause = "sound_id" + "=" + soundId + " ";

        ContentValues values = new ContentValues();

        // 清除所有选中的声音
        values.put("select_type", BaseInfo.UNSELECTED_TYPE);
        // The clause 1=1 matches every row.
        context.getContentResolver().update(SOUND_INFO_URI, values, "1=1", null);

        // Putting the same key again replaces the unselected value in the reused ContentValues.
        values.put("select_type", BaseInfo.SELECTED_TYPE);

        return context.getContentResolver().update(SOUND_INFO_URI, values, whereClause, null);
    }

}
