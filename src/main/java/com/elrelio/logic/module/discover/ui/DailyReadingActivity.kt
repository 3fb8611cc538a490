/*
 * Shows a paged list of daily readings in which the first item of the first page fills a
 * collapsible header and the rest go to a RecyclerView adapter. On start, loadData passes the
 * intent's url to the presenter and asks it for data, and the presenter reports back through
 * provideDailyReading or provideDailyReadingError. The presenter's offset is shared state: 0 means
 * a fresh first page, and the load-more listener sets it to the adapter size plus one, counting
 * the header. Bus events mark readings as studied in place. Scroll position drives a back-to-top
 * button animation.
 */
package com.elrelio.logic.module.discover.ui

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.adapter.DailyReadingAdapter
import com.elrelio.logic.module.discover.constracts.DailyReadingPresenter
import com.elrelio.logic.module.discover.constracts.DailyReadingView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.OffsetLinearLayoutManager
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.DailyReading
import com.elrelio.service_lib.api.bean.DailyReadingResp
import org.simple.eventbus.Subscriber

/**
 * Acts as the DailyReadingView for its presenter, rendering whatever pages and filter changes the
 * presenter reports.
 */
class DailyReadingActivity : BaseMvpActivity<DailyReadingPresenter>(), DailyReadingView {

    /**
     * Holds every reading except the header item, so its size is always one less than the number
     * of items loaded.
     */
    private var dailyReadingAdapter: DailyReadingAdapter? = null
    /**
     * Cached viewport height of the list, measured lazily on the first scroll; 0 means not
     * measured yet.
     */
    private var rvHeight = 0

    override fun initView() {
        val layout = findViewById<RelativeLayout>(R.id.iv_header_daily_reading)
        layout?.click {
            // Before the first page arrives the presenter has no header item, so a tap on the
            // header does nothing.
            val headerDailyReading: DailyReading = presenter?.headerDailyReading ?: return@click
            // Unlike list items, the header opens the detail screen with newest set to true.
            internalStartActivity(
                this, DailyReadingDetailActivity::class.java, arrayOf(
                    "reading_id" to headerDailyReading.id.toString(),
                    "title" to presenter?.mTitle,
                    "newest" to true
                )
            )
        }

        //Filter
        val tvFilter = findViewById<TextView>(R.id.tv_reading_filter)
        tvFilter.click {
            // The presenter builds the filter dialog inside the given FrameLayout; it reports the
            // result back through switchFilterIcon.
            presenter?.setUpFilterDialog(findViewById<FrameLayout>(R.id.ly_reading_filter))
        }

        //rV
        initRV()

        val ivBackTop: ImageView = findViewById(R.id.iv_back_top)
        // The button starts hidden; doIvBackTopAnim reveals it once the list has scrolled past one
        // screen.
        ivBackTop.visibility = View.INVISIBLE
        ivBackTop.click {
            val rvDailyWord = findViewById<RecyclerView>(R.id.rv_daily_word)
            rvDailyWord.smoothScrollToPosition(0)
            val layBar = findViewById<AppBarLayout>(R.id.ly_bar)
            // Expanding the app bar along with the scroll brings the header back into view, not
            // just the first list row.
            layBar.setExpanded(true, true)
        }
    }

    override fun loadData() {
        findViewById<StateLayout>(R.id.stateLayout)?.showLoading()
        // A missing url extra is passed on as an empty string, so the presenter always receives a
        // non-null value.
        presenter?.parseUrlParam(intent?.getStringExtra("url") ?: "")
        presenter?.dailyReading()
    }

    override fun provideTitle(title: String) {
        val simpleTitleBar = findViewById<SimpleTitleBar>(R.id.simpleTitleBar)
        simpleTitleBar.titleTextView.text = title
    }


    @Subscriber
    fun handleEvent(busEvent: BusEvent) {
        val eventId = busEvent.eventId ?: return
        when (eventId) {
            BusEvent.EVENT_DAILY_READING_COMPLETE -> {
                // Event 47 carries a DailyReading in obg; the cast assumes that payload type for
                // this id.
                val dailyReading = busEvent.obg as DailyReading
                // The header item is not in the adapter, so it is checked first and its studied
                // marker is shown directly.
                if (presenter?.headerDailyReading?.id == dailyReading.id) {
                    presenter?.headerDailyReading?.isStudy = true
                    findViewById<ImageView>(R.id.tv_reading_state).visibility = View.VISIBLE
                } else {
                    val data = dailyReadingAdapter?.data ?: return
                    // Only the first matching id is updated, and only that row is redrawn.
                    for (i in data.indices) {
                        if (data[i].id == dailyReading.id) {
                            data[i].isStudy = true
                            dailyReadingAdapter?.notifyItemChanged(i)
                            break
                        }
                    }
                }
            }
        }
    }


