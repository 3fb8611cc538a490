/*
 * Shows a horizontally paged banner of images that auto-advances every delayTime milliseconds and
 * stops for good once it reaches the last page, instead of wrapping around. The caller sets
 * images, titles, a loader and a style through the chained setters, then calls start(). start()
 * runs three steps in order: it sets which indicator views are visible, builds one page view per
 * image through the loader, and then binds the adapter and starts the timer. onPageSelected keeps
 * currentItem, the indicator dots, the "n/count" text and the title in step with the pager. It
 * also ends autoplay on the last page.
 */
package com.elrelio.logic.sys.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.youth.banner.BannerScroller
import com.youth.banner.WeakHandler
import com.youth.banner.listener.OnBannerClickListener
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoaderInterface
import com.youth.banner.view.BannerViewPager
import java.lang.reflect.Field

/**
 * 不循环的 banner，自动轮播到最后一页时停止
 */
class NoLoopBanner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    // 图片轮播视图
    private lateinit var viewPager: BannerViewPager
    /**
     * Created once in setData and reused on later start() calls. Creating it only once also keeps
     * this view from being added to the pager's page-change listeners more than once.
     */
    private var adapter: BannerPagerAdapter? = null
    // 标题轮播视图
    private var bannerTitle: TextView? = null
    // 圆形指示器
    private var indicator: LinearLayout? = null

    // 内部圆形指示器
    private var indicatorInside: LinearLayout? = null
    private var numIndicator: TextView? = null
    // 数字指示器 在内部显示
    private var numIndicatorInside: TextView? = null
    private var titleView: LinearLayout? = null
    // 轮播View集合
    private var imageViews: MutableList<View> = ArrayList()
    // 指示器View集合
    private var indicatorImages: MutableList<ImageView> = ArrayList()
    // 轮播图地址集合
    private var imageUrls: MutableList<Any> = ArrayList()
    // 标题集合
    private var titles: MutableList<String> = ArrayList()

    /**
     * Index into the ImageView.ScaleType mapping in setScaleType. 1 maps to CENTER_CROP, which is
     * also what unknown values get.
     */
    private var scaleType = 1

    private var imageLoader: ImageLoaderInterface<View>? = null//自定义

    // 当前索引
    private var currentItem = 0;
    /**
     * Index of the dot that is currently highlighted, so onPageSelected can un-highlight it before
     * it highlights the new one.
     */
    private var lastPosition = 0

    /**
     * Outside listener that gets every pager callback this view receives.
     */
    private var mOnPageChangeListener: ViewPager.OnPageChangeListener? = null
    // 能否自动轮播
    private var isAutoPlay = true//是否自动轮转
    // 可否滑动
    private var isScroll = true
    private var bannerListener: OnBannerClickListener? = null
    private var listener: OnBannerListener? = null
    /**
     * Runs the autoplay task. Every start and stop removes the pending task first, so only one
     * task is ever queued through startAutoPlay.
     */
    private val handler = WeakHandler()
    /**
     * Assigned in init, after initView. Nothing in initView uses it.
     */
    private val task: Runnable
    /**
     * Kept equal to imageUrls.size by setImages and update. The loops, indicators and autoplay
     * bounds all read this value rather than the list.
     */
    private var count = 0 // 图片个数

    // 轮播切换时间 毫秒
    private var delayTime = 2000

    // 滚动速度
    private var scrollTime = 800

    // 默认布局
    @LayoutRes
    private var layoutResId = R.layout.banner
    private var mScroller: BannerScroller? = null
    /**
     * Used only to size the default indicator dot: 1/80 of the screen width, so a 1080 px wide
     * screen gives 13 px.
     */
    private var dm: DisplayMetrics = context.resources.displayMetrics
    private var indicatorSize = dm.widthPixels / 80

    // 指示器实际宽高
    private var mIndicatorWidth = 0
    /**
     * Both stay 0 when the view is built without attributes, because only handleTypedArray assigns
     * them.
     */
    private var mIndicatorHeight = 0

    // 未选中指示器
    private var mIndicatorUnselectedResId = R.drawable.white_radius

    // 选中指示器
    private var mIndicatorSelectedResId = R.drawable.gray_radius

    // 指示器间隔距离
    private var mIndicatorMargin = 5
    /**
     * -1 means no gravity was chosen, and setData then leaves the indicator's gravity as it is.
     */
    private var gravity = -1
    /**
     * Chooses the indicator layout: 1 dots, 2 numbers, 3 numbers and title, 4 dots and title, 5
     * inner dots and title. Any other value shows no indicator.
     */
    private var bannerStyle = 1

    // 标题栏色彩 大小
    private var titleBackground = 0
    /**
     * A default of -1 equals MATCH_PARENT when it is passed as the height in setTitleStyleUI.
     */
    private var titleHeight = -1
    private var titleTextColor = -1
    private var titleTextSize = 0

    // 默认代替轮播图
    private var bannerDefaultImage: ImageView? = null

    /**
     * Must run after the field initializers and before any pager use. It reads the XML attributes
     * first, because the chosen layout and scrollTime have to be known before the layout is
     * inflated and the scroller is installed.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        imageViews.clear()
        handleTypedArray(context, attrs)
        val view = LayoutInflater.from(context).inflate(layoutResId, this, true)
        bannerDefaultImage = view.findViewById(R.id.bannerDefaultImage)
        viewPager = view.findViewById(R.id.bannerViewPager)// 内容轮播
        titleView = view.findViewById(R.id.titleView)
        indicator = view.findViewById(R.id.circleIndicator)// 指示器
        indicatorInside = view.findViewById(R.id.indicatorInside)// 指示器 图片
        bannerTitle = view.findViewById(R.id.bannerTitle)// 轮播标题
        numIndicator = view.findViewById(R.id.numIndicator)// 指示器 数字
        numIndicatorInside = view.findViewById(R.id.numIndicatorInside) // 指示器 数字 在内部显示
        // bannerBackgroundImage is 0 unless handleTypedArray read attributes.
        bannerDefaultImage?.setImageResource(bannerBackgroundImage)
        initViewPagerScroll()
    }

    // 默认添充img
    private var bannerBackgroundImage = 0

    /**
     * 获取自定义属性params
     *
     * @param context
     * @param attrs
     */
    private fun handleTypedArray(context: Context, attrs: AttributeSet?) {
        // When there is no attribute set, every field keeps its declared default.
        if (attrs == null) {
            return
        }

        // Reads the styleable entries by their index. Each one falls back to the default given
        // when the attribute is absent.
        val a =
                context.obtainStyledAttributes(attrs, R.styleable.Banner)

        mIndicatorWidth = a.getDimensionPixelSize(8, indicatorSize)
        mIndicatorHeight =
                a.getDimensionPixelSize(6, indicatorSize)
        mIndicatorMargin = a.getDimensionPixelSize(
                7, 5
        )
        mIndicatorSelectedResId =
                a.getResourceId(4, R.drawable.gray_radius)
        mIndicatorUnselectedResId =
                a.getResourceId(5, R.drawable.white_radius)
        scaleType = a.getInt(3, scaleType)
        delayTime = a.getInt(2, 2000)
        scrollTime = a.getInt(10, 800)
        isAutoPlay = a.getBoolean(9, true)
        // The title values are only applied when a style with a title runs setTitleStyleUI.
        titleBackground = a.getColor(11, -1)
        titleHeight = a.getDimensionPixelSize(12, -1)
        titleTextColor = a.getColor(13, -1)
        titleTextSize = a.getDimensionPixelSize(14, -1)
        layoutResId = a.getResourceId(1, layoutResId)
        bannerBackgroundImage = a.getResourceId(0, R.drawable.no_banner)
        a.recycle()
    }

    /**
     * @param isAutoPlay 是否自动
     * @return
     */
    fun isAutoPlay(isAutoPlay: Boolean): NoLoopBanner {
        this.isAutoPlay = isAutoPlay
        return this
    }

    /**
     * banner内部的图片加载实现
     *
     * @param imageLoader
     * @return
     */
    fun setImageLoader(imageLoader: ImageLoaderInterface<View>): NoLoopBanner {
        this.imageLoader = imageLoader
        return this
    }

    /**
     * @param delayTime 时间间隔
     * @return
     */
    fun setDelayTime(delayTime: Int): NoLoopBanner {
        this.delayTime = delayTime
        return this
    }

    /**
     * 设置指示器位置（5 左，6 中，7 右）
     *
     * @param type
     * @return
     */
    fun setIndicatorGravity(type: Int): NoLoopBanner {
        // Values other than 5, 6 and 7 are ignored, and any earlier gravity is kept.
        when (type) {
            5 -> gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            6 -> gravity = Gravity.CENTER
            7 -> gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        }
        return this
    }

    /**
     * 设置轮播样式（默认为Default）
     *
     * @param transformer ViewPager.PageTransformer
     * @return
     */
    fun setBannerAnimation(transformer: Class<out ViewPager.PageTransformer>): NoLoopBanner {
        // The transformer class needs a no-argument constructor. If instantiating it fails, an
        // error is logged and the current transformer stays.
        try {
            val p = transformer.newInstance()
            setPageTransformer(true, p)
        } catch (e: Exception) {
            Log.e(TAG, "set PageTransformer failed")
        }
        return this
    }

    /**
     * Reaches viewPager directly, so this only works after init, which every caller after
     * construction satisfies.
     */
    fun setOffscreenPageLimit(limit: Int): NoLoopBanner {
        viewPager.offscreenPageLimit = limit
        return this
    }

    fun setPageTransformer(
            reverseDrawingOrder: Boolean,
            transformer: ViewPager.PageTransformer
    ): NoLoopBanner {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer)
        return this
    }

    /**
     * 设置标题集合（当banner样式有显示title时）
     *
     * @param titles
     * @return
     */
    fun setBannerTitles(titles: List<String>): NoLoopBanner {
        this.titles.clear()
        this.titles.addAll(titles)
        return this
    }

    fun setBannerStyle(bannerStyle: Int): NoLoopBanner {
        this.bannerStyle = bannerStyle
        return this
    }

    fun setViewPagerIsScroll(isScroll: Boolean): NoLoopBanner {
        this.isScroll = isScroll
        return this
    }

    /**
     * Only stores the data. Nothing is shown until start() is called.
     */
    fun setImages(images: List<Any>): NoLoopBanner {
        this.imageUrls.clear()
        this.imageUrls.addAll(images)
        this.count = this.imageUrls.size
        return this
    }

    fun update(images: List<Any>, titles: List<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
        update(images)
    }

    /**
     * Clears the page and indicator views before rebuilding them, so old views are not left in the
     * adapter. Because it calls start(), autoplay restarts from page 0 if isAutoPlay is still
     * true.
     */
    fun update(images: List<Any>) {
        this.imageUrls.clear()
        this.imageViews.clear()
        this.indicatorImages.clear()
        this.imageUrls.addAll(images)
        this.count = imageUrls.size
        start()
    }

    /**
     * 重置样式
     */
    fun updateBannerStyle(bannerStyle: Int) {
        // Hides every indicator and title view first, so the new style only shows its own views.
        indicator?.visibility = GONE
        numIndicator?.visibility = GONE
        numIndicatorInside?.visibility = GONE
        indicatorInside?.visibility = GONE
        bannerTitle?.visibility = GONE
        titleView?.visibility = GONE
        this.bannerStyle = bannerStyle
        start()
    }

    /**
     * 开始构建样式
     *
     * @return
     */
    fun start(): NoLoopBanner {
        setBannerStyleUI()
        setImageList(this.imageUrls)
        setData()
        return this
    }

    /**
     * 带title的构造
     */
    private fun setTitleStyleUI() {
        // A missing title list causes this to throw unless there are no images.
        if (titles.size != count) {
            throw RuntimeException("[NoLoopBanner] titles count != images count")
        }
        titleView?.setBackgroundColor(titleBackground)
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                titleHeight
        )
        titleView?.layoutParams = params
        bannerTitle?.setTextColor(titleTextColor)
        if (titleTextSize > 0) {
            bannerTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
        }
        // The first title is shown now because onPageSelected is not called for the first page at
        // setup.
        if (titles.isNotEmpty()) {
            bannerTitle?.text = titles[0]
            bannerTitle?.visibility = VISIBLE
            titleView?.visibility = VISIBLE
        }
    }

    /**
     * 按样式显示指示器
     * 1 圆形，2 数字，3 数字加标题，4 圆形加标题，5 内部圆形加标题
     */
    private fun setBannerStyleUI() {
        // With one image or none, the indicator stays hidden: a single page has nothing to show.
        val visibility = if (count > 1) VISIBLE else GONE
        when (bannerStyle) {
            1 -> indicator?.visibility = visibility
            2 -> numIndicator?.visibility = visibility
            3 -> {
                numIndicatorInside?.visibility = visibility
                setTitleStyleUI()
            }
            4 -> {
                indicator?.visibility = visibility
                setTitleStyleUI()
            }
            5 -> {
                indicatorInside?.visibility = visibility
                setTitleStyleUI()
            }
        }
    }

    private fun initImages() {
        imageViews.clear()
        // Dot styles rebuild their dots here. The number styles instead start their text at
        // "1/count", for example "1/4" with four images.
        if (listOf(1, 4, 5).contains(bannerStyle)) {
            createIndicator()
        } else when (bannerStyle) {
            3 -> {
                numIndicatorInside?.text = "1/$count"
            }
            2 -> {
                numIndicator?.text = "1/$count"
            }
        }
    }

    /**
     * With an empty list, only the default image is shown. The page views are then not rebuilt
     * here, so update() clears them beforehand.
     */
    private fun setImageList(imagesUrl: List<Any>) {
        if (imagesUrl.isEmpty()) {
            bannerDefaultImage?.visibility = VISIBLE
            Log.e(TAG, "The image data set is empty.")
            return
        } else {
            bannerDefaultImage?.visibility = GONE
        }
        initImages()
        // Goes up to count rather than imagesUrl.size. Both are equal when start() is reached
        // through setImages or update.
        for (i in 0 until count) {
            // 创建ImageView
            var view: View = imageLoader?.createImageView(context) ?: ImageView(context)
            // 设置ScaleType
            setScaleType(view)
            // 设置图片
            val url: Any = imagesUrl[i]
            // The view is added even without a loader, so there is one page for each image and the
            // pages stay in step with the indicators.
            imageViews.add(view)
            // 图片资源
            if (imageLoader != null) {
                imageLoader!!.displayImage(context, url, view)
            } else {
                Log.e(TAG, "Please set images loader.")
            }
        }
    }

    /**
     * 设置ScaleType
     *
     * @param view
     */
    private fun setScaleType(view: View) {
        // Views that are not ImageViews, which a custom loader can return, keep their own scaling.
        if (view !is ImageView) {
            return
        }
        val type = when (scaleType) {
            0 -> ImageView.ScaleType.CENTER
            1 -> ImageView.ScaleType.CENTER_CROP
            2 -> ImageView.ScaleType.CENTER_INSIDE
            3 -> ImageView.ScaleType.FIT_CENTER
            4 -> ImageView.ScaleType.FIT_END
            5 -> ImageView.ScaleType.FIT_START
            6 -> ImageView.ScaleType.FIT_XY
            7 -> ImageView.ScaleType.MATRIX
            else -> ImageView.ScaleType.CENTER_CROP
        }
        view.setScaleType(type)
    }

    /**
     * 构建底部小圆圈
     */
    private fun createIndicator() {
        // Old dots are removed from both containers, so switching between styles 1, 4 and 5 leaves
        // no stale dots behind.
        indicatorImages.clear()
        indicator?.removeAllViews()
        indicatorInside?.removeAllViews()
        for (i in 0 until count) {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight)
            params.leftMargin = mIndicatorMargin
            params.rightMargin = mIndicatorMargin
            // Only dot 0 starts out selected, which matches setData moving the pager to page 0.
            imageView.setImageResource(if (i == 0) mIndicatorSelectedResId else mIndicatorUnselectedResId)
            indicatorImages.add(imageView)
            when (bannerStyle) {
                1 -> indicator?.addView(imageView, params)
                4 -> indicator?.addView(imageView, params)
                5 -> indicatorInside?.addView(imageView, params)
            }
        }
    }

    /**
     * currentItem goes back to 0 so the autoplay task counts from the first page again.
     */
    private fun setData() {
        currentItem = 0
        lastPosition = 0
        if (adapter == null) {
            adapter = BannerPagerAdapter()
            viewPager.addOnPageChangeListener(this)
        }
        // Setting the adapter again makes the pager read the current number of page views.
        viewPager.setAdapter(adapter)
        viewPager.setFocusable(true)
        viewPager.setCurrentItem(0)
        if (gravity != -1) {
            indicator?.gravity = gravity
        }
        // Swiping is turned off for a single page or when isScroll is false.
        if (isScroll && count > 1) {
            viewPager.setScrollable(true)
        } else {
            viewPager.setScrollable(false)
        }
        if (isAutoPlay) {
            startAutoPlay()
        }
    }

    /**
     * 开始轮播
     */
    fun startAutoPlay() {
        // Removes the pending task first, so calling this twice does not run two timers.
        handler.removeCallbacks(task)
        handler.postDelayed(task, delayTime.toLong())
    }

    /**
     * 停止轮播
     */
    fun stopAutoPlay() {
        handler.removeCallbacks(task)
    }

    /**
     * Runs after all property initializers above, so the defaults are in place before initView
     * reads the attributes.
     */
    init {
        titles = ArrayList()
        imageUrls = ArrayList()
        imageViews = ArrayList()
        indicatorImages = ArrayList()
        initView(context, attrs)
        // Each run moves one page forward and posts itself again. With count 3, the pages go
        // 0→1→2. On page 2, onPageSelected sets isAutoPlay to false, so the next run does nothing
        // and the chain ends without wrapping to 0.
        task = object : Runnable {
            override fun run() {
                if (count > 1 && isAutoPlay) {// 是否自动轮转
                    currentItem = (currentItem + 1) % count
                    // 切换到下一页
                    viewPager.setCurrentItem(currentItem, true)
                    handler.postDelayed(this, delayTime.toLong())
                }
            }
        }
    }

    /**
     * Only ACTION_DOWN stops the timer. isAutoPlay stays true, so a later start() or
     * startAutoPlay() can start it again.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        if (isAutoPlay && action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay()// 触摸即停止自动轮播
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener!!.onPageScrollStateChanged(state)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener!!.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    /**
     * Also called for pages selected by the autoplay task, so currentItem follows both swipes and
     * autoplay.
     */
    override fun onPageSelected(position: Int) {
        currentItem = position
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener!!.onPageSelected(position)
        }
        logD("--- $isAutoPlay $count $position")
        // Once isAutoPlay is false, it stays false until isAutoPlay(true) is called. After that,
        // startAutoPlay only posts a task that does nothing.
        if (isAutoPlay && position == count - 1) {
            isAutoPlay = false
            stopAutoPlay()// 到达末尾进行停止
        }
        if (listOf(1, 4, 5).contains(bannerStyle)) {
            // getOrNull ignores positions that lie outside the current dot list.
            indicatorImages.getOrNull(lastPosition)?.setImageResource(mIndicatorUnselectedResId)
            indicatorImages.getOrNull(position)?.setImageResource(mIndicatorSelectedResId)
            lastPosition = position
        }
        when (bannerStyle) {
            2 -> numIndicator?.text =
                    (position + 1).toString() + "/" + count
            3 -> {
                numIndicatorInside?.text = (position + 1).toString() + "/" + count
                // getOrNull shows nothing rather than throwing when there are fewer titles than
                // pages.
                bannerTitle?.text = titles.getOrNull(position)
            }
            4, 5 ->
                bannerTitle?.text = titles.getOrNull(position)
        }
    }

    /**
     * Scroller 和 Java 反射
     */
    private fun initViewPagerScroll() {
        // Replaces the pager's private mScroller field through reflection, so that animated page
        // changes take scrollTime milliseconds. If that fails, the error is logged and the pager
        // keeps its own scroller.
        try {
            @SuppressLint("DiscouragedPrivateApi")
            val mField: Field = ViewPager::class.java.getDeclaredField("mScroller")
            mField.setAccessible(true)
            mScroller = BannerScroller(viewPager.context)
            mScroller!!.setDuration(scrollTime)
            mField.set(viewPager, mScroller)
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "init scroller failed")
        }
    }


    /**
     * 设置点击事件，下标是从1开始
     *
     * @param listener
     * @return
     */
    @Deprecated("Use setOnBannerListener instead")
    fun setOnBannerClickListener(
            listener: OnBannerClickListener
    ): NoLoopBanner {
        this.bannerListener = listener
        return this
    }

    /**
     * 设置点击事件，下标是从0开始
     *
     * @param listener
     * @return
     */
    fun setOnBannerListener(listener: OnBannerListener): NoLoopBanner {
        this.listener = listener
        return this
    }

    /**
     * 设置页面切换监听
     *
     * @param listener
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        mOnPageChangeListener = listener
    }

    /**
     * Removes every pending callback and message from the handler, which also ends autoplay.
     */
    fun releaseBanner() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns the position unchanged: the adapter has no extra wrap-around pages to map away.
     */
    fun toRealPosition(position: Int): Int {
        return position
    }

    /**
     * Serves the prebuilt views in imageViews, so its count always equals the number of pages that
     * were built.
     */
    inner class BannerPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return imageViews.size
        }

        /**
         * Each view is added to the container when its page is created and removed again in
         * destroyItem. The click listener is set again each time.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = imageViews[position]
            container.addView(view)
            view.setOnClickListener {
                // The deprecated listener gets a page number that starts at 1, and the newer one
                // gets an index that starts at 0.
                bannerListener?.OnBannerClick(position + 1)
                listener?.OnBannerClick(position)
            }
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * A page's key object is its own view, so identity is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    companion object {
        private const val TAG = "NoLoopBanner"
    }
}
