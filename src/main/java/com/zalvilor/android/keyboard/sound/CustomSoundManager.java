/*
 * Plays keyboard click sounds and haptic feedback, choosing between a downloaded sound pack and
 * the platform's built-in key effects. Construction and switchSoundById both run isSelfSound and
 * then initData. isSelfSound reads the selected row through SoundDbOperator and sets mIsSelfEnable
 * and mPath. initData then fills mArray with one id per sound kind. playSound maps a key code to
 * one of the four kinds and plays it through mSoundPool or AudioManager, while playText loads and
 * plays a single clip on a second pool. Settings arrive through onSettingsChanged, which must come
 * before performHapticFeedback, and they drive the volume and the cached sound-on flag.
 */
package com.zalvilor.android.keyboard.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.common.FileUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;

import java.util.HashMap;
import java.util.Map;

/**
 * 按键声音管理类 使用方法： 1.初始化 ：CustomSoundManager.getVoiceManagerInstances
 * 2.播放声音：playSound（key）
 */
public class CustomSoundManager {

    /** 声音的质量 */
    private static final int SOUND_QUALITY = 5;

    /** 同一时间播放声音的流的数量 */
    private static final int MAX_STREAM = 10;

    /** 输书声 voive */
    public static final int WRITERVOICE = 1;

    /** 删除声 voive */
    public static final int DELETEVOICE = 2;

    /** 回车 voive */
    public static final int ENTERVOICE = 3;

    /** 空格 voive */
    public static final int SPACEVOICE = 4;

    /** 默认配置表的ID */
    public static final int SOUND_ID_COLORKEY_DEFAULT = 1;
    
    /** 默认的声音的数量 */
    public static final int SOUND_DEFAULT_NUMBER = 4;

    /** 静音id */
    private static final int SILENCEVOICE = -1;

    /** 声音路径 */
    private String mPath;

    /** 播放根据不同键码来初始化不同因子等 */
    private static final int DEFAULT_PRIORITY = 1;

    /**
     * Rate passed to SoundPool.play; 1 plays at normal speed.
     */
    private static final int DEFAULT_RATE = 1;

    /**
     * Loop count passed to SoundPool.play; 0 plays each clip once.
     */
    private static final int DEFAULT_LOOP = 0;

    private static final int DEFAULT_LEFTORRIGHT = 1;

    /**
     * Kept from the first getVoiceManagerInstances call and used for system services, preferences
     * and database queries.
     */
    private Context mContext;

    private SoundPool mSoundPool;// 播放输入内容的声音池

    private SoundPool mTextSoundPool;// 播放提示内容的声音池

    private AudioManager mAudioManager;

    /**
     * Keyed by WRITERVOICE to SPACEVOICE. Values are SoundPool sample ids when mIsSelfEnable is
     * true and AudioManager effect constants otherwise, and playSound reads them only when all
     * four are present.
     */
    private SparseArray<Integer> mArray;

    /**
     * Lookup from clip folder path to text-pool sample id, read by playText; a path not found here
     * is loaded from disk on that call.
     */
    private Map<String, Integer> mTextMap = new HashMap<String, Integer>();

    /**
     * Single shared instance, created by the first getVoiceManagerInstances call.
     */
    private static CustomSoundManager sCustomSoundManager;

    /**
     * Appended to mPath to form each clip's file, for example mPath plus /voice_writer.ogg;
     * playText also uses this writer name.
     */
    private static final String mWriterVoice = "/voice_writer.ogg"; // 通用的声音路径

    private static final String mDeleteVoice = "/voice_delete.ogg"; // 通用的声音路径

    private static final String mEnterVoice = "/voice_enter.ogg"; // 通用的声音路径

    private static final String mSpaceVoice = "/voice_space.ogg"; // 通用的声音路径

    /**
     * Row returned by the last isSelfSound call, kept even when its file is missing so initData
     * can fall back to system effects.
     */
    private SoundInfo mSoundInfo;// 如果资源为自己写入

    private boolean mIsSelfEnable = false;// 是自己写入的资源吗？

    private SettingsValues mSettingsValues;

    /**
     * Cached result of reevaluateIfSoundIsOn; it is false until onSettingsChanged or
     * onRingerModeChanged runs.
     */
    private boolean mSoundOn;

    private int mSoundId;// 如果配置表是自己写入的话

