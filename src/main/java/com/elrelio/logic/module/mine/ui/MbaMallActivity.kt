/*
 * Mall screen that works out a target category, asks the presenter for banners and categories, and
 * turns the category list into a tab indicator plus a fragment pager. loadData resets the shared
 * sort state and starts both requests. The presenter answers through mallBanner,
 * provideMallCategory or provideMallCategoryError, and drives the price arrows through
 * changeSortStatus. The price-sort button is passed on to whichever fragment is showing. Both
 * adapters are built on the first category delivery and only notified after that, so the starting
 * tab is chosen from categoryId just once.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.isNull
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MallActivityPresenter
import com.elrelio.logic.module.mine.constracts.MallActivityViewModel
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.module.mine.adapter.BasePagerAdapter
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.ifInvalid
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.MBAViewPager
import com.elrelio.service_lib.api.bean.MallBannerBean
import com.elrelio.service_lib.api.bean.MallCategory
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.youth.banner.loader.ImageLoaderInterface
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_mall.*

/**
 * 文件描述: 商城
 */
@ViewSourceAnnotation(name = "商城页")
class MbaMallActivity : BaseMvpActivity<MallActivityPresenter>(), MallActivityViewModel {

    // tabs and fragments are rebuilt from the same category list, so index i in both refers to the
    // same category.
    private val tabs = mutableListOf<String>()
    private val fragments = mutableListOf<MbaMallFragment>()
    private var categoryId: Int = 0
    private var pagerAdapter: BasePagerAdapter? = null
    private var tabAdapter: Indicator.IndicatorAdapter? = null

    override fun parseParam() {
        // A router uri takes precedence; the intent extra is only read when there is no uri
        val uri = intent.getToMbaUri()
        // For example, a uri carrying categoryId=5 yields 5. A missing uri parameter or intent
        // extra yields -1, which matches no category, so the first tab is selected.
        categoryId = if (uri == null) {
            intent?.getIntExtra("categoryId", -1) ?: -1
        } else {
            uri.getQueryParameter("categoryId")?.toSafeInt() ?: -1
        }
    }

    override fun initView() {
        iv_back.click { finish() }
        ll_sort_price.click {
            fetchCurFragment()?.goodsSort()
        }
        // The retry button reruns both the banner and category requests.
        tv_error_btn.click { loadData() }
    }

    private fun fetchCurFragment(): MbaMallFragment? {
        val vp = view_pager as MBAViewPager
        val curPosition = vp.getCurrentItem()
        // The bounds check returns null instead of throwing when the pager reports a position that
        // fragments does not hold, for example before categories have arrived.
        return if (curPosition in 0 until fragments.size) fragments[curPosition] else null
    }

    override fun loadData() {
        // CURRENT_SORT lives in the companion object, so every instance and any other code reading
        // it shares one value; each load starts it unsorted.
        CURRENT_SORT = MALL_SORT_NONE
        getPresenter()?.mallBanner()
        getPresenter()?.mallCategory()
    }

    companion object {
        const val MALL_SORT_NONE = 0
        const val MALL_SORT_UP = 1
        const val MALL_SORT_DOWN = 2
        var CURRENT_SORT = MALL_SORT_NONE
    }

    // Up or down tints only the matching arrow with the theme colour, and none clears both. Any
    // other value is still stored but leaves the tints as they were.
    override fun changeSortStatus(sort: Int) {
        CURRENT_SORT = sort
        when (sort) {
            MALL_SORT_NONE -> {
                iv_price_sort_up.imageTintList = null
                iv_price_sort_down.imageTintList = null
            }
            MALL_SORT_UP -> {
                iv_price_sort_up.imageTintList = ColorStateList.valueOf(color(R.color.colorTheme))
                iv_price_sort_down.imageTintList = null
            }
            MALL_SORT_DOWN -> {
                iv_price_sort_up.imageTintList = null
                iv_price_sort_down.imageTintList = ColorStateList.valueOf(color(R.color.colorTheme))
            }
            else -> {
            }
        }
    }

