// Stand-in for AnyLayer 4 (per.goweii.anylayer): a layer whose view goes into the activity's decor view, above
// the content, ordered by its level.
package per.goweii.anylayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

public class FrameLayer extends Layer {
    private final Activity mActivity;
    private int mLevel = 2000;

    public FrameLayer(@NonNull Context context) {
        mActivity = findActivity(context);
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("a frame layer needs an activity context");
    }

    @NonNull
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    protected ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder() {
        return (ViewHolder) super.getViewHolder();
    }

    @Override
    protected ViewGroup onGetParent() {
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        getViewHolder().setDecor(decor);
        return LayerLayout.of(decor);
    }

    /** While shown, the activity's back key comes here first (ComponentActivity). */
    private final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (isCancelableOnClickKeyBack()) dismiss();
        }
    };

    @Override
    protected void onAttach() {
        super.onAttach();
        // Back handling here rests on OnBackPressedDispatcher, so only a ComponentActivity gets
        // it, whereas AnyLayer takes the back key through a key listener on the layer's view. With
        // cancelable off but key interception on, the enabled callback swallows the back press
        // without dismissing.
        if (mActivity instanceof ComponentActivity && isShown()) {
            mBackCallback.remove();
            mBackCallback.setEnabled(isCancelableOnClickKeyBack() || isInterceptKeyEvent());
            ((ComponentActivity) mActivity).getOnBackPressedDispatcher().addCallback(mBackCallback);
        }
    }

    @Override
    protected void onDetach() {
        mBackCallback.remove();
        super.onDetach();
    }

    @Override
    protected void onAddChild(ViewGroup parent, View child) {
        if (parent instanceof LayerLayout) {
            ((LayerLayout) parent).addLayer(child, this);
        } else {
            parent.addView(child);
        }
    }

    /** Layers of a higher level lie above those of a lower one. */
    public FrameLayer level(int level) {
        mLevel = level;
        return this;
    }

    public int getLevel() {
        return mLevel;
    }

    /** The activity's configuration changed while the layer was shown. */
    protected void onActivityConfigChanged(@NonNull Configuration newConfig) {
    }

    public static class ViewHolder extends Layer.ViewHolder {
        private FrameLayout mDecor;

        void setDecor(FrameLayout decor) {
            mDecor = decor;
        }

        @NonNull
        public FrameLayout getDecor() {
            return mDecor;
        }
    }
}
