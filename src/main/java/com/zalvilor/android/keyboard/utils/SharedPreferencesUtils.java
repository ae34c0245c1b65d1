/*
 * Wraps one SharedPreferences file, named by FILE_NAME and opened from the application instance,
 * behind static helpers, and holds the key names stored there. put and get pick the typed setter
 * or getter from the runtime type of the value or default, so a key must be written and read with
 * the same boxed type. put saves with apply, while remove and clear use commit and block until the
 * write finishes.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilor.android.keyboard.base.ImeApplication;

import java.util.Map;

public class SharedPreferencesUtils {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "ime_data";
    /**
     * These key strings are what is stored on disk; changing a value orphans data already saved
     * under the old key.
     */
    public static final String THEME_NEED_FRESH = "theme_need_fresh";
    public static final String FONT_NEED_FRESH = "font_need_fresh";
    public static final String EMOJI_NEED_FRESH = "emoji_need_fresh";
    public static final String SOUND_FONT_NEED_FRESH = "sound_need_fresh";
    public static final String GIF_CATEGORY_CACHE = "gif_category_cache";
    public static final String IS_ALLOWED_PERMISSION = "is_allowed_permission";

    public static final String FIRST_USE = "first_use";

    public static final String REPORT_DAY = "report_day";

    //用户活跃信息
    public static final String REPORT_ACTIVE_DAY = "report_active_day";
    /**
     * 保存的网络数据名字
     */
    public static final String THEME_NET_CACHE = "theme_net_cache";//主题
    public static final String FONT_NET_CACHE = "font_net_cache";//字体
    public static final String EMOJI_NET_CACHE = "emoji_net_cache";//emoji
    public static final String SOUND_NET_CACHE = "sound_net_cache";//音效
    public static final String DEFAULT_THEME_ID = "default_theme_id";

    public static final String USER_ID = "user_id";

    public static final String USER_TOKEN = "user_token";

    public static final String COOL_KEY_SELECT = "cool_key_select";
    public static final String PREVIEW_KEYBOARD_TYPE = "preview_keyboard_type";

    public static final String LAST_VERSION_CODE = "last_version_code";

    public final static String HAVE_COPY_CUSTOM_THEME = "copy_custom_theme";



    public final static String HAVE_INSERT_CUSTOM_THEME = "insert_custom_theme";
    public final static String HAVE_RATED = "have_rated";
    public final static String IS_SHOULD_SHOW_RATE = "show_rate";
    public final static String APP_START_TIMES = "app_start_times";
    public final static String RESOURCE_DOWNLOAD_TIMES = "resource_download_times";
    /**
     * These values sit in separate bits (0x01 and 0x10), so they can be combined with OR, e.g.
     * 0x01 | 0x10 = 0x11, with 0x0 having neither bit set.
     */
    public final static int INSERT_CUSTOM_STATE = 0x0;
    public final static int INSERT_CUSTOM_THEME = 0x01;
    public final static int INSERT_DEFAULT_THEME = 0x10;

    public final static String CUSTOM_THEME_NUM = "custom_theme_num";

    public final static String INTERNAL_THEME_ID_MAX = "internal_theme_id_max";
    public final static String INTERNAL_FONT_ID_MAX = "internal_font_id_max";
    public final static String INTERNAL_SOUND_ID_MAX = "internal_sound_id_max";

    public final static String FEELIGO_LIST_CACHE = "feeligo_list_cache";
    public final static String FEELIGO_CATEGORY_CACHED = "feeligo_category_cached";

    public final static String STICKER_PREVIEW_POSITION = "sticker_preview_position";
    public final static String STICKER_CATEGORY_CACHE = "sticker_category_cache";

    public final static String STICKER_NET_CACHE = "sticker_net_cache";
    public final static String STICKER_NNED_REFRESH = "sticker_need_fresh";

    public static final String SHORTCUT_ACTIVE_STATUS = "shortcut_active";

    public final static String STICKER_TABS_CHANGED = "sticker_tabs_changed";
    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param key
     * @param object
     */
    public static void put(String key, Object object) {

        SharedPreferences sp = ImeApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Checks run Boolean, Float, Integer, Long in that order; anything else is cast to String,
        // so a Double or another type throws ClassCastException.
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, (String) object);
        }

        //提交一下
        editor.apply();
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = ImeApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        Object result = null;
        // The default's type chooses the getter, so get(key, 0) reads an int and get(key, 0L)
        // reads a long. If the key holds another type, SharedPreferences throws
        // ClassCastException. A null default takes the String branch.
        if (defaultObject instanceof Boolean) {
            result = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            result = sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            result = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            result = sp.getLong(key, (Long) defaultObject);
        } else {
            result = sp.getString(key, (String) defaultObject);
        }
        //若获取不到，则取默认值
        if (result != null) {
            // Only the String branch can give null here: the key is missing and the default was
            // null, so null is what the caller receives.
            return result;
        }
        return defaultObject;
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param key
     */
    public static void remove(String key) {
        SharedPreferences sp = ImeApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously, unlike the apply used in put.
        editor.commit();
    }

    /**
     * 返回所有的键值对
     *
     * @return
     */
    public static Map<String, ?> getAll() {
        SharedPreferences sp = ImeApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        SharedPreferences sp = ImeApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 查询某个key是否存在
     *
     * @param key
     * @return
     */
    public static boolean contains(String key) {
        SharedPreferences sp =ImeApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }


}
