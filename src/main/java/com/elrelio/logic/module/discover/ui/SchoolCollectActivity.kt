/*
 * Shows schools as a list under a row of major tabs, with a reminder banner and a consult button.
 * loadData asks the presenter for majors, reminder status and consult data, and the presenter
 * answers through the SchoolCollectView callbacks. provideMajors builds the tabs. Selecting a tab
 * calls loadSchool, whose result comes back through provideSchool into schoolAdapter. Collect taps
 * send a request, and the icon flips in place only when collectSuccess arrives. Bus event 125
 * reloads the list.
 */
package com.elrelio.logic.module.discover.ui

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.discover.adapter.SchoolSearchCollectAdapter
import com.elrelio.logic.module.discover.constracts.SchoolCollectPresenter
import com.elrelio.logic.module.discover.constracts.SchoolCollectView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.AcademyInfoBean
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.addRouterParam

import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "学院收藏")
class SchoolCollectActivity : BaseMvpActivity<SchoolCollectPresenter>(), SchoolCollectView {
    /**
     * Lazy with no locking, so it must be touched only on the main thread; it is first built when
     * showReminderDialog runs.
     */
    private val subscribeDialog by lazy(LazyThreadSafetyMode.NONE) {
        SubscribeDialog(this).setTitle(R.string.school_remind_tip_title)
    }

