/*
 * Exposes six of the helper's tables through a content provider, with one path per table under
 * AUTHORITY. Each operation resolves its table with getTableFromUriMatch, works on the shared
 * DataBaseHelper, and notifies observers of the URI. SQL failures are logged and turned into a
 * null cursor, a count of 0 or a row id of -1. Theme inserts refresh the list of available themes.
 * Theme updates that mark a row selected store that theme's id in the default preferences.
 */
package com.zalvilor.android.keyboard.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.utils.DebugLog;

public class IMEMarketProvider extends ContentProvider {
	public static final String TAG = "IMEProvider";
	public static final String AUTHORITY = "com.zalvilor.android.keyboard.selfdefine";

	private static final int THEME_INFO_INDEX = 1;
    private static final int FONT_INFO_INDEX = 2;
    private static final int EMOJI_INFO_INDEX = 3;
    private static final int SHORTCUT_INFO_INDEX = 4;
    private static final int SOUND_INFO_INDEX = 5;
    private static final int STICKER_INFO_INDEX = 6;


    /**
     * Only the bare table paths are registered, with no id segment. A URI such as ThemeInfo/5
     * therefore matches nothing and is rejected with IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, "ThemeInfo", THEME_INFO_INDEX);
		sUriMatcher.addURI(AUTHORITY, "EmojiInfo", EMOJI_INFO_INDEX);
        sUriMatcher.addURI(AUTHORITY, "ShortcutInfo", SHORTCUT_INFO_INDEX);
        sUriMatcher.addURI(AUTHORITY, "SoundInfo", SOUND_INFO_INDEX);
        sUriMatcher.addURI(AUTHORITY, "FontInfo", FONT_INFO_INDEX);
        sUriMatcher.addURI(AUTHORITY, "StickerInfo", STICKER_INFO_INDEX);
	}

	DataBaseHelper mDataBase;

	@Override
	public boolean onCreate() {
		// onCreate only obtains the helper. The database file is opened later, on the first
		// getReadableDatabase or getWritableDatabase call.
		mDataBase = DataBaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
					   String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor ret = null;

		// The table lookup sits outside the try block, so an unknown URI throws to the caller
		// instead of producing a null cursor.
		String dbTable = getTableFromUriMatch(uri);
		qb.setTables(dbTable);
		SQLiteDatabase db = mDataBase.getReadableDatabase();
        try {
            ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // The notification URI lets cursors returned here refresh when insert, update or
            // delete call notifyChange on the same URI.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        } catch(Exception e) {
			ret = null;
			DebugLog.logi(TAG, "query exception", e);
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getTableFromUriMatch(uri);
		SQLiteDatabase db = mDataBase.getWritableDatabase();
        int count = 0;
        try {
			count = db.delete(table, selection, selectionArgs);
			// Observers are notified whenever the delete does not throw, even when no rows
			// matched.
			getContext().getContentResolver().notifyChange(uri, null);

		} catch(Exception e) {
			count = 0;
			DebugLog.logi(TAG, "delete exception", e);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table = getTableFromUriMatch(uri);
		ContentValues values;
		if (initialValues != null) {
			// Validate Values
			Integer id = initialValues.getAsInteger(TableColumns.ThemeInfoColumns.THEME_ID);
			// A negative theme_id is replaced with the next id from IdUtils, while a missing or
			// non-negative one is kept. This check runs for inserts into any table whose values
			// carry a theme_id key. The caller's ContentValues is changed in place before it is
			// copied.
			if (id != null && id < 0) {
				//calculate theme id
				initialValues.put(TableColumns.ThemeInfoColumns.THEME_ID, IdUtils.getDBId());
			}

			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowId;

		try {
			// SQLiteDatabase.insert reports a failure by returning -1 rather than throwing. For
			// the theme table, the returned row id equals theme_id.
			rowId = mDataBase.getWritableDatabase().insert(table, null, values);
			if(sUriMatcher.match(uri) == THEME_INFO_INDEX) {
				KeyboardTheme.updateAvailableThemeArray(getContext());
			}

		} catch(Exception e) {
			rowId = -1;
			DebugLog.logi(TAG, "insert exception ", e);
		}

		// When the insert fails, the returned URI ends in -1, and observers are still notified.
		Uri userUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(uri, null);

		return userUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		String table = getTableFromUriMatch(uri);
		SQLiteDatabase db = mDataBase.getWritableDatabase();
        int count;
        try {
			count = db.update(table, values, selection,
					selectionArgs);

			if(sUriMatcher.match(uri) == THEME_INFO_INDEX) {
				Integer selectType = values.getAsInteger(TableColumns.ThemeInfoColumns.SELECT_TYPE);
				// To save the preference, the values must carry theme_id together with
				// select_type. Otherwise the unboxing throws, and the catch returns 0 even though
				// the rows were already updated.
				if(selectType != null && selectType == BaseInfo.SELECTED_TYPE) {
					int id = values.getAsInteger(TableColumns.ThemeInfoColumns.THEME_ID);
					KeyboardTheme.saveKeyboardThemeId(id, PreferenceManager.getDefaultSharedPreferences(getContext()));
				}
			}
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			DebugLog.logi(TAG, "update exception ", e);
			count = 0;
		}

		return count;
	}

	
	/**
	 * Resolves a matched URI code to its table name. Any other URI is logged and rejected with
	 * IllegalArgumentException.
	 */
	private String getTableFromUriMatch(Uri uri) throws IllegalArgumentException {
		String result = null;
		switch(sUriMatcher.match(uri)) {
		case THEME_INFO_INDEX:
			result = DataBaseHelper.Tables.theme_info;
			break;
		case EMOJI_INFO_INDEX:
			result = DataBaseHelper.Tables.emoji_info;
			break;
		case SHORTCUT_INFO_INDEX:
	        result = DataBaseHelper.Tables.shortcut_info;
	        break;
	    case SOUND_INFO_INDEX:
            result = DataBaseHelper.Tables.sound_info;
            break;
        case FONT_INFO_INDEX:
            result = DataBaseHelper.Tables.font_info;
            break;
        case STICKER_INFO_INDEX:
            result = DataBaseHelper.Tables.sticker_info;
            break;
		default:
			DebugLog.logi(TAG, "uri match : " + sUriMatcher.match(uri));
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return result;
	}
}
