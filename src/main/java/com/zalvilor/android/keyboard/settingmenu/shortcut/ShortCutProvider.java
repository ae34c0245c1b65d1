/*
 * Static helpers over the app's shortcut content provider, whose rows hold "shortcut" and "word"
 * columns, plus a parser for the bundled shortcut lines. Rows are inserted one per bean, deleted
 * by shortcut value, and read back in full as beans.
 */
package com.zalvilor.android.keyboard.settingmenu.shortcut;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;

import java.util.ArrayList;
import java.util.List;

public class ShortCutProvider {

    /**
     * The authority is read from a string resource through the application instance when the class
     * loads, so that instance must already exist.
     */
    public static final Uri SHORTCUT_INFO_URI = Uri.parse("content://" + ImeApplication.getInstance().getString(R.string.theme_authority) + "/ShortcutInfo");

    public static void insertAll(Context context,List<ShortCutBean> shortCutBeanList){
        for (ShortCutBean shortCutBean:shortCutBeanList) {
            ContentValues contentValue = new ContentValues();
            contentValue.put("shortcut", shortCutBean.getShortCut());
            contentValue.put("word", shortCutBean.getWord());
            context.getContentResolver().insert(SHORTCUT_INFO_URI, contentValue);
        }
    }

    public static void delete(Context context,ShortCutBean shortCutBean){
        // Deletion matches only the shortcut, so every row with that shortcut goes, whatever its
        // word.
        String where = "shortcut = ?";
        context.getContentResolver().delete(SHORTCUT_INFO_URI,where,new String[]{shortCutBean.getShortCut()});
    }

    public static List<ShortCutBean> queryAll(Context context){
        List<ShortCutBean> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(SHORTCUT_INFO_URI,null,null,null,null);
        // A null cursor yields an empty list, which the controller reads as a store that may need
        // seeding.
        if (cursor != null) {
            while (cursor.moveToNext()){
                ShortCutBean shortCutbean = new ShortCutBean();
                shortCutbean.setWord(cursor.getString(cursor.getColumnIndex("word")));
                shortCutbean.setShortCut(cursor.getString(cursor.getColumnIndex("shortcut")));
                result.add(shortCutbean);
            }
            cursor.close();
        }
        return result;
    }

    public static List<ShortCutBean> resolver(String[] lines){
        List<ShortCutBean> shortCutBeans = new ArrayList<>();
        // A null array, which copyAssetAndLoad returns on I/O failure, yields an empty list.
        if (lines != null){
            ShortCutBean shortCutBean;
            for (String data:lines) {
                shortCutBean = new ShortCutBean();
                // Each line is split on "/" into word, then shortcut. "on my way/omw" gives word
                // "on my way" and shortcut "omw", and any text after a second slash is ignored.
                String[] parts = data.split("/");
                shortCutBean.setWord(parts[0]);
                shortCutBean.setShortCut(parts[1]);
                shortCutBeans.add(shortCutBean);
            }
        }
        return  shortCutBeans;
    }
}
