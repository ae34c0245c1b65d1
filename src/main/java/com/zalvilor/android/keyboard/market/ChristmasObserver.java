/*
 * Lazily created singleton that keeps a list of snow-finish listeners. doOnFinish calls onFinish
 * on each registered listener. doOnRelease calls onListenerRelease on each one, then clears the
 * list and marks the observer released, after which new registrations are ignored. releaseObserver
 * drops the singleton reference, so the next getChristmasInstance call builds a fresh, unreleased
 * observer with an empty list.
 */
package com.zalvilor.android.keyboard.market;

import java.util.ArrayList;
import java.util.List;

public class ChristmasObserver {
    private static ChristmasObserver mChristmasObserver;
    // 判断是否被释放
    private boolean mIsRelease = false;
    private boolean mIsShouldRelease = false;
    private List<onSnowFinishListener> mList;

    private ChristmasObserver() {
        mList = new ArrayList<>();
        mIsRelease = false;
    }

    public static ChristmasObserver getChristmasInstance() {
        // Created on first request; no synchronisation guards this check.
        if (mChristmasObserver == null)
            mChristmasObserver = new ChristmasObserver();
        return mChristmasObserver;
    }

    public void addOnSnowFinishListener(onSnowFinishListener pOnSnowFinishListener) {
        // After release, additions are silently dropped until a new instance is obtained.
        if (mList == null || mIsRelease)
            return;
        mList.add(pOnSnowFinishListener);
    }

    public void doOnFinish() {
        if (mList.isEmpty())
            return;
        for (onSnowFinishListener listener : mList) {
            // Listeners run in registration order; they must not add to the list here, or
            // ArrayList's iterator throws ConcurrentModificationException.
            listener.onFinish();
        }
    }

    public void doOnRelease() {
        if (!mList.isEmpty()) {
            for (onSnowFinishListener pOnSnowFinishListener : mList) {
                pOnSnowFinishListener.onListenerRelease();
            }
        }
        release();
    }

    public void release() {
        mList.clear();
        mIsRelease = true;
    }

    public List getList() {
        return mList;
    }

    public boolean isRelease() {
        return mIsRelease;
    }

    public boolean isShouldRelease() {
        return mIsShouldRelease;
    }

    public void setIsShouldRelease(boolean pIsShouldRelease) {
        mIsShouldRelease = pIsShouldRelease;
        // Release runs whatever value is passed, including false.
        doOnRelease();
    }

    public void releaseObserver() {
        if (mChristmasObserver != null) {
            mChristmasObserver = null;
        }
    }

    public interface onSnowFinishListener {

        void onFinish();

        void onListenerRelease();
    }
}
