/*
 * Renders the snow views with native graphics. The first test swaps in a FrameHolder so each frame
 * SnowSurfaceView posts becomes a 100 by 100 bitmap queued for the test. It checks that frames
 * show moving snow, then touches the view, advances the main looper past the fade and expects an
 * empty frame. The second test draws a ChirstmasImageView with a top snow drawable and a
 * Christmas-mode AnimaFloatingActionButton, and expects white snow caps only after
 * ChristmasObserver.doOnFinish. releaseObserver is called on the shared observer before each test.
 */
package com.zalvilor.android.keyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.market.ChristmasObserver;
import com.zalvilor.android.keyboard.view.christmasView.SnowSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J39: the snow falls and a touch fades it; the observer's finish shows the snow caps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChristmasSnowTest {
    /**
     * Opaque white, the colour both cap pixels must show after the finish.
     */
    private static final int SNOW = Color.WHITE;
    private Context context;

    @Before
    public void setUp() {
        ChristmasObserver.getChristmasInstance().releaseObserver();
        // The views are created under an AppCompat light theme applied over the application.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
    }

    /** A surface whose frames land in bitmaps; each posted frame is queued for the test. */
    private static class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
        Bitmap frame;

        @Override
        public Canvas lockCanvas() {
            // A new bitmap starts fully transparent, so a frame's visible pixels come only from
            // that frame's drawing.
            frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames.offer(frame);
        }
    }

    /**
     * Counts pixels with nonzero alpha: 0 for an empty frame, at most 10000 for a full 100 by 100
     * one.
     */
    private static int visible(Bitmap frame) {
        int count = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                count += Color.alpha(frame.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    private static Bitmap next(FrameHolder holder) throws InterruptedException {
        // Clearing first makes the returned bitmap one posted after this call rather than an older
        // queued frame. poll returns null if nothing arrives within 5 seconds.
        holder.frames.clear();
        return holder.frames.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void snowFallsAndTouchFadesIt() throws Exception {
        SnowSurfaceView snow = new SnowSurfaceView(context);
        FrameHolder holder = new FrameHolder();
        // Puts FrameHolder in place of the view's private mHolder by reflection. This must precede
        // surfaceCreated and starSnow so every frame lands in the queue.
        ReflectionHelpers.setField(snow, "mHolder", holder);
        // Sized to 100 by 100 to match the bitmaps FrameHolder draws into.
        snow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        snow.layout(0, 0, 100, 100);
        final boolean[] faded = new boolean[1];
        snow.setAnimListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                faded[0] = true;
            }
        });
        // Called directly, since no window ever creates a real surface for this view.
        snow.surfaceCreated(holder);
        snow.starSnow();
        try {
            Bitmap first = next(holder);
            Bitmap later = next(holder);
            assertTrue(visible(first) > 0);
            assertTrue(visible(later) > 0);
            // Two frames that both show snow but differ mean the flakes moved between them.
            assertTrue(!first.sameAs(later));

            long now = SystemClock.uptimeMillis();
            snow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
            // 2100 ms of main looper time is enough for the fade animator to end and set faded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertTrue(faded[0]);
            // One frame is skipped, then the next one must have no visible pixel.
            next(holder);
            assertEquals(0, visible(next(holder)));
        } finally {
            // release runs even when an assertion above fails.
            snow.release();
        }
    }

    @Test
    public void observerFinishShowsSnowCaps() {
        ChirstmasImageView image = new ChirstmasImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.topSnowDrawable, "@drawable/bg_fab_snow").build());
        AnimaFloatingActionButton fab = new AnimaFloatingActionButton(context);
        fab.setIsChristmas(true);
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 100, 100);
        fab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        fab.layout(0, 0, fab.getMeasuredWidth(), fab.getMeasuredHeight());
        // The cap point sits one pixel inside the Christmas padding offsets; the cast truncates
        // each dimension before the 1 is added.
        int capX = (int) context.getResources().getDimension(R.dimen.market_fab_pading_left_christmas) + 1;
        int capY = (int) context.getResources().getDimension(R.dimen.market_fab_pading_top_christmas) + 1;
        // Before the finish neither point is white, so the later white reading comes from the
        // caps.
        assertNotEquals(SNOW, pixel(image, 5, 5));
        assertNotEquals(SNOW, pixel(fab, capX, capY));

        ChristmasObserver.getChristmasInstance().doOnFinish();
        // Advances past whatever the finish posts or animates before the views are drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(SNOW, pixel(image, 5, 5));
        assertEquals(SNOW, pixel(fab, capX, capY));
    }

    /**
     * Draws the view into a bitmap of its own size and reads one pixel. The view must already be
     * laid out, since a zero width or height makes createBitmap throw.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
