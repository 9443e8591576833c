/*
 * Registers the orientation-lock callbacks once per process in onCreate. As Coil's
 * ImageLoaderFactory, it makes the loader that Coil builds on first use take its caches from
 * CacheFactory.
 */
package com.evvolia.app

import android.app.Application
import app.ui.CacheFactory
import app.ui.OrientationLockCallbacks
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

/**
 * 应用入口：所有界面锁定竖屏；Coil 的图片加载器使用 CacheFactory 建立的内存和磁盘缓存。
 */
class EvvoLiaApplication : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(OrientationLockCallbacks())
    }

    /**
     * CacheFactory kind 0 must yield the memory cache and kind 1 the disk cache. Each builder
     * lambda casts the result, so any other return type throws when Coil asks for that cache.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache { CacheFactory(this, 0).invoke() as MemoryCache }
        .diskCache { CacheFactory(this, 1).invoke() as DiskCache }
        .build()
}
