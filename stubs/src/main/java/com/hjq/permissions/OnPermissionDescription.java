// Stand-in for XXPermissions 26 (com.hjq.permissions): the description shown while permissions are asked
// for; the stand-in shows none, and the app's interceptors draw their own tip.
package com.hjq.permissions;

public interface OnPermissionDescription {
}
