/*
 * Handles the music player screen's buttons by an action code fixed at construction. Code 0
 * toggles the desktop lyric floating window, asking for overlay permission first if it is missing,
 * and 1 opens PermissionActivity. Code 2 reloads the current cover, 3 toggles play and pause, 4
 * cycles the loop mode, and any other code toggles the current song as a favorite. Codes 3, 4 and
 * the default first reset the fragment's auto-download manager.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewManager;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.evvolia.app.FavoriteManager;
import com.evvolia.app.FloatWindowService;
import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.PermissionActivity;
import com.evvolia.app.databinding.FragmentMusicPlayerBinding;
import com.evvolia.app.model.Song;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class MusicPlayerClickListener implements View.OnClickListener {
    public final int action;
    public final MusicPlayerFragment fragment;

    public MusicPlayerClickListener(MusicPlayerFragment musicPlayerFragment, int action) {
        this.action = action;
        this.fragment = musicPlayerFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        MusicPlayerFragment musicPlayerFragment = this.fragment;
        // Starts as 1 (the window is being shown) and is set to 0 only on the path that closes the
        // window; the button label and icon are chosen from it.
        int floatWindowOn = 1;
        switch (action) {
            case 0:
                // Without overlay permission this branch only opens the settings screen; the
                // window is neither shown nor hidden.
                if (!Settings.canDrawOverlays(musicPlayerFragment.requireContext())) {
                    try {
                        // The package URI opens this app's own overlay setting; if that throws,
                        // the catch opens the general overlay settings screen with no package.
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + musicPlayerFragment.requireContext().getPackageName()));
                        musicPlayerFragment.startActivity(intent);
                    } catch (Exception e) {
                        musicPlayerFragment.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"));
                    }
                } else {
                    Context context = musicPlayerFragment.requireContext();
                    FloatWindowService current = FloatWindowService.instance;
                    // An attached window means this click closes it; otherwise the service is
                    // started.
                    if (current != null && current.attached) {
                        if (current != null) {
                            try {
                                if (current.floatView != null && current.attached) {
                                    ViewManager windowManager = current.windowManager;
                                    if (windowManager != null) {
                                        windowManager.removeView(current.floatView);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // State is reset even if removeView threw, matching the close path in
                            // the floating window's own listener.
                            current.floatView = null;
                            current.attached = false;
                        }
                        try {
                            context.stopService(new Intent(context, FloatWindowService.class));
                        } catch (Exception e) {
                        }
                        floatWindowOn = 0;
                    } else if (current == null || !current.attached) {
                        try {
                            // Failures to start the service are swallowed, and the label and icon
                            // below still switch to the on state.
                            context.startService(new Intent(context, FloatWindowService.class));
                        } catch (Exception e) {
                        }
                    }
                    // A binding that was never set raises Kotlin's uninitialized-property
                    // exception instead of a plain NullPointerException.
                    FragmentMusicPlayerBinding labelBinding = musicPlayerFragment.binding;
                    if (labelBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    labelBinding.currentPage.compactModeButton.setText(floatWindowOn != 0 ? "关闭桌面歌词" : "桌面歌词");
                    FragmentMusicPlayerBinding iconBinding = musicPlayerFragment.binding;
                    if (iconBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The drawable goes in the top slot; the other three slots take 0, which
                    // leaves them without a drawable.
                    iconBinding.currentPage.compactModeButton.setCompoundDrawablesWithIntrinsicBounds(0, floatWindowOn != 0 ? DrawableResources.ic_float_window_on : DrawableResources.ic_float_window, 0, 0);
                }
                break;
            case 1:
                musicPlayerFragment.startActivity(new Intent(musicPlayerFragment.requireContext(), PermissionActivity.class));
                break;
            case 2:
                Song song = musicPlayerFragment.getMusicManager().getCurrentSong();
                // With no current song nothing happens, and the reload hint stays as it was.
                if (song != null) {
                    FragmentMusicPlayerBinding binding = musicPlayerFragment.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The reload hint is hidden before the reload starts.
                    binding.currentPage.coverReloadText.setVisibility(View.GONE);
                    LifecycleOwner lifecycleOwner = musicPlayerFragment.getViewLifecycleOwner();
                    // The load runs in the view lifecycle's scope, so it is cancelled when the
                    // fragment's view is destroyed.
                    new MusicPlayerLoadCoroutine(song, musicPlayerFragment, 2).launchIn(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner));
                }
                break;
            case 3:
                musicPlayerFragment.getAutoDownloadManager().reset();
                // The download manager was reset just above. That cancels its jobs and clears
                // downloading, song and progress before the player is toggled.
                if (musicPlayerFragment.getMusicManager().isPlaying()) {
                    musicPlayerFragment.getMusicManager().pause();
                    break;
                } else {
                    musicPlayerFragment.getMusicManager().play();
                    break;
                }
            case 4:
                musicPlayerFragment.getAutoDownloadManager().reset();
                // toggleLoopMode returns the mode after the switch, and the toast names that new
                // mode.
                PlayMode newMode = musicPlayerFragment.getMusicManager().toggleLoopMode();
                Context context = musicPlayerFragment.requireContext();
                String toastText;
                // Ordinals 0, 1 and 2 map to list loop, single-song loop and shuffle; any other
                // ordinal throws NoWhenBranchMatchedException.
                switch (newMode.ordinal()) {
                    case 0:
                        toastText = "列表循环";
                        break;
                    case 1:
                        toastText = "单曲循环";
                        break;
                    case 2:
                        toastText = "随机播放";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                break;
            default:
                musicPlayerFragment.getAutoDownloadManager().reset();
                Song currentSong = musicPlayerFragment.getMusicManager().getCurrentSong();
                // With no current song, nothing is toggled, but the download manager has already been
                // reset.
                if (currentSong != null) {
                    FavoriteManager favoriteManager = musicPlayerFragment.getFavoriteManager();
                    // toggleFavorite receives a PlayerCallback built with this fragment and code 1
                    // to handle its result.
                    favoriteManager.toggleFavorite(currentSong, new PlayerCallback(musicPlayerFragment, 1));
                    break;
                }
                break;
        }
    }
}
