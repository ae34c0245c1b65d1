/*
 * On each start, hands an activity-report handler to NetworkServices and records one
 * "initializations" event in the event store. The report handler logs an "active" event to two
 * analytics channels with a formatted timestamp, triggers a dictionary data download and raises
 * the active-day counter. It then stops the service for that start id on success or failure. The
 * stored event is written through the same EventDbOperator that EventsBatchService queries,
 * uploads and deletes through.
 */
package com.zalvilor.android.keyboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.network.NetworkServices;
import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.palettes.sticker.Event;
import com.zalvilor.android.keyboard.palettes.sticker.EventDbOperator;
import com.zalvilor.android.keyboard.settings.LanguageAndDictionary.DictionaryDownloaderManager;
import com.zalvilor.android.keyboard.utils.AppUtils;
import com.zalvilor.android.keyboard.utils.FilePreferenceUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;
import com.zalvilor.android.keyboard.utils.UmengAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LongRunningService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // insertEvent writes its row on this call whatever the outcome of the report.
        report(startId);
        insertEvent();
        return super.onStartCommand(intent, flags, startId);
    }

    public void insertEvent() {
        try {
            Event event = new Event();
            // A random UUID gives every start a distinct event id.
            event.setId(UUID.randomUUID().toString());
            event.setCollection("initializations");
            event.setCreate_at(AppUtils.getCurrentTime());
            // A JSONException from wrapEvent skips the insert and is only printed.
            event.setData(wrapEvent());
            EventDbOperator.insertEvent(this, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialized to a string because EventsBatchService parses it back with new JSONObject for the
     * batch "data" field. user_remote_id falls back to "" when no user_token is stored, and the
     * locale, device and location fields are always sent empty.
     */
    private String wrapEvent() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_remote_id", SharedPreferencesUtils.get("user_token", ""));
        jsonObject.put("user_locale", "");
        jsonObject.put("community_hostname", "prod.community.example");
        jsonObject.put("platform_name", "android");
        jsonObject.put("platform_version", AppUtils.getOSVersion());
        jsonObject.put("app_bundle_id", getPackageName());
        jsonObject.put("app_version", AppUtils.getVersionName(this));
        jsonObject.put("device_brand", "");
        jsonObject.put("device_model", "");
        jsonObject.put("lat", "");
        jsonObject.put("lng", "");
        return jsonObject.toString();
    }

    private void report(final int startId) {
        UpdateHandler updateHandler = new UpdateHandler(ImeApplication.getInstance()) {
            @Override
            public boolean doUpdateNow() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                Map mapParams = new HashMap<String, Object>();
                Date d = calendar.getTime();
                // Formats local time as yyyy-MM-dd HH:mm:ss; only the TLog call receives this map,
                // under report_time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mapParams.put("report_time", sdf.format(d));
                //umeng聚合用户上报
                UmengAnalytics.getInstance(ImeApplication.getInstance()).onEvent("active", "");
                //TLOG用户上报
                TLogUtils.getInstance(ImeApplication.getInstance()).addEvent("active", "", mapParams);
                //更新词库
                DictionaryDownloaderManager.getInstance().getDictionaryData(ImeApplication.getInstance());
                // 用户"活跃"天数加一
                FilePreferenceUtil.increaseLiveDay();
                // The handler's result is whatever the base UpdateHandler returns; the calls above
                // run regardless of it.
                return super.doUpdateNow();
            }

            @Override
            public void doUpdateSuccess() {
                super.doUpdateSuccess();
                // stopSelf(int) stops only when startId is the newest start, so overlapping starts
                // keep the service until the latest one finishes.
                stopSelf(startId);
            }

            @Override
            public void doUpdateFail() {
                super.doUpdateFail();
                stopSelf(startId);
            }
        };
        NetworkServices.getInstance().updateServices(updateHandler);
    }
}
