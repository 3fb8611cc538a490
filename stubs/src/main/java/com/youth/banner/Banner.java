// Stand-in for banner 1.4 (com.youth.banner): a paged banner of images. The image loader makes each page's
// view and shows its image; with more than one image the pages wrap around and turn by themselves every
// 2 s (not while touched). A row of dots marks the current page (at the bottom, centred, left (5) or right
// (7)); a tap on a page reaches the OnBannerListener with the image's index.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;
import com.youth.banner.view.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int LEFT = 5;
    private static final int DELAY_TIME = 2000;
    /** Pages in a wrapping banner: far more than anyone swipes. */
    private static final int LOOP_PAGES = 10000;

    private int mIndicatorSelectedResId = 0;
    private int mIndicatorUnselectedResId = 0;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private final int mIndicatorMargin;

    private final BannerViewPager viewPager;
    private final LinearLayout indicator;
    private final List<Object> imageUrls = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private final WeakHandler handler = new WeakHandler();
    private boolean started = false;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        // The XML attributes are not read in this stub, so the delay, dot size and dot drawables
        // keep the values set here, unlike banner 1.4, which takes them from its styled
        // attributes.
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mIndicatorWidth = mIndicatorHeight = (int) (6 * density);
        mIndicatorMargin = (int) (3 * density);
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = (int) (10 * density);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls.clear();
        if (imageUrls != null) this.imageUrls.addAll(imageUrls);
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** 5 puts the dots at the left, 7 (BannerConfig.RIGHT) at the right, anything else in the middle. */
    public Banner setIndicatorGravity(int type) {
        int horizontal = type == BannerConfig.RIGHT ? Gravity.END : type == LEFT ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        indicator.setGravity(horizontal | Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, 0, pad, 0);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the images set so far and starts turning the pages. */
    public Banner start() {
        handler.removeCallbacks(task);
        buildIndicator();
        viewPager.setAdapter(new BannerPagerAdapter());
        int count = imageUrls.size();
        viewPager.setCurrentItem(count > 1 ? LOOP_PAGES / 2 - (LOOP_PAGES / 2) % count : 0, false);
        updateIndicator();
        started = true;
        if (count > 1) handler.postDelayed(task, DELAY_TIME);
        return this;
    }

    /** New images: shown from the first. */
    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        start();
    }

    private int realPosition(int position) {
        int count = imageUrls.size();
        return count == 0 ? 0 : position % count;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        int count = imageUrls.size();
        indicator.setVisibility(count > 1 ? VISIBLE : GONE);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
            lp.leftMargin = lp.rightMargin = mIndicatorMargin;
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator() {
        int current = realPosition(viewPager.getCurrentItem());
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ImageView dot = (ImageView) indicator.getChildAt(i);
            boolean selected = i == current;
            int res = selected ? mIndicatorSelectedResId : mIndicatorUnselectedResId;
            if (res != 0) {
                dot.setImageResource(res);
            } else {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(selected ? Color.WHITE : Color.parseColor("#88FFFFFF"));
                dot.setImageDrawable(d);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(task);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && started && imageUrls.size() > 1) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, DELAY_TIME);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(task);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && imageUrls.size() > 1) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, DELAY_TIME);
        }
    }

    private final class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = imageUrls.size();
            return count > 1 ? LOOP_PAGES : count;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int real = realPosition(position);
            View view = imageLoader != null ? imageLoader.createImageView(getContext()) : null;
            if (view == null) view = new ImageView(getContext());
            if (imageLoader != null) imageLoader.displayImage(getContext(), imageUrls.get(real), view);
            view.setOnClickListener(v -> {
                if (listener != null) listener.OnBannerClick(real);
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
