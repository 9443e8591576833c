/*
 * Dialog button handler that sends the user to the system battery-optimization settings, trying
 * three screens from most to least specific. It tries the per-app request for this package first,
 * then the general list, then this app's details page. Each later intent is tried only if starting
 * the earlier one threw.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evvolia.app.MainActivity;

public final class BatteryOptimizationClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public BatteryOptimizationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        try {
            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            try {
                mainActivity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
            } catch (Exception unused) {
                Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                detailsIntent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                mainActivity.startActivity(detailsIntent);
            }
        }
    }
}
