/*
 * Asks at run time for external storage read and write access when the device requires it. Only
 * SDK levels above 22 grant such permissions at run time, so on older devices, or when write
 * access is already held, nothing is requested.
 */
package ca.lannorel.mailinglist.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected static boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT > 22;
    }

    public static void requestStoragePermissions(Activity activity) {
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission((Context) activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write access is checked, but both permissions are requested together with request
        // code 1, which the activity receives in its permission result callback.
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED && PermissionUtils.needsRuntimePermissions()) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

}