    /**
     * isSelfSound must run before initData, because initData reads the mIsSelfEnable flag and
     * mPath that it sets.
     */
    private CustomSoundManager(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_SYSTEM, SOUND_QUALITY);
        mTextSoundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_SYSTEM, SOUND_QUALITY);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mIsSelfEnable = isSelfSound();
        initData();
    }

    /**
     * Only the first caller's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static CustomSoundManager getVoiceManagerInstances(Context context) {
        if (sCustomSoundManager == null) {
            sCustomSoundManager = new CustomSoundManager(context);
        }
        return sCustomSoundManager;
    }

    /**
     * Rebuilds the map from scratch on each call. With no selected row at all, neither branch
     * fills it, so playSound stays silent on the system-effect path.
     */
    private void initData() {
        mArray = new SparseArray<Integer>();
        // Each load returns a sample id at once while decoding continues in the background.
        if (mIsSelfEnable) {
            mArray.put(WRITERVOICE, mSoundPool.load(mPath + mWriterVoice, DEFAULT_PRIORITY));
            mArray.put(DELETEVOICE, mSoundPool.load(mPath + mDeleteVoice, DEFAULT_PRIORITY));
            mArray.put(ENTERVOICE, mSoundPool.load(mPath + mEnterVoice, DEFAULT_PRIORITY));
            mArray.put(SPACEVOICE, mSoundPool.load(mPath + mSpaceVoice, DEFAULT_PRIORITY));
        } else {
            // Reached when a selected row exists but its file does not, so the platform key-click
            // effects stand in for the four sounds.
            if (mSoundInfo != null) {
                // 使用系统按键音效
                mArray.put(WRITERVOICE, AudioManager.FX_KEYPRESS_STANDARD);
                mArray.put(DELETEVOICE, AudioManager.FX_KEYPRESS_DELETE);
                mArray.put(ENTERVOICE, AudioManager.FX_KEYPRESS_RETURN);
                mArray.put(SPACEVOICE, AudioManager.FX_KEYPRESS_SPACEBAR);
            }
        }
    }

    /**
     * 播放提示音
     * 
     * @param path
     */
    public void playText(String path) {
        // A known path reuses its sample id. An unknown path is loaded from path plus the writer
        // clip name, and the listener plays it once decoding finishes.
        int voiceId = SILENCEVOICE;
        if (mTextMap.get(path) != null) {
            voiceId = mTextMap.get(path);
        } else {
            voiceId = mTextSoundPool.load(path + mWriterVoice, DEFAULT_PRIORITY);
            // SoundPool holds one completion listener, so each new load replaces the previous one.
            mTextSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    mTextSoundPool.play(sampleId, getSettingsVolume(), getSettingsVolume(),
                            DEFAULT_PRIORITY, DEFAULT_LOOP, DEFAULT_RATE);
                }
            });
        }
        // Runs on both branches, with the settings volume used for left and right alike.
        mTextSoundPool.play(voiceId, getSettingsVolume(), getSettingsVolume(), DEFAULT_PRIORITY,
                DEFAULT_LOOP, DEFAULT_RATE);
    }

    /**
     * Example: ' ' picks SPACEVOICE, Keyboard.KEYCODE_DELETE picks DELETEVOICE, '\n' picks
     * ENTERVOICE, and 'a' falls through to WRITERVOICE.
     */
    public void playSound(int primaryCode) {
        int voice;
        switch (primaryCode) {
            case ' ':
                voice = SPACEVOICE;
                break;
            case Keyboard.KEYCODE_DELETE:
                voice = DELETEVOICE;
                break;
            case '\n':
                voice = ENTERVOICE;
                break;
            default:
                voice = WRITERVOICE;
                break;
        }
        int voiceId = SILENCEVOICE;
        // Ids are used only when all four kinds are mapped; an empty or partly filled map leaves
        // SILENCEVOICE.
        if (mArray.size() == SOUND_DEFAULT_NUMBER) {
            voiceId = mArray.get(voice);
        }
        // Custom packs play through mSoundPool. Otherwise the value is a system effect constant
        // handed to AudioManager.
        if (mIsSelfEnable) {
            mSoundPool.play(voiceId, getSettingsVolume(), getSettingsVolume(), DEFAULT_PRIORITY,
                    DEFAULT_LOOP, DEFAULT_RATE);
        } else {
            if (voiceId != SILENCEVOICE) {
                mAudioManager.playSoundEffect(voiceId, getSettingsVolume());
            }
        }
    }

    /**
     * 开启自定义声音
     * 
     * @param voiceId
     */
    public void switchSoundById(int voiceId) {
        // Choosing SoundInfo.SILENCE_ID turns the keypress-sound preference off; any other id
        // turns it on if it was off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (voiceId == SOUND_ID_COLORKEY_DEFAULT) {
            mIsSelfEnable = false;
        }
        if (voiceId == SoundInfo.SILENCE_ID) {
            Settings.writeKeypressSoundEnabled(prefs, false);
        } else {
            boolean sound = Settings.readKeypressSoundEnabled(prefs, mContext.getResources());
            if (!sound) {
                Settings.writeKeypressSoundEnabled(prefs, true);
            }
        }
        // The selection must be written before initKeyboardSound, since isSelfSound reads the
        // selected row back from the database.
        SoundDbOperator.setSelected(mContext, voiceId);
        initKeyboardSound();
    }

    /**
     * 初始化键盘声音选中
     */
    private void initKeyboardSound() {
        mIsSelfEnable = isSelfSound();
        initData();
    }

    /** 释放SoundPool */
    public void releaseSound() {
        // After release the pool can no longer load or play clips.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * 是自己的声音资源？
     * 
     * @return
     */
    private boolean isSelfSound() {
        // Sets mSoundInfo and mSoundId from the selected row, and sets mPath only when that row's
        // file exists.
        mSoundInfo = SoundDbOperator.querySelectedSound(mContext);
        if (mSoundInfo != null) {
            mSoundId = mSoundInfo.getId();
            // A missing file makes the pack unusable. Only rows with ids above the default id 1
            // are deleted, so the default row survives.
            if (!FileUtils.isFileExists(mSoundInfo.getFilePath())) {
                // 如果文件不存在并且Id值大于默认ID则删除该记录
                if (mSoundId > SOUND_ID_COLORKEY_DEFAULT) {
                    SoundDbOperator.deleteByVoiceId(mContext, mSoundId);
                }
                return false;
            }
            mPath = mSoundInfo.getFilePath();
            return true;
        }
        return false;

    }

    private boolean reevaluateIfSoundIsOn() {
        // Sound counts as on only when settings are present, their sound switch is set and the
        // ringer is in normal mode; silent or vibrate mode yields false.
        return mSettingsValues != null && mSettingsValues.mSoundOn && mAudioManager != null
                && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 震动
     * 
     * @param milliseconds
     */
    public void vibrate(long milliseconds, Vibrator vibrator) {
        if (vibrator == null) {
            return;
        }
        vibrator.vibrate(milliseconds);
    }

    /**
     * 执行点击键盘后的震动效果
     * 
     * @param viewToPerformHapticFeedbackOn
     */
    public void performHapticFeedback(View viewToPerformHapticFeedbackOn,
            Vibrator vibrator) {
        // mSettingsValues is read without a null check, so onSettingsChanged must have run first.
        // A duration of 0 or more vibrates for that many milliseconds, so 25 gives a 25 ms buzz. A
        // negative duration asks the view for the system keyboard-tap effect, ignoring the global
        // haptic setting.
        if (mSettingsValues.mVibrateOn) {
            if (mSettingsValues.mKeypressVibrationDuration >= 0) {
                vibrate(mSettingsValues.mKeypressVibrationDuration, vibrator);
            } else if (viewToPerformHapticFeedbackOn != null) {
                // Go ahead with the system default.
                viewToPerformHapticFeedbackOn.performHapticFeedback(
                        HapticFeedbackConstants.KEYBOARD_TAP,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
        
    }

    /**
     * 当按键设置修改的时候回调
     * 
     * @param settingsValues
     */
    public void onSettingsChanged(SettingsValues settingsValues) {
        // The values are stored first so that reevaluateIfSoundIsOn reads the new sound switch.
        mSettingsValues = settingsValues;
        mSoundOn = reevaluateIfSoundIsOn();
    }

    /** 根据铃声模式是否是正常模式判断是否开启音效 */
    public void onRingerModeChanged() {
        mSoundOn = reevaluateIfSoundIsOn();
    }

    /**
     * Every play call here uses this value for both the left and the right channel.
     */
    public float getSettingsVolume() {
        // Before the keyboard has run, the stored settings give the volume.
        return (mSettingsValues != null ? mSettingsValues : Settings.getInstance().getCurrent()).mKeypressSoundVolume;
    }
    
    /**
     * 两种模式：音量关闭 ｜｜ 非正常模式
     * 
     * @return true 非静音模式，false 静音模式
     */
    public boolean isSoundOn() {
        // Returns the cached flag without querying the ringer mode again.
        return mSoundOn;
    }
    public String getPath() {
        return mPath;
    }

    /**
     * isSelfSound overwrites this whenever the selected row's file exists.
     */
    public void setPath(String path) {
        this.mPath = path;
    }
}
