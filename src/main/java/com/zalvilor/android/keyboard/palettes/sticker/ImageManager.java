/*
 * Lazily created singleton that hands runnables, such as image copy tasks, to the thread pool
 * taken from NetworkServices, so they share its threads.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import com.zalvilor.android.keyboard.network.NetworkServices;

import java.util.concurrent.ScheduledExecutorService;

public class ImageManager {
    private final ScheduledExecutorService THREAD_POOL_EXECUTOR;

    private static ImageManager sInstance;

    private ImageManager() {
        THREAD_POOL_EXECUTOR = NetworkServices.getInstance().getThreadPool();
    }

    public static ImageManager getsInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    public void push(Runnable r) {
        // The returned Future is dropped, so an exception thrown by the task does not reach the
        // caller.
        THREAD_POOL_EXECUTOR.submit(r);
    }
}
