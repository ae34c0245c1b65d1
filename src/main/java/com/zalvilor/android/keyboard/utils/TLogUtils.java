/*
 * Forwards event logging to a logging library that is reached only through reflection, so the
 * keyboard runs whether or not that library is on the classpath. getInstance lazily creates one
 * TLogUtils. Its constructor builds the shared Prototype, which looks up the HLogManager and NLog
 * classes and their static methods once, then calls init with the app key and channel from
 * resources. Every public method delegates to Prototype, which calls the looked-up static method
 * and prints any failure instead of throwing. A method that could not be found stays null, and
 * calls to it do nothing.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;

import com.zalvilor.android.keyboard.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * Description:the class help write log to service
 * how to use api
 * TLogUtils.getInstance(this).cacheEvent(), TLogUtils.getInstance(this).reportCache();
 * TLogUtils.getInstance(this).addEvent(), TLogUtils.getInstance(this).nLogSwitch();
 */
public class TLogUtils {

    /**
     * Single instance handed out by getInstance; it is built with the Context of the first call,
     * and Contexts passed on later calls are ignored.
     */
    private static TLogUtils sInstance;

    /**
     * Shared reflection holder, created lazily by getPrototype so the class and method lookups run
     * only once however many TLogUtils exist.
     */
    private static Prototype sPrototype = null;

    private Prototype getPrototype() {
        if (sPrototype == null) {
            sPrototype = new Prototype();
        }
        return sPrototype;
    }

