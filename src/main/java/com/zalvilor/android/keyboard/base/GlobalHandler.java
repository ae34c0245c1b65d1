/*
 * Handler built on LeakGuardHandlerWrapper whose owner is just a fresh placeholder Object.
 */
package com.zalvilor.android.keyboard.base;

import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;

public class GlobalHandler  extends LeakGuardHandlerWrapper<Object> {
    public GlobalHandler() {
        super(new Object());
    }
}
