/*
 * Shows a paged list of daily readings. The first item of the first page becomes a headline card
 * above a RecyclerView, and later pages are appended as the user scrolls. loadData asks the
 * presenter to parse the "url" extra and fetch a page. The presenter answers through
 * provideDailyWord or provideDailyWordError, and the activity uses the presenter's offset to tell
 * a first page from a later one. That offset is shared state: the load-more listener sets it to
 * the adapter size plus one, because the headline is kept outside the adapter. Bus events with ids
 * 60 and 71 mark a reading as studied, and a scroll listener animates a back-to-top button.
 */
package com.elrelio.logic.module.discover.ui

import android.animation.Animator
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.adapter.DailyWordAdapter
import com.elrelio.logic.module.discover.constracts.DailyWordPresenter
import com.elrelio.logic.module.discover.constracts.DailyWordView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.OffsetLinearLayoutManager
import com.elrelio.service_lib.api.bean.DailyReading
import com.elrelio.service_lib.api.bean.DailyReadingResp

import kotlinx.android.synthetic.main.activity_daily_word.*

import org.simple.eventbus.Subscriber

class DailyWordActivity : BaseMvpActivity<DailyWordPresenter>(), DailyWordView {

    companion object {
        const val PARAM_TITLE = "title"
    }

    private var dailyWordAdapter: DailyWordAdapter? = null

    /**
     * Height of the list, read on the first scroll event once layout has given it a size; 0 means
     * not yet read.
     */
    private var rvHeight: Int = 0

    /**
     * Null until the first scroll, so the first doIvBackTopAnim call always runs; after that it
     * stops the same animation being restarted on every scroll event.
     */
    private var ivBackTopShown: Boolean? = null

