package com.dradatro.android.common.util;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * The image cache in the app's internal cache folder, for when the cache path can't be used.
 */
public class InternalDiskCache extends UnlimitedDiskCache {

    public InternalDiskCache(Application application) {
        super(new File(application.getCacheDir(), "images"));
    }
}
