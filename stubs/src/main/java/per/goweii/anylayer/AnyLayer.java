// Stand-in for AnyLayer 4 (per.goweii.anylayer): factory of dialog and popup layers.
package per.goweii.anylayer;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.popup.PopupLayer;

public final class AnyLayer {
    private AnyLayer() {
    }

    @NonNull
    public static DialogLayer dialog(@NonNull Context context) {
        return new DialogLayer(context);
    }

    /** A popup placed next to the target view. */
    @NonNull
    public static PopupLayer popup(@NonNull View targetView) {
        return new PopupLayer(targetView);
    }

    @NonNull
    public static PopupLayer popup(@NonNull Context context) {
        return new PopupLayer(context);
    }
}
