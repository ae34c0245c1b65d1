/*
 * Keeps one shared pool of four threads and runs each UpdateHandler's steps on it. The next step
 * is picked from the boolean results of checkUpdate and doUpdateNow. Up to four handlers run at
 * the same time, and getThreadPool exposes the same pool for other work.
 */
package com.zalvilor.android.keyboard.network;

import com.zalvilor.android.keyboard.utils.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs UpdateHandlers on worker threads; callers post their UI work to the global handler.
 */
public class NetworkServices {
    private static final String TAG = NetworkServices.class.getSimpleName();
    /**
     * Handlers submitted beyond four wait in the pool's queue until a thread is free.
     */
    private static final int POOL_SIZE = 4;
    private static NetworkServices sInstance;
    private final ScheduledExecutorService mThreadPool = Executors.newScheduledThreadPool(POOL_SIZE);

    /**
     * Synchronized, so first calls made at the same time still create only one instance and one
     * pool.
     */
    public static synchronized NetworkServices getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkServices();
        }
        return sInstance;
    }

    public void updateServices(final UpdateHandler handler) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.initForUpdate();
                    handler.doUpdateBefore();
                    // When checkUpdate returns false, checkUpdateFail runs and doUpdateNow is
                    // never called.
                    if (!handler.checkUpdate()) {
                        handler.checkUpdateFail();
                    } else if (handler.doUpdateNow()) {
                        handler.doUpdateSuccess();
                    } else {
                        handler.doUpdateFail();
                    }
                } catch (RuntimeException e) {
                    // the pool would drop it silently
                    DebugLog.loge(TAG, "update failed", e);
                }
            }
        });
    }

    public ScheduledExecutorService getThreadPool() {
        return mThreadPool;
    }
}