    /**
     * Synchronized so two responses cannot interleave their header and adapter updates.
     */
    @Synchronized
    override fun provideDailyReading(resp: DailyReadingResp) {
        findViewById<StateLayout>(R.id.stateLayout)?.showContent()
        //Refresh, special treatment header
        if (presenter?.offset == 0 && resp.list.isNullOrEmpty()) {
            presenter?.headerDailyReading = null
            findViewById<TextView>(R.id.tv_reading_headline_title).text = ""
            findViewById<TextView>(R.id.tv_reading_headline_source_date).text = ""
            findViewById<ImageView>(R.id.tv_reading_state).visibility = View.GONE
            dailyReadingAdapter?.setNewData(null)
        } else if (presenter?.offset == 0) {
            val headerDailyReading = resp.list[0]
            presenter?.headerDailyReading = headerDailyReading

            findViewById<TextView>(R.id.tv_reading_headline_title).text = headerDailyReading.title
            findViewById<TextView>(R.id.tv_reading_headline_source_date).text =
                headerDailyReading.source + " " + headerDailyReading.refreshTimeName
            findViewById<CoverView>(R.id.iv_reading_headline_img).loadCover(headerDailyReading.img)
            findViewById<ImageView>(R.id.tv_reading_state).visibility =
                if (headerDailyReading.isStudy) View.VISIBLE else View.GONE
            //remove the first one
            dailyReadingAdapter?.setNewData(resp.list.subList(1, resp.list.size))
        } else {
            dailyReadingAdapter?.addData(resp.list)
        }
        dailyReadingAdapter?.data?.let {
            // One is added for the header before comparing with total: with total 21 and 9 items
            // in the adapter, 10 < 21 keeps load-more enabled. Once the count reaches total,
            // loadMoreEnd(true) stops paging.
            if (it.size + 1 < resp.total) {
                dailyReadingAdapter?.loadMoreComplete()
            } else {
                dailyReadingAdapter?.loadMoreEnd(true)
            }
        }
    }

    override fun provideDailyReadingError() {
        // A failed first page shows the empty state for the whole screen, while a failed later
        // page only marks the load-more footer as failed so it can be retried.
        if (presenter?.offset == 0) {
            findViewById<StateLayout>(R.id.stateLayout)?.showNone()
        } else {
            dailyReadingAdapter?.loadMoreFail()
        }
    }


    /**
     * Despite the parameter name, any drawable resource given here is set as the filter text's
     * right-side icon.
     */
    override fun switchFilterIcon(icReadingFilterNotLearned: Int) {
        findViewById<TextView>(R.id.tv_reading_filter).setCompoundDrawablesWithIntrinsicBounds(
            0, 0, icReadingFilterNotLearned, 0
        )
        // collapse appbar
        findViewById<AppBarLayout>(R.id.ly_bar).setExpanded(false, true)
    }


    private fun initRV() {
        dailyReadingAdapter = DailyReadingAdapter(null)
        findViewById<RecyclerView>(R.id.rv_daily_word).let { rV ->
            rV.layoutManager = OffsetLinearLayoutManager(rV.context)
            rV.adapter = dailyReadingAdapter

            // The check runs on every scroll, and doIvBackTopAnim skips the work when the
            // visibility is already right.
            rV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (rvHeight == 0) {
                        rvHeight = findViewById<RecyclerView>(R.id.rv_daily_word).height
                    }
                    val scrollY =
                        findViewById<RecyclerView>(R.id.rv_daily_word).computeVerticalScrollOffset()
                    // The button shows only once the scrolled distance exceeds one list height.
                    doIvBackTopAnim(scrollY > rvHeight)
                }
            })

            dailyReadingAdapter?.let { adapter ->
                adapter.setOnLoadMoreListener({
                    adapter.data?.let { list ->
                        presenter?.offset = list.size + 1
                        presenter?.dailyReading()
                    }
                }, rV)

                adapter.setOnItemClickListener { _, _, position ->
                    adapter.data?.let { list ->
                        internalStartActivity(
                            this, DailyReadingDetailActivity::class.java, arrayOf(
                                "reading_id" to list[position].id.toString(),
                                "title" to presenter?.mTitle,
                                "newest" to false
                            )
                        )
                    }
                }
                adapter.setEmptyView(
                    ComEmptyView.EmptyViewBuilder(this)
                        .setCenterInParentOffset()
                        .setIcon(R.drawable.empty_normal)
                        .setTitle(R.string.com_no_data)
                        .setMsg(R.string.com_no_article_notice)
                        .build()
                )
            }
        }
    }

    /**
     * Null until the first scroll, so the first call to doIvBackTopAnim always runs its animation.
     */
    private var ivBackTopShown: Boolean? = null

    private fun doIvBackTopAnim(isShow: Boolean) {
        // Skips repeated requests for the same state so an animation already running is not
        // restarted on every scroll frame.
        if (ivBackTopShown == isShow) return
        ivBackTopShown = isShow

        val ivBackTop = findViewById<ImageView>(R.id.iv_back_top)
        val animator: ViewPropertyAnimator =
            ivBackTop.animate().setDuration(500).setInterpolator(DecelerateInterpolator())
        if (isShow) {
            animator.scaleX(1f).scaleY(1f).alpha(1f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The view becomes visible when growing starts, so the scale and fade-in can
                    // be seen.
                    ivBackTop.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            animator.scaleX(0f).scaleY(0f).alpha(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // The view is hidden only after shrinking ends, so the fade-out stays
                        // visible to the user.
                        ivBackTop.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
        animator.start()
    }


    override fun providePresenter(): DailyReadingPresenter {
        return DailyReadingPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_daily_reading
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
