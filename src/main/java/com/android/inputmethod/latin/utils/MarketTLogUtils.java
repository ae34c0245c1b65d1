/*
 * Lazily created singleton that reports analytics events through TLogUtils using the application
 * context. Each method packs its arguments into a fresh map under short keys, with numbers turned
 * into strings. It then passes an event name, an event type, an optional operation and the
 * optional map to an addEvent overload.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.colorkey.ColorKeyCenterActivity;
import com.zalvilor.android.keyboard.utils.TLogUtils;

import java.util.HashMap;
import java.util.Map;

public class MarketTLogUtils {
    private static MarketTLogUtils sInstance;
    private Context mContext;

    public static MarketTLogUtils getInstance() {
        // The first call builds the instance from the application object, so callers need no
        // context, and later calls return the same instance.
        if(sInstance == null){
            sInstance = new MarketTLogUtils(ImeApplication.getInstance());
        }
        return sInstance;
    }

    private MarketTLogUtils(Context context){
        mContext = context;
    }

    /**
     * 统计广告位的点击情况.
     */
    public void analyticsTlogBannerClick(int position, String marketTitle){
        Map<String, Object> map = new HashMap<>();
        // Numbers are sent as text, so position 3 becomes "3".
        map.put("p", "" + position);
        map.put("c", marketTitle);
        TLogUtils.getInstance(mContext).addEvent("market_event", "banner", "click", map);
    }

    public void analytisTlogFabDownloaded(String themeName, int num){
        Map<String, Object> map = new HashMap<>();
        map.put("c", themeName);
        // num also goes out as text, and the action is fixed to show.
        map.put("num", ""+num);
        TLogUtils.getInstance(mContext).addEvent("fab_event", "download_event", "show", map);
    }

    public void analytisTlogFabEdit(String themeNameId){
        Map<String, Object> map = new HashMap<>();
        map.put("c", themeNameId);
        TLogUtils.getInstance(mContext).addEvent("fab_event", "edit_event", "click", map);
    }

    public void analyticsTlogMarketDownloadAndApply(String clickType, String themeNameId, String fromType){
        Map<String, Object> map = new HashMap<>();
        map.put("n", themeNameId);
        map.put("tr", fromType);
        // clickType becomes the event type while the action stays click, so one event name covers
        // several market buttons.
        TLogUtils.getInstance(mContext).addEvent("market_event", clickType, "click", map);
    }

    public void analyticsTlogByPageIndex(int pageIndex, String clickType, String operateType){
        Map<String, Object> map = new HashMap<>();
        // The page index itself is not sent; it is mapped to its tab name first.
        map.put("c", ColorKeyCenterActivity.getTabNameByPageIndex(pageIndex));
        TLogUtils.getInstance(mContext).addEvent("market_event", clickType, operateType, map);
    }

    public void analyticsTlogOtherEvent(String otherEvent, String otherEventType, String opra){
        // The three strings are forwarded with no map, the same as in analyticsTlogEmojiEventMore.
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, opra);
    }

    public void analyticsTlogMenuEventItem(String otherEvent, String otherEventType, int pageIndex,
                                           String theme_id){
        Map<String, Object> map = new HashMap<>();
        // Both the page index and the theme id are sent, with no operation argument.
        map.put("p", "" + pageIndex);
        map.put("n", theme_id);
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, map);
    }
    public void analyticsTlogShortCutEventItem(String otherEvent, String otherEventType, int pageIndex){
        Map<String, Object> map = new HashMap<>();
        map.put("p", "" + pageIndex);
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, map);
    }

    public void analyticsTlogLayoutEventItem(String otherEvent, String otherEventType, String type, String opra){
        Map<String, Object> map = new HashMap<>();
        // The caller chooses the key as well as the value, so type and opra form a single entry.
        map.put(type, opra);
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, map);
    }

    public void analyticsTlogMenuEventMore(String otherEvent, String otherEventType){
        // The two-argument overload sends only the event name and type.
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType);
    }

    public void analyticsTlogEmojiEventMore(String otherEvent, String otherEventType, String opra){
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, opra);
    }

    public void analyticsTlogLanguageSwith(String otherEvent, String otherEventType, String language, String opra){
        Map<String, Object> map = new HashMap<>();
        // language goes under the key n, the key the market download event uses for a theme id.
        map.put("n", language);
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, opra, map);
    }

    public void analyticsTlogDictionaryDownloader(String otherEvent, String otherEventType, String opra, String language){
        Map<String, Object> map = new HashMap<>();
        // Here opra is the key and language the value, the reverse of analyticsTlogLanguageSwith,
        // so opra "x" with language "de" yields {x=de}.
        map.put(opra, language);
        TLogUtils.getInstance(mContext).addEvent(otherEvent, otherEventType, map);
    }
}
