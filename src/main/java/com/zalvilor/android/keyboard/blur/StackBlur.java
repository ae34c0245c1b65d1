package com.zalvilor.android.keyboard.blur;

import android.graphics.Bitmap;

/**
 * Stack blur computed in Java: each pixel becomes the average of its neighbours within the
 * radius, weighted radius + 1 at the centre down to 1 at the edge, first along rows, then along
 * columns. (The native jni_blur library behind StackNative is not shipped.)
 */
public class StackBlur {

    /**
     * Returns a new blurred bitmap; the source is left alone. The last argument is not used.
     */
    public static Bitmap blurNativelyPixels(Bitmap original, int radius, int unused) {
        final int w = original.getWidth();
        final int h = original.getHeight();
        final int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        final int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, radius, 1, w);
        blurPass(tmp, pixels, h, w, radius, w, 1);
        final Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Blurs lines of length len (count lines), where step is the distance between neighbours in a
     * line and lineStep the distance between line starts.
     */
    private static void blurPass(int[] in, int[] out, int len, int count, int radius, int step,
            int lineStep) {
        for (int line = 0; line < count; line++) {
            final int start = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0, weights = 0;
                for (int k = -radius; k <= radius; k++) {
                    final int j = Math.min(len - 1, Math.max(0, i + k));
                    final int weight = radius + 1 - Math.abs(k);
                    final int c = in[start + j * step];
                    a += (c >>> 24) * weight;
                    r += ((c >> 16) & 0xff) * weight;
                    g += ((c >> 8) & 0xff) * weight;
                    b += (c & 0xff) * weight;
                    weights += weight;
                }
                out[start + i * step] = (int) (a / weights) << 24 | (int) (r / weights) << 16
                        | (int) (g / weights) << 8 | (int) (b / weights);
            }
        }
    }
}
