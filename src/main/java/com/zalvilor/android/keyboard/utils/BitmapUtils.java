/*
 * Converts between bitmaps and drawables and decodes bitmaps. The drawable and pixel helpers
 * return transparency for a null bitmap, while decoding from a content Uri returns null on any
 * failure.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtils {

    /**
     * Never null: a missing bitmap gives a transparent drawable.
     */
    public static Drawable BitmapToDrawable(Bitmap bitmap, Resources resources) {
        if (bitmap == null) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        return new BitmapDrawable(resources, bitmap);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Drawables with no intrinsic size, such as colour drawables, report -1; clamping to 1
        // keeps createBitmap from throwing and gives a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its old or empty bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable dyeDrawable(Drawable drawable, int color, Resources resources) {
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable dyed = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and gives every visible pixel the given colour.
        dyed.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return dyed;
    }

    /**
     * Decodes the resource scaled to this app's screen density.
     */
    public static Bitmap changeBitmapOptions(Resources resources, int resId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeResource scales from the density of the resource's folder to this target.
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap getBitmapFromFileStream(Context context, Uri uri) {
        // The stream is closed on exit; a Uri that can't be opened and data that isn't an image
        // both end in null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            DebugLog.logw("BitmapUtils", e.toString());
            return null;
        }
    }

    /**
     * The colour of the top-left pixel, transparent when there is no bitmap.
     */
    public static int getPixColor(Bitmap bitmap) {
        return bitmap == null ? Color.TRANSPARENT : bitmap.getPixel(0, 0);
    }
}