    private val schoolAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SchoolSearchCollectAdapter()
    }

    override fun providePresenter(): SchoolCollectPresenter = SchoolCollectPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_school_collect

    override fun initView() {
        ImHelper.markC2CMessageAsRead("school_refresh")
        val llReminder = findViewById<LinearLayout>(R.id.ll_reminder)
        llReminder.background = ShapeBuilder().corner(10f).solid("#FFEAF0FD").build()

        val tvWeChat = findViewById<TextView>(R.id.tv_wechat)
        tvWeChat.background = ShapeBuilder().corner(25f).solid(R.color.mba_money_color).build()

        // Uses presenter?. so a tap made while no presenter exists does nothing.
        findViewById<TextView>(R.id.tv_wechat).click {
            presenter?.onConsult()
        }
        initRV()
    }

    override fun useEventBus(): Boolean = true

    /**
     * Each request answers through its own View callback (provideMajors, showReminderTip or
     * showReminderDialog, and so on), so this method returns before any of them has data.
     */
    override fun loadData() {
        presenter?.majors()
        presenter?.checkReminder()
        presenter?.getWechatConsult()
    }

    @Subscriber
    fun event(event: BusEvent) {
        when (event.eventId) {
            // Only event id 125 is handled, and other ids fall through without effect. The reload
            // passes null in place of a major name, unlike the tab listener, which always passes
            // the selected tab's major.
            BusEvent.EVENT_UPDATE_SCHOOL_COLLECT -> {
                presenter?.loadSchool(null, true)
            }
        }
    }


    /**
     * The url may be null and is handed to the router unchanged. One tap routes, hides the banner
     * and turns the adapter's top tips off again, so each call to this method gives one tap.
     */
    override fun showReminderTip(url: String?) {
        val llReminder = findViewById<LinearLayout>(R.id.ll_reminder)
        llReminder.visibility = View.VISIBLE
        schoolAdapter.showTopTips = true
        findViewById<LinearLayout>(R.id.ll_reminder).click {
            MbaRouter.routerWithUrl(url)
            val llReminder = findViewById<LinearLayout>(R.id.ll_reminder)
            llReminder.visibility = View.GONE
            schoolAdapter.showTopTips = false
        }
    }

    override fun provideMajors(mojors: List<String>) {
        initTab(mojors)
    }

    override fun provideSchool(schoolDetailList: List<MultiItemEntity>) {
        // The third argument is true on every tab but the first. For example, with tab index 2
        // selected it is true, and with index 0 it is false.
        schoolAdapter.provideData(schoolDetailList, false, findViewById<ScrollIndicatorView>(R.id.vp_indicator).currentItem != 0)
    }


    override fun showReminderDialog(url: String) {
        subscribeDialog.setRouterUrl(url).viewName(viewName()).show()
    }

    override fun collectSuccess(schoolId: Int?) {
        // If no AcademyInfoBean has this id, indexOfFirst gives -1 and nothing changes. This
        // happens when the list was reloaded after the request was sent. A null schoolId matches
        // only items whose id is also null.
        var position: Int = schoolAdapter.data.indexOfFirst { it is AcademyInfoBean && it.id == schoolId }
        if (position != -1) {
            (schoolAdapter.getItem(position) as? AcademyInfoBean)?.run {
                // The flag is flipped, not set, so it relies on the request having asked for the
                // opposite of the current state. Two success calls for the same id would leave the
                // icon where it started.
                collect = !collect
                schoolAdapter.notifyItemChanged(position)
            }

        }
    }

    private fun initRV() {
        findViewById<RecyclerView>(R.id.rv_school).apply {
            layoutManager = LinearLayoutManager(this@SchoolCollectActivity)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Show the consult button when idle, slide it out while scrolling
                    val translationY: Float = when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> 0f
                        else -> getDpFloat(56f)
                    }
                    this@SchoolCollectActivity.findViewById<TextView>(R.id.tv_wechat).animate().translationY(translationY).setDuration(225).start()
                }
            })
            schoolAdapter.bindToRecyclerView(this)
            schoolAdapter.emptyView = ComEmptyView.EmptyViewBuilder(this@SchoolCollectActivity).apply {
                setCenterInParentOffset()
                setMsg(R.string.school_collect_empty)
                setIcon(R.drawable.empty_school_seach)
            }.build()
            schoolAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    // The request waits behind the login check and asks for the opposite of the
                    // current collect flag. The icon itself is not touched here; only
                    // collectSuccess changes it.
                    R.id.iv_academy_collect -> {
                        (schoolAdapter.getItem(position) as? AcademyInfoBean)?.let { academyInfoBean ->
                            this@SchoolCollectActivity.checkLoginEV(viewName()) {
                                presenter?.collectSchool(!academyInfoBean.collect, academyInfoBean.id)
                            }
                        }
                    }
                    // With no pagePath, the detail URL is built from config with the source tag,
                    // the id (an empty string if null), schoolAnalysPosition=true and the current
                    // major. With a pagePath, only the last two are added. This matches the row
                    // click except for schoolAnalysPosition.
                    R.id.tv_big_return -> {
                        (schoolAdapter.getItem(position) as? AcademyInfoBean)?.let { academyInfoBean ->
                            academyInfoBean.pagePath.run {
                                if (this.isNullOrEmpty()) {
                                    val url = MbaBuildConfig.schoolDetailUrl().addRouterParam("from_source" to "院校库页",
                                            "id" to (academyInfoBean.id ?: ""), "schoolAnalysPosition" to true, "majorType" to (presenter?.major ?: ""))
                                    MbaRouter.routerWithUrl(url)
                                } else {
                                    MbaRouter.routerWithUrl(this.addRouterParam("schoolAnalysPosition" to true, "majorType" to (presenter?.major ?: "")))
                                }
                            }
                        }

                    }
                }
            }
            // A row tap routes like the tv_big_return child but leaves out schoolAnalysPosition.
            // When there is no pagePath, the major falls back to an empty string if the presenter
            // or its major is null.
            schoolAdapter.setOnItemClickListener { _, _, position ->
                (schoolAdapter.getItem(position) as? AcademyInfoBean)?.let { academyInfoBean ->
                    academyInfoBean.pagePath.run {
                        if (this.isNullOrEmpty()) {
                            val url = MbaBuildConfig.schoolDetailUrl().addRouterParam("from_source" to "院校库页",
                                    "id" to (academyInfoBean.id ?: ""), "majorType" to (presenter?.major ?: ""))
                            MbaRouter.routerWithUrl(url)
                        } else {
                            MbaRouter.routerWithUrl(this.addRouterParam("majorType" to (presenter?.major ?: "")))
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the select listener and the adapter read the same mojors list, so tab index i always
     * stands for mojors[i]. For example, selecting tab 1 loads mojors[1].
     */
    private fun initTab(mojors: List<String>) {
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).run {
            setOnItemSelectListener { _, select, _ ->
                presenter?.loadSchool(mojors[select])
            }
            setAdapter(object : Indicator.IndicatorAdapter() {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    // A new TextView is made only when convertView is null, and the text is set in
                    // both cases. The cast holds because this adapter is the only one that makes
                    // these views.
                    return (convertView ?: TextView(this@SchoolCollectActivity).apply {
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        params.setMargins(getDp(16), 0, getDp(16), 0)
                        layoutParams = params
                        gravity = Gravity.CENTER
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    }).apply {
                        (this as TextView).text = mojors[position]
                    }
                }

                override fun getCount(): Int = mojors.size
            })
            setScrollBar(DrawableBar(this@SchoolCollectActivity, R.drawable.shape_class_detail_tab_scroll_bar))
            setSplitAuto(true)
            // Selected and unselected tabs share one text size. They differ only in colour and in
            // bold, which is on for the selected tab.
            setOnTransitionListener(MBATabTextTransitionListener()
                    .setColor(color(R.color.mba_primary_text_color), color(R.color.mba_three_text_color))
                    .setTextSize(resources.getDimension(R.dimen.textSizeBig), resources.getDimension(R.dimen.textSizeBig))
                    .setTextBold(true, false))
        }
    }

}
