// Stand-in for XXPermissions 26 (com.hjq.permissions): the answer to a request. onResult gets the granted and
// the denied permissions; unless overridden it passes them on to onGranted (allGranted when nothing was
// denied) and onDenied (doNotAskAgain when the platform will not ask again for one of them).
package com.hjq.permissions;

import com.hjq.permissions.permission.StandardPermission;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionCallback {
    default void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
        if (!grantedList.isEmpty()) onGranted(grantedList, deniedList.isEmpty());
        if (deniedList.isEmpty()) return;
        boolean doNotAskAgain = false;
        for (IPermission permission : deniedList) {
            if (permission instanceof StandardPermission && ((StandardPermission) permission).isDoNotAskAgain()) {
                doNotAskAgain = true;
            }
        }
        onDenied(deniedList, doNotAskAgain);
    }

    default void onGranted(List<IPermission> permissions, boolean allGranted) {
    }

    default void onDenied(List<IPermission> permissions, boolean doNotAskAgain) {
    }
}
