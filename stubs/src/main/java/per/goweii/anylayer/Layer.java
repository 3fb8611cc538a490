// Stand-in for AnyLayer 4 (per.goweii.anylayer): a layer is a view that is added to a parent view group of
// the activity when shown and removed again when dismissed. show() creates the view once (onCreate) and
// attaches it (onAttach: binds the clicks, runs the initialisers the first time and the bindData listeners,
// then adds it); before its first draw come onAppear and onShow, then the in animator. dismiss() runs
// onDismiss and the out animator, then onDisappear and onDetach remove the view.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Layer {
    private ViewHolder mViewHolder;

    private final List<OnVisibleChangeListener> mOnVisibleChangeListeners = new ArrayList<>();
    private final List<OnShowListener> mOnShowListeners = new ArrayList<>();
    private final List<OnDismissListener> mOnDismissListeners = new ArrayList<>();
    private final List<DataBinder> mDataBinders = new ArrayList<>();
    private final List<OnInitialize> mOnInitializes = new ArrayList<>();
    /** Click actions by view id (0: the layer's own view); each entry is a listener and whether it dismisses. */
    private final Map<Integer, List<Object[]>> mClicks = new LinkedHashMap<>();

    private boolean mCreated = false;
    private boolean mInitialized = false;
    private boolean mShown = false;
    private boolean mDismissing = false;
    private boolean mAppeared = false;
    private boolean mWithAnim = true;
    private boolean mCancelableOnClickKeyBack = true;
    private boolean mInterceptKeyEvent = true;
    private Animator mAnimator;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public Layer() {
    }

    @NonNull
    public ViewHolder getViewHolder() {
        if (mViewHolder == null) mViewHolder = onCreateViewHolder();
        return mViewHolder;
    }

    @NonNull
    protected ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }

    /** The view group the layer's view is added to. */
    @NonNull
    protected ViewGroup onGetParent() {
        throw new IllegalStateException("a layer needs a parent view group");
    }

    /** The layer's own view. */
    @NonNull
    protected View onCreateChild(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        throw new IllegalStateException("a layer needs a view");
    }

    /** Adds the layer's view to the parent. */
    protected void onAddChild(@NonNull ViewGroup parent, @NonNull View child) {
        parent.addView(child);
    }

    @Nullable
    protected Animator onCreateInAnimator(@NonNull View view) {
        return null;
    }

    @Nullable
    protected Animator onCreateOutAnimator(@NonNull View view) {
        return null;
    }

    /** Called before every draw while shown; false puts the draw off (e.g. after a new position). */
    protected boolean onLayerPreDraw() {
        return true;
    }

    // ---- show / dismiss ----

    public void show() {
        show(true);
    }

    public void show(boolean withAnim) {
        if (mShown) return;
        mShown = true;
        mDismissing = false;
        mAppeared = false;
        mWithAnim = withAnim;
        if (!mCreated) {
            mCreated = true;
            onCreate();
        }
        onAttach();
    }

    public void dismiss() {
        dismiss(true);
    }

    public void dismiss(boolean withAnim) {
        if (!mShown || mDismissing) return;
        mDismissing = true;
        cancelAnimator();
        View child = getViewHolder().getChildOrNull();
        if (!isAttached(child)) {
            removePreDraw(child);
            mShown = false;
            mDismissing = false;
            return;
        }
        if (!mAppeared) {
            removePreDraw(child);
            finishDismiss();
            return;
        }
        onDismiss();
        Animator animator = withAnim ? onCreateOutAnimator(child) : null;
        if (animator == null) {
            finishDismiss();
            return;
        }
        mAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!canceled) finishDismiss();
            }
        });
        animator.start();
    }

    private void finishDismiss() {
        if (mAppeared) onDisappear();
        onDetach();
        mShown = false;
        mDismissing = false;
        mAppeared = false;
        for (OnVisibleChangeListener l : new ArrayList<>(mOnVisibleChangeListeners)) l.onDismiss(this);
        for (OnDismissListener l : new ArrayList<>(mOnDismissListeners)) l.onDismissed(this);
    }

    /** true while the layer's view is in the parent. */
    public boolean isShown() {
        return mShown && isAttached(getViewHolder().getChildOrNull());
    }

    private static boolean isAttached(View child) {
        return child != null && child.getParent() != null;
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            Animator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    // ---- lifecycle ----

    /** Creates the layer's view (once). */
    protected void onCreate() {
        ViewHolder holder = getViewHolder();
        ViewGroup parent = onGetParent();
        holder.setParent(parent);
        if (holder.getChildOrNull() == null) {
            View child = onCreateChild(LayoutInflater.from(parent.getContext()), parent);
            holder.setChild(child);
        }
    }

    /**
     * Binds the clicks, runs the initialisers (the first time) and the bindData listeners, then adds the view
     * to its parent; the next draw brings onAppear, onShow and the in animator. A subclass that adds views to
     * the layer's view before calling this (e.g. a layout inflated into it) gets their clicks bound.
     */
    protected void onAttach() {
        if (!mShown || mDismissing) return;
        bindClicks();
        if (!mInitialized) {
            mInitialized = true;
            for (OnInitialize onInitialize : new ArrayList<>(mOnInitializes)) onInitialize.onInit(this);
        }
        for (DataBinder binder : new ArrayList<>(mDataBinders)) binder.bindData(this);
        ViewHolder holder = getViewHolder();
        View child = holder.getChild();
        if (child.getParent() == null) onAddChild(holder.getParent(), child);
        if (mPreDrawListener == null) {
            mPreDrawListener = () -> {
                if (!onLayerPreDraw()) return false;
                if (!mAppeared && mShown && !mDismissing) {
                    mAppeared = true;
                    onAppear();
                    onShow();
                    startInAnimator();
                }
                return true;
            };
            child.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        }
        child.invalidate();
    }

    private void startInAnimator() {
        View child = getViewHolder().getChild();
        Animator animator = mWithAnim ? onCreateInAnimator(child) : null;
        if (animator == null) {
            for (OnShowListener l : new ArrayList<>(mOnShowListeners)) l.onShown(this);
            return;
        }
        mAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (canceled) return;
                for (OnShowListener l : new ArrayList<>(mOnShowListeners)) l.onShown(Layer.this);
            }
        });
        animator.start();
    }

    /** The view is laid out and about to be drawn for the first time. */
    protected void onAppear() {
    }

    /** The view shows: the in animator starts next. */
    protected void onShow() {
        for (OnVisibleChangeListener l : new ArrayList<>(mOnVisibleChangeListeners)) l.onShow(this);
        for (OnShowListener l : new ArrayList<>(mOnShowListeners)) l.onShowing(this);
    }

    /** Dismissing starts: the out animator runs next. */
    protected void onDismiss() {
        for (OnDismissListener l : new ArrayList<>(mOnDismissListeners)) l.onDismissing(this);
    }

    /** The view is about to leave its parent. */
    protected void onDisappear() {
    }

    /** Takes the view out of its parent. */
    protected void onDetach() {
        View child = getViewHolder().getChildOrNull();
        if (child == null) return;
        removePreDraw(child);
        ViewParent parent = child.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(child);
    }

    private void removePreDraw(View child) {
        if (mPreDrawListener != null && child != null) {
            child.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        }
        mPreDrawListener = null;
    }

    // ---- views ----

    @Nullable
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int id) {
        View child = getViewHolder().getChildOrNull();
        if (child == null) return null;
        return (V) child.findViewById(id);
    }

    @NonNull
    public <V extends View> V requireView(@IdRes int id) {
        V view = getView(id);
        if (view == null) throw new NullPointerException("no view with id " + id + " in the layer");
        return view;
    }

    // ---- clicks ----

    /** A tap on each given view (the layer's view when none is given) calls listener. */
    public Layer onClick(OnClickListener listener, @IdRes int... viewIds) {
        addClick(listener, false, viewIds);
        return this;
    }

    /** A tap on each given view calls listener, then dismisses the layer. */
    public Layer onClickToDismiss(OnClickListener listener, @IdRes int... viewIds) {
        addClick(listener, true, viewIds);
        return this;
    }

    public Layer onClickToDismiss(@IdRes int... viewIds) {
        addClick(null, true, viewIds);
        return this;
    }

    private void addClick(OnClickListener listener, boolean dismiss, int[] viewIds) {
        int[] ids = viewIds == null || viewIds.length == 0 ? new int[]{0} : viewIds;
        for (int id : ids) {
            List<Object[]> list = mClicks.get(id);
            if (list == null) {
                list = new ArrayList<>();
                mClicks.put(id, list);
            }
            list.add(new Object[]{listener, dismiss});
        }
        if (getViewHolder().getChildOrNull() != null) bindClicks();
    }

    private void bindClicks() {
        View child = getViewHolder().getChildOrNull();
        if (child == null) return;
        for (final Map.Entry<Integer, List<Object[]>> entry : mClicks.entrySet()) {
            View view = entry.getKey() == 0 ? clickRoot() : child.findViewById(entry.getKey());
            if (view == null) continue;
            view.setOnClickListener(v -> {
                boolean dismiss = false;
                for (Object[] action : new ArrayList<>(entry.getValue())) {
                    if (action[0] != null) ((OnClickListener) action[0]).onClick(this, v);
                    if ((Boolean) action[1]) dismiss = true;
                }
                if (dismiss) dismiss();
            });
        }
    }

    /** The view that clicks without a view id go to. */
    @NonNull
    protected View clickRoot() {
        return getViewHolder().getChild();
    }

    // ---- back key ----

    public Layer cancelableOnClickKeyBack(boolean cancelable) {
        mCancelableOnClickKeyBack = cancelable;
        return this;
    }

    public Layer interceptKeyEvent(boolean intercept) {
        mInterceptKeyEvent = intercept;
        return this;
    }

    boolean isCancelableOnClickKeyBack() {
        return mCancelableOnClickKeyBack;
    }

    boolean isInterceptKeyEvent() {
        return mInterceptKeyEvent;
    }

    // ---- listeners ----

    public Layer bindData(DataBinder dataBinder) {
        mDataBinders.add(dataBinder);
        return this;
    }

    public Layer onInitialize(OnInitialize onInitialize) {
        mOnInitializes.add(onInitialize);
        return this;
    }

    public Layer onVisibleChangeListener(OnVisibleChangeListener listener) {
        mOnVisibleChangeListeners.add(listener);
        return this;
    }

    public Layer onShowListener(OnShowListener listener) {
        mOnShowListeners.add(listener);
        return this;
    }

    public Layer onDismissListener(OnDismissListener listener) {
        mOnDismissListeners.add(listener);
        return this;
    }

    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    public interface OnClickListener {
        void onClick(Layer layer, View view);
    }

    public interface DataBinder {
        void bindData(Layer layer);
    }

    public interface OnInitialize {
        void onInit(Layer layer);
    }

    public interface OnVisibleChangeListener {
        void onShow(Layer layer);

        void onDismiss(Layer layer);
    }

    public interface OnShowListener {
        void onShowing(Layer layer);

        void onShown(Layer layer);
    }

    public interface OnDismissListener {
        void onDismissing(Layer layer);

        void onDismissed(Layer layer);
    }

    public static class ViewHolder {
        private ViewGroup mParent;
        private View mChild;

        void setParent(ViewGroup parent) {
            mParent = parent;
        }

        @NonNull
        public ViewGroup getParent() {
            return mParent;
        }

        void setChild(View child) {
            mChild = child;
        }

        @NonNull
        public View getChild() {
            if (mChild == null) throw new IllegalStateException("the layer has no view yet");
            return mChild;
        }

        @Nullable
        View getChildOrNull() {
            return mChild;
        }
    }
}
