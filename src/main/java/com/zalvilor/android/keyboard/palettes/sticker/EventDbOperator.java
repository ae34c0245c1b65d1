/*
 * Reads and writes Event rows in the "eventInfo" table through the helper returned by
 * DataBaseHelper.getInstance. Each Event field maps to a column of the same name, except
 * create_at, which is stored as create_time. The static calls cover a single insert, a batched
 * insert in one transaction, a read of the whole table and a delete of the whole table. None of
 * them closes the database.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.keyboard.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDbOperator {
    /**
     * 插入一条数据
     */
    public static long insertEvent(Context context, Event event) {
        DataBaseHelper helper = DataBaseHelper.getInstance(context);
        SQLiteDatabase dataBase = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", event.getId());
        values.put("collection", event.getCollection());
        values.put("create_time", event.getCreate_at());
        values.put("data", event.getData());
        // insert returns the new row id, or -1 when SQLite rejects the row, for example on a
        // constraint clash.
        return dataBase.insert("eventInfo", null, values);
    }

    /**
     * 插入大量的数据
     */
    public static void insertEvents(Context context, List<Event> events) {
        DataBaseHelper helper = DataBaseHelper.getInstance(context);
        SQLiteDatabase dataBase = helper.getWritableDatabase();
        // One transaction commits all rows together. Without setTransactionSuccessful,
        // endTransaction would roll the whole batch back.
        dataBase.beginTransaction();
        for (Event event : events) {
            ContentValues values = new ContentValues();
            values.put("id", event.getId());
            values.put("collection", event.getCollection());
            values.put("create_time", event.getCreate_at());
            values.put("data", event.getData());
            dataBase.insert("eventInfo", null, values);
        }
        // Marks the batch as good so that endTransaction keeps the rows. An empty list commits
        // nothing.
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
    }

    /**
     * 查询所有数据
     */
    public static List<Event> queryEvents(Context context) {
        DataBaseHelper helper = DataBaseHelper.getInstance(context);
        SQLiteDatabase dataBase = helper.getReadableDatabase();
        List<Event> events = new ArrayList<Event>();
        // The all-null arguments select every column and every row, with no ORDER BY.
        Cursor cursor = dataBase.query("eventInfo", null, null, null, null, null, null);
        // An empty cursor is closed here; a filled one after it is read.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // moveToNext starts before the first row, so each row is visited once. getColumnIndex
            // looks columns up by name, so the table's column order does not matter.
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.setId(cursor.getString(cursor.getColumnIndex("id")));
                event.setCollection(cursor.getString(cursor.getColumnIndex("collection")));
                event.setCreate_at(cursor.getString(cursor.getColumnIndex("create_time")));
                event.setData(cursor.getString(cursor.getColumnIndex("data")));
                events.add(event);
            }
            cursor.close();
        }
        // An empty or null cursor yields an empty list, never null.
        return events;
    }

    /**
     * 删除表中所有数据
     */
    public static void deleteEvents(Context context) {
        DataBaseHelper helper = DataBaseHelper.getInstance(context);
        SQLiteDatabase dataBase = helper.getWritableDatabase();
        // A null where-clause removes every row but keeps the table.
        dataBase.delete("eventInfo", null, null);
    }
}
