package app.ui;

import android.view.View;

import com.evvolia.app.MainActivity;
import com.evvolia.app.util.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kind 0 handles a single-permission Boolean result, and any other kind a name-to-granted map. The
 * insets callback ignores kind.
 */
public final class MainPermissionListener implements androidx.activity.result.b_2, m0.q_2, k5.j_2 {
    public final int kind;
    public final MainActivity activity;

    public MainPermissionListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public void b(Object obj) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Boolean isGranted = (Boolean) obj;
                boolean autoPlayDone = MainActivity.autoPlayDone;
                m6.h.c(isGranted);
                // If granted, setup proceeds at once. If denied, the denial is logged and the
                // permission dialog is shown instead.
                if (isGranted) {
                    Logger.INSTANCE.i("MainActivity", "存储权限已授予");
                    mainActivity.onPermissionsReady();
                    break;
                }
                Logger.INSTANCE.w("MainActivity", "存储权限被拒绝");
                m7.d_2.D("android.permission.READ_EXTERNAL_STORAGE");
                mainActivity.showPermissionDialog();
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                Map<String, Boolean> results = (Map<String, Boolean>) obj;
                boolean autoPlayDone2 = MainActivity.autoPlayDone;
                m6.h.c(results);
                // An empty result map is treated as all permissions granted.
                if (!results.isEmpty()) {
                    Iterator it = results.entrySet().iterator();
                    // onPermissionsReady is reached here only when every entry is true. The first
                    // false value leaves the loop.
                    do {
                        if (!it.hasNext()) {
                            Logger.INSTANCE.i("MainActivity", "所有权限已授予");
                            mainActivity2.onPermissionsReady();
                            return;
                        }
                    } while (((Boolean) ((Map.Entry) it.next()).getValue()).booleanValue());
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (Map.Entry<String, Boolean> entry : results.entrySet()) {
                        if (!(Boolean) entry.getValue()) {
                            linkedHashMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                    b6.i_2.r0(linkedHashMap.keySet());
                    // A partial denial is still accepted if either audio permission was granted.
                    // Only when both are denied does the dialog appear.
                    if (m6.h.a((Boolean) results.get("android.permission.READ_MEDIA_AUDIO"), Boolean.TRUE) || m6.h.a((Boolean) results.get("android.permission.READ_EXTERNAL_STORAGE"), Boolean.TRUE)) {
                        Logger.INSTANCE.i("MainActivity", "音频权限已授予，部分权限被拒绝");
                        mainActivity2.onPermissionsReady();
                        break;
                    } else {
                        Logger.INSTANCE.w("MainActivity", "核心存储权限被拒绝");
                        mainActivity2.showPermissionDialog();
                        break;
                    }
                } else {
                    Logger.INSTANCE.i("MainActivity", "所有权限已授予");
                    mainActivity2.onPermissionsReady();
                    break;
                }
        }
    }

    @Override
    public m0.a2_2 t(View view, m0.a2_2 insets) {
        MainActivity activity2 = this.activity;
        boolean autoPlayDone = MainActivity.autoPlayDone;
        m6.h.f(view, "view");
        m0.y1_2 impl = insets.a;
        try {
            // Top and bottom insets become vertical padding on the root's first child. Horizontal
            // padding is forced to 0.
            int top = impl.f(1).b;
            int bottom = impl.f(2).d;
            View childAt = activity2.getBinding().getRoot().getChildAt(0);
            // With no child, the insets are returned unchanged.
            if (!(childAt != null)) {
                return insets;
            }
            childAt.setPadding(0, top, 0, bottom);
            return insets;
        } catch (Exception e) {
            Logger.INSTANCE.e("MainActivity", "WindowInsets 处理异常", e);
            return insets;
        }
    }
}
