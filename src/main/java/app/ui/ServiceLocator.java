/*
 * Typed suppliers for shared objects. Each is a no-argument Kotlin function whose invoke result
 * depends only on its index. Indexes 0 to 10 and 13 to 26 return a companion getInstance()
 * singleton, 11 builds a LyricAdapter, 12 returns Boolean.FALSE, and 27 builds an OkHttpClient.
 * The static block creates all 28 constants once, on first use of the class. A singleton index
 * asks its companion on every call, while the adapter and client indexes create a new object each
 * time.
 */
package app.ui;

import app.song.adapter.LyricAdapter;
import com.evvolia.app.AuthManager;
import com.evvolia.app.DownloadManager;
import com.evvolia.app.FavoriteManager;
import com.evvolia.app.MultiThreadDownloader;
import com.evvolia.app.MusicManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import okhttp3.OkHttpClient;

/**
 * Each constant carries an index that selects a branch of provide(). Names do not always match the
 * result: several indexes return the same singleton, e.g. 0, 2, 13, 16, 20 and 24 all give
 * AuthManager's instance.
 */
public final class ServiceLocator<T> extends Lambda<T> implements Function0<T> {
    /**
     * Each constant's type argument must agree with what provide() returns for its index. invoke
     * only performs an unchecked cast, so a mismatch would surface as a ClassCastException where
     * the caller uses the value.
     */
    public static final ServiceLocator<AuthManager> authManager;
    public static final ServiceLocator<DownloadManager> downloadManager;
    public static final ServiceLocator<AuthManager> authManagerSecondary;
    public static final ServiceLocator<AutoDownloadManager> autoDownloadManager;
    public static final ServiceLocator<FavoriteManager> favoriteManager;
    public static final ServiceLocator<PlaylistManager> playlistManager;
    public static final ServiceLocator<AppUpdateManager> appUpdateManager;
    public static final ServiceLocator<MusicManager> musicManager;
    public static final ServiceLocator<AutoDownloadManager> autoDownloadManagerSecondary;
    public static final ServiceLocator<FavoriteManager> favoriteManagerSecondary;
    public static final ServiceLocator<MusicManager> musicManagerSecondary;
    public static final ServiceLocator<LyricAdapter> lyricAdapter;
    /**
     * Yields Boolean.FALSE on every call.
     */
    public static final ServiceLocator<Boolean> falseValue;
    public static final ServiceLocator<AuthManager> authManagerTertiary;
    public static final ServiceLocator<PlaylistManager> playlistManagerSecondary;
    public static final ServiceLocator<AppUpdateManager> appUpdateManagerSecondary;
    public static final ServiceLocator<AuthManager> authManagerFourth;
    public static final ServiceLocator<DownloadManager> downloadManagerSecondary;
    public static final ServiceLocator<FavoriteManager> favoriteManagerThird;
    public static final ServiceLocator<MultiThreadDownloader> multiThreadDownloader;
    public static final ServiceLocator<AuthManager> authManagerFifth;
    public static final ServiceLocator<AutoDownloadManager> autoDownloadManagerThird;
    public static final ServiceLocator<FavoriteManager> favoriteManagerFourth;
    public static final ServiceLocator<PlaylistManager> playlistManagerThird;
    public static final ServiceLocator<AuthManager> authManagerSixth;
    public static final ServiceLocator<FavoriteManager> favoriteManagerFifth;
    public static final ServiceLocator<PlaylistManager> playlistManagerFourth;
    /**
     * Index 27 has no case of its own and lands in provide()'s default branch.
     */
    public static final ServiceLocator<OkHttpClient> okHttpClientProvider;
    
    /**
     * Fixed for each constant; selects the provide() branch.
     */
    public final int index;


    /**
     * All constants pass arity 0; the index alone decides what invoke() returns.
     */
    public ServiceLocator(int arity, int index) {
        super(arity);
        this.index = index;
    }

