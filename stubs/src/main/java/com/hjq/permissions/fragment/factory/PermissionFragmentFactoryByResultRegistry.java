// Stand-in for XXPermissions 26 (com.hjq.permissions): asks through the activity's result registry, which
// calls the platform's requestPermissions and gets its answer in onRequestPermissionsResult.
package com.hjq.permissions.fragment.factory;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.hjq.permissions.permission.StandardPermission;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionFragmentFactoryByResultRegistry extends PermissionFragmentFactory<ComponentActivity, ActivityResultRegistry> {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public PermissionFragmentFactoryByResultRegistry(ComponentActivity activity) {
        super(activity, activity.getActivityResultRegistry());
    }

    @Override
    public void createAndCommitFragment(List<IPermission> permissions, Callback callback) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) names[i] = permissions.get(i).getPermissionName();
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = mFragmentManager.register("xxpermissions#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<IPermission> granted = new ArrayList<>();
                    List<IPermission> denied = new ArrayList<>();
                    for (IPermission permission : permissions) {
                        Boolean answer = result.get(permission.getPermissionName());
                        boolean isGranted = answer != null ? answer
                                : permission.isGrantedPermission(mActivity);
                        if (isGranted) {
                            granted.add(permission);
                        } else {
                            if (permission instanceof StandardPermission) {
                                ((StandardPermission) permission).setDoNotAskAgain(
                                        !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission.getPermissionName()));
                            }
                            denied.add(permission);
                        }
                    }
                    callback.onResult(granted, denied);
                });
        launcher[0].launch(names);
    }
}
