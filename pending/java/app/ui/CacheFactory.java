package app.ui;

import android.content.Context;

import com.evvolia.app.EvvoLiaApplication;

import java.io.File;

/**
 * Type 0 builds the memory cache. Every other type builds the disk cache.
 */
public final class CacheFactory extends m6.i_2 implements l6.a_2 {
    public final int type;
    public final EvvoLiaApplication application;

    public CacheFactory(EvvoLiaApplication application, int type) {
        super(0);
        this.type = type;
        this.application = application;
    }

    @Override
    public final Object b() {
        int type = this.type;
        Context context = this.application;
        switch (type) {
            case 0:
                g4.a_2 memoryCacheBuilder = new g4.a_2(context);
                memoryCacheBuilder.b = 0.25d;
                return memoryCacheBuilder.a();
            default:
                a4.a_2 diskCacheBuilder = new a4.a_2();
                // The disk cache sits under the app cache directory, which the system may clear.
                File cacheDir = context.getCacheDir();
                diskCacheBuilder.a = m7.n_2.z(j6.i_2.N(cacheDir));
                diskCacheBuilder.c = 0.0d;
                // 50 MB
                diskCacheBuilder.f = 52428800L;
                return diskCacheBuilder.a();
        }
    }
}
