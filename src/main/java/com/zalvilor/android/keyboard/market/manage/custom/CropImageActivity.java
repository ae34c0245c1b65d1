/*
 * Lets the user crop a picked image into a keyboard background and saves it as a new custom theme.
 * The image comes from the intent's URI, and the crop frame's aspect ratio is the screen width
 * over the keyboard height plus the suggestion strip. The submit button works in two steps,
 * tracked by mIsAdjust. The first press shows the brightness seek bar. The second takes the
 * cropped bitmap, stores the theme through ThemeFactoryManager, switches the keyboard to it and
 * closes the screen.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.BitmapUtils;
import com.zalvilor.android.keyboard.utils.ScreenUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;

public class CropImageActivity extends AppCompatActivity {
    private Intent mIntent;
    private CropImageView mCropImage;
    private TextView mTitle_tv;
    private View mAdjustContent;
    private SeekBar mAdjustSeekBar;

    private Button mSubmitButton_btn;
    /**
     * False until the first submit press; it decides whether submit enters adjust mode or saves.
     */
    private boolean mIsAdjust = false;
    private Bitmap mBitmap;
    private Bitmap mCropBitmap;
    private int mThemeNum;

    private static final int MIDDLE_VALUE = 127;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        initView();
    }

    private void initView() {
        mSubmitButton_btn = (Button) findViewById(R.id.submit_btn);
        mCropImage = (CropImageView) findViewById(R.id.crop_iv);
        mTitle_tv = (TextView) findViewById(R.id.title_tv);
        mAdjustContent = findViewById(R.id.content_seekBar);
        mAdjustSeekBar = (SeekBar) findViewById(R.id.seekBar);

        mIntent = getIntent();
        mBitmap = getBitmap();
        // With no decodable bitmap, the image and ratio stay unset. For a 1080-pixel screen with a
        // 700-pixel keyboard and a 120-pixel strip, ratio = 1080 / 820 ≈ 1.317.
        if (mBitmap != null) {
            mCropImage.setImage(mBitmap);
            float height = ResourceUtils.getDefaultKeyboardHeight(getResources())
                    + getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
            float w = ScreenUtils.getScreenWidth(this);
            float ratio = w/height;
            mCropImage.setRatio(ratio);
        }

        mSubmitButton_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsAdjust) {
                    mCropBitmap = mCropImage.getCropImage();
                    insertCustomTheme();
                } else {
                    mIsAdjust = true;
                    mCropImage.setIsAdjust(true);
                    mAdjustContent.setVisibility(View.VISIBLE);
                    mTitle_tv.setText(getResources().getString(R.string.create_theme_crop_background_adjust));
                    mSubmitButton_btn.setText(getResources().getString(R.string.create_theme_choose_background_done));
                }
            }
        });

        mAdjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether from the user or not, goes straight to the crop view.
                mCropImage.setBrigress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    public Bitmap getBitmap() {
        Uri photoUri = mIntent.getData();
        return BitmapUtils.getBitmapFromFileStream(this, photoUri);
    }

    public void insertCustomTheme() {
        // A null crop makes the second press do nothing, keeping this screen open.
        if (mCropBitmap != null) {
            ThemeFactoryManager factoryManager = ThemeFactoryManager.getThemeFactoryManagerInstances();
            // The stored string defaults to "0". getThemeNum derives this theme's number from it,
            // and getNewThemeDes produces the updated string saved afterwards.
            String themeDes = (String) SharedPreferencesUtils.get("custom_theme_num", String.valueOf(0));
            mThemeNum = factoryManager.getThemeNum(themeDes);
            // The folder name appends uptime milliseconds to the number, so two themes given the
            // same number still get separate folders, while the shown name is just "My theme" and
            // the number.
            String name = "My theme " + mThemeNum + SystemClock.uptimeMillis();
            String previewFilePath = factoryManager.getCustomPreviewFilePath(ImeApplication.getInstance().mSkinDexPath + File.separator + name, mCropBitmap, "background.jpg");
            // Order matters: the info built here is inserted before setData, and its id and net id
            // are read before resetInfo is called at the end.
            factoryManager.createTheme().setId(IdUtils.getDBId())
                    .setInstallType(ThemeInfo.INSTALL_TYPE_CUSTOM)
                    .setName("My theme " + mThemeNum)
                    .setPreviewFilePath(previewFilePath);
            factoryManager.insertContentTheme(this);
            factoryManager.setData(new String[]{factoryManager.mColroRow1, String.valueOf(0), factoryManager.mColroRow2, String.valueOf(0)});
            SharedPreferencesUtils.put("insert_custom_theme", 1);
            SharedPreferencesUtils.put("custom_theme_num", factoryManager.getNewThemeDes(themeDes, mThemeNum));
            KeyboardSwitcher.getInstance().switchThemeById(factoryManager.getInfo().getId());

            AnalyticsUtils.getInstance(this).standardClickEvent("resource_event", "theme_use_id_" + factoryManager.getInfo().getNetId());

            // The cropped bitmap is recycled only after getCustomPreviewFilePath has used it.
            mCropBitmap.recycle();
            mCropBitmap = null;

            factoryManager.resetInfo();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The create screen finished itself when it opened this one, so back starts a new
            // instance. Returning true stops the default back handling from also running.
            Intent intent = new Intent(CropImageActivity.this, CreateThemeActivity.class);
            startActivity(intent);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
