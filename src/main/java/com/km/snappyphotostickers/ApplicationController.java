/*
 * Application startup that runs once per process before any activity: onCreate stores this
 * instance in a static field, asks StorageUtils for the image cache folder, then builds the
 * default display options and hands them, inside a configuration built from the same context, to
 * ImageLoader.getInstance().init.
 */
package com.km.snappyphotostickers;

import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends MultiDexApplication {
    public static final String TAG = ApplicationController.class
            .getSimpleName();
    /**
     * Stays null until onCreate assigns it.
     */
    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");

        // setup Image Loader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The options built just above go into this builder, so they must be created first; 10 *
        // 1024 * 1024 is 10,485,760.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build());
    }
}
