// Stand-in for XXPermissions 26 (com.hjq.permissions): the permissions the app asks for.
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {
    private PermissionLists() {
    }

    public static IPermission getCameraPermission() {
        return new StandardPermission(Manifest.permission.CAMERA);
    }

    public static IPermission getRecordAudioPermission() {
        return new StandardPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static IPermission getReadMediaImagesPermission() {
        return new StandardPermission(Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static IPermission getWriteExternalStoragePermission() {
        return new StandardPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static IPermission getPostNotificationsPermission() {
        return new StandardPermission(Manifest.permission.POST_NOTIFICATIONS);
    }

    public static IPermission getReadCalendarPermission() {
        return new StandardPermission(Manifest.permission.READ_CALENDAR);
    }

    public static IPermission getWriteCalendarPermission() {
        return new StandardPermission(Manifest.permission.WRITE_CALENDAR);
    }

    public static IPermission getReadPhoneStatePermission() {
        return new StandardPermission(Manifest.permission.READ_PHONE_STATE);
    }
}
