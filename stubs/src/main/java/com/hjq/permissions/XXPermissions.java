// Stand-in for XXPermissions 26 (com.hjq.permissions): a request for runtime permissions. Unless all are
// granted already, the interceptor launches the platform's permission request and the callback gets the
// granted and denied permissions as the platform answers.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;

import com.hjq.permissions.fragment.factory.PermissionFragmentFactoryByResultRegistry;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        Activity activity = findActivity(context);
        OnPermissionInterceptor interceptor = this.interceptor != null ? this.interceptor : new OnPermissionInterceptor() {
        };
        List<IPermission> requested = new ArrayList<>(permissions);
        boolean allGranted = true;
        for (IPermission permission : requested) {
            if (!permission.isGrantedPermission(context)) allGranted = false;
        }
        if (allGranted) {
            interceptor.finishPermissionRequest(activity, requested, true, callback);
            if (callback != null) callback.onResult(requested, new ArrayList<>());
            return;
        }
        // This stub throws for any activity that is not a ComponentActivity, while the library can
        // also ask from a plain Activity.
        if (!(activity instanceof ComponentActivity)) {
            throw new IllegalArgumentException("XXPermissions needs a ComponentActivity to ask for permissions");
        }
        interceptor.launchPermissionRequest(activity, requested,
                new PermissionFragmentFactoryByResultRegistry((ComponentActivity) activity),
                new OnPermissionDescription() {
                }, callback);
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return permission.isGrantedPermission(context);
    }

    /** Opens the system settings page of the app (its notification page for the notification permission). */
    public static void startPermissionActivity(Context context, IPermission... permissions) {
        Intent intent;
        // Only a lone notification permission gets its own settings page here, and everything else
        // opens the app details page; the library picks a settings page to suit each kind of
        // permission.
        if (permissions.length == 1 && android.Manifest.permission.POST_NOTIFICATIONS.equals(permissions[0].getPermissionName())) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        if (findActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
