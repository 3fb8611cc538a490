// Stand-in for AnyLayer 4 (per.goweii.anylayer): a toast layer: its content view lies over the activity at
// the given gravity and margins, lets touches around it and the back key through, fades in and out and
// dismisses itself after the given duration.
package per.goweii.anylayer.toast;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import per.goweii.anylayer.FrameLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * The content view goes into a full-size frame when the child is created, and gravity and margins
 * set before then are applied at that moment, later ones at once. Each show restarts the
 * auto-dismiss timer on the child and detaching cancels it, so a changed duration counts from the
 * next show; the fade animates the content view, not the frame.
 */
public class ToastLayer extends FrameLayer {
    private View mContentView;
    private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private long mDuration = 3000;
    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private final Runnable mDismissRunnable = this::dismiss;

    public ToastLayer(@NonNull Context context) {
        super(context);
        level(5000);
        cancelableOnClickKeyBack(false);
        interceptKeyEvent(false);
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

    public ToastLayer contentView(@NonNull View contentView) {
        mContentView = contentView;
        return this;
    }

    public ToastLayer gravity(int gravity) {
        mGravity = gravity;
        applyLayout();
        return this;
    }

    /** How long the toast shows, in milliseconds; 0 keeps it until dismissed. */
    public ToastLayer duration(long duration) {
        mDuration = duration;
        return this;
    }

    public ToastLayer marginLeft(int marginLeft) {
        mMarginLeft = marginLeft;
        applyLayout();
        return this;
    }

    public ToastLayer marginTop(int marginTop) {
        mMarginTop = marginTop;
        applyLayout();
        return this;
    }

    private void applyLayout() {
        View content = getViewHolder().mContent;
        if (content == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = mGravity;
        lp.leftMargin = mMarginLeft;
        lp.topMargin = mMarginTop;
        content.setLayoutParams(lp);
    }

    @Override
    protected View onCreateChild(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout child = new FrameLayout(parent.getContext());
        child.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup.LayoutParams given = mContentView.getLayoutParams();
        child.addView(mContentView, new FrameLayout.LayoutParams(
                given != null ? given.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        getViewHolder().mContent = mContentView;
        applyLayout();
        return child;
    }

    @Override
    protected void onShow() {
        super.onShow();
        View child = getViewHolder().getChild();
        child.removeCallbacks(mDismissRunnable);
        if (mDuration > 0) child.postDelayed(mDismissRunnable, mDuration);
    }

    @Override
    protected void onDetach() {
        getViewHolder().getChild().removeCallbacks(mDismissRunnable);
        super.onDetach();
    }

    @Override
    protected Animator onCreateInAnimator(View view) {
        return AnimatorHelper.createAlphaInAnim(getViewHolder().getContent());
    }

    @Override
    protected Animator onCreateOutAnimator(View view) {
        return AnimatorHelper.createAlphaOutAnim(getViewHolder().getContent());
    }

    public static class ViewHolder extends FrameLayer.ViewHolder {
        private View mContent;

        @NonNull
        public View getContent() {
            return mContent;
        }
    }
}
