/*
 * Copies a sticker's cached file to a sibling path with an image extension, then reports through
 * the callback on whichever thread runs it. The new path is written into the StickerInfo as its
 * local URL, and that same object is then passed to onDecodeReady. Any exception goes to
 * onException instead.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.utils.ShareUtils;

import java.io.File;

public class ImageDecodeTask implements Runnable {
    private int mSendType;
    private StickerInfo mInfo;
    private ImageDecodeCallback mDecodeCallback;

    public ImageDecodeTask(StickerInfo info, int sendType, ImageDecodeCallback callback) {
        mInfo = info;
        mSendType = sendType;
        mDecodeCallback = callback;
    }

    @Override
    public void run() {
        try {
            String originPathName = mInfo.getGlideUrl();
            File originFile = new File(originPathName);

            String suffix;
            // A send type of GIF keeps ".gif" for GIF sources. Every other case gets ".png", e.g.
            // "a/b" with a GIF source and type GIF becomes "a/b.gif".
            if (mSendType == ShareUtils.GIF_TYPE_GIF && mInfo.getUrl().endsWith(".gif")) {
                suffix = ".gif";
            } else {
                suffix = ".png";
            }
            // The copy sits beside the source. For example, "/cache/x" becomes "/cache/x.png".
            String realCopyPath = originFile.getPath() + suffix;
            File realCopyFile = new File(realCopyPath);

            FileUtils.customBufferBufferedStreamCopy(originFile, realCopyFile);

            // This is set only after the copy returns, so a failed copy leaves the previous local
            // URL in place.
            mInfo.setLocalUrl(realCopyPath);
            mDecodeCallback.onDecodeReady(mInfo);
        } catch (Exception e) {
            e.printStackTrace();
            mDecodeCallback.onException();
        }
    }
}
