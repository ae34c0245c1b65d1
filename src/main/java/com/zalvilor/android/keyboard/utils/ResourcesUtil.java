/*
 * Loads theme assets by name from another package's Resources: drawables, bitmaps, colors,
 * strings, dimensions and fractions. That Resources comes either from an APK file on disk or from
 * an installed package. Each lookup resolves the name with getIdentifier and treats an id of 0 as
 * missing, logging a warning and returning a fallback instead of throwing. Overloads that take a
 * theme type read custom-theme values from files or from ThemeFactoryManager instead of resources.
 * Fallbacks differ by method: drawables become a fully transparent ColorDrawable, bitmaps null,
 * strings empty, and colors either transparent or the caller's default.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.base.ImeApplication;
import com.zalvilor.android.keyboard.market.manage.custom.ThemeFactoryManager;
import com.zalvilor.android.keyboard.theme.ThemeInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResourcesUtil {

    /**
     * Builds a Resources for an APK that is not installed. A fresh AssetManager is created and
     * pointed at filePath through addAssetPath, both reached by reflection. It is then wrapped
     * with the caller's display metrics and configuration, so sizes and qualifiers resolve as they
     * do for the host app. Any reflective failure is printed and null is returned, so callers must
     * null-check.
     */
    public static Resources getUnInstalledResource(Context context, String filePath) {
        try {
            Class<?> assetManager_clazz = Class.forName("android.content.res.AssetManager");
            Object assetObj = assetManager_clazz.newInstance();
            Method addAssetMethod = assetManager_clazz.getDeclaredMethod("addAssetPath",String.class);
            addAssetMethod.invoke(assetObj,filePath);
            Class<Resources> resourcesClass = Resources.class;
            Resources resources = context.getResources();
            // The constructor is found by the runtime classes of the metrics and configuration
            // objects, matching Resources(AssetManager, DisplayMetrics, Configuration).
            Constructor<?> resources_constructor = resourcesClass.getConstructor(assetManager_clazz, resources.getDisplayMetrics().getClass(),
                    resources.getConfiguration().getClass());
            return (Resources) resources_constructor.newInstance(assetObj, resources.getDisplayMetrics(),
                    resources.getConfiguration());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Resources of an installed package through a package context made with
     * CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY; a package that is not installed raises
     * NameNotFoundException and yields null.
     */
    public static Resources getInstalledResource(Context context, String packageName){
        Context themeContext = null;
        try {
            themeContext = context.createPackageContext(
                    packageName,
                    Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return themeContext.getResources();
    }

    /**
     * Same package context as getInstalledResource, but the Context itself is returned; on
     * NameNotFoundException themeContext stays null, so null comes back.
     */
    public static Context getInstalledContext(Context context, String packageName){
        Context themeContext = null;
        try {
            themeContext = context.createPackageContext(
                    packageName,
                    Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return themeContext;
    }

    /**
     * getIdentifier gives 0 for an unknown name, so an id above 0 is a real drawable. A miss
     * yields a ColorDrawable with alpha 0, so callers can draw the result without a null check.
     */
    public static Drawable getDrawableFromRes(Resources resource, String resName, String packageName) {
        int resId = resource.getIdentifier(resName, "drawable", packageName);
        Drawable drawable;
        if (resId > 0) {
            drawable = resource.getDrawable(resId);
        } else {
            Log.w("SelfDefineTheme", "drawable res: " + resName + " does not exit");
            drawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
        }

        return drawable;
    }

    /**
     * A color of 0 means no tint and returns the drawable as it is; any other value goes through
     * BitmapUtils.dyeDrawable. Because 0 is also fully transparent black, that exact color cannot
     * be used as a tint.
     */
    public static Drawable getDrawableFromRes(Resources resource, String resName, String packageName, int color) {
        int resId = resource.getIdentifier(resName, "drawable", packageName);
        Drawable drawable;
        if (resId > 0) {
            drawable = color != 0? BitmapUtils.dyeDrawable(resource.getDrawable(resId), color, resource) : resource.getDrawable(resId);
        } else {
            Log.w("SelfDefineTheme", "drawable res: " + resName + " does not exit");
            drawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
        }

        return drawable;
    }

    /**
     * For the two custom install types the image comes from path and fileName, and resName is
     * ignored. If the file gives no bitmap, the result is a transparent ColorDrawable with no
     * fallback to resources. Other types resolve resName in packageName as the three-argument
     * overload does.
     */
    public static Drawable getDrawableFromRes(Resources resource, String resName, String packageName, String path, String fileName, int themeType) {
        Drawable drawable;
        // theme types 4 and 5 keep their images as files
        if(themeType == ThemeInfo.INSTALL_TYPE_CUSTOM ||themeType == ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT){
            Bitmap bitmap = FileUtils.getBitmapFromFile(path, fileName);
            drawable = bitmap != null ? BitmapUtils.BitmapToDrawable(bitmap, resource) : new ColorDrawable(Color.argb(0, 0, 0, 0));
        } else {
            int resId = resource.getIdentifier(resName, "drawable", packageName);
            if (resId > 0) {
                drawable = resource.getDrawable(resId);
            } else {
                Log.w("SelfDefineTheme", "drawable res: " + resName + " does not exit");
                drawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
            }

        }

        return drawable;
    }

    /**
     * Unlike the drawable lookups, a missing name returns null here rather than a transparent
     * placeholder; found ids are decoded through BitmapUtils.changeBitmapOptions with the
     * application instance.
     */
    public static Bitmap getBitmapFromRes(Resources resource, String resName, String packageName) {
        int resId = resource.getIdentifier(resName, "drawable", packageName);
        Bitmap bitmap = null;
        if (resId > 0) {
            bitmap = BitmapUtils.changeBitmapOptions(resource, resId, ImeApplication.getInstance());

        } else {
            Log.w("SelfDefineTheme", "drawable res: " + resName + " does not exit");
        }

        return bitmap;
    }

    /**
     * Custom install types try the file first and return its bitmap when it decodes. When it is
     * null they fall through to the resource lookup, which the drawable overload with themeType
     * does not do. A miss in both places returns null.
     */
    public static Bitmap getBitmapFromRes(Resources resource, String resName, String packageName, String path, String fileName, int themeType) {
        Bitmap bitmap = null;
        if(themeType == ThemeInfo.INSTALL_TYPE_CUSTOM ||themeType == ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT) {
            bitmap = FileUtils.getBitmapFromFile(path, fileName);
            if(bitmap != null)
                return bitmap;
        }
        int resId = resource.getIdentifier(resName, "drawable", packageName);
        if (resId > 0) {
            bitmap = BitmapUtils.changeBitmapOptions(resource, resId, ImeApplication.getInstance());

        } else {
            Log.w("SelfDefineTheme", "drawable res: " + resName + " does not exit");
        }

        return bitmap;
    }

    /**
     * A missing color comes back as 0, fully transparent black, which cannot be told apart from a
     * color resource that is really defined as 0.
     */
    public static int getColorIntFromRes(Resources resources, String packageName, String resName) {
        Integer colorInt;
        int resId = resources.getIdentifier(resName, "color", packageName);
        if (resId > 0) {
            colorInt = resources.getColor(resId);
        } else {
            Log.w("SelfDefineTheme", "color res: " + resName + " does not exit");
            colorInt = Color.argb(0, 0, 0, 0);
        }
        return  colorInt;
    }

    /**
     * For custom install types defaultColor is returned unchanged, with no lookup. For other types
     * it is overwritten: a found resource wins, and a miss gives 0 (transparent), not the passed
     * default.
     */
    public static int getColorIntFromFactory(Resources resources, String packageName, String resName, int defaultColor, int type) {

        if(type == ThemeInfo.INSTALL_TYPE_CUSTOM ||type == ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT){
            return defaultColor;
        } else {
            int resId = resources.getIdentifier(resName, "color", packageName);
            if (resId > 0) {
                defaultColor = resources.getColor(resId);
            } else {
                Log.w("SelfDefineTheme", "color res: " + resName + " does not exit");
                defaultColor = Color.argb(0, 0, 0, 0);
            }
            return  defaultColor;
        }

    }

    /**
     * Custom install types first ask the ThemeFactoryManager instance for the string stored under
     * themeId and resName. That string is parsed as a decimal int, e.g. "-16777216" becomes
     * 0xFF000000, opaque black. When it is null, or for other types, the color resource is looked
     * up, giving 0 on a miss.
     */
    public static int getColorIntFromRes(Resources resources, String packageName, String resName, int themeId, int type) {
        Integer colorInt =  null;
        if(type == ThemeInfo.INSTALL_TYPE_CUSTOM ||type == ThemeInfo.INSTALL_TYPE_CUSTOM_DEFAULT){
            String color = null;
            color = ThemeFactoryManager.getThemeFactoryManagerInstances().get(themeId, resName);
            if(color != null)
                return Integer.parseInt(color);
        }
        int resId = resources.getIdentifier(resName, "color", packageName);
        if (resId > 0) {
            colorInt = resources.getColor(resId);
        } else {
            Log.w("SelfDefineTheme", "color res: " + resName + " does not exit");
            colorInt = Color.argb(0, 0, 0, 0);
        }
        return  colorInt;
    }

    /**
     * Unlike the three-argument overload, a missing name keeps the caller's defaultColor.
     */
    public static int getColorIntFromRes(Resources resources, String packageName, String resName, int defaultColor) {
        int resId = resources.getIdentifier(resName, "color", packageName);
        if (resId > 0) {
            defaultColor = resources.getColor(resId);
        } else {
            Log.w("SelfDefineTheme", "color res: " + resName + " does not exit");
        }
        return  defaultColor;

    }

    /**
     * Same lookup as getStringFromRes, differing only in the warning text; a miss returns an empty
     * string.
     */
    public static String getFontStringFromRes(Resources resources, String resName, String packageName){
        String typeface="";
        int resId = resources.getIdentifier(resName, "string", packageName);
        if (resId > 0) {
            typeface = resources.getString(resId);
        } else {
            Log.w("SelfDefineTheme", "font string res: " + resName + " does not exit");
        }
        return  typeface;
    }

    public static String getStringFromRes(Resources resources, String resName, String packageName){
        String value="";
        int resId = resources.getIdentifier(resName, "string", packageName);
        if (resId > 0) {
            value = resources.getString(resId);
        } else {
            Log.w("SelfDefineTheme", "string res: " + resName + " does not exit");
        }
        return  value;
    }

    /**
     * getDimension scales the value to pixels with these resources' display metrics, so "8dp" at
     * density 2.0 gives 16.0; a miss returns defaultFloat without scaling.
     */
    public static float getDimenFromRes(Resources resources, String resName, String packageName, float defaultFloat){
        float value = 0;
        int resId = resources.getIdentifier(resName, "dimen", packageName);
        if (resId > 0) {
            value = resources.getDimension(resId);
        } else {
            Log.w("SelfDefineTheme", "dimen string res: " + resName + " does not exit");
            value = defaultFloat;
        }
        return  value;
    }

    /**
     * Base and parent base are both 1, so the raw fraction comes back: "50%" and "50%p" both give
     * 0.5. A miss returns defaultFloat.
     */
    public static float getFractionFromRes(Resources resources, String resName, String packageName, float defaultFloat){
        float value = 0;
        int resId = resources.getIdentifier(resName, "fraction", packageName);
        if (resId > 0) {
            value = resources.getFraction(resId, 1, 1);
        } else {
            Log.w("SelfDefineTheme", "dimen string res: " + resName + " does not exit");
            value = defaultFloat;
        }
        return  value;
    }

    /**
     * Returns the resource id itself, not its value; the fallback is an int id.
     */
    public static int getFractionIdFromRes(Resources resources, String resName, String packageName, int defaultId){
        int value = 0;
        int resId = resources.getIdentifier(resName, "fraction", packageName);
        if (resId > 0) {
            value = resId;
        } else {
            Log.w("SelfDefineTheme", "fraction string res: " + resName + " does not exit");
            value = defaultId;
        }
        return  value;
    }

}
