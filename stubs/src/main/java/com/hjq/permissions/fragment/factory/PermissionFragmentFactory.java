// Stand-in for XXPermissions 26 (com.hjq.permissions): asks the platform for permissions on behalf of an
// activity and reports which were granted and which denied.
package com.hjq.permissions.fragment.factory;

import android.app.Activity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public abstract class PermissionFragmentFactory<A extends Activity, M> {
    public interface Callback {
        void onResult(List<IPermission> granted, List<IPermission> denied);
    }

    protected final A mActivity;
    protected final M mFragmentManager;

    protected PermissionFragmentFactory(A activity, M fragmentManager) {
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
    }

    public abstract void createAndCommitFragment(List<IPermission> permissions, Callback callback);
}
