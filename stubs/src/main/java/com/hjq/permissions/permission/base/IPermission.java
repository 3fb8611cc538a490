// Stand-in for XXPermissions 26 (com.hjq.permissions): one runtime permission that can be asked for.
package com.hjq.permissions.permission.base;

import android.content.Context;

public interface IPermission {
    /** The platform's name of the permission, e.g. android.permission.CAMERA. */
    String getPermissionName();

    boolean isGrantedPermission(Context context);
}
