/*
 * Acts as one callback object for three MainActivity hooks: permission results, window insets and
 * bottom navigation selection. Only the permission path reads kind, which says whether the result
 * is a single Boolean or a map from permission names to grants. Every permission path ends in
 * either onPermissionsReady or showPermissionDialog.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationBarView;

import com.evvolia.app.MainActivity;
import com.evvolia.app.util.Logger;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MainPermissionListener implements ActivityResultCallback, OnApplyWindowInsetsListener, NavigationBarView.OnItemSelectedListener {
    public final int kind;
    public final MainActivity activity;

    public MainPermissionListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                // Kind 0 receives one Boolean from a single-permission request.
                Boolean isGranted = (Boolean) result;
                if (isGranted) {
                    Logger.INSTANCE.i("MainActivity", "存储权限已授予");
                    activity.onPermissionsReady();
                    break;
                }
                Logger.INSTANCE.w("MainActivity", "存储权限被拒绝");
                activity.showPermissionDialog();
                break;
            default:
                // Any other kind receives the map from a multiple-permission request.
                Map<String, Boolean> results = (Map<String, Boolean>) result;
                if (!results.isEmpty()) {
                    Iterator entries = results.entrySet().iterator();
                    // Scans the entries until it finds a false one; reaching the end with every
                    // value true counts as a full grant and returns at once.
                    do {
                        if (!entries.hasNext()) {
                            Logger.INSTANCE.i("MainActivity", "所有权限已授予");
                            activity.onPermissionsReady();
                            return;
                        }
                    } while (((Boolean) ((Map.Entry) entries.next()).getValue()).booleanValue());
                    // After a denial, the app is still ready if either audio-read permission is
                    // true, and areEqual treats a missing key as not granted. For example,
                    // READ_MEDIA_AUDIO true with some other entry false logs a partial grant and
                    // proceeds.
                    if (Intrinsics.areEqual((Boolean) results.get("android.permission.READ_MEDIA_AUDIO"), Boolean.TRUE) || Intrinsics.areEqual((Boolean) results.get("android.permission.READ_EXTERNAL_STORAGE"), Boolean.TRUE)) {
                        Logger.INSTANCE.i("MainActivity", "音频权限已授予，部分权限被拒绝");
                        activity.onPermissionsReady();
                        break;
                    } else {
                        Logger.INSTANCE.w("MainActivity", "核心存储权限被拒绝");
                        activity.showPermissionDialog();
                        break;
                    }
                } else {
                    // An empty map contains no denials, so it is treated as all granted.
                    Logger.INSTANCE.i("MainActivity", "所有权限已授予");
                    activity.onPermissionsReady();
                    break;
                }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        try {
            // The status bar top inset and the navigation bar bottom inset become the vertical
            // padding of the root's first child, and left and right padding are set to 0.
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            View childAt = activity.getBinding().getRoot().getChildAt(0);
            // If there is no child at index 0, nothing is padded.
            if (!(childAt != null)) {
                return insets;
            }
            childAt.setPadding(0, top, 0, bottom);
            // The insets are returned unconsumed, so views further down still receive them.
            return insets;
        } catch (Exception e) {
            Logger.INSTANCE.e("MainActivity", "WindowInsets 处理异常", e);
            return insets;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Ignores kind too. The bottom navigation lists its items in page order, so an item's index is its page.
        Menu menu = this.activity.getBinding().bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == item) {
                this.activity.getBinding().viewPager.setCurrentItem(i);
            }
        }
        // Returning true marks the tapped item as selected.
        return true;
    }
}
