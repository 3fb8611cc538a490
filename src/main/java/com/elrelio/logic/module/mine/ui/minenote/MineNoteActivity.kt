/*
 * Hosts the "my notes" screen as a tabbed pager of MineNoteFragment pages. initView builds the
 * tabs and then wires the course filter button. The button forwards to the fragment on the current
 * page and marks itself selected while that fragment's filter dialog is open. No data is loaded
 * here; the presenter is created with this activity as its view.
 */
package com.elrelio.logic.module.mine.ui.minenote

import androidx.fragment.app.Fragment
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MineNotePresenter
import com.elrelio.logic.module.mine.constracts.MineNoteView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_mine_note.*

@ViewSourceAnnotation(name = "我的笔记")
class MineNoteActivity : BaseMvpActivity<MineNotePresenter>(), MineNoteView{
    override fun loadData() {
    }

    override fun providePresenter(): MineNotePresenter? {
        return MineNotePresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_mine_note
    }

    override fun useEventBus(): Boolean {
        return false
    }

    // Stays null until initTab runs, and the filter click uses a safe call, so a click before
    // setup does nothing.
    private var pageAdapter: IndicatorViewPager.IndicatorFragmentPagerAdapter? = null
    override fun initView() {
        initTab()
        // The cast is safe, so a page that is not a MineNoteFragment is ignored; the two callbacks
        // set and clear the button's selected state for the open and close of the dialog.
        tv_course_filter.click {
            (pageAdapter?.getFragmentForPage(vp_indicator.currentItem)  as? MineNoteFragment)?.showFilterDialog(ll_tab,{
                tv_course_filter?.isSelected=true
            },{
                tv_course_filter?.isSelected=false
            })
        }
    }

    private fun initTab(){
        vp_indicator.setSplitAuto(false)
        vp_indicator.setScrollBar(
            DrawableBar(
                this,
                R.drawable.shape_class_detail_tab_scroll_bar
            )
        )
        vp_indicator.onTransitionListener = MBATabTextTransitionListener()
            .setColor(
                color(R.color.mba_primary_text_color),
                color(R.color.mba_prompt_text_color)
            )
            .setTextSize(
                resources.getDimension(R.dimen.textSizeBig),
                resources.getDimension(R.dimen.textSizeBig)
            )
            .setTextBold(true)
        // fragmentList and titles are paired by index, so every add to one needs a matching add to
        // the other.
        val fragmentList = arrayListOf<Fragment>(MineNoteFragment.newInstance(false))
        val titles = arrayListOf<CharSequence>(getString(R.string.com_course))
        // When isGK is true only the course tab exists, giving one page; otherwise a second, plan
        // page follows it.
        if (!ProjectController.isGK()) {
            fragmentList.add(MineNoteFragment.newInstance(true))
            titles.add(getString(R.string.com_plan))
        }

        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
        pageAdapter = SingleTextAdapter(this, fragmentList, titles, supportFragmentManager)
        indicatorViewPager.adapter = pageAdapter
    }
}
