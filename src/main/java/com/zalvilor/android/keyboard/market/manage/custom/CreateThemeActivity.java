/*
 * Builds a new custom keyboard theme, either from one of the default custom themes or from an
 * image the user picks. The list comes from the database, with a create entry inserted at index 0.
 * Tapping a theme marks it selected, switches the keyboard to it and opens a preview. Tapping the
 * create entry opens the image picker; on a result, the image goes to CropImageActivity and this
 * screen closes. Submitting copies the selected default theme into the database under a fresh id.
 * mOldThemeId, read at start, is switched back to on back press or on any stop without a
 * successful submit, undoing previews.
 */
package com.zalvilor.android.keyboard.market.manage.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.base.BaseInfo;
import com.zalvilor.android.keyboard.db.IdUtils;
import com.zalvilor.android.keyboard.market.theme.PreviewKeyboardActivity;
import com.zalvilor.android.keyboard.theme.ThemeDbOperator;
import com.zalvilor.android.keyboard.theme.ThemeInfo;
import com.zalvilor.android.keyboard.utils.PhoneUtil;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;

public class CreateThemeActivity extends Activity {
    private static final int CUSTOM_THEME_SPAN_COUNT = 5;

    private TextView mTitle;
    private View mBack_btn;
    private View mSubmit_btn;
    private ImageView mSubmit_iv;
    private RecyclerView mDataRecycleView;
    private ChooseThemeBackAdapter mChooseAdapter;

    private static final int CROP_IMAGE_REQUEST_CODE = 0;

    /**
     * The theme active before this screen changed anything; it is read in initVIew before any
     * preview can switch themes.
     */
    private int mOldThemeId = 0;
    /**
     * Set only by submit; onStop restores mOldThemeId while this is false.
     */
    private boolean mIsChangeTheme = false;

