/*
 * Application entry point that sets up process-wide state once per process start. onCreate stores
 * a static instance and creates five private directories, exposing their paths as public fields.
 * It then seeds default theme and sound settings on first run or after an upgrade and posts the
 * Facebook and AppsFlyer setup 1.5 seconds later on a GlobalHandler. Finally it starts log
 * reporting and schedules two repeating service alarms. getUserToken separately returns a token
 * cached in shared preferences, or fetches one with a blocking HTTP POST and stores it.
 */
package com.zalvilor.android.keyboard.base;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zalvilor.android.keyboard.network.NameValuePair;
import com.zalvilor.android.keyboard.network.Network;
import com.zalvilor.android.keyboard.preference.SoundPreference;
import com.zalvilor.android.keyboard.preference.ThemePreference;
import com.zalvilor.android.keyboard.service.EventsBatchService;
import com.zalvilor.android.keyboard.service.LongRunningService;
import com.zalvilor.android.keyboard.utils.AppsFlyerUtils;
import com.zalvilor.android.keyboard.utils.Constans;
import com.zalvilor.android.keyboard.utils.DebugLog;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeApplication extends Application {
    private static final String TAG = ImeApplication.class.getSimpleName();
    private static final int DELAY_TIME = 1500;

    private GlobalHandler mGlobalHandler;

    //异步任务动态加载的 dex 路径 皮肤
    public String mSkinDexPath;

    //Emoji
    public String mEmojiDexPath;

    //键盘音效
    public String mSoundDexPath;

    //字体
    public String mFontDexPath;

    //自定义贴纸
    public String mStickerDexPath;

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ImeApplication mInstance;
    public static ImeApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that the rest of onCreate, and the getInstance() call inside getUserToken,
        // can reach this instance.
        mInstance = this;

        // getDir creates the directory if it is missing, naming it with an app_ prefix inside the
        // app's private data directory; the same holds for the four paths below.
        mSkinDexPath = this.getDir("skin", Context.MODE_PRIVATE)
                .getAbsolutePath();

        mEmojiDexPath = this.getDir("emoji", Context.MODE_PRIVATE)
                .getAbsolutePath();

        mSoundDexPath = this.getDir("sound", Context.MODE_PRIVATE)
                .getAbsolutePath();

        mFontDexPath = this.getDir("font", Context.MODE_PRIVATE)
                .getAbsolutePath();

        mStickerDexPath = this.getDir("sticker", Context.MODE_PRIVATE)
                .getAbsolutePath();
        initDefaultThemeRes();

        // Must exist before postDelayed is called; with DELAY_TIME of 1500 ms the SDK setup runs
        // only after onCreate has returned.
        mGlobalHandler = new GlobalHandler();
        //初始化 facebook sdk
        mGlobalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFacebookSdk();
                //初始化 facebookSDk 后再初始化 AppsFlyer Sdk
                initAppsFlyerSdk();
            }
        }, DELAY_TIME);
        TLogUtils.getInstance(this).nLogSwitch();
        TLogUtils.getInstance(this).reportCache();
        regsiterReport();

    }

    private void initAppsFlyerSdk() {
        //自动打点
        AppsFlyerUtils.getInstance().initAppsFlyerSdk();
    }

    private void initFacebookSdk() {
        //自动打点
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public GlobalHandler getGloableHandler() {
        return mGlobalHandler;
    }

    /**
     * synchronized, so concurrent callers run one at a time, and a second caller re-reads the
     * preference after the first has stored a token and skips the network call. Without a stored
     * token it posts device and app parameters to TOKEN_URL and reads data.tk from the JSON reply.
     * If the request fails, the reply is empty, data is missing or tk is empty, nothing is saved
     * and the empty value is returned, so the next call tries again.
     */
    public synchronized String getUserToken() {
        String token = (String) SharedPreferencesUtils.get("user_token", "");
        if (TextUtils.isEmpty(token)) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new NameValuePair("v", "1.4.2"));
            params.add(new NameValuePair("dit", "0"));

            params.add(new NameValuePair("mi", PhoneUtil.getPhoneIMSI(getApplicationContext())));
            String userId = (String) SharedPreferencesUtils.get("user_id", "0");
            params.add(new NameValuePair("u", userId));
            params.add(new NameValuePair("pn", getInstance().getPackageName()));
            try {
                String response = Network.doHttpPost(getApplicationContext(), Constans.TOKEN_URL, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject dataObj = new JSONObject(response);
                    token = dataObj.getJSONObject("data").optString("tk");
                    if (!TextUtils.isEmpty(token)) {
                        SharedPreferencesUtils.put("user_token", token);
                    }
                }
            } catch (SecurityException | JSONException | IOException e) {
                e.printStackTrace();
                DebugLog.loge(TAG, "can not get token");
            }

        }
        return token;
    }

    /**
     * Driven by the preference keys first_use, last_version_code and copy_custom_theme. Defaults
     * are reinstalled on first use or when the installed versionCode is higher than the stored
     * one: stored 10 and installed 11 reinstalls, while stored 11 and installed 11 does not.
     * last_version_code is rewritten on every run.
     */
    private synchronized void initDefaultThemeRes() {
        boolean isFirst = (boolean) SharedPreferencesUtils.get("first_use", true);
        int currentCode = 0;
        try {
            PackageManager pkgMng = getPackageManager();
            PackageInfo pkgInfo = pkgMng.getPackageInfo(getPackageName(), 0);
            currentCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (isFirst) {
            ThemePreference.initDefaultTheme();
            SoundPreference.initDefaultSound();
            SharedPreferencesUtils.put("first_use", false);
            SharedPreferencesUtils.put("last_version_code", currentCode);
        } else {
            int lastVersionCode = (int) SharedPreferencesUtils.get("last_version_code", 0);
            if (lastVersionCode < currentCode) {
                ThemePreference.initDefaultTheme();
                SoundPreference.initDefaultSound();
            }
            SharedPreferencesUtils.put("last_version_code", currentCode);
        }

        //判断是否初始化过自定义主题的列表
        boolean haveCopyCustomTheme = (boolean) SharedPreferencesUtils.get("copy_custom_theme", false);
        // Independent of the version checks above: the custom theme list is set up only while
        // copy_custom_theme is unset, and nothing here resets that flag on upgrade.
        if (!haveCopyCustomTheme) {
            ThemePreference.initDefaultCustomTheme();
            SharedPreferencesUtils.put("copy_custom_theme", true);
        }
    }
    /**
     * Anchors both alarms at the next 01:00 local time. At 14:30 today's 01:00 is past, so the
     * anchor moves to 01:00 tomorrow. At 00:20 it stays at 01:00 today. At exactly 01:00:00.000
     * the difference is 0, not negative, so today is kept.
     */
    void regsiterReport(){

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long nowMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if(calendar.getTimeInMillis() - nowMillis < 0){
            calendar.add(Calendar.DAY_OF_MONTH,1);
        }
        Intent activeIntent = new Intent(this, LongRunningService.class);
        // Both PendingIntents use request code 0 but target different services, so they stay
        // distinct. An alarm set with an equal PendingIntent replaces the earlier one, so running
        // this on every process start does not pile up duplicate alarms.
        PendingIntent pi = PendingIntent.getService(this, 0, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 24*3600*1000 = 86,400,000 ms, so LongRunningService is started once a day.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24*3600*1000, pi);


        Intent eventIntent = new Intent(this, EventsBatchService.class);
        PendingIntent eventPending = PendingIntent.getService(this, 0, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Starts 5 minutes after the anchor (01:05) and repeats every 6*3600*1000 = 21,600,000 ms,
        // so roughly at 01:05, 07:05, 13:05 and 19:05.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+5*60*1000, 6*3600*1000, eventPending);
    }
}
