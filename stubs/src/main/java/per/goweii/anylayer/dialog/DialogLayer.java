// Stand-in for AnyLayer 4 (per.goweii.anylayer): a dialog layer over the whole activity. Its view is a frame
// with a background (dim colour) under a wrapper holding the content view, placed by gravity. A touch outside
// the content dismisses it when cancelable, and passes through to the views below unless intercepted. It
// animates the background and the content with the given creators, can be swiped away in the given
// directions and can keep views above the soft keyboard.
package per.goweii.anylayer.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.FloatRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import per.goweii.anylayer.FrameLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;
import per.goweii.anylayer.widget.ContainerLayout;

public class DialogLayer extends FrameLayer {
    /** Swipe directions, as flags. */
    private static final int SWIPE_TOP = 2;
    private static final int SWIPE_BOTTOM = 8;

    private int mContentLayoutId = 0;
    private View mContentView;
    private int mGravity = Gravity.CENTER;
    private AnimStyle mAnimStyle;
    private AnimatorCreator mContentAnimatorCreator;
    private AnimatorCreator mBackgroundAnimatorCreator;
    private int mBackgroundColor = Color.TRANSPARENT;
    private boolean mCancelableOnTouchOutside = true;
    private boolean mOutsideInterceptTouchEvent = true;
    private boolean mAvoidStatusBar = false;
    private boolean mContentClip = true;
    private int mSwipeDirection = 0;
    private boolean mCompatSoftInput = false;
    private int[] mSoftInputViewIds;

    public DialogLayer(@NonNull Context context) {
        super(context);
        level(3000);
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

    // ---- settings ----

    public DialogLayer contentView(@LayoutRes int contentViewId) {
        mContentLayoutId = contentViewId;
        return this;
    }

    public DialogLayer contentView(@NonNull View contentView) {
        mContentView = contentView;
        return this;
    }

    /** The content view, once the layer was created. */
    @Nullable
    public View getContentView() {
        return getViewHolder().getContentOrNull();
    }

    public DialogLayer gravity(int gravity) {
        mGravity = gravity;
        ViewHolder holder = getViewHolder();
        if (holder.getContentOrNull() != null) applyGravity(holder.getContent());
        return this;
    }

    public DialogLayer animStyle(@Nullable AnimStyle animStyle) {
        mAnimStyle = animStyle;
        return this;
    }

    public DialogLayer contentAnimator(AnimatorCreator contentAnimatorCreator) {
        mContentAnimatorCreator = contentAnimatorCreator;
        return this;
    }

    public DialogLayer backgroundAnimator(AnimatorCreator backgroundAnimatorCreator) {
        mBackgroundAnimatorCreator = backgroundAnimatorCreator;
        return this;
    }

    public DialogLayer backgroundColorInt(@ColorInt int colorInt) {
        mBackgroundColor = colorInt;
        applyBackground();
        return this;
    }

    public DialogLayer backgroundColorRes(@ColorRes int colorRes) {
        return backgroundColorInt(ContextCompat.getColor(getActivity(), colorRes));
    }

    /** A black background of this opacity. */
    public DialogLayer backgroundDimAmount(@FloatRange(from = 0, to = 1) float dimAmount) {
        int alpha = (int) (Math.max(0f, Math.min(1f, dimAmount)) * 255);
        return backgroundColorInt(Color.argb(alpha, 0, 0, 0));
    }

    public DialogLayer backgroundDimDefault() {
        return backgroundDimAmount(0.6f);
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        return this;
    }

    /** Same as cancelableOnTouchOutside. */
    public DialogLayer outsideTouchedToDismiss(boolean dismiss) {
        return cancelableOnTouchOutside(dismiss);
    }

    /** false lets touches outside the content reach the views below the layer. */
    public DialogLayer outsideInterceptTouchEvent(boolean intercept) {
        mOutsideInterceptTouchEvent = intercept;
        return this;
    }

    /** Keeps the content below the status bar. */
    public DialogLayer avoidStatusBar(boolean avoid) {
        mAvoidStatusBar = avoid;
        return this;
    }

    public DialogLayer contentClip(boolean clip) {
        mContentClip = clip;
        return this;
    }

    /** Dragging the content in these directions (2 up, 8 down) far enough dismisses the layer. */
    public DialogLayer swipeDismiss(int swipeDirection) {
        mSwipeDirection = swipeDirection;
        return this;
    }

    /** Moves the content up while the soft keyboard would cover the given views (the content when none). */
    public DialogLayer compatSoftInput(boolean compat, int... viewIds) {
        mCompatSoftInput = compat;
        mSoftInputViewIds = viewIds;
        return this;
    }

    // ---- Layer settings, typed for chains ----

    @Override
    public DialogLayer onClick(OnClickListener listener, int... viewIds) {
        return (DialogLayer) super.onClick(listener, viewIds);
    }

    @Override
    public DialogLayer onClickToDismiss(OnClickListener listener, int... viewIds) {
        return (DialogLayer) super.onClickToDismiss(listener, viewIds);
    }

    @Override
    public DialogLayer onClickToDismiss(int... viewIds) {
        return (DialogLayer) super.onClickToDismiss(viewIds);
    }

    @Override
    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        return (DialogLayer) super.cancelableOnClickKeyBack(cancelable);
    }

