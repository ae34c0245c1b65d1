/*
 * Holds the single process-wide set of sub-themes (color, size, drawable, icon, typeface) for the
 * theme selected in the database. init looks up the selected theme and resolves a Resources object
 * from an installed package, the app itself or an uninstalled file. It then builds all five
 * sub-themes from those resources and raises both enable flags. The sub-theme getters return null
 * until init has succeeded once.
 */
package com.zalvilor.android.keyboard.theme;

import android.content.Context;
import android.content.res.Resources;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.utils.ResourcesUtil;

public class SelfDefineTheme {
    private static final String TAG = SelfDefineTheme.class.getSimpleName();
    // begin SelfDefineTheme singleton
    private static SelfDefineTheme selfDefineTheme = null;
    /**
     * Set to true only by a successful init; nothing here sets either flag back to false.
     */
    public boolean mIsSelfEnable = false;
    public boolean mIsSelfTypeFaceEnable =false;
    private ThemeInfo mThemeInfo;
    /**
     * Updated as soon as a selected theme is found, even when init then fails, so it can name a
     * theme whose sub-themes were never built.
     */
    public int mThemeId = 0;

    private ColorTheme mColorTheme;
    private SizeTheme mSizeTheme;
    private DrawableTheme mDrawableTheme;
    private IconTheme mIconTheme;
    private TypefaceTheme mTypefaceTheme;
    private Resources mThemeApkResources;

    private SelfDefineTheme() {

    }

    /**
     * Creates the instance on the first call; init must still be called before the sub-theme
     * getters return anything but null.
     */
    public static SelfDefineTheme getInstance() {
        if(selfDefineTheme == null) {
            selfDefineTheme = new SelfDefineTheme();
        }
        return selfDefineTheme;
    }
    // end SelfDefineTheme singleton

    private Context mContext;

    public SizeTheme getSizeTheme() {
        return mSizeTheme;
    }

    public ColorTheme getColorTheme() {
        return mColorTheme;
    }

    public DrawableTheme getDrawableTheme() {
        return mDrawableTheme;
    }

    public IconTheme getIconTheme() {
        return mIconTheme;
    }

    public TypefaceTheme getTypefaceTheme() { return mTypefaceTheme; }

    /**
     * Returns false when no theme is selected or its resources cannot be found, leaving the
     * sub-themes from any earlier success in place. In both not-found cases the theme's row is
     * also deleted.
     */
    public boolean init(Context context) {
        mContext = context;
        // get selected theme info from DB
        mThemeInfo = ThemeDbOperator.querySelectedTheme(mContext);
        if (mThemeInfo != null) {

            mThemeId = mThemeInfo.getId();
            // theme is an installed package
            if(mThemeInfo.getInstallType() == ThemeInfo.INSTALL_TYPE_GP) {
                mThemeApkResources = ResourcesUtil.getInstalledResource(context, mThemeInfo.getPackageName());
                // With no Resources for the package, the row is deleted and init fails before any
                // sub-theme is touched.
                if(mThemeApkResources == null) {
                    ThemeDbOperator.deleteByThemeId(context, mThemeId);
                    return false;
                }

            } else if (android.text.TextUtils.isEmpty(mThemeInfo.getFilePath())) {
                // A built-in theme (and a custom theme cloned from it) has no file: its
                // resources are the app's own.
                mThemeApkResources = context.getResources();
            } else {
                if(!FileUtils.isFileExists(mThemeInfo.getFilePath())) {
                    ThemeDbOperator.deleteByThemeId(context, mThemeId);
                    return false;
                }
                mThemeApkResources = ResourcesUtil.getUnInstalledResource(context, mThemeInfo.getFilePath());
            }

            // All five sub-themes share the Resources chosen above and the theme's package name;
            // DrawableTheme also gets the folder of the preview file.
            mColorTheme = new ColorTheme(mThemeApkResources,
                    mThemeInfo.getPackageName(),mThemeInfo.getId(),
                    mThemeInfo.getInstallType());

            mSizeTheme = new SizeTheme(mContext, mThemeApkResources,
                    mThemeInfo.getPackageName()) ;

            mIconTheme = new IconTheme(mThemeApkResources,
                    mThemeInfo.getPackageName(),mThemeInfo.getId(),
                    mThemeInfo.getInstallType());

            mDrawableTheme = new DrawableTheme(mThemeApkResources, mContext,
                    mThemeInfo.getPackageName(),
                    FileUtils.getParentPathFromPath(mThemeInfo.getPreviewFilePath()),
                    mThemeInfo.getInstallType());
            mTypefaceTheme = new TypefaceTheme(mThemeApkResources, context,
                    mThemeInfo.getPackageName());

            mIsSelfEnable = true;
            mIsSelfTypeFaceEnable = true;

            return true;
        }
        return false;

    }

}
