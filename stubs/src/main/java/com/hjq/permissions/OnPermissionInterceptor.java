// Stand-in for XXPermissions 26 (com.hjq.permissions): wraps a request. launchPermissionRequest asks the
// platform through the fragment factory; when the platform has answered, finishPermissionRequest runs and
// then the callback gets the answer.
package com.hjq.permissions;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionInterceptor {
    default void launchPermissionRequest(Activity activity, List<IPermission> requestPermissions,
                                         PermissionFragmentFactory<?, ?> fragmentFactory,
                                         OnPermissionDescription permissionDescription,
                                         @Nullable OnPermissionCallback callback) {
        fragmentFactory.createAndCommitFragment(requestPermissions, (granted, denied) -> {
            finishPermissionRequest(activity, requestPermissions, false, callback);
            if (callback != null) callback.onResult(granted, denied);
        });
    }

    default void finishPermissionRequest(Activity activity, List<IPermission> requestPermissions,
                                         boolean skipRequest, @Nullable OnPermissionCallback callback) {
    }
}
