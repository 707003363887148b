/*
 * Hears the answer to one PermissionUtils.requestPermission call, through one of its two methods.
 */
package com.pelnotra.bassbooster.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
