// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a layout around one content view with a
// header above it. Pulling down while the content is at its top moves content and header down (half the
// finger's way); released past the header height it refreshes (the refresh listener runs) until
// finishRefresh, otherwise it goes back. Pulling up while the content is at its end asks the load-more
// listener once until finishLoadMore. In pure scroll mode nothing refreshes. A child view that is a
// RefreshHeader (in XML) is the header.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private RefreshHeader mRefreshHeader;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mEnablePureScrollMode = false;
    /** Kept for the content's nested scrolling; pulls are taken from the touches either way. */
    private boolean mEnableNestedScroll = true;
    private boolean mEnableOverScrollDrag = false;
    /** Kept; the content's own fling does not bounce the layout. */
    private boolean mEnableOverScrollBounce = true;
    private RefreshState mState = RefreshState.None;
    private boolean mLoading = false;
    private boolean mDragging = false;
    private float mDownY;
    private float mOffset = 0;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final Paint mBackgroundPaint = new Paint();
    private Integer mHeaderBackgroundColor;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshKernel requestDrawBackgroundFor(RefreshHeader header, int backgroundColor) {
            mHeaderBackgroundColor = backgroundColor;
            invalidate();
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
        setWillNotDraw(false);
    }

    /** Layouts made afterwards that get no header of their own use this creator's. */
    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) removeView(mRefreshHeader.getView());
        mRefreshHeader = header;
        View view = header.getView();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The maximum drag height is given as twice the header height in this stub, while the
        // library's default maximum drag rate is 2.5 times the header height.
        header.onInitialized(mKernel, headerHeight(), headerHeight() * 2);
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; mRefreshHeader == null && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RefreshHeader) setRefreshHeader((RefreshHeader) getChildAt(i));
        }
        // In this stub only inflated layouts get the default header, while the library also gives
        // one to a layout built in code when it is attached to a window.
        if (mRefreshHeader == null && sHeaderCreator != null) setRefreshHeader(sHeaderCreator.createRefreshHeader(getContext(), this));
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        mEnableNestedScroll = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = true;
        return this;
    }

    public RefreshLayout finishRefresh() {
        // In this stub the refresh ends at once, while the library's no-argument finishRefresh
        // waits until up to about 300 ms have passed since the refresh opened.
        return finishRefresh(0);
    }

    /** Ends the refresh after delayed ms; the header then closes after the time it asks for. */
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    /** success false: the refresh failed (the header is told so). */
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    private RefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(() -> {
            if (mState != RefreshState.Refreshing) return;
            int stay = mRefreshHeader != null ? mRefreshHeader.onFinish(this, success) : 0;
            postDelayed(() -> animateOffset(0, () -> setState(RefreshState.None)), Math.max(0, stay));
        }, Math.max(0, delayed));
        return this;
    }

    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    // ---- layout ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null || child != mRefreshHeader.getView()) return child;
        }
        return null;
    }

    private int headerHeight() {
        if (mRefreshHeader == null) return 0;
        View header = mRefreshHeader.getView();
        if (header.getMeasuredHeight() == 0) {
            header.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean header = mRefreshHeader != null && child == mRefreshHeader.getView();
            if (header) {
                child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.layout(0, -header.getMeasuredHeight(), getWidth(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mHeaderBackgroundColor != null && mOffset > 0) {
            mBackgroundPaint.setColor(mHeaderBackgroundColor);
            canvas.drawRect(0, 0, getWidth(), mOffset, mBackgroundPaint);
        }
        super.dispatchDraw(canvas);
    }

    // ---- pulling ----

    private boolean canRefresh() {
        return mEnableRefresh && !mEnablePureScrollMode && mRefreshHeader != null && mState == RefreshState.None;
    }

    /** In pure scroll mode the content can still be pulled and springs back, when over-scroll drag is on. */
    private boolean canDrag() {
        return canRefresh() || (mEnablePureScrollMode && mEnableOverScrollDrag && mState == RefreshState.None);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && canDrag() && content != null && !content.canScrollVertically(-1)) {
                    mDragging = true;
                    mDownY = ev.getY();
                    return true;
                }
                // This stub shows no footer and asks for more only on an upward swipe at the end,
                // while the library shows a footer and by default asks as soon as the content
                // reaches its end.
                if (dy < -mTouchSlop && mEnableLoadMore && !mLoading && mLoadMoreListener != null
                        && content != null && !content.canScrollVertically(1)) {
                    mLoading = true;
                    mLoadMoreListener.onLoadMore(this);
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) return ev.getActionMasked() == MotionEvent.ACTION_DOWN && canDrag();
        int hh = headerHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // In this stub the offset is always half the finger's travel, while the library
                // damps the pull more and more once it is past the header height.
                moveOffset(Math.max(0, (ev.getY() - mDownY) / 2f), true);
                if (canRefresh() || mState != RefreshState.None) {
                    setState(mOffset >= hh ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    setState(RefreshState.Refreshing);
                    mRefreshHeader.onReleased(this, hh, hh * 2);
                    animateOffset(hh, null);
                    mRefreshHeader.onStartAnimator(this, hh, hh * 2);
                    if (mRefreshListener != null) mRefreshListener.onRefresh(this);
                } else if (mState == RefreshState.None) {
                    animateOffset(0, null);
                } else {
                    setState(RefreshState.PullDownCanceled);
                    animateOffset(0, () -> setState(RefreshState.None));
                }
                return true;
            default:
                return true;
        }
    }

    private void moveOffset(float offset, boolean dragging) {
        mOffset = offset;
        View content = content();
        if (content != null) content.setTranslationY(offset);
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setTranslationY(offset);
            int hh = headerHeight();
            mRefreshHeader.onMoving(dragging, hh == 0 ? 0 : offset / hh, (int) offset, hh, hh * 2);
        }
        invalidate();
    }

    private void animateOffset(float to, Runnable end) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, to);
        // The duration is fixed at 250 ms in this stub, while the library's rebound duration can
        // be set and defaults to 300 ms.
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(a -> moveOffset((float) a.getAnimatedValue(), false));
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!canceled && end != null) end.run();
            }
        });
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        if (mState == state) return;
        RefreshState old = mState;
        mState = state;
        if (mRefreshHeader != null) mRefreshHeader.onStateChanged(this, old, state);
    }
}
