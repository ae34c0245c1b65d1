/*
 * Glide configuration module that moves Glide's disk cache to the app's external cache directory
 * with a 100 MB limit and registers no extra components.
 */
package com.zalvilor.android.keyboard.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class CustomCachingGlideModule implements GlideModule{

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 100 = 104,857,600 bytes.
        int glideCacheSize = 1024 * 1024 * 100;
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context,
                glideCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
