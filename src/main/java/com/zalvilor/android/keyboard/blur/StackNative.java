/*
 * Declares two native blur routines, one for a Bitmap and one for a raw pixel array; both come
 * from the jni_blur library, which the static block loads when the class initializes.
 */
package com.zalvilor.android.keyboard.blur;

import android.graphics.Bitmap;

/**
 * Native Blur Bitmap
 */
public class StackNative {

    static {
        System.loadLibrary("jni_blur");
    }

    protected native static void blurBitmap(Bitmap bitmap_out, int radius);

    protected native static void blurPixels(int[] pixels, int w, int h, int radius);

}