    @Override
    public DialogLayer interceptKeyEvent(boolean intercept) {
        return (DialogLayer) super.interceptKeyEvent(intercept);
    }

    @Override
    public DialogLayer bindData(DataBinder dataBinder) {
        return (DialogLayer) super.bindData(dataBinder);
    }

    @Override
    public DialogLayer onInitialize(OnInitialize onInitialize) {
        return (DialogLayer) super.onInitialize(onInitialize);
    }

    @Override
    public DialogLayer onVisibleChangeListener(OnVisibleChangeListener listener) {
        return (DialogLayer) super.onVisibleChangeListener(listener);
    }

    @Override
    public DialogLayer onShowListener(OnShowListener listener) {
        return (DialogLayer) super.onShowListener(listener);
    }

    @Override
    public DialogLayer onDismissListener(OnDismissListener listener) {
        return (DialogLayer) super.onDismissListener(listener);
    }

    // ---- views ----

    @Override
    protected View onCreateChild(LayoutInflater inflater, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = getViewHolder();
        ChildLayout child = new ChildLayout(context);
        child.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        child.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout wrapper = new FrameLayout(context);
        child.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View content = mContentView != null ? mContentView : inflater.inflate(mContentLayoutId, wrapper, false);
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        wrapper.addView(content, content.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? content.getLayoutParams()
                : new FrameLayout.LayoutParams(
                content.getLayoutParams() != null ? content.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
                content.getLayoutParams() != null ? content.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.setViews(background, wrapper, content);
        wrapper.setClipChildren(mContentClip);
        child.setClipChildren(mContentClip);
        applyGravity(content);
        if (mAvoidStatusBar) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) wrapper.setPadding(0, context.getResources().getDimensionPixelSize(id), 0, 0);
        }
        if (mCompatSoftInput) {
            ViewCompat.setOnApplyWindowInsetsListener(child, (v, insets) -> {
                int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                keepAboveSoftInput(ime);
                return insets;
            });
        }
        return child;
    }

    private void applyBackground() {
        ViewHolder holder = getViewHolder();
        if (holder.getBackgroundOrNull() != null) holder.getBackground().setBackgroundColor(mBackgroundColor);
    }