    private List<ThemeInfo> mCustomThemeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_theme);
        initVIew();
    }

    private void initVIew() {
        mTitle = (TextView) findViewById(R.id.title_name);
        mBack_btn = findViewById(R.id.back_btn);
        mSubmit_btn = findViewById(R.id.submit_btn);
        mSubmit_iv = (ImageView) findViewById(R.id.submit_image);
        mDataRecycleView = (RecyclerView) findViewById(R.id.theme_background_content);

        mTitle.setText(getResources().getString(R.string.theme_manage_create_custom_theme));
        mSubmit_iv.setImageResource(R.drawable.ic_custom_done);

        mBack_btn.setOnClickListener(mBackListener);
        mSubmit_btn.setOnClickListener(mSubmitListener);

        mCustomThemeList = getCustomThemeList();
        mOldThemeId = KeyboardTheme.getKeyboardTheme(this).mThemeId;
        setAdapter();
    }

    private void setAdapter() {
        mChooseAdapter = new ChooseThemeBackAdapter(this, mCustomThemeList);
        mDataRecycleView.setLayoutManager(new GridLayoutManager(this, CUSTOM_THEME_SPAN_COUNT));
        mDataRecycleView.setAdapter(mChooseAdapter);
    }

    View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mIsChangeTheme = false;
            finish();
        }
    };

    View.OnClickListener mSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mIsChangeTheme = true;
            // Only the first selected entry is handled, then the loop breaks. If its default theme
            // has already been copied once, nothing is inserted and mIsChangeTheme is cleared, so
            // onStop reverts to the old theme.
            ThemeFactoryManager factoryManager = ThemeFactoryManager.getThemeFactoryManagerInstances();
            for (ThemeInfo themeInfo : mCustomThemeList) {
                if (themeInfo.getSelectType() == BaseInfo.SELECTED_TYPE) {
                    int id = themeInfo.getId();
                    if (factoryManager.getRootThemeIsCreate(id)) {
                        mIsChangeTheme = false;
                        break;
                    } else {
                        factoryManager.setRootThemeCreateTag(id);
                        // The description is read under the original id before setId replaces it,
                        // then stored again under the new id. The parent id is kept so the copy
                        // stays linked to the default it came from.
                        String des = factoryManager.getDesc(id);
                        themeInfo.setId(IdUtils.getDBId());
                        themeInfo.setInstallType(ThemeInfo.INSTALL_TYPE_CUSTOM);
                        ThemeDbOperator.insert(CreateThemeActivity.this, themeInfo);
                        factoryManager.setDesc(themeInfo.getId(), des);

                        factoryManager.put(themeInfo.getId(), "custom_install_type", String.valueOf(ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT), "default_custom_parent_id", String.valueOf(id));
                        SharedPreferencesUtils.put("insert_custom_theme", 16);

                        // Switches to the copy's new id; onStop sees mIsChangeTheme true and
                        // leaves it in place.
                        KeyboardSwitcher.getInstance().switchThemeById(themeInfo.getId());
                    }
                    break;
                }
            }
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reverts at once on back, without waiting for onStop; the default handling then
            // closes the screen.
            KeyboardSwitcher.getInstance().switchThemeById(mOldThemeId);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void createBackground() {
        openImageStore();
    }

    public void openImageStore() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photoUrl = null;

        switch (requestCode) {
            case CROP_IMAGE_REQUEST_CODE:
                // A cancelled pick or an empty result does nothing. A result with neither a URI
                // nor extras leaves photoUrl null, which startCropImageActivity ignores.
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getData() != null) {//图库
                        photoUrl = data.getData();

                    } else if (data.getExtras() != null) {//拍照
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                        // A bitmap returned in extras is written to a file so the crop screen can
                        // read it by URI like a gallery pick; the millisecond timestamp in the
                        // name keeps successive captures apart.
                        File path = FileUtils.writeBitmapStreamToFile(PhoneUtil.getSDPath()
                                        + File.separator + "custom_theme",
                                bitmap,
                                System.currentTimeMillis() + ".jpg");
                        photoUrl = Uri.fromFile(path);
                    }
                    startCropImageActivity(photoUrl);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on any stop without submit, including when the picker covers this screen; the
        // translucent preview only pauses it, so the chosen theme shows there.
        if (!mIsChangeTheme) {
            KeyboardSwitcher.getInstance().switchThemeById(mOldThemeId);
        }
    }

    private void startCropImageActivity(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.setData(uri);
            startActivity(intent);
            // This screen finishes once the crop screen starts, so CropImageActivity opens a fresh
            // instance when back is pressed there.
            finish();
        }
    }

    /**
     * Selects only the entry whose id matches and clears the rest, then refreshes the grid,
     * switches the keyboard and opens the preview with type 0. With entries [create, A, B] and A
     * selected, tapping B clears create and A, selects B and previews B. Tapping the entry that is
     * already selected returns at once, leaving later entries unvisited and skipping the preview.
     */
    public void switchTo(BaseInfo baseInfo) {
        for (int i = 0; i < mCustomThemeList.size(); i++) {
            BaseInfo info = mCustomThemeList.get(i);
            if (info.getId() == baseInfo.getId()) {
                if (info.getSelectType() == BaseInfo.SELECTED_TYPE) {
                    return;
                } else {
                    info.setSelectType(BaseInfo.SELECTED_TYPE);
                }
            } else {
                info.setSelectType(BaseInfo.UNSELECTED_TYPE);
            }
        }
        mChooseAdapter.notifyDataSetChanged();
        KeyboardSwitcher.getInstance().switchThemeById(baseInfo.getId());

        startReviewKeyboard(0);
    }

    /**
     * Opens the keyboard preview, passing type as the "type" extra.
     */
    protected void startReviewKeyboard(int type) {
        Intent intent = new Intent(this, PreviewKeyboardActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * 加 选择主题背景项
     */
    private void addCreateThemeItem(List<ThemeInfo> customData) {
        // Id -1 is what the adapter checks to show the bundled image for this entry. The adapter
        // routes a tap on index 0 to createBackground rather than switchTo.
        ThemeInfo createTheme = new ThemeInfo();
        createTheme.setId(-1);
        createTheme.setSelectType(BaseInfo.UNSELECTED_TYPE);
        createTheme.setName(getResources().getString(R.string.theme_manage_create_custom_theme));
        customData.add(0, createTheme);
    }

    /**
     * Default custom themes, with the create-background entry first.
     */
    public List<ThemeInfo> getCustomThemeList() {
        List<ThemeInfo> list = ThemeDbOperator.queryDefaultCustomTheme(this);
        // The entry is inserted at index 0 of the queried list, shifting each theme one place,
        // because the adapter treats position 0 as the create entry.
        addCreateThemeItem(list);
        return list;
    }

}
