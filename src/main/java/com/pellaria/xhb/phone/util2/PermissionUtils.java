/*
 * Runtime-permission helper: request narrows the given permissions to those not yet granted, then
 * either calls back at once or asks the system for just those.
 */
package com.pellaria.xhb.phone.util2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

//运行时权限
public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();
    }

    //Android 6.0起需要运行时申请
    public static boolean needsRequest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //全部已授权时直接回调,否则申请未授权的权限
    public static void request(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            // The user's answer goes to the activity's onRequestPermissionsResult with
            // requestCode, and the callback is not called from here in this case. An empty
            // permissions array counts as all granted.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }
}
