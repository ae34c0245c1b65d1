/*
 * Holds one sound-pack row: the BaseInfo fields plus use_type, which SoundDbOperator reads and
 * writes, and a play-icon flag for list screens that is never stored.
 */
package com.zalvilor.android.keyboard.sound;

import com.zalvilor.android.keyboard.base.BaseInfo;

/**
 * 系列表信息类
 * 
 */
public class SoundInfo extends BaseInfo {
    /**
     * Passing this id to CustomSoundManager.switchSoundById turns keypress sound off.
     */
    public static final int SILENCE_ID = -1;

    public static final int CANNOTUSE = 0; // 不可使用

    public static final int CANUSE = 1; // 可以使用

    public static final int LODINGPLAY = 2; // 正在播放中

    public static final int PREPAREUSE = 3; // 准备播放

    private boolean mIsShowPlay; // 用于List页面设置图标，所以放在这里了

    /**
     * Stored in the use_type column; queryDownloadedList returns only rows where it equals 1, the
     * same value as CANUSE.
     */
    private int mUseType;
    
    public boolean isShowPlay() {
        return mIsShowPlay;
    }

    public void setIsShowPlay(boolean isshowPlay) {
        this.mIsShowPlay = isshowPlay;
    }

    public int getUseType() {
        return mUseType;
    }

    public void setUseType(int useType) {
        this.mUseType = useType;
    }

}
