/*
 * Robolectric test of making a theme from a photo. pickPhoto writes a 400 by 300 PNG to the cache
 * directory and clicks the chooser's first grid item. It checks that a gallery pick is started,
 * returns the photo as the pick's result, and hands back the intent the chooser starts next. The
 * test opens the crop screen with that intent and draws one frame so the crop frame is laid out.
 * It then submits twice, first to reach a transparency step with a seek bar and then to save. The
 * saved theme must end up as the selected theme, with its background file on disk.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.manage.MarketManageActivityTest;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** J16: a custom theme from a photo. */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private final ImeApplication app = (ImeApplication) RuntimeEnvironment.getApplication();

    @After
    public void resetSingletons() {
        MarketManageActivityTest.closeStores();
    }

    /** The chooser's first item picks a photo from the gallery and hands it to the crop screen. */
    private Intent pickPhoto() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        // ImageIO writes the file on the JVM; a new TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        CreateThemeActivity chooser = Robolectric.buildActivity(CreateThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) chooser.findViewById(R.id.theme_background_content))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Delivers the result as if the gallery had returned the file's Uri; the chooser must then
        // finish and start the next screen.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(chooser.isFinishing());
        return shadowOf(chooser).getNextStartedActivity();
    }

    @Test
    public void photoIsCroppedMadeTransparentAndSavedAsCurrentTheme() throws Exception {
        Intent crop = pickPhoto();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView image = (CropImageView) activity.findViewById(R.id.crop_iv);
        // one frame drawn: the crop frame takes its place in the laid-out view
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(image.mDrawableFloat.width() > 0);

        View submit = activity.findViewById(R.id.submit_btn);
        // The first submit does not finish the screen; it shows the seek bar and switches the
        // title to the adjust step.
        submit.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_seekBar).getVisibility());
        assertEquals(activity.getString(R.string.create_theme_crop_background_adjust),
                ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(100);
        Bitmap adjusted = ((BitmapDrawable) image.mDrawable).getBitmap();
        assertEquals(image.mDrawableFloat.height(), adjusted.getHeight());
        assertEquals(100, Color.alpha(adjusted.getPixel(0, 0)));

        // The second submit saves the theme and finishes the screen.
        submit.performClick();
        assertTrue(activity.isFinishing());
        ThemeInfo theme = ThemeDbOperator.querySelectedTheme(app);
        // The first photo theme is named "My theme 1", has install type 4, and its preview file is
        // named background.jpg.
        assertEquals("My theme 1", theme.getName());
        assertEquals(4, theme.getInstallType());
        assertTrue(new File(theme.getPreviewFilePath()).isFile());
        assertEquals("background.jpg", new File(theme.getPreviewFilePath()).getName());
    }
}
