// Stand-in for AnyLayer 4 (per.goweii.anylayer): the frame laid over an activity's content in its decor view
// that holds the views of the shown frame layers, lower levels below higher ones, and tells them of
// configuration changes.
package per.goweii.anylayer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

final class LayerLayout extends FrameLayout {
    private final Map<View, FrameLayer> layers = new IdentityHashMap<>();

    LayerLayout(Context context) {
        super(context);
    }

    /** The layer frame of this decor, added on first use. */
    static LayerLayout of(FrameLayout decor) {
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            View child = decor.getChildAt(i);
            if (child instanceof LayerLayout) return (LayerLayout) child;
        }
        LayerLayout layout = new LayerLayout(decor.getContext());
        decor.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    void addLayer(View child, FrameLayer layer) {
        int level = layer.getLevel();
        int index = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayer other = layers.get(getChildAt(i));
            if (other != null && other.getLevel() > level) {
                index = i;
                break;
            }
        }
        layers.put(child, layer);
        addView(child, index);
        // added while the window is being laid out (e.g. by a fragment that a pager's layout resumes): that
        // pass may lay this frame out before the new view is measured, so it is laid out again next frame
        if (isInLayout()) post(this::requestLayout);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        layers.remove(child);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (FrameLayer layer : new ArrayList<>(layers.values())) layer.onActivityConfigChanged(newConfig);
    }
}