    private void applyGravity(View content) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams && gravityApplies()) {
            ((FrameLayout.LayoutParams) lp).gravity = mGravity;
            content.setLayoutParams(lp);
        }
    }

    /** Whether the content is placed by gravity (a popup places it itself). */
    protected boolean gravityApplies() {
        return true;
    }

    private void keepAboveSoftInput(int imeBottom) {
        ViewHolder holder = getViewHolder();
        FrameLayout wrapper = holder.getContentWrapper();
        View child = holder.getChild();
        int lowest = 0;
        int[] ids = mSoftInputViewIds == null || mSoftInputViewIds.length == 0 ? null : mSoftInputViewIds;
        Rect rect = new Rect();
        if (ids == null) {
            View content = holder.getContent();
            content.getDrawingRect(rect);
            ((ViewGroup) child).offsetDescendantRectToMyCoords(content, rect);
            lowest = rect.bottom;
        } else {
            for (int id : ids) {
                View view = child.findViewById(id);
                if (view == null) continue;
                view.getDrawingRect(rect);
                ((ViewGroup) child).offsetDescendantRectToMyCoords(view, rect);
                lowest = Math.max(lowest, rect.bottom);
            }
        }
        int overlap = imeBottom <= 0 ? 0 : lowest - (int) wrapper.getTranslationY() - (child.getHeight() - imeBottom);
        wrapper.setTranslationY(-Math.max(0, overlap));
    }

    // ---- show / dismiss ----

    @Override
    protected void onCreate() {
        super.onCreate();
        applyBackground();
    }

    @Override
    protected Animator onCreateInAnimator(View view) {
        ViewHolder holder = getViewHolder();
        holder.getContentWrapper().setTranslationY(0);
        holder.getContent().setTranslationX(0);
        holder.getContent().setTranslationY(0);
        Animator background = mBackgroundAnimatorCreator != null
                ? mBackgroundAnimatorCreator.createInAnimator(holder.getBackground())
                : AnimatorHelper.createAlphaInAnim(holder.getBackground());
        Animator content;
        if (mContentAnimatorCreator != null) {
            content = mContentAnimatorCreator.createInAnimator(holder.getContent());
        } else if (mAnimStyle == AnimStyle.BOTTOM) {
            content = AnimatorHelper.createBottomInAnim(holder.getContent());
        } else {
            content = AnimatorHelper.createZoomAlphaInAnim(holder.getContent(), 0.5f, 0.5f);
        }
        return together(background, content);
    }

    @Override
    protected Animator onCreateOutAnimator(View view) {
        ViewHolder holder = getViewHolder();
        Animator background = mBackgroundAnimatorCreator != null
                ? mBackgroundAnimatorCreator.createOutAnimator(holder.getBackground())
                : AnimatorHelper.createAlphaOutAnim(holder.getBackground());
        Animator content;
        if (mContentAnimatorCreator != null) {
            content = mContentAnimatorCreator.createOutAnimator(holder.getContent());
        } else if (mAnimStyle == AnimStyle.BOTTOM) {
            content = AnimatorHelper.createBottomOutAnim(holder.getContent());
        } else {
            content = AnimatorHelper.createZoomAlphaOutAnim(holder.getContent(), 0.5f, 0.5f);
        }
        return together(background, content);
    }

    private static Animator together(Animator a, Animator b) {
        if (a == null) return b;
        if (b == null) return a;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a, b);
        return set;
    }

    /** The frame of the layer: handles touches that the content does not take. */
    private final class ChildLayout extends ContainerLayout {
        private float downX, downY;
        private boolean swiping = false;
        private final int touchSlop;

        ChildLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean insideContent(MotionEvent ev) {
            View content = getViewHolder().getContentOrNull();
            if (content == null) return false;
            Rect rect = new Rect();
            content.getHitRect(rect);
            View wrapper = getViewHolder().getContentWrapper();
            rect.offset(wrapper.getLeft() + (int) wrapper.getTranslationX(), wrapper.getTop() + (int) wrapper.getTranslationY());
            return rect.contains((int) ev.getX(), (int) ev.getY());
        }

        /** A drag in a swipe direction far enough starts the swipe. */
        private boolean startSwipe(MotionEvent ev) {
            float dy = ev.getY() - downY;
            // Only the up (2) and down (8) flags are read here, so a sideways drag never starts a
            // swipe in this stub. AnyLayer's own swipe also takes its left (1) and right (4) flags
            // and dismisses on sideways drags.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                    && ((dy > 0 && (mSwipeDirection & SWIPE_BOTTOM) != 0) || (dy < 0 && (mSwipeDirection & SWIPE_TOP) != 0))) {
                swiping = true;
                downY = ev.getY();
            }
            return swiping;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (mSwipeDirection == 0) return false;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                return false;
            }
            return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View content = getViewHolder().getContentOrNull();
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                if (insideContent(ev)) return true;
                if (mCancelableOnTouchOutside) dismiss();
                return mOutsideInterceptTouchEvent || isHandleTouchEvent();
            }
            if (!swiping && mSwipeDirection != 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) startSwipe(ev);
            if (swiping && content != null) {
                float dy = ev.getY() - downY;
                if ((mSwipeDirection & SWIPE_BOTTOM) == 0) dy = Math.min(0, dy);
                if ((mSwipeDirection & SWIPE_TOP) == 0) dy = Math.max(0, dy);
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_MOVE) {
                    content.setTranslationY(dy);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    swiping = false;
                    if (Math.abs(dy) > content.getHeight() / 3f) {
                        dismiss();
                    } else {
                        ObjectAnimator.ofFloat(content, "translationY", content.getTranslationY(), 0f).start();
                    }
                }
            }
            return true;
        }
    }

    public enum AnimStyle {
        BOTTOM
    }

    public static class ViewHolder extends FrameLayer.ViewHolder {
        private ImageView mBackground;
        private FrameLayout mContentWrapper;
        private View mContent;

        void setViews(ImageView background, FrameLayout contentWrapper, View content) {
            mBackground = background;
            mContentWrapper = contentWrapper;
            mContent = content;
        }

        @NonNull
        @Override
        public ContainerLayout getChild() {
            return (ContainerLayout) super.getChild();
        }

        @NonNull
        public ImageView getBackground() {
            return mBackground;
        }

        ImageView getBackgroundOrNull() {
            return mBackground;
        }

        @NonNull
        public FrameLayout getContentWrapper() {
            return mContentWrapper;
        }

        @NonNull
        public View getContent() {
            return mContent;
        }

        View getContentOrNull() {
            return mContent;
        }
    }
}
