// Stand-in for StatusBarCompat (per.goweii.statusbarcompat): lays the activity under a transparent status
// bar, switches its icons between dark and light through the window's insets controller, and reads the
// status bar height from the platform's dimension.
package per.goweii.statusbarcompat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

/**
 * Each call finds the window by unwrapping the context until an Activity turns up; any other
 * context, or a fragment without an activity, makes the setters do nothing and isIconDark answer
 * false. Dark icons mean the insets controller's light-status-bar appearance is on.
 */
public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    private static Window window(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return ((Activity) context).getWindow();
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Window window(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return activity == null ? null : activity.getWindow();
    }

    /** Content is laid out under the status bar, which becomes transparent. */
    public static void transparent(Context context) {
        Window window = window(context);
        if (window == null) return;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void transparent(Fragment fragment) {
        transparent(fragment.getActivity());
    }

    /** Content starts below the status bar again, which takes the theme's colour. */
    public static void unTransparent(Context context) {
        Window window = window(context);
        if (window == null) return;
        WindowCompat.setDecorFitsSystemWindows(window, true);
        TypedArray array = window.getContext().obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        window.setStatusBarColor(array.getColor(0, Color.BLACK));
        array.recycle();
    }

    private static void setIcon(Window window, boolean dark) {
        if (window == null) return;
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(dark);
    }

    private static boolean isIconDark(Window window) {
        if (window == null) return false;
        View decor = window.getDecorView();
        return WindowCompat.getInsetsController(window, decor).isAppearanceLightStatusBars();
    }

    public static void setIconDark(Context context) {
        setIcon(window(context), true);
    }

    public static void setIconDark(Fragment fragment) {
        setIcon(window(fragment), true);
    }

    public static void setIconLight(Context context) {
        setIcon(window(context), false);
    }

    public static void setIconLight(Fragment fragment) {
        setIcon(window(fragment), false);
    }

    public static boolean isIconDark(Context context) {
        return isIconDark(window(context));
    }

    public static boolean isIconDark(Fragment fragment) {
        return isIconDark(window(fragment));
    }

    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
