/*
 * Home page header that stacks a top image, a single row of quick-entry icons, a carousel and up
 * to two tiles. The init block inflates the layout and registers every click handler once. Those
 * handlers read the fields that setData fills later, so a tap before setData does nothing. Each
 * tap routes through MbaRouter with a urlInterceptor lambda, which yields the target URL tagged with
 * a source label, and reports an ad click. initBanner picks one of two layouts: the carousel with
 * vertical tiles, or horizontal tiles only when there are no banners.
 */
package com.elrelio.logic.module.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.elneren.common.ext.gone
import com.elneren.common.ext.invisible
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.clickItem
import com.elrelio.logic.R
import com.elrelio.logic.module.home.adapter.BannerImageLoader
import com.elrelio.logic.module.home.adapter.HomeFastEntryAdapter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.homeTopImgTabletOffsetX
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.logic.sys.widget.MBABanner
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.FastEntryList
import com.elrelio.service_lib.api.bean.HomeTopBanner
import com.elrelio.service_lib.api.bean.HomeTopWrap
import com.misalix.router.RouterRegex

@SuppressLint("ViewConstructor")
class HomeTopWrapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
     /**
      * Created with no data. initFastEntry fills it, and the item click handler reads the
      * adapter's current data at tap time.
      */
     private val entryAdapter = HomeFastEntryAdapter(null)

    /**
     * Stays null until setData runs, so tapping the top image before then does nothing.
     */
    private var topImageData: HomeTopBanner?=null

    private var fastEntryList: List<FastEntryList>? = null

    private var bannerList: List<CourseBanner>? = null

    /**
     * Only the first two entries are ever shown or clickable.
     */
    private var tileList: List<CourseBanner>? = null

    init {
        inflate(context, R.layout.view_home_top_warp, this)
        //初始化首页顶图
        findViewById<ImageView>(R.id.iv_top_image).apply {
            this.scaleType = ImageView.ScaleType.CENTER_CROP
            this.click {
                topImageData?.let {
                    MbaRouter.routerWithUrl(it.relaUrl)
                    MBA_Click.reportAdClick("固定运营位", "首页", "首页顶图", it.name, it.id.toString())
                }
            }
        }

        //初始化快捷入口
        findViewById<RecyclerView>(R.id.rv_icon).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // With NOWRAP every entry stays on one line, and SPACE_BETWEEN pushes the first and
            // last icons to the edges.
            layoutManager = FlexboxLayoutManager(findViewById<RecyclerView>(R.id.rv_icon).context).also {
                it.flexDirection = FlexDirection.ROW
                it.flexWrap= FlexWrap.NOWRAP
                it.justifyContent= JustifyContent.SPACE_BETWEEN
            }
            entryAdapter.clickItem {adapter, _, position ->
                val data = adapter.data[position] as FastEntryList
                // The lambda picks the source label. A course package or course detail URL gets
                // "金刚区", and any other URL gets "首页". If addFromParam returns null, the URL is
                // used unchanged.
                MbaRouter.routerWithUrl(data.relaUrl,urlInterceptor = {
                    val url = data.relaUrl
                    when (MbaRouter.decodeRouter(url)) {
                        RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> MbaRouter.addFromParam(url, "金刚区") ?: url
                        else -> MbaRouter.addFromParam(url, "首页") ?: url
                    }
                })
                MBA_Click.reportAdClick("固定运营位", "首页", "金刚区", data.name, data.id.toString())
            }
            adapter = entryAdapter
        }
        //初始化轮播图
        findViewById<MBABanner>(R.id.banner).apply {
            setImageLoader(BannerImageLoader())
            setIndicatorGravity(7)
            setOnBannerListener { position ->
                bannerList?.let {
                    // Guards against positions outside the current list, so a tap that does not
                    // match a stored banner does nothing.
                    if (position >= 0 && position < it.size) {
                        val data = it[position]
                        MbaRouter.routerWithUrl(data.relaUrl,urlInterceptor = {
                            val url = data.relaUrl
                            when (MbaRouter.decodeRouter(url)) {
                                RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> MbaRouter.addFromParam(url, "banner") ?: url
                                else -> MbaRouter.addFromParam(url, "首页") ?: url
                            }
                        })
                        MBA_Click.reportAdClick("固定运营位", "首页", "banner", data.name, data.id.toString())
                    }
                }
            }
        }
        //初始化瓷片
        listOf(findViewById<CoverView>(R.id.iv_horizontal_tile_1), findViewById<CoverView>(R.id.iv_vertical_tile_1)).click {
            tileList?.let {
                if (it.isNotEmpty()) tileClick(it[0])
            }
        }
        listOf(findViewById<CoverView>(R.id.iv_horizontal_tile_2), findViewById<CoverView>(R.id.iv_vertical_tile_2)).click {
            tileList?.let {
                // The size check alone is enough here: size greater than 1 already implies the
                // list is not empty.
                if (it.isNotEmpty() && it.size > 1) tileClick(it[1])
            }

        }
    }

    fun setData(homeTopWrap: HomeTopWrap) {
        // topBanner is asserted non-null, so a missing top banner throws before the fast entries
        // or the banner are updated.
        initTopImage(homeTopWrap.topBanner!!)
        initFastEntry(homeTopWrap.fastEntryList)
        initBanner(homeTopWrap.bannerList, homeTopWrap.tileList)
    }

    private fun initTopImage(data: HomeTopBanner) {
        topImageData = data
        findViewById<ImageView>(R.id.iv_top_image)?.apply {
            // There are three outcomes. A published entry with an image loads that image.
            // Otherwise, localShow shows the bundled default background. Failing both, the view is
            // left blank white with no image.
            if (data.putaway && data.img.isNotEmpty()) {
                layoutParams.height = data.defaultHeight
                setBackgroundColor(Color.TRANSPARENT)
                // 平板上用负的顶部内边距上移顶图
                if (DeviceUtils.isTablet()) {
                    // On tablets, a negative top padding shifts the image upward.
                    setPaddingTop(-homeTopImgTabletOffsetX())
                } else {
                    setPaddingTop(0)
                }
                Glide.with(context).load(data.img).into(this)
            } else {
                layoutParams.height = data.defaultHeight
                if (data.localShow) {
                    setBackgroundColor(Color.TRANSPARENT)
                    // 平板上用负的顶部内边距上移顶图
                    if (DeviceUtils.isTablet()) {
                        setPaddingTop(-homeTopImgTabletOffsetX())
                    } else {
                        setPaddingTop(0)
                    }
                    // This replaces the transparent background set a few lines above, so the
                    // default drawable is what shows.
                    setBackgroundResource(R.drawable.iv_home_top_default_bg)
                    Glide.with(context).clear(this)
                } else {
                    setBackgroundColor(Color.WHITE)
                    // Clears any image loaded by an earlier setData call.
                    setImageResource(0)
                    setPaddingTop(0)
                }
            }
        }
    }

    private fun initFastEntry(fastEntryList: List<FastEntryList>?) {
        this.fastEntryList = fastEntryList
        entryAdapter.setNewData(fastEntryList)
    }

    private fun initBanner(bannerList: List<CourseBanner>?, tileList: List<CourseBanner>?) {
        this.bannerList = bannerList
        this.tileList = tileList
        // Example: an empty bannerList with one tile hides the carousel and the vertical row and
        // shows the horizontal row. Tile 1 is loaded and tile 2 stays invisible, still holding its
        // slot in the row.
        if (bannerList.isNullOrEmpty()) {
            findViewById<MBABanner>(R.id.banner).gone()
            findViewById<FlexboxLayout>(R.id.tile_vertical).gone()
            findViewById<FlexboxLayout>(R.id.tile_horizontal).visible(!tileList.isNullOrEmpty())
            // Both tiles are reset to invisible first, so tiles from an earlier setData call do
            // not linger when the new list is shorter.
            findViewById<CoverView>(R.id.iv_horizontal_tile_1).invisible()
            findViewById<CoverView>(R.id.iv_horizontal_tile_2).invisible()
            if ((tileList?.size ?: 0) > 0) {
                findViewById<CoverView>(R.id.iv_horizontal_tile_1).visible()
                findViewById<CoverView>(R.id.iv_horizontal_tile_1).loadCover(tileList!![0].appImg5490)
            }
            if ((tileList?.size ?: 0) > 1) {
                findViewById<CoverView>(R.id.iv_horizontal_tile_2).visible()
                findViewById<CoverView>(R.id.iv_horizontal_tile_2).loadCover(tileList!![1].appImg5490)
            }
        } else {
            findViewById<MBABanner>(R.id.banner).visible()
            findViewById<FlexboxLayout>(R.id.tile_horizontal).gone()
            findViewById<FlexboxLayout>(R.id.tile_vertical).visible(!tileList.isNullOrEmpty())
            findViewById<CoverView>(R.id.iv_vertical_tile_1).invisible()
            findViewById<CoverView>(R.id.iv_vertical_tile_2).invisible()
            if ((tileList?.size ?: 0) > 0) {
                findViewById<CoverView>(R.id.iv_vertical_tile_1).visible()
                findViewById<CoverView>(R.id.iv_vertical_tile_1).loadCover(tileList!![0].appImg5490)
            }
            if ((tileList?.size ?: 0) > 1) {
                findViewById<CoverView>(R.id.iv_vertical_tile_2).visible()
                findViewById<CoverView>(R.id.iv_vertical_tile_2).loadCover(tileList!![1].appImg5490)
            }
            // The carousel is only updated in this branch. In the empty branch it is hidden but
            // keeps whatever images it had before.
            findViewById<MBABanner>(R.id.banner).update(bannerList)
        }
    }


    /**
     * The click is reported before routing, and a null relaUrl is treated as an empty string when
     * the source-tagged URL is built.
     */
    private fun tileClick(smallTile: CourseBanner) {
        MBA_Click.reportAdClick("固定运营位", "首页", "瓷片", smallTile.name, smallTile.id.toString())
        MbaRouter.routerWithUrl(smallTile.relaUrl,urlInterceptor = {
            val url= smallTile.relaUrl ?: ""
            when ( MbaRouter.decodeRouter(url)) {
                RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> MbaRouter.addFromParam(url, "瓷片") ?: url
                else -> MbaRouter.addFromParam(url, "首页") ?: url
            }
        })
    }
}
