/*
 * Checks and requests runtime permissions against the application context. requestPermission
 * answers at once when the permission is already held. Otherwise it keeps the callback in a static
 * slot until the activity passes its result to onRequestResult.
 */
package com.pelnotra.bassbooster.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pelnotra.bassbooster.util.AppUtils;

/**
 * Asks for one permission at a time; the activity hands the answer to onRequestResult, which
 * tells the callback of that request.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 1001;
    /**
     * Set by requestPermission and cleared by onRequestResult before the callback runs. A second
     * request made before the first is answered replaces the earlier callback, and only the newer
     * one is told.
     */
    private static PermissionCallback pendingCallback;

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppUtils.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (hasPermission(permission)) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying another request code belong to other callers and are left alone. A
        // result arriving with nothing waiting is dropped.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        // Cleared before the call, so a callback that asks again stores a new slot that this
        // method does not then wipe.
        pendingCallback = null;
        // Only the first result is read, since each request asks for one permission. An empty
        // grantResults counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