    static {
        // provide() relies on the index order assigned here. Changing a number changes which
        // object a constant returns. A new constant with an index of 28 or more, or a negative
        // one, would also reach the default branch and get an OkHttpClient.
        authManager = new ServiceLocator(0, 0);
        downloadManager = new ServiceLocator(0, 1);
        authManagerSecondary = new ServiceLocator(0, 2);
        autoDownloadManager = new ServiceLocator(0, 3);
        favoriteManager = new ServiceLocator(0, 4);
        playlistManager = new ServiceLocator(0, 5);
        appUpdateManager = new ServiceLocator(0, 6);
        musicManager = new ServiceLocator(0, 7);
        autoDownloadManagerSecondary = new ServiceLocator(0, 8);
        favoriteManagerSecondary = new ServiceLocator(0, 9);
        musicManagerSecondary = new ServiceLocator(0, 10);
        lyricAdapter = new ServiceLocator(0, 11);
        falseValue = new ServiceLocator(0, 12);
        authManagerTertiary = new ServiceLocator(0, 13);
        playlistManagerSecondary = new ServiceLocator(0, 14);
        appUpdateManagerSecondary = new ServiceLocator(0, 15);
        authManagerFourth = new ServiceLocator(0, 16);
        downloadManagerSecondary = new ServiceLocator(0, 17);
        favoriteManagerThird = new ServiceLocator(0, 18);
        multiThreadDownloader = new ServiceLocator(0, 19);
        authManagerFifth = new ServiceLocator(0, 20);
        autoDownloadManagerThird = new ServiceLocator(0, 21);
        favoriteManagerFourth = new ServiceLocator(0, 22);
        playlistManagerThird = new ServiceLocator(0, 23);
        authManagerSixth = new ServiceLocator(0, 24);
        favoriteManagerFifth = new ServiceLocator(0, 25);
        playlistManagerFourth = new ServiceLocator(0, 26);
        okHttpClientProvider = new ServiceLocator(0, 27);
    }


    @Override
    @SuppressWarnings("unchecked")
    public final T invoke() {
        // The cast is erased at runtime, so it cannot fail here.
        return (T) provide();
    }

    private Object provide() {
        switch (index) {
            case 0:
                return AuthManager.Companion.getInstance();
            case 1:
                return DownloadManager.Companion.getInstance();
            case 2:
                return AuthManager.Companion.getInstance();
            case 3:
                return AutoDownloadManager.Companion.getInstance();
            case 4:
                return FavoriteManager.Companion.getInstance();
            case 5:
                return PlaylistManager.Companion.getInstance();
            case 6:
                return AppUpdateManager.Companion.getInstance();
            case 7:
                return MusicManager.Companion.getInstance();
            case 8:
                return AutoDownloadManager.Companion.getInstance();
            case 9:
                return FavoriteManager.Companion.getInstance();
            case 10:
                return MusicManager.Companion.getInstance();
            case 11:
                // Builds a new adapter with MusicCacheCallbacks.IGNORE_RESULT on each call, so
                // unlike the singleton branches, two calls give two distinct adapters.
                return new LyricAdapter(MusicCacheCallbacks.IGNORE_RESULT);
            case 12:
                return Boolean.FALSE;
            case 13:
                return AuthManager.Companion.getInstance();
            case 14:
                return PlaylistManager.Companion.getInstance();
            case 15:
                return AppUpdateManager.Companion.getInstance();
            case 16:
                return AuthManager.Companion.getInstance();
            case 17:
                return DownloadManager.Companion.getInstance();
            case 18:
                return FavoriteManager.Companion.getInstance();
            case 19:
                return MultiThreadDownloader.Companion.getInstance();
            case 20:
                return AuthManager.Companion.getInstance();
            case 21:
                return AutoDownloadManager.Companion.getInstance();
            case 22:
                return FavoriteManager.Companion.getInstance();
            case 23:
                return PlaylistManager.Companion.getInstance();
            case 24:
                return AuthManager.Companion.getInstance();
            case 25:
                return FavoriteManager.Companion.getInstance();
            case 26:
                return PlaylistManager.Companion.getInstance();
            default:
                // Each call builds a separate client with 5-second connect, read and write
                // timeouts. A server that stalls longer than 5 seconds makes the request fail.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                java.util.concurrent.TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
                builder.connectTimeout(5L, unit);
                builder.readTimeout(5L, unit);
                builder.writeTimeout(5L, unit);
                // Passing the builder to the constructor has the same effect as builder.build().
                return new OkHttpClient(builder);
        }
    }

}
