/*
 * Shows a sectioned list of study tools with a horizontal tab indicator, kept in sync in both
 * directions. The presenter delivers the list and the tabs through the provide callbacks and maps
 * between tab index and section type. Tapping a tab turns index into type into adapter position
 * and jumps the list there. When scrolling settles, the reverse path turns first visible position
 * into type into tab index and moves the indicator. isClickTab suppresses that reverse sync during
 * a tab jump, and isUpSlide, set from each scroll delta, picks the rule for when the tab follows
 * the list.
 */
package com.elrelio.logic.module.course.ui

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.HomeStudyToolAdapter
import com.elrelio.logic.module.course.constracts.HomeStudyToolPresenter
import com.elrelio.logic.module.course.constracts.HomeStudyToolView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.StudyToolIndex
import com.elrelio.service_lib.api.bean.StudyToolSection
import com.elrelio.service_lib.api.bean.StudyToolTab
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener

/**
 * 备考工具
 */
class HomeStudyToolActivity : BaseMvpActivity<HomeStudyToolPresenter>(), HomeStudyToolView {

  private var adapter: HomeStudyToolAdapter? = null
  private var mManager: LinearLayoutManager? = null
  private var mTabAdapter: HomeStudyToolTabAdapter? = null
  /**
   * Direction of the last non-zero vertical scroll: true after dy < 0, false after dy > 0, and
   * true before any scrolling.
   */
  private var isUpSlide = true


  override fun providePresenter(): HomeStudyToolPresenter? {
    return HomeStudyToolPresenter(this)
  }

  override fun useEventBus(): Boolean {
    return false
  }

  override fun provideViewRes(): Int {
    return R.layout.activity_home_study_tool
  }

  override fun initView() {
    initIndicator()
    initRecyclerView()
  }


  private fun initIndicator() {
    findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setOnItemSelectListener { selectItemView, select, preSelect ->
      //获取当前所选的下标 转换为列表中的position
      this.adapter?.let {
        // Set before jumping so the scroll listener ignores the scroll that the jump itself
        // causes.
        isClickTab = true
        // If there is no presenter, the tab index maps to type 0.
        val fetchPosition = it.fetchPostionByType(presenter?.fetchTypeByIndex(select) ?: 0)
        // Only positions inside the adapter's range are scrolled to.
        if (fetchPosition in 0 until it.itemCount) {
          // An offset of 0 puts the section's first row at the top of the list.
          mManager?.scrollToPositionWithOffset(fetchPosition, 0)

        }
        isClickTab = false
      }
    }
    findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setOnTransitionListener(object : OnTransitionTextListener() {
      override fun onTransition(view: View, position: Int, selectPercent: Float) {
        super.onTransition(view, position, selectPercent)
        val textView = getTextView(view, position)
        when {
          // Between 0.4 and 0.6 the current typeface is kept, so text does not flicker between
          // bold and normal in mid-transition.
          selectPercent >= 0.6f -> textView.typeface = Typeface.DEFAULT_BOLD
          selectPercent <= 0.4f -> textView.typeface = Typeface.DEFAULT
          else -> {
          }
        }
      }
    }.setColor(ContextCompat.getColor(this, R.color.mba_primary_text_color), ContextCompat.getColor(this, R.color.colorLabelGrayLight)))
    findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setSplitAuto(true)
    val slideBar = DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar)
    findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setScrollBar(slideBar)
  }

  /**
   * Shared by the indicator's select listener, which sets it, and the list's scroll listener,
   * which reads it.
   */
  private var isClickTab = false


  private fun initRecyclerView() {

    mManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mManager
    adapter = HomeStudyToolAdapter()
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    adapter?.setOnItemClickListener { _, _, position ->
      val entity = adapter?.getItem(position)
      // Only rows of item type 19 are cast to StudyToolSection and routed; taps on other rows do
      // nothing.
      if (entity?.itemType == 19) {
        val section = entity as StudyToolSection
        MbaRouter.routerWithUrl(section.relaUrl)
      }

    }
    findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        adapter?.also { adapter ->
          if (isClickTab) {
            return
          }
          // The first visible row decides which section, and so which tab, counts as current.
          val firstPosition = mManager?.findFirstVisibleItemPosition() ?: 0
          mManager?.findLastVisibleItemPosition()
          logD("lee", firstPosition.toString())
          //当前第一个item position
          //获取此position所对应的type
          val currentType = adapter.fetchTypeByPostion(firstPosition)
          // headerPosition is where the adapter places the first row of the current section.
          val headerPosition: Int = adapter.fetchPostionByType(currentType)
          if (!isUpSlide) {
            //下滑
            if (firstPosition < headerPosition) {
              return
            }
            presenter?.fetchIndexByType(currentType)?.run {
              // Returns the index only when it differs from the indicator's current item, so the
              // same tab is never reselected.
              if (findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem != this) this else null
            }?.let { index ->
              findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setCurrentItem(index)
            }
          } else {
            //上划
            if (headerPosition >= firstPosition) {
              presenter?.fetchIndexByType(currentType)?.run {
                if (findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem != this) this else null
              }?.let { index ->
                findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setCurrentItem(index)
              }

            }
          }

        }//adapter


      }//onScrollStateChanged

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        when {
          // A zero dy keeps the previous direction.
          dy < 0 -> isUpSlide = true
          dy > 0 -> isUpSlide = false
          else -> {
          }
        }
      }
    })
  }

  override fun loadData() {
    presenter?.loadData()
  }

  override fun provideStudyToolList(list: List<StudyToolIndex>) {
    findViewById<StateLayout>(R.id.state_layout).showContent()
    // The list is handed over as MultiItemEntity rows, and expandAll then opens every expandable
    // group so section children are shown.
    adapter?.setNewData(list as MutableList<MultiItemEntity>)
    adapter?.expandAll()
  }

  override fun provideStudyToolTab(list: List<StudyToolTab>?) {
    // A null tab list leaves the indicator without an adapter.
    list?.let {
      mTabAdapter = HomeStudyToolTabAdapter(this, it)
      findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).setAdapter(mTabAdapter)
    }
  }

  override fun provideStudyToolError() {
    // A failed load switches the state layout to its none state instead of the list.
    findViewById<StateLayout>(R.id.state_layout).showNone()
  }

}
