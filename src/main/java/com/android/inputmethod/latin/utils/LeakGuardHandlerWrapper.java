package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds its owner weakly.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> mOwnerInstanceRef;

    public LeakGuardHandlerWrapper(final T ownerInstance) {
        super(Looper.getMainLooper());
        mOwnerInstanceRef = new WeakReference<>(ownerInstance);
    }

    public T getOwnerInstance() {
        return mOwnerInstanceRef.get();
    }
}