    public static TLogUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TLogUtils(context);
        }
        return sInstance;
    }

    /**
     * Public, so each direct construction runs init again on the shared Prototype with the given
     * context.
     */
    public TLogUtils(Context context) {
        getPrototype().init(context);
    }

    public void cacheEvent(String module) {
        // Missing type and name are sent as empty strings.
        cacheEvent(module, "", "");
    }
    public void cacheEvent(String module, String type) {
        cacheEvent(module, type, "");
    }

    /**
     * cache event through HLogManager
     *
     * @param module The module of click
     * @param type The type of click
     * @param name String type name, optional
     */
    public void cacheEvent(String module, String type, String name) {
        getPrototype().cacheEvent(module, type, name);
    }

    public void addEvent(String module) {
        addEvent(module, "");
    }

    public void addEvent(String module, String type) {
        addEvent(module, type, "");
    }

    public void addEvent(String module, String type, String name) {
        addEvent(module, type, name, null);
    }

    public void addEvent (String module, String type, Map<String, Object> infoMap) {
        addEvent(module, type, "", infoMap);
    }

    public void addEvent(String module, String type, String name, Map<String, Object> infoMap) {
        // needCache defaults to true for every overload that does not take it.
        addEvent(module, type, name, infoMap, true);
    }

    /**
     * @param module The module of click
     * @param type The type of click
     * @param name String type name, optional
     * @param infoMap Map<String, Object>, optional
     * @param needCache passed on to HLogManager.addEvent
     *
     */
    public void addEvent(String module, String type, String name, Map<String, Object> infoMap, boolean needCache) {
        // Prototype.addEvent takes needCache and infoMap first; the reordering matches its own
        // signature, not the library's.
        getPrototype().addEvent(needCache, infoMap, module, type, name);
    }

    public void reportCache() {
        getPrototype().reportCache();
    }

    public void nLogSwitch() {
        getPrototype().nLogSwitch();
    }

    private static class Prototype {

        /**
         * All are static and set only by the Prototype constructor; any lookup that fails leaves
         * its field null, and invokeStaticMethod then skips the call.
         */
        private static Class<?> mHLogManager;
        private static Method mInitMethod;
        private static Method mAddEventMethod;
        private static Method mCacheEventMethod;
        private static Method mNLogSwitchMethod;
        private static Method mReportCacheMethod;

        public Prototype() {
            try {
                // If one of these three classes is missing, Class.forName throws and the empty
                // catch leaves every Method field null, so all logging calls become no-ops.
                mHLogManager = Class.forName("com.tcl.tlog.manager.HLogManager");
                Class<?> resultClass = Class.forName("com.tcl.tlog.manager.HLogManager$Result");
                Class<?> nLogClass = Class.forName("com.tcl.tlog.nlog.NLog");

                mReportCacheMethod = getMethod(mHLogManager, "reportCache");
                mNLogSwitchMethod = getMethod(nLogClass, "nLogSwitch", boolean.class);
                mCacheEventMethod = getMethod(mHLogManager, "cacheEvent", String.class, String.class, String.class);
                mInitMethod = getMethod(mHLogManager, "init", Context.class, String.class, String.class, String.class);
                // The fifth parameter is the library's Result type, which addMapToResult builds
                // from the caller's info map.
                mAddEventMethod = getMethod(mHLogManager, "addEvent", String.class, String.class, String.class, String.class, resultClass, boolean.class);
            } catch (Exception e) {
            }
        }

        public void init(Context context) {
            // In debug builds the key gets a "test" prefix, e.g. a resource key "abc" becomes
            // "testabc".
            String appKey = (DebugLog.isDebug() ? "test" : "") + context.getString(R.string.hlog_app_key);

            // Arguments follow the looked-up init(Context, String, String, String): the context,
            // the app's cache directory path, the app key and the channel string.
            invokeStaticMethod(mInitMethod,
                    context,
                    context.getCacheDir().getPath(),
                    appKey,
                    context.getString(R.string.channel));
        }

        public void cacheEvent(String module, String type, String name) {
            invokeStaticMethod(mCacheEventMethod, module, type, name);
        }

        public void addEvent(boolean needCache, Map<String, Object> infoMap, String module, String type, String name) {
            try {
                // Looked up on every call; if the class is absent the event is dropped after its
                // stack trace is printed.
                Class resultBuilderClass = Class.forName("com.tcl.tlog.manager.HLogManager$ResultBuilder");
                Object resultBuilder = addMapToResult(resultBuilderClass, infoMap);
                // The third string argument is always empty; resultBuilder here holds the built
                // Result, or null when building failed.
                invokeStaticMethod(mAddEventMethod, module, type, "", name, resultBuilder, needCache);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

        /**
         * Creates a builder through its no-argument constructor, adds each map entry with
         * addEventToResult, then calls build. A null or empty map yields a Result with no entries,
         * and any reflection failure returns null.
         */
        public Object addMapToResult(Class resultBuilderClass, Map<String, Object> infoMap) {
            Object resultBuilder = null;
            Object resultObject = null;
            try {
                resultBuilder = resultBuilderClass.newInstance();
                Method buildMethod = resultBuilderClass.getDeclaredMethod("build");
                if(infoMap != null && infoMap.size() > 0){
                    Iterator<String> iterator = infoMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object object = infoMap.get(key);
                        addEventToResult(resultBuilder, key, object);
                    }
                }
                resultObject = buildMethod.invoke(resultBuilder);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return resultObject;
        }

        private void addEventToResult(Object resultBuilder, String key, Object object) {
            try {
                // The add overload is chosen by the value's runtime class, so a value whose exact
                // class has no matching add (for example a subclass, or a boxed type where the
                // builder takes a primitive) is dropped with a stack trace; a null value, which has
                // no class, is skipped.
                if (object == null) {
                    return;
                }
                Method addMethod = resultBuilder.getClass().getDeclaredMethod("add", String.class, object.getClass());
                addMethod.invoke(resultBuilder, key, object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        public void nLogSwitch() {
            // Passes whether the build is in debug mode as the switch's single boolean argument.
            invokeStaticMethod(mNLogSwitchMethod, DebugLog.isDebug());
        }

        public void reportCache() {
            invokeStaticMethod(mReportCacheMethod);
        }

        /**
         * getDeclaredMethod matches only methods declared on that class itself, not inherited
         * ones; a missing method prints a trace and returns null.
         */
        private Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
            Method method = null;
            try {
                method = clazz.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return method;
        }

        /**
         * The targets are static, so null is passed as the receiver; any exception, including one
         * thrown inside the library, is printed and not rethrown.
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
