/*
 * Builds one of two Coil image caches on demand, chosen by type: 0 gives a memory cache, and any
 * other value gives a disk cache in an image_cache folder under the app's cache directory.
 */
package app.ui;

import android.content.Context;

import com.evvolia.app.EvvoLiaApplication;

import java.io.File;

public final class CacheFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int type;
    public final EvvoLiaApplication application;

    public CacheFactory(EvvoLiaApplication application, int type) {
        super(0);
        this.type = type;
        this.application = application;
    }

    @Override
    public final Object invoke() {
        Context context = this.application;
        switch (type) {
            case 0:
                coil.memory.MemoryCache.Builder memoryCacheBuilder = new coil.memory.MemoryCache.Builder(context);
                // Caps the memory cache at a quarter of the app's available memory as Coil
                // measures it.
                memoryCacheBuilder.maxSizePercent(0.25d);
                return memoryCacheBuilder.build();
            default:
                coil.disk.DiskCache.Builder diskCacheBuilder = new coil.disk.DiskCache.Builder();
                File cacheDir = context.getCacheDir();
                diskCacheBuilder.directory(kotlin.io.FilesKt.resolve(cacheDir, "image_cache"));
                // With the percentage at zero, the fixed byte cap set next is the limit that
                // applies.
                diskCacheBuilder.maxSizePercent(0.0d);
                // 50 MB
                diskCacheBuilder.maxSizeBytes(52428800L);
                return diskCacheBuilder.build();
        }
    }
}
