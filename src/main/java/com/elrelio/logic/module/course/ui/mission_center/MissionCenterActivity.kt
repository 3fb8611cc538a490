/*
 * Hosts two tabs in a view pager driven by a segmented control: tasks and check-in first, goods
 * exchange second. Selecting a segment recolors both labels, moves the pager and repaints the
 * title bar. The first tab uses the color a child supplies through setTitleBarColor, and the
 * second uses white. loadData picks the starting tab from the routing uri's tab query parameter,
 * or from the intent's tab extra when there is no uri.
 */
package com.elrelio.logic.module.course.ui.mission_center

import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.MissionCenterPresenter
import com.elrelio.logic.module.course.constracts.MissionCenterView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_mission_center.*

@ViewSourceAnnotation(name = "签到页")
class MissionCenterActivity : BaseMvpActivity<MissionCenterPresenter>(), MissionCenterView {
    override fun providePresenter() = MissionCenterPresenter(this)

    override fun provideViewRes() = R.layout.activity_mission_center

    override fun useEventBus() = false

    override fun initView() {
        iv_back.click { finish() }

        // Index 0 highlights button1 and index 1 highlights button2. Any other index greys both
        // labels, but the pager still receives that index.
        segmented_control_group.setOnSelectedOptionChangeCallback { selectIndex ->
            when (selectIndex) {
                0 -> {
                    button1.setTextColor(color(this, R.color.mba_primary_text_color))
                    button2.setTextColor(color(this, R.color.mba_three_text_color))
                }
                1 -> {
                    button1.setTextColor(color(this, R.color.mba_three_text_color))
                    button2.setTextColor(color(this, R.color.mba_primary_text_color))
                }
                else -> {
                    button1.setTextColor(color(this, R.color.mba_three_text_color))
                    button2.setTextColor(color(this, R.color.mba_three_text_color))
                }
            }
            view_pager.currentItem = selectIndex

            //根据当前Activity展示的Fragment状态改变整体背景
            ll_title_bar.setBackgroundColor(if (selectIndex == 0) leftTitleColor else color(this, R.color.colorWhite))
        }

        // Page order must match segment order: index 0 is DSBTaskFragment and index 1 is
        // ExchangeGoodsFragment.
        view_pager.adapter = SingleTextAdapter(
            this,
            arrayListOf(
                DSBTaskFragment(),
                ExchangeGoodsFragment()
            ),
            arrayListOf("赚大师币", "好物兑换"),
            supportFragmentManager
        ).pagerAdapter
    }

    override fun loadData() {
        val uri = intent.toMbaUri
        // 没有跳转 Uri 时从 Intent 的 extra 里读取 tab
        val tab = if (uri == null) {
            // With no extra the default is 0. The safe call makes tab nullable, which is why the
            // let below is needed.
            intent?.getIntExtra("tab", 0)
        } else {
            // When there is no tab parameter, the first tab is used.
            uri.getQueryParameter("tab")?.toSafeInt() ?: 0
        }
        tab?.let {
            // Sets both the control and the pager, so that for example ?tab=1 opens the exchange
            // tab with its label highlighted.
            segmented_control_group.setSelectedIndex(it)
            view_pager.currentItem = it
        }
    }

    // Remembers the last color from setTitleBarColor so that switching back to tab 0 restores it.
    // It stays 0 until a color is set.
    private var leftTitleColor: Int = 0

    /**
     * @param color 左侧页签对应的标题栏背景色
     */
    fun setTitleBarColor (color: Int) {
        leftTitleColor = color
        // Paints the title bar at once when the first tab is selected.
        if (view_pager.currentItem == 0) ll_title_bar.setBackgroundColor(color)
    }
}
