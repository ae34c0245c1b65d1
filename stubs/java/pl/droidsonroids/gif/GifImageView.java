/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose native decoder can't
 * run on the JVM. A plain ImageView: a GIF resource shows as its first frame, decoded by Android.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
