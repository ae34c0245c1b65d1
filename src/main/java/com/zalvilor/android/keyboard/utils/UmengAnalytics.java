/*
 * Sends analytics calls to the MobclickAgent library through reflection, so calls do nothing when
 * the library or one of its methods is absent. getInstance keeps one UmengAnalytics and replaces
 * its stored Context on every call, so later calls report against the most recent Context. The
 * shared Prototype looks up MobclickAgent's static methods once. In non-debug builds, the first
 * construction also starts the library with a config built from the key and channel string
 * resources. Events are sent only outside debug builds, while resume, pause and page calls are
 * forwarded in any build.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Description:umeng analytics class, send log to service.
 * MobclickAgent.onResume(mContext), MobclickAgent.onPause(mContext)
 *  Map<String, String> event = new HashMap<String, String>();, MobclickAgent.onEvent(mContext, "main_setting", event);
 *  MobclickAgent.onEvent(mContext, "main_setting");
 */

public class UmengAnalytics {

    private static UmengAnalytics sInstance;

    private static Prototype sPrototype = null;

    /**
     * Context used by onResume, onPause and onEvent; always the one from the latest getInstance
     * call.
     */
    private Context mContext;

    private Prototype getPrototype() {
        if (sPrototype == null) {
            sPrototype = new Prototype();
        }
        return sPrototype;
    }

    public static UmengAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UmengAnalytics(context);
        }
        // Set on every call, even when the instance already existed.
        sInstance.mContext = context;
        return sInstance;
    }

    private UmengAnalytics(Context context) {
        // Debug builds skip startup, but the Prototype is still created lazily by the other
        // methods.
        if (!DebugLog.isDebug()) {
            getPrototype().init(context);
        }
    }

    public void onResume() {
        // Forwarded in debug builds too, unlike onEvent.
        getPrototype().onResume(mContext);
    }

    public void onPause() {
        getPrototype().onPause(mContext);
    }

    public void onPageStart(String page) {
        getPrototype().onPageStart(page);
    }

    public void onPageEnd(String page) {
        getPrototype().onPageEnd(page);
    }

    public void onEvent(String type, Map<String, String> map) {
        if (!DebugLog.isDebug()) {
            getPrototype().onEvent(mContext, type, map);
        }
    }


    public void onEvent(String type, String label) {
        if (!DebugLog.isDebug()) {
            // A null or empty label selects onEvent(Context, String); e.g. ("click", "") sends
            // only "click", while ("click", "ok") sends both strings.
            if (TextUtils.isEmpty(label)) {
                getPrototype().onEvent(mContext, type);
            } else {
                getPrototype().onEvent(mContext, type, label);
            }
        }
    }

    private static class Prototype {

        private static Class<?> mMobClickAgentClass;
        private static Method mResumeMethod;
        private static Method mPauseMethod;
        private static Method mPageStartMethod;
        private static Method mPageEndMethod;
        private static Method mOnEventMethod;
        /**
         * mOneEventMethod takes a Context and type; mTwoEventMethod also takes a label string.
         */
        private static Method mOneEventMethod;
        private static Method mTwoEventMethod;
        private static Method mStartWithConfigureMethod;
        private static Class<?> mUMAnalyticsConfigClass;

        public Prototype() {
            try {
                // If either class is missing, the empty catch leaves every Method field null and
                // all calls become no-ops; init also skips, since it checks the config class
                // first.
                mMobClickAgentClass = Class.forName("com.umeng.analytics.MobclickAgent");
                mUMAnalyticsConfigClass = Class.forName("com.umeng.analytics.MobclickAgent$UMAnalyticsConfig");

                mStartWithConfigureMethod = getDeclaredMethod(mMobClickAgentClass, "startWithConfigure", mUMAnalyticsConfigClass);
                mOnEventMethod = getDeclaredMethod(mMobClickAgentClass, "onEvent", Context.class, String.class, Map.class);
                mOneEventMethod = getDeclaredMethod(mMobClickAgentClass, "onEvent", Context.class, String.class);
                mTwoEventMethod = getDeclaredMethod(mMobClickAgentClass, "onEvent", Context.class, String.class, String.class);
                mResumeMethod = getDeclaredMethod(mMobClickAgentClass, "onResume", Context.class);
                mPauseMethod = getDeclaredMethod(mMobClickAgentClass, "onPause", Context.class);
                mPageStartMethod = getDeclaredMethod(mMobClickAgentClass, "onPageStart", String.class);
                mPageEndMethod = getDeclaredMethod(mMobClickAgentClass, "onPageEnd", String.class);
            } catch (Exception e) {
            }
        }

        private void init(Context context) {
            try {
                if (mUMAnalyticsConfigClass != null) {
                    // getConstructor finds only a public constructor; a missing one is caught
                    // below as NoSuchMethodException.
                    Constructor umAnalyticsConfigConstructor = mUMAnalyticsConfigClass.getConstructor(Context.class, String.class, String.class);

                    Object object = umAnalyticsConfigConstructor.newInstance(context, context.getString(R.string.umeng_key), context.getString(R.string.channel));
                    // startWithConfigure is static, so Method.invoke ignores the receiver argument
                    // passed here.
                    mStartWithConfigureMethod.invoke(mMobClickAgentClass, object);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        private void onResume(Context context) {
            invokeStaticMethod(mResumeMethod, context);
        }

        private void onPause(Context context) {
            invokeStaticMethod(mPauseMethod, context);
        }

        private void onPageStart(String string) {
            invokeStaticMethod(mPageStartMethod, string);
        }

        public void onPageEnd(String string) {
            invokeStaticMethod(mPageEndMethod, string);
        }

        private void onEvent(Context context, String type, Map<String, String> map) {
            invokeStaticMethod(mOnEventMethod, context, type, map);
        }

        private void onEvent(Context context, String type) {
            invokeStaticMethod(mOneEventMethod, context, type);
        }

        public void onEvent(Context context, String type, String label) {
            invokeStaticMethod(mTwoEventMethod, context, type, label);
        }

        /**
         * Matches only methods declared on MobclickAgent itself; a missing one prints a trace and
         * yields null.
         */
        private Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
            Method method = null;
            try {
                method = clazz.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return method;
        }

        /**
         * Static targets get a null receiver; any failure is printed and swallowed, so analytics
         * calls never throw into callers.
         */
        private void invokeStaticMethod(Method method, Object... args) {
            if (method != null) {
                try {
                    method.invoke(null, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