    override fun providePresenter(): DailyWordPresenter {
        return DailyWordPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscriber
    fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_DAILY_WORD_COMPLETE -> {//mark a reading as studied, matched by the reading object
                val reading = event.obg as DailyReading
                val header = presenter?.dailyWordHeader
                // The headline is not in the adapter, so it is checked first; a match only shows
                // the headline's studied badge.
                if (header?.id == reading.id) {
                    header?.isStudy = true
                    tv_reading_state.visibility = View.VISIBLE
                } else {
                    dailyWordAdapter?.data?.let {
                        // Only the first row with a matching id is updated and redrawn; the break
                        // stops the search there.
                        for ((index, bean) in it.withIndex()) {
                            if (bean.id == reading.id) {
                                it[index].isStudy = true
                                dailyWordAdapter?.notifyItemChanged(index)
                                break
                            }
                        }
                    }
                }
            }
            BusEvent.EVENT_DAILY_EXAM_SUBMIT_SUCCESS -> {//mark a reading as studied, matched by its id
                val articleId = event.obg as Long
                // Ids are compared as strings; if there is no headline the left side is null, the
                // test fails and the list is searched instead.
                if (presenter?.dailyWordHeader?.id?.toString() == articleId.toString()) {
                    presenter?.dailyWordHeader?.isStudy = true
                    tv_reading_state.visibility = View.VISIBLE
                } else {
                    dailyWordAdapter?.data?.let {
                        for ((index, bean) in it.withIndex()) {
                            if (bean.id.toString() == articleId.toString()) {
                                it[index].isStudy = true
                                dailyWordAdapter?.notifyItemChanged(index)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initView() {
        initRV()
        iv_back_top.visibility = View.INVISIBLE
        iv_back_top.click {
            rv_daily_word.smoothScrollToPosition(0)
            // Expands the app bar as well, so the headline card is visible again after scrolling
            // up.
            ly_bar.setExpanded(true, true)
        }
        iv_reading_headline_img?.click {
            presenter?.dailyWordHeader?.let {
                // The headline opens the detail screen with newest set to true, while list rows
                // pass false.
                internalStartActivity<DailyWordDetailActivity>(
                    "word_id" to it.id.toString(),
                    "title" to presenter?.pageTitle,
                    "newest" to true,
                )
            }
        }
        tv_reading_filter.click {
            presenter?.setUpFilterDialog(ly_reading_filter)
        }
    }

    override fun loadData() {
        // The loading state stays until provideDailyWord shows content or provideDailyWordError
        // shows the empty state.
        stateLayout?.showLoading()
        val param: String? = intent.getStringExtra("url")
        // A missing "url" extra is passed on as an empty string.
        presenter?.parseUrlParam(param ?: "")
        presenter?.dailyWord()
    }

    override fun provideViewRes(): Int = R.layout.activity_daily_word

    override fun provideTitle(title: String) {
        simpleTitleBar.titleTextView.text = title
    }


    /**
     * Locks on the activity instance, so two page responses are never applied at the same time.
     */
    @Synchronized
    override fun provideDailyWord(resp: DailyReadingResp) {
        stateLayout?.showContent()
        // Offset 0 marks the first page. For example, a first page of 10 items puts item 0 in the
        // headline and items 1 to 9 in the adapter as 9 rows.
        if (presenter?.offset == 0 && resp.list.isNullOrEmpty()) {
            presenter?.dailyWordHeader = null
            tv_reading_headline_title.text = ""
            tv_reading_headline_source_date.text = ""
            tv_reading_state.visibility = View.GONE
            dailyWordAdapter?.setNewData(null)
        } else if (presenter?.offset == 0) {
            // the first item of the first page is shown as the headline
            resp.list[0].let {
                presenter?.dailyWordHeader = it
                tv_reading_headline_title.text = it.title
                tv_reading_headline_source_date.text = "${it.source} ${it.refreshTimeName}"
                iv_reading_headline_img.loadCover(it.img)
                tv_reading_state.visibility = if (it.isStudy) View.VISIBLE else View.GONE
            }
            resp.list.subList(1, resp.list.size)?.let {
                dailyWordAdapter?.setNewData(it)
            }
        } else {
            // Later pages are appended after the existing rows.
            resp.list?.let {
                dailyWordAdapter?.addData(it)
            }
        }
        dailyWordAdapter?.data?.let {
            // +1 counts the headline item, which is not in the adapter
            if (it.size + 1 < resp.total) {
                dailyWordAdapter?.loadMoreComplete()
            } else {
                //no more data to load
                dailyWordAdapter?.loadMoreEnd(true)
            }
        }
    }

    override fun provideDailyWordError() {
        // A failed first page shows the empty state; a failed later page lets the adapter offer a
        // retry.
        if (presenter?.offset == 0) {
            stateLayout?.showNone()
        } else {
            dailyWordAdapter?.loadMoreFail() //加载更多失败
        }
    }

    override fun switchFilterIcon(icReadingFilterNotLearned: Int) {
        tv_reading_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, icReadingFilterNotLearned, 0)
        // Collapses the app bar after the filter icon changes, so the list gets the space.
        ly_bar.setExpanded(false, true)
    }

    private fun initRV() {
        dailyWordAdapter = DailyWordAdapter(null)
        rv_daily_word.apply {
            // The list reads its scroll offset through computeVerticalScrollOffset.
            layoutManager = OffsetLinearLayoutManager(context)
            adapter = dailyWordAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (rvHeight == 0) rvHeight = rv_daily_word.height
                    val offset = rv_daily_word.computeVerticalScrollOffset()
                    // Example: a list 1200 px high scrolled 1300 px shows the button; scrolling
                    // back to 1100 px hides it.
                    doIvBackTopAnim(offset > rvHeight)
                }
            })
        }

        dailyWordAdapter?.apply {
            setOnLoadMoreListener({
                this.data?.let {
                    // Adds one for the headline, so 9 rows give offset 10 and the next request
                    // starts after the 10 readings already on screen.
                    presenter?.offset = it.size + 1
                    presenter?.dailyWord()
                }
            }, rv_daily_word)
            setOnItemClickListener { _, _, position ->
                this.data?.let {
                    // The position indexes the adapter data, which does not include the headline.
                    internalStartActivity<DailyWordDetailActivity>(
                        "word_id" to it[position].id.toString(),
                        "title" to presenter?.pageTitle,
                        "newest" to false,
                    )
                }
            }
            emptyView = ComEmptyView.EmptyViewBuilder(this@DailyWordActivity)
                .setIcon(R.drawable.ic_state_empty)
                .setMsg(R.string.com_no_article_notice)
                .build()
        }
    }

    private fun doIvBackTopAnim(show: Boolean) {
        // Skips the call when the button is already in the requested state.
        if (ivBackTopShown == show) {
            return
        }
        ivBackTopShown = show
        // Both directions run for 500 ms with a decelerating curve and animate scale and alpha
        // together.
        iv_back_top.animate()
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator())
            .apply {
                if (show) {
                    scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                // The button becomes visible when the grow animation starts, so
                                // the growth can be seen.
                                iv_back_top.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                } else {
                    scaleX(0f)
                        .scaleY(0f)
                        .alpha(0f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // The button becomes invisible only after it has shrunk, so it
                                // stops taking clicks once it is hidden.
                                iv_back_top.visibility = View.INVISIBLE
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                }
            }
            .start()
    }
}
