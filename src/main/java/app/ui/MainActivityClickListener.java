/*
 * Click handler on MainActivity whose action depends on type. 0 opens the app's system settings,
 * and 1 launches MainStartupTask in the activity's lifecycle coroutine scope. 2 and 3 both run the
 * update check. Any other value tries to open a device maker's own autostart screen, matching
 * lowercased manufacturer and brand strings against fixed substrings in a set order. It starts the
 * first matching screen by explicit component name, and every path that finds no match or fails
 * ends in openAppSettings.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.evvolia.app.MainActivity;

import java.util.Locale;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                MainActivity activity = this.activity;
                activity.openAppSettings();
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                // lifecycleScope ties the coroutine to the activity, so it is cancelled when the
                // activity is destroyed; it starts at once with no extra context.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new MainStartupTask(activity, 1));
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                activity.getAppUpdateManager().checkForUpdates(activity);
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                activity.getAppUpdateManager().checkForUpdates(activity);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                String manufacturer = Build.MANUFACTURER;
                Locale locale = Locale.ROOT;
                String manufacturerLower = manufacturer.toLowerCase(locale);
                String brand = Build.BRAND;
                String brandLower = brand.toLowerCase(locale);
                // Opens the vendor's autostart settings, falling back to the app settings.
                try {
                    // Checks run in this order and the first match wins. The manufacturer is
                    // tested for one substring while the brand is tested for several, and a
                    // case-sensitive contains is enough because both sides are already lowercase.
                    if (kotlin.text.StringsKt.contains(manufacturerLower, "xiaomi", false) || kotlin.text.StringsKt.contains(brandLower, "xiaomi", false) || kotlin.text.StringsKt.contains(brandLower, "redmi", false)) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        activity.startActivity(intent);
                        return;
                    }
                    if (kotlin.text.StringsKt.contains(manufacturerLower, "huawei", false) || kotlin.text.StringsKt.contains(brandLower, "huawei", false) || kotlin.text.StringsKt.contains(brandLower, "honor", false)) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                        activity.startActivity(intent);
                        return;
                    }
                    // Read this as nested negations. If the third group fails to match, the fourth
                    // group is tried and otherwise app settings open. A match on the third group
                    // skips to the intent after the inner block.
                    if (!kotlin.text.StringsKt.contains(manufacturerLower, "oppo", false) && !kotlin.text.StringsKt.contains(brandLower, "oppo", false) && !kotlin.text.StringsKt.contains(brandLower, "realme", false) && !kotlin.text.StringsKt.contains(brandLower, "oneplus", false)) {
                        if (!kotlin.text.StringsKt.contains(manufacturerLower, "vivo", false) && !kotlin.text.StringsKt.contains(brandLower, "vivo", false) && !kotlin.text.StringsKt.contains(brandLower, "iqoo", false)) {
                            activity.openAppSettings();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                        activity.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    activity.openAppSettings();
                    return;
                }
            }
        }
    }
}