    override fun provideMallCategory(data: List<MallCategory>) {
        visible(cl_content)
        gone(ll_error)
        tabs.clear()
        tabs.addAll(data.map { it.categoryName })
        // The first delivery creates the tab adapter and styles the indicator. Later deliveries
        // only notify, because MallTabAdapter reads tabs directly.
        tabAdapter?.run {
            notifyDataSetChanged()
        } ?: run {
            tabAdapter = MallTabAdapter()
            vp_indicator.apply {
                setSplitAuto(false)
                setOnTransitionListener(MBATabTextTransitionListener(
                        this@MbaMallActivity.color(R.color.mba_prompt_text_color),
                        this@MbaMallActivity.color(R.color.mba_primary_text_color),
                        getSpFloat(16),
                        getSpFloat(17),
                        selectIsBold = true,
                        normalIsBold = true)
                )
                setScrollBar(DrawableBar(this@MbaMallActivity,
                        R.drawable.shape_class_detail_tab_scroll_bar))
                setAdapter(tabAdapter)
            }
            Unit
        }

        fragments.clear()
        // New fragment instances are created for every delivery, one per category id and name.
        fragments.addAll(data.map { MbaMallFragment.newInstance(it.id, it.categoryName) })

        pagerAdapter?.run {
            notifyDataSetChanged()
        } ?: run {
            // The starting tab is chosen only when the pager adapter is first built. For example,
            // categoryId 7 with ids [3, 7, 9] gives index 1. When nothing matches, indexOfFirst
            // gives -1 and the ifInvalid fallback supplies 0.
            val curIndex = data.indexOfFirst { it.id == categoryId }.ifInvalid { 0 }
            pagerAdapter = BasePagerAdapter(supportFragmentManager, fragments)
            view_pager.apply {
                adapter = pagerAdapter
                setCurrentItem(curIndex, false)
            }
            // Binding the indicator to the pager keeps tab taps and swipes in step; the indicator
            // is then moved to the same starting index.
            IndicatorViewPager(vp_indicator, view_pager)
            vp_indicator.setCurrentItem(curIndex)
        }
    }

    override fun provideMallCategoryError() {
        gone(cl_content)
        visible(ll_error)
    }

    override fun mallBanner(data: List<MallBannerBean>?) {
        // The banner area is hidden for a null or empty list, and the early return skips setting
        // up a banner with no images.
        gone(cl_banner, data == null || data.isEmpty())
        if (data == null || data.isEmpty()) return
        banner_mall.setOnBannerListener {
            // it is the clicked page position, used to index the list captured by this call.
            MbaRouter.routerWithUrl(data[it].relaUrl)
            MBA_Click.reportAdClick("固定运营位", getViewName(), "banner", data[it].name.orEmpty(), data[it].id.toString())
        }.setImageLoader(BannerImageLoader())
                .setIndicatorGravity(7)
                .setImages(data)
                .start()
    }

    inner class BannerImageLoader : ImageLoaderInterface<View> {
        override fun displayImage(context: Context?, path: Any?, imageView: View?) {
            (path as? MallBannerBean)?.run {
                // Only MallBannerBean paths load an image; any other path leaves the view
                // unchanged.
                imageView?.findViewById<ImageView>(R.id.iv_banner)?.loadImage(appImg)
            }
        }

        override fun createImageView(context: Context): View {
            // Each banner page is inflated from the item layout without attaching it to a parent,
            // and displayImage then finds iv_banner inside it.
            return LayoutInflater.from(context).inflate(R.layout.layout_course_banner_item, null, false)
        }
    }

    inner class MallTabAdapter : Indicator.IndicatorAdapter() {
        override fun getCount(): Int {
            return tabs.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            // A recycled view is reused as is. Otherwise a centred TextView filling its slot with
            // 16dp side margins is created, and either way its text is set from tabs.
            if (view.isNull()) {
                view = TextView(this@MbaMallActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT).apply {
                        setMargins(getDp(16),
                                0,
                                getDp(16),
                                0)
                    }
                    gravity = Gravity.CENTER
                }
            }
            (view as TextView).text = tabs[position]
            return view
        }
    }

    override fun providePresenter(): MallActivityPresenter {
        return MallActivityPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_mall
    }

    // Returning false means this screen is not registered for EventBus events.
    override fun useEventBus(): Boolean {
        return false
    }
}
