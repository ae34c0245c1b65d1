/*
 * Seeds the sound database from the default_sound resource list. Each listed name points to a
 * string array describing one sound. Ids of 1000 or more mean the sound ships as an apk in assets,
 * which is copied out and unpacked before a row is written; smaller ids are inserted straight from
 * the array. Rows already in the database are skipped, a sound marked selected is switched to
 * after its insert, and the highest packaged id is saved to shared preferences.
 */
package com.zalvilor.android.keyboard.preference;

import android.content.Context;
import android.content.res.Resources;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.sound.CustomSoundManager;
import com.zalvilor.android.keyboard.sound.SoundDbOperator;
import com.zalvilor.android.keyboard.sound.SoundInfo;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;

public class SoundPreference {
    private static String TAG = SoundPreference.class.getSimpleName();
    public static void initDefaultSound() {
        Context context = ImeApplication.getInstance();
        Resources res = context.getResources();
        String[] sounds = res.getStringArray(R.array.default_sound);
        // Starts at 1, so the saved max is at least 1 even when no entry takes the packaged
        // branch.
        int maxSoundDbId = 1;
        for (int i = 0; i < sounds.length; i++) {
            SoundInfo soundInfo = new SoundInfo();
            // Slots read from the resolved array: 0 id, 1 display name, 2 file path, 3 package
            // name, 4 preview path, 5 select type, 6 file name.
            int id = res.getIdentifier(sounds[i], "array", context.getPackageName());
            String[] entry = context.getResources().getStringArray(id);
            int soundId = Integer.parseInt(entry[0]);
            String soundName = entry[6];
            String soundPath = ImeApplication.getInstance().mSoundDexPath + File.separator + soundName + ".apk";
            if (soundId >= 1000) {
                // packaged sounds get a fresh database id
                soundId = IdUtils.getDBId();
                // The max is raised before the existence check, so an entry skipped below still
                // counts toward the saved value.
                if (maxSoundDbId <= soundId) {
                    maxSoundDbId = soundId;
                }
                SoundInfo existingSoundInfo = SoundDbOperator.querySoundById(context, soundId);
                if (existingSoundInfo != null) {
                    continue;
                }

                FileUtils.copyFileFromAssets(context, "sound" + File.separator + soundName + ".apk", soundPath);
                int unZipCount = FileUtils.unZipSomeFile(soundPath,
                        ImeApplication.getInstance().mSoundDexPath + File.separator + soundName,
                        new String[]{".ogg", "preview.png"});
                // Only .ogg files and preview.png are extracted; a count of 4 or fewer leaves the
                // sound out of the database.
                if (unZipCount <= 4) {
                    continue;
                }
                soundInfo.setPreviewFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator +
                        soundName + File.separator + "preview.png");
                soundInfo.setFilePath(ImeApplication.getInstance().mSoundDexPath + File.separator +
                        soundName);
                soundInfo.setId(soundId);
                soundInfo.setName(entry[1]);
                soundInfo.setPackageName(entry[3]);
                soundInfo.setSelectType(Integer.parseInt(entry[5]));
                soundInfo.setFileName(soundName);
            } else {
                SoundInfo existingSoundInfo = SoundDbOperator.querySoundById(context, soundId);
                if (existingSoundInfo != null) {
                    continue;
                }
                soundInfo.setId(soundId);
                soundInfo.setName(entry[1]);
                soundInfo.setFilePath(entry[2]);
                soundInfo.setPackageName(entry[3]);
                soundInfo.setPreviewFilePath(entry[4]);
                soundInfo.setSelectType(Integer.parseInt(entry[5]));
            }
            SoundDbOperator.insert(context, soundInfo);
            // Runs after the insert, so the row already exists; in the packaged branch soundId is
            // the fresh database id, not the one from the array.
            if (soundInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
                CustomSoundManager.getVoiceManagerInstances(ImeApplication.getInstance()).switchSoundById(soundId);
            }
        }
        SharedPreferencesUtils.put("internal_sound_id_max", maxSoundDbId);
    }
}
