/*
 * Stores the keyboard's resource records (themes, sounds, fonts, emoji, stickers, shortcuts and
 * events) in one SQLite database. One shared helper is built lazily by getInstance. onCreate makes
 * all seven tables with CREATE TABLE IF NOT EXISTS. onUpgrade runs version-gated steps between 103
 * and 108 and then calls onCreate, which adds any table that is still missing. Table names come
 * from Tables and column names from TableColumns, so the SQL here and the provider's ContentValues
 * keys share the same strings.
 */
package com.zalvilor.android.keyboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "DataBaseHelper";
    /**
     * SQLiteOpenHelper compares this version with the one stored in the database file and calls
     * onUpgrade when the stored one is lower. The upgrade steps below stop at 108, so raising this
     * value needs a matching new step there.
     */
    public static final int DATABASE_VERSION_BASE = 108;
    public static final int DB_VERSION_1_0_0 = 108;

    // 当前数据库版本号
    public static final int DB_CURRENT_VERSION = DATABASE_VERSION_BASE;

    /**
     * This field is not final, but it is read only when the singleton is first built. Changing it
     * afterwards has no effect on the helper already returned by getInstance.
     */
    public static String DATABASE_NAME = "color_key.db"; // 键盘资源的数据库

    public static final int DB_UPGRADE_STEP = 2;

    /**
     * These are the SQL table names. IMEMarketProvider maps each of its URI paths to one of them,
     * and event_info is the only one it does not map.
     */
    public interface Tables {
        String theme_info = "themeInfo";
        String emoji_info = "emojiInfo";
        String shortcut_info = "shortcutInfo";
        String sound_info = "soundInfo";
        String font_info = "fontInfo";
        String sticker_info = "stickerInfo";
        String event_info = "eventInfo";
    }

    /**
     * The constructor is private so that callers must go through getInstance and share a single
     * helper and database connection.
     */
    private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);
    }

    private static DataBaseHelper sSingleton = null;

    /**
     * The method is synchronized so that two threads calling it for the first time still produce
     * one helper. After the first call, the context argument of later calls is ignored.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new DataBaseHelper(context, DATABASE_NAME, null, DB_CURRENT_VERSION);
        }
        return sSingleton;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // theme_id is declared INTEGER and named as the primary key, so SQLite makes it an alias
        // of the rowid. An insert with a duplicate theme_id fails, and the row id that insert
        // returns is the theme_id itself.
        String sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                + Tables.theme_info
                + " ("
                + TableColumns.ThemeInfoColumns.THEME_ID
                + " INTEGER,"
                + TableColumns.ThemeInfoColumns.NET_ID
                + " INTEGER,"
                + TableColumns.ThemeInfoColumns.NAME + " varchar(50), "
                + TableColumns.ThemeInfoColumns.PACKAGE_NAME
                + " varchar(100), "
                + TableColumns.ThemeInfoColumns.FILE_PATH
                + " varchar(200), "
                + TableColumns.ThemeInfoColumns.PREVIEW_URL
                + " varchar(200), "
                + TableColumns.ThemeInfoColumns.SELECT_TYPE
                + " INTEGER,"
                + TableColumns.ThemeInfoColumns.INSTALL_TYPE
                + " INTEGER,"
                + TableColumns.ThemeInfoColumns.DOWNLOAD_TIME
                + " TIME," + "PRIMARY KEY ("
                + TableColumns.ThemeInfoColumns.THEME_ID + ")" + ");";
        db.execSQL(sqlCmdInfo);

        // A freshly created database gets use_type here directly. Databases upgraded from before
        // 106 get the column through the ALTER step in onUpgrade instead.
        sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                + Tables.sound_info
                + " ("
                + TableColumns.SoundInfoColumns.Sound_ID
                + " INTEGER,"
                + TableColumns.SoundInfoColumns.NET_ID
                + " INTEGER,"
                + TableColumns.SoundInfoColumns.NAME + " varchar(50), "
                + TableColumns.SoundInfoColumns.PACKAGE_NAME
                + " varchar(100), "
                + TableColumns.SoundInfoColumns.FILE_PATH
                + " varchar(200), "
                + TableColumns.SoundInfoColumns.PREVIEW_URL
                + " varchar(200), "
                + TableColumns.SoundInfoColumns.SELECT_TYPE
                + " INTEGER,"
                + TableColumns.SoundInfoColumns.DOWNLOAD_TIME
                + " TIME,"
                + TableColumns.SoundInfoColumns.USE_TYPE
                + " INTEGER,"
                + "PRIMARY KEY (" + TableColumns.SoundInfoColumns.Sound_ID
                + ")" + ");";
        db.execSQL(sqlCmdInfo);


        sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                + Tables.font_info
                + " ("
                + TableColumns.FontInfoColumns.FONT_ID
                + " INTEGER,"
                + TableColumns.FontInfoColumns.NET_ID
                + " INTEGER,"
                + TableColumns.FontInfoColumns.NAME + " varchar(50), "
                + TableColumns.FontInfoColumns.PACKAGE_NAME
                + " varchar(100), "
                + TableColumns.FontInfoColumns.FILE_PATH
                + " varchar(200), "
                + TableColumns.FontInfoColumns.PREVIEW_URL
                + " varchar(200), "
                + TableColumns.FontInfoColumns.SELECT_TYPE
                + " INTEGER,"
                + TableColumns.FontInfoColumns.DOWNLOAD_TIME
                + " TIME," + "PRIMARY KEY ("
                + TableColumns.FontInfoColumns.FONT_ID + ")" + ");";
        db.execSQL(sqlCmdInfo);

        sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                + Tables.emoji_info
                + " ("
                + TableColumns.EmojiInfoColumns.EMOJI_ID
                + " INTEGER, "
                + TableColumns.EmojiInfoColumns.NET_ID
                + " INTEGER,"
                + TableColumns.EmojiInfoColumns.NAME + " varchar(50), "
                + TableColumns.EmojiInfoColumns.PACKAGE_NAME
                + " varchar(100), "
                + TableColumns.EmojiInfoColumns.FILE_PATH
                + " varchar(200), "
                + TableColumns.EmojiInfoColumns.PREVIEW_URL
                + " varchar(200), "
                + TableColumns.EmojiInfoColumns.SELECT_TYPE
                + " INTEGER,"
                + TableColumns.EmojiInfoColumns.DOWNLOAD_TIME
                + " TIME," + "PRIMARY KEY ("
                + TableColumns.EmojiInfoColumns.EMOJI_ID + ")" + ");";
        db.execSQL(sqlCmdInfo);

        // Sticker rows carry three extra columns beyond the shared set: an unzip path, a detail
        // URL and a banner URL. Like the other resource tables, the table is keyed by its own id
        // column.
        sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                + Tables.sticker_info
                + " ("
                + TableColumns.StickerInfoColumns.STICKER_ID
                + " INTEGER, "
                + TableColumns.StickerInfoColumns.NET_ID
                + " INTEGER,"
                + TableColumns.StickerInfoColumns.NAME + " varchar(50), "
                + TableColumns.StickerInfoColumns.PACKAGE_NAME
                + " varchar(100), "
                + TableColumns.StickerInfoColumns.FILE_PATH
                + " varchar(200), "
                + TableColumns.StickerInfoColumns.PREVIEW_URL
                + " varchar(200), "
                + TableColumns.StickerInfoColumns.SELECT_TYPE
                + " INTEGER,"
                + TableColumns.StickerInfoColumns.DOWNLOAD_TIME
                + " TIME,"
                + TableColumns.StickerInfoColumns.UNZIP_PATH
                + " varchar(200), "
                + TableColumns.StickerInfoColumns.DETAIL_URL
                + " varchar(200), "
                + TableColumns.StickerInfoColumns.BANNER_URL
                + " varchar(200), "
                + "PRIMARY KEY ("
                + TableColumns.StickerInfoColumns.STICKER_ID + ")" + ");";
        db.execSQL(sqlCmdInfo);

        // The shortcut table has no primary key, so the same shortcut and word pair can be stored
        // more than once.
        sqlCmdInfo = "CREATE TABLE IF NOT EXISTS " + Tables.shortcut_info
                + " ( "
                + TableColumns.ShortCutInfoColumns.ID
                + " INTEGER, "
                + TableColumns.ShortCutInfoColumns.SHORTCUT
                + " TEXT(50), "
                + TableColumns.ShortCutInfoColumns.WORD
                + " TEXT(50)) ";
        db.execSQL(sqlCmdInfo);

        // Event rows are plain text columns with no key. No URI in IMEMarketProvider reaches this
        // table.
        sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                + Tables.event_info
                + " ( "
                + TableColumns.EventInfoColums.ID
                + " Text(36), "
                + TableColumns.EventInfoColums.COLLECTION
                + " Text(15), "
                + TableColumns.EventInfoColums.CREATE_TIME
                + " Text(32), "
                + TableColumns.EventInfoColums.DATA
                + " Text(256))";

        db.execSQL(sqlCmdInfo);

        Log.i(TAG, "db onCteate()");
    }

    /**
     * Each block runs when the old version is below its threshold and the target is at or above
     * it. A jump from 104 to 108 therefore runs the 105, 106 and 107 blocks in order. The 108
     * block is nested inside the 107 one, so an upgrade from 107 skips it, and the event table
     * then comes from the closing onCreate call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        Log.i(TAG, "db upgrage : " + fromVersion + " -> " + toVersion);

        String sqlCmdInfo = null;

        if (fromVersion < toVersion) {
            if (fromVersion < 103
                    && toVersion >= 103) {

                // At version 103 the sound table is created without use_type. The 106 step adds
                // that column later, and it needs this table to exist first.
                sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                        + Tables.sound_info
                        + " ("
                        + TableColumns.SoundInfoColumns.Sound_ID
                        + " INTEGER,"
                        + TableColumns.SoundInfoColumns.NET_ID
                        + " INTEGER,"
                        + TableColumns.SoundInfoColumns.NAME + " varchar(50), "
                        + TableColumns.SoundInfoColumns.PACKAGE_NAME
                        + " varchar(100), "
                        + TableColumns.SoundInfoColumns.FILE_PATH
                        + " varchar(200), "
                        + TableColumns.SoundInfoColumns.PREVIEW_URL
                        + " varchar(200), "
                        + TableColumns.SoundInfoColumns.SELECT_TYPE
                        + " INTEGER,"
                        + TableColumns.SoundInfoColumns.DOWNLOAD_TIME
                        + " TIME," + "PRIMARY KEY ("
                        + TableColumns.SoundInfoColumns.Sound_ID + ")" + ");";
                db.execSQL(sqlCmdInfo);

            }
            if (fromVersion < 104
                    && toVersion >= 104) {
                sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                        + Tables.font_info
                        + " ("
                        + TableColumns.FontInfoColumns.FONT_ID
                        + " INTEGER,"
                        + TableColumns.FontInfoColumns.NET_ID
                        + " INTEGER,"
                        + TableColumns.FontInfoColumns.NAME + " varchar(50), "
                        + TableColumns.FontInfoColumns.PACKAGE_NAME
                        + " varchar(100), "
                        + TableColumns.FontInfoColumns.FILE_PATH
                        + " varchar(200), "
                        + TableColumns.FontInfoColumns.PREVIEW_URL
                        + " varchar(200), "
                        + TableColumns.FontInfoColumns.SELECT_TYPE
                        + " INTEGER,"
                        + TableColumns.FontInfoColumns.DOWNLOAD_TIME
                        + " TIME," + "PRIMARY KEY ("
                        + TableColumns.FontInfoColumns.FONT_ID + ")" + ");";
                db.execSQL(sqlCmdInfo);
            }
            if (fromVersion < 105
                    && toVersion >= 105) {
                sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                        + Tables.sticker_info
                        + " ("
                        + TableColumns.StickerInfoColumns.STICKER_ID
                        + " INTEGER, "
                        + TableColumns.StickerInfoColumns.NET_ID
                        + " INTEGER,"
                        + TableColumns.StickerInfoColumns.NAME + " varchar(50), "
                        + TableColumns.StickerInfoColumns.PACKAGE_NAME
                        + " varchar(100), "
                        + TableColumns.StickerInfoColumns.FILE_PATH
                        + " varchar(200), "
                        + TableColumns.StickerInfoColumns.PREVIEW_URL
                        + " varchar(200), "
                        + TableColumns.StickerInfoColumns.SELECT_TYPE
                        + " INTEGER,"
                        + TableColumns.StickerInfoColumns.DOWNLOAD_TIME
                        + " TIME,"
                        + TableColumns.StickerInfoColumns.UNZIP_PATH
                        + " varchar(200), "
                        + TableColumns.StickerInfoColumns.DETAIL_URL
                        + " varchar(200), "
                        + TableColumns.StickerInfoColumns.BANNER_URL
                        + " varchar(200), " + "PRIMARY KEY ("
                        + TableColumns.StickerInfoColumns.STICKER_ID + ")" + ");";
                db.execSQL(sqlCmdInfo);
            }
            if (fromVersion < 106
                    && toVersion >= 106) {
                // Because of DEFAULT 1, sound rows that already exist read use_type as 1 after the
                // column is added.
                sqlCmdInfo = "ALTER TABLE "
                        + Tables.sound_info
                        + " ADD COLUMN "
                        + TableColumns.SoundInfoColumns.USE_TYPE
                        + " INTEGER DEFAULT 1;";
                db.execSQL(sqlCmdInfo);
            }
            if (fromVersion < 107
                    && toVersion >= 107) {
                // The column starts at 1 for every row, and the UPDATE below then reassigns each
                // row by its id.
                sqlCmdInfo = "ALTER TABLE "
                        + Tables.theme_info
                        + " ADD COLUMN "
                        + TableColumns.ThemeInfoColumns.INSTALL_TYPE
                        + " INTEGER DEFAULT 1;";
                db.execSQL(sqlCmdInfo);

                // ids below 1000 get install type 0, the built-in default themes (from 1000 on) get 1, the rest 2
                sqlCmdInfo = "update " + Tables.theme_info + " set " + TableColumns.ThemeInfoColumns.INSTALL_TYPE + " = " +
                        "case when " + TableColumns.ThemeInfoColumns.THEME_ID + "<" + 1000 +
                        " and " +  TableColumns.ThemeInfoColumns.THEME_ID + " >=0" + " then 0" + " when " +
                        TableColumns.ThemeInfoColumns.THEME_ID + ">=" + 1000 + " and " + TableColumns.ThemeInfoColumns.THEME_ID +
                        " <" + (ImeApplication.getInstance().getResources().getStringArray(R.array.default_theme).length + 1000) +
                        " then 1" +
                        " else 2 end";
                // Example: if the default_theme array has 5 entries, ids 0 to 999 get 0, ids 1000
                // to 1004 get 1, and ids from 1005 up, as well as negative ids, get 2. The array
                // length is read through ImeApplication, so the application instance must already
                // exist when this runs.
                db.execSQL(sqlCmdInfo);

                if (fromVersion < 108
                        && toVersion >= 108) {
                    sqlCmdInfo = "CREATE TABLE IF NOT EXISTS "
                            + Tables.event_info
                            + " ( "
                            + TableColumns.EventInfoColums.ID
                            + " Text(36), "
                            + TableColumns.EventInfoColums.COLLECTION
                            + " Text(15), "
                            + TableColumns.EventInfoColums.CREATE_TIME
                            + " Text(32), "
                            + TableColumns.EventInfoColums.DATA
                            + " Text(256))";
                    db.execSQL(sqlCmdInfo);
                }
            }

            // Running onCreate last creates any table that the version steps skipped. Tables that
            // already exist are left as they are, and IF NOT EXISTS adds no columns to them.
            onCreate(db);
        }

    }
}
