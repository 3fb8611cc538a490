// Stand-in for XXPermissions 26 (com.hjq.permissions): a dangerous permission that the platform grants or
// denies; it also keeps whether its last denial was one the platform will not ask about again.
package com.hjq.permissions.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

public final class StandardPermission implements IPermission {
    private final String name;
    private boolean doNotAskAgain;

    StandardPermission(String name) {
        this.name = name;
    }

    @Override
    public String getPermissionName() {
        return name;
    }

    @Override
    public boolean isGrantedPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isDoNotAskAgain() {
        return doNotAskAgain;
    }

    public void setDoNotAskAgain(boolean doNotAskAgain) {
        this.doNotAskAgain = doNotAskAgain;
    }

    @Override
    public String toString() {
        return name;
    }
}
