/*
 * Picks its check from the platform version. Below API 23 it reads the secure mock-location
 * setting. From API 23 it walks every installed package with its requested permissions and asks
 * AppOpsManager, through isMockLocationApp, whether that package's mock-location operation is
 * allowed. The first match ends the walk with true.
 */
package hb;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * Tells whether the device may be feeding fake positions: on Android 6 and later, whether another
 * installed app asking for ACCESS_MOCK_LOCATION is the one selected to mock locations; before
 * that, whether the "allow mock locations" developer setting is on.
 */
public class FakeGpsDetector {

    public boolean isFakeGpsEnabled(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Any stored value other than "0" reads as enabled.
            return !"0".equals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
        }
        PackageManager packageManager = activity.getPackageManager();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo info : packages) {
            // Packages that request no permissions are passed over, and so is this app itself, so
            // its own request for the permission never counts.
            if (info.requestedPermissions == null || info.packageName.equals(activity.getPackageName())) {
                continue;
            }
            for (String permission : info.requestedPermissions) {
                if (Manifest.permission.ACCESS_MOCK_LOCATION.equals(permission)
                        && isMockLocationApp(appOps, info.applicationInfo, info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMockLocationApp(AppOpsManager appOps, ApplicationInfo app, String packageName) {
        if (appOps == null || app == null) {
            return false;
        }
        try {
            // Only MODE_ALLOWED counts; any other mode, and a SecurityException from the check,
            // gives false.
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, app.uid, packageName) == AppOpsManager.MODE_ALLOWED;
        } catch (SecurityException e) {
            return false;
        }
    }
}
