// Stand-in for AnyLayer 4 (per.goweii.anylayer): a dialog layer whose content is placed next to a target view
// by horizontal and vertical alignments (relative to the target or to the target's parent) and pixel offsets,
// kept inside the layer unless told otherwise. With a direction the content goes to the other side of the
// target when it does not fit (VERTICAL: above or below, HORIZONTAL: to the left). The dim background can
// start at the target's edge. The position is worked out before each draw, so it follows the target.
package per.goweii.anylayer.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import per.goweii.anylayer.dialog.DialogLayer;

public class PopupLayer extends DialogLayer {
    private Align.Horizontal mHorizontal = Align.Horizontal.CENTER;
    private Align.Vertical mVertical = Align.Vertical.BELOW;
    private Align.Direction mDirection = null;
    private boolean mInside = true;
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private boolean mBackgroundAlign = true;

    public PopupLayer(@NonNull Context context) {
        super(context);
    }

    public PopupLayer(@NonNull View targetView) {
        this(targetView.getContext());
        getViewHolder().setTarget(targetView);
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

    // ---- placement ----

    public PopupLayer horizontal(Align.Horizontal horizontal) {
        mHorizontal = horizontal;
        return this;
    }

    public PopupLayer vertical(Align.Vertical vertical) {
        mVertical = vertical;
        return this;
    }

    public PopupLayer direction(Align.Direction direction) {
        mDirection = direction;
        return this;
    }

    public PopupLayer align(Align.Direction direction, Align.Horizontal horizontal, Align.Vertical vertical, boolean inside) {
        mDirection = direction;
        mHorizontal = horizontal;
        mVertical = vertical;
        mInside = inside;
        return this;
    }

    /** Keeps the content inside the layer's bounds. */
    public PopupLayer inside(boolean inside) {
        mInside = inside;
        return this;
    }

    public PopupLayer offsetXdp(float dp) {
        mOffsetX = dp * getActivity().getResources().getDisplayMetrics().density;
        return this;
    }

    public PopupLayer offsetYdp(float dp) {
        mOffsetY = dp * getActivity().getResources().getDisplayMetrics().density;
        return this;
    }

    public PopupLayer offsetYpx(float px) {
        mOffsetY = px;
        return this;
    }

    /** Lets the background start at the target's edge on the content's side. */
    public PopupLayer backgroundAlign(boolean align) {
        mBackgroundAlign = align;
        return this;
    }

    @Override
    protected boolean gravityApplies() {
        return false;
    }

    @Override
    protected boolean onLayerPreDraw() {
        ViewHolder holder = getViewHolder();
        View target = holder.getTarget();
        View content = holder.getContent();
        View child = holder.getChild();
        if (target == null) return true;
        int[] c = new int[2];
        child.getLocationInWindow(c);
        int[] t = new int[2];
        target.getLocationInWindow(t);
        int tl = t[0] - c[0], tt = t[1] - c[1];
        int tr = tl + target.getWidth(), tb = tt + target.getHeight();
        int pl = 0, pt = 0, pr = child.getWidth(), pb = child.getHeight();
        ViewParent targetParent = target.getParent();
        if (targetParent instanceof View) {
            View p = (View) targetParent;
            p.getLocationInWindow(t);
            pl = t[0] - c[0];
            pt = t[1] - c[1];
            pr = pl + p.getWidth();
            pb = pt + p.getHeight();
        }
        int w = content.getWidth(), h = content.getHeight();
        int width = child.getWidth(), height = child.getHeight();

        int x;
        switch (mHorizontal) {
            case TO_LEFT:
                x = tl - w;
                break;
            case ALIGN_LEFT:
                x = tl;
                break;
            case ALIGN_RIGHT:
                x = tr - w;
                break;
            case CENTER_PARENT:
                x = (pl + pr - w) / 2;
                break;
            case ALIGN_PARENT_LEFT:
                x = pl;
                break;
            case ALIGN_PARENT_RIGHT:
                x = pr - w;
                break;
            case CENTER:
            default:
                x = (tl + tr - w) / 2;
        }
        // Only TO_LEFT flips here, to the target's right edge; AnyLayer also has TO_RIGHT, which
        // HORIZONTAL flips to the left.
        if (mDirection == Align.Direction.HORIZONTAL && mHorizontal == Align.Horizontal.TO_LEFT && x < 0 && tr + w <= width) {
            x = tr;
        }
        Align.Vertical vertical = mVertical;
        if (mDirection == Align.Direction.VERTICAL) {
            if (vertical == Align.Vertical.BELOW && tb + h > height && tt - h >= 0) vertical = Align.Vertical.ABOVE;
            else if (vertical == Align.Vertical.ABOVE && tt - h < 0 && tb + h <= height) vertical = Align.Vertical.BELOW;
        }
        int y;
        switch (vertical) {
            case ABOVE:
                y = tt - h;
                break;
            case CENTER:
                y = (tt + tb - h) / 2;
                break;
            case ALIGN_BOTTOM:
                y = tb - h;
                break;
            case BELOW_PARENT:
                y = pb;
                break;
            case ALIGN_PARENT_BOTTOM:
                y = pb - h;
                break;
            case BELOW:
            default:
                y = tb;
        }
        x += (int) mOffsetX;
        y += (int) mOffsetY;
        if (mInside) {
            x = Math.max(0, Math.min(x, width - w));
            y = Math.max(0, Math.min(y, height - h));
        }

        boolean changed = false;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (lp.gravity != (Gravity.TOP | Gravity.LEFT) || lp.leftMargin != x || lp.topMargin != y) {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.leftMargin = x;
            lp.topMargin = y;
            content.setLayoutParams(lp);
            changed = true;
        }
        View background = holder.getBackground();
        ViewGroup.MarginLayoutParams blp = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
        int top = 0, bottom = 0;
        if (mBackgroundAlign) {
            if (vertical == Align.Vertical.ABOVE) {
                bottom = Math.max(0, height - tt);
            } else if (vertical == Align.Vertical.BELOW) {
                top = Math.max(0, tb);
            }
        }
        if (blp.topMargin != top || blp.bottomMargin != bottom) {
            blp.topMargin = top;
            blp.bottomMargin = bottom;
            background.setLayoutParams(blp);
            changed = true;
        }
        return !changed;
    }

    // ---- settings, typed for chains ----

    @Override
    public PopupLayer contentView(int contentViewId) {
        return (PopupLayer) super.contentView(contentViewId);
    }

    @Override
    public PopupLayer contentView(@NonNull View contentView) {
        return (PopupLayer) super.contentView(contentView);
    }

    @Override
    public PopupLayer gravity(int gravity) {
        return (PopupLayer) super.gravity(gravity);
    }

    @Override
    public PopupLayer contentAnimator(AnimatorCreator contentAnimatorCreator) {
        return (PopupLayer) super.contentAnimator(contentAnimatorCreator);
    }

    @Override
    public PopupLayer backgroundAnimator(AnimatorCreator backgroundAnimatorCreator) {
        return (PopupLayer) super.backgroundAnimator(backgroundAnimatorCreator);
    }

    @Override
    public PopupLayer backgroundColorInt(int colorInt) {
        return (PopupLayer) super.backgroundColorInt(colorInt);
    }

    @Override
    public PopupLayer backgroundColorRes(int colorRes) {
        return (PopupLayer) super.backgroundColorRes(colorRes);
    }

    @Override
    public PopupLayer backgroundDimAmount(float dimAmount) {
        return (PopupLayer) super.backgroundDimAmount(dimAmount);
    }

    @Override
    public PopupLayer backgroundDimDefault() {
        return (PopupLayer) super.backgroundDimDefault();
    }

    @Override
    public PopupLayer cancelableOnTouchOutside(boolean cancelable) {
        return (PopupLayer) super.cancelableOnTouchOutside(cancelable);
    }

    @Override
    public PopupLayer outsideTouchedToDismiss(boolean dismiss) {
        return (PopupLayer) super.outsideTouchedToDismiss(dismiss);
    }

    @Override
    public PopupLayer outsideInterceptTouchEvent(boolean intercept) {
        return (PopupLayer) super.outsideInterceptTouchEvent(intercept);
    }

    @Override
    public PopupLayer contentClip(boolean clip) {
        return (PopupLayer) super.contentClip(clip);
    }

    @Override
    public PopupLayer swipeDismiss(int swipeDirection) {
        return (PopupLayer) super.swipeDismiss(swipeDirection);
    }

    @Override
    public PopupLayer onClick(OnClickListener listener, int... viewIds) {
        return (PopupLayer) super.onClick(listener, viewIds);
    }

    @Override
    public PopupLayer onClickToDismiss(OnClickListener listener, int... viewIds) {
        return (PopupLayer) super.onClickToDismiss(listener, viewIds);
    }

    @Override
    public PopupLayer onClickToDismiss(int... viewIds) {
        return (PopupLayer) super.onClickToDismiss(viewIds);
    }

    @Override
    public PopupLayer cancelableOnClickKeyBack(boolean cancelable) {
        return (PopupLayer) super.cancelableOnClickKeyBack(cancelable);
    }

    @Override
    public PopupLayer bindData(DataBinder dataBinder) {
        return (PopupLayer) super.bindData(dataBinder);
    }

    @Override
    public PopupLayer onInitialize(OnInitialize onInitialize) {
        return (PopupLayer) super.onInitialize(onInitialize);
    }

    @Override
    public PopupLayer onVisibleChangeListener(OnVisibleChangeListener listener) {
        return (PopupLayer) super.onVisibleChangeListener(listener);
    }

    @Override
    public PopupLayer onShowListener(OnShowListener listener) {
        return (PopupLayer) super.onShowListener(listener);
    }

    @Override
    public PopupLayer onDismissListener(OnDismissListener listener) {
        return (PopupLayer) super.onDismissListener(listener);
    }

    public static class Align {
        /**
         * This stub has fewer alignments than AnyLayer, which also has TO_RIGHT, TO_PARENT_LEFT
         * and TO_PARENT_RIGHT.
         */
        public enum Horizontal {
            CENTER, TO_LEFT, ALIGN_LEFT, ALIGN_RIGHT, CENTER_PARENT, ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT
        }

        /**
         * This stub has fewer alignments than AnyLayer, which also has ALIGN_TOP, CENTER_PARENT,
         * ABOVE_PARENT and ALIGN_PARENT_TOP.
         */
        public enum Vertical {
            ABOVE, BELOW, CENTER, ALIGN_BOTTOM, BELOW_PARENT, ALIGN_PARENT_BOTTOM
        }

        public enum Direction {
            /** Left of the target goes to its right when it does not fit. */
            HORIZONTAL,
            /** Above the target goes below it (and below goes above) when it does not fit. */
            VERTICAL
        }
    }

    public static class ViewHolder extends DialogLayer.ViewHolder {
        private View mTarget;

        public void setTarget(@Nullable View target) {
            mTarget = target;
        }

        @Nullable
        public View getTarget() {
            return mTarget;
        }
    }
}
