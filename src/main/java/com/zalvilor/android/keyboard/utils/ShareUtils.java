/*
 * Decides whether a messaging package can receive shared content and in which media form, and
 * starts a share of a local file to a chosen package. Both queries first accept any package that
 * handles smsto: send intents. They then fall back to the im_package_name string array, whose
 * entries hold a package name, a '/', and a media kind. isHasShareApp also requires a matching
 * ACTION_SEND handler for the given MIME type.
 */
package com.zalvilor.android.keyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.R;

import java.io.File;
import java.util.List;

public class ShareUtils
{

    /**
     * Returns true at once when an SMS-capable package matches the name exactly. Otherwise two
     * conditions must both hold. Some ACTION_SEND handler for type has a package or class name
     * whose lowercase form contains packageName, and some im_package_name entry contains it. Only
     * the candidates are lowercased, so a packageName with capitals never matches in this second
     * stage.
     */
    public static boolean isHasShareApp(Context context, String packageName, String type)
    {
        Uri uri = Uri.parse("smsto:");
        Intent infoIntent = new Intent(Intent.ACTION_SENDTO, uri);
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(infoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos)
        {
            if (resolveInfo.activityInfo.packageName.equals(packageName))
            {
                return true;
            }
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        String[] imPackageNames = context.getResources()
                .getStringArray(R.array.im_package_name);
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(share, 0);
        boolean isHasInActivities = false;
        boolean isHasInArray = false;
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo info : resInfo)
            {
                if (info.activityInfo.packageName.toLowerCase()
                        .contains(packageName)
                        || info.activityInfo.name.toLowerCase().contains(packageName))
                {
                    isHasInActivities = true;
                    break;
                }
            }
        }
        if (imPackageNames != null && imPackageNames.length > 0)
        {
            for (String info : imPackageNames)
            {
                if (info.toLowerCase().contains(packageName))
                {
                    isHasInArray = true;
                    break;
                }
            }
        }
        return isHasInActivities && isHasInArray;
    }


    public static final int GIF_TYPE_NORMAL = 0;
    public static final int GIF_TYPE_GIF = 1;
    public static final int GIF_TYPE_MP4 = 2;
    public static final int GIF_TYPE_IMAGE = 3;
    /**
     * SMS handlers map to GIF_TYPE_GIF. Otherwise the first array entry containing packageName is
     * split on '/' and its second part picks the type, e.g. "pkg/mp4" gives GIF_TYPE_MP4. No
     * matching entry, or a kind other than gif, mp4 or image, leaves GIF_TYPE_NORMAL.
     */
    public static int getGifType(Context context, String packageName){
        Uri uri = Uri.parse("smsto:");
        Intent infoIntent = new Intent(Intent.ACTION_SENDTO, uri);
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(infoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos)
        {
            if (resolveInfo.activityInfo.packageName.equals(packageName))
            {
                return GIF_TYPE_GIF;
            }
        }

        String[] imPackageNames = context.getResources()
                .getStringArray(R.array.im_package_name);
        if (imPackageNames != null && imPackageNames.length > 0)
        {
            String gifType = "";
            for (String info : imPackageNames)
            {
                if (info.toLowerCase().contains(packageName))
                {
                    String [] names = info.split("/");
                    gifType = names[1];
                    break;
                }
            }
            if("gif".equals(gifType)){
                return GIF_TYPE_GIF;
            }
            if("mp4".equals(gifType)){
                return GIF_TYPE_MP4;
            }
            if("image".equals(gifType)){
                return GIF_TYPE_IMAGE;
            }

        }

        return GIF_TYPE_NORMAL;
    }

    public static void shareToSelectApp(Context context, String packageName, String content, String type){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);

        // content is a file path, sent as a file URI in EXTRA_STREAM.
        Uri uri = Uri.fromFile(new File(content));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // With an empty packageName the intent is built but no activity is started.
        if (!TextUtils.isEmpty(packageName))
        {
            if(packageName.equals("com.tencent.mobileqq")){ //qq特殊处理
                share.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            } else if (packageName.equals("com.tencent.mm")){  //微信特殊处理
                share.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

            } else {
                share.setPackage(packageName);
            }
            // FLAG_ACTIVITY_NEW_TASK lets the share start from a Context that is not an Activity.
            share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(share);
        }
    }

}
