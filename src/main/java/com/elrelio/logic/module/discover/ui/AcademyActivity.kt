/*
 * Shows one school's academies as a list, with a header of labels and a row of major-type tabs
 * that filter the list. parseParam stores schoolId and major on the presenter, and loadData asks
 * the presenter to fetch. provideSchoolDetails then receives the result, builds the header and
 * tabs on the first response only, and refills the list. Picking a tab changes presenter.major and
 * fetches again. A collect tap goes through a login check to presenter.collectSchool, and the
 * local flag is flipped later in collectSuccess, either directly or through a bus event.
 */
package com.elrelio.logic.module.discover.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.discover.adapter.SchoolAcademyAdapter
import com.elrelio.logic.module.discover.constracts.AcademyPresenter
import com.elrelio.logic.module.discover.constracts.AcademyView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.SchoolDetailsBean
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.slidebar.LayoutBar
import com.misalix.router.addRouterParam
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeLong
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_academy.*
import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "学院列表页")
class AcademyActivity : BaseMvpActivity<AcademyPresenter>(), AcademyView {
    /**
     * Created on first access from initView; the NONE mode relies on all access happening on the
     * main thread.
     */
    private val schoolAcademyAdapter: SchoolAcademyAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SchoolAcademyAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val item = getItem(position)
                // Items without a pagePath open the default school detail page keyed by id, and a
                // null item sends an empty id.
                if (item?.pagePath.isNullOrEmpty()) {
                    MbaRouter.routerWithUrl(
                        MbaBuildConfig.schoolDetailUrl().addRouterParam(
                            "from_source" to "院校库页",
                            "id" to (item?.id ?: "")
                        )
                    )
                } else {
                    // The current tab's major is appended so the destination opens on the same
                    // major type.
                    MbaRouter.routerWithUrl(
                        item?.pagePath.addRouterParam(
                            "majorType" to (presenter?.major).orEmpty()
                        )
                    )
                }
            }
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.iv_academy_collect -> {
                        // The toggle request sends the negation of the current flag, but the list
                        // item is left unchanged here; collectSuccess flips it once the change is
                        // confirmed.
                        this@AcademyActivity.checkLoginEV(getViewName()) {
                            val collect = data[position].collect
                            presenter?.collectSchool(!collect, data[position].id)
                        }
                    }

                    // Routes the same way as a row click, but adds schoolAnalysPosition=true to
                    // both targets.
                    R.id.mbaTvCollect -> {
                        val item = getItem(position)
                        if (item?.pagePath.isNullOrEmpty()) {
                            MbaRouter.routerWithUrl(
                                MbaBuildConfig.schoolDetailUrl().addRouterParam(
                                    "from_source" to "院校库页",
                                    "id" to (item?.id ?: ""),
                                    "schoolAnalysPosition" to true
                                )
                            )
                        } else {
                            MbaRouter.routerWithUrl(
                                item?.pagePath.addRouterParam(
                                    "schoolAnalysPosition" to true,
                                    "majorType" to (presenter?.major).orEmpty()
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Built on the first showReminderDialog call and then reused.
     */
    private val subscribeDialog: SubscribeDialog by lazy(LazyThreadSafetyMode.NONE) {
        SubscribeDialog(this).setTitle(R.string.school_remind_tip_title)
    }

    override fun providePresenter(): AcademyPresenter = AcademyPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_academy

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = schoolAcademyAdapter
        // Opening the collection list requires login, and finishAction reports the click event.
        title_bar.rightTextView.checkLoginEV(getViewName(), reportEvent = {
            MBA_Click.reportSchoolFunClick(getViewName(), "学院收藏")
        }) {
            internalStartActivity(SchoolCollectActivity::class.java)
        }
    }

    override fun parseParam() {
        // A router uri takes precedence over intent extras
        presenter?.schoolId = intent.getToMbaUri().let { uri ->
            if (uri == null) {
                // A missing extra gives 0, and a null intent leaves schoolId null.
                intent?.getLongExtra("schoolId", 0L)
            } else {
                // A missing or unparseable query value falls back to 0.
                uri.getQueryParameter("schoolId")?.toSafeLong() ?: 0L
            }
        }
        // A null from either source becomes "", which later fails to match any tab in initTabs.
        presenter?.major = intent.getToMbaUri().let { uri ->
            if (uri == null) {
                intent?.getStringExtra("majorType")
            } else {
                uri.getQueryParameter("majorType")
            }
        } ?: ""
    }

    override fun loadData() {
        presenter?.fetchSchoolDetails()
    }

    private fun initTabs(bean: SchoolDetailsBean) {
        iv_school_logo.loadImageCircle(bean.uniLogo)
        tv_school_name.text = bean.uniName
        // Cleared first so that rebuilding the header does not duplicate the labels.
        flexbox_tag.removeAllViews()
        bean.labelList?.forEach {
            flexbox_tag.addView(TextView(this).apply {
                text = it
                background = ShapeBuilder().apply {
                    corner(4f)
                    stroke("#99ffffff", 0.5f)
                }.build()
                textSize = 11f
                setTextColor(Color.parseColor("#99ffffff"))
                setPadding(6.dp, 3.dp, 6.dp, 3.dp)
                // -2 is WRAP_CONTENT for both width and height.
                layoutParams = ViewGroup.MarginLayoutParams(-2, -2).apply {
                    marginEnd = 8.dp
                }
            })
        }
        // The sliding bar inflates the same layout as a tab, so its tv_name is rewritten to show
        // the selected major over the plain white tab.
        val colorBar = LayoutBar(this, R.layout.item_academy_indicator)

        vp_indicator.setScrollBar(colorBar)
        vp_indicator.setSplitAuto(false)
        // Selecting a tab fetches again for the new major, and the response skips initTabs because
        // the adapter is already set.
        vp_indicator.setOnItemSelectListener { selectItemView, select, preSelect ->
            colorBar.slideView.findViewById<TextView>(R.id.tv_name).text =
                bean.majorTypeFilterList[select]
            presenter?.major = bean.majorTypeFilterList[select]
            presenter?.fetchSchoolDetails()
        }
        vp_indicator.setAdapter(object : Indicator.IndicatorAdapter() {
            override fun getCount(): Int {
                return bean.majorTypeFilterList.size
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                var mConvertView = convertView
                if (mConvertView == null) {
                    // Text and style are set only when a view is first inflated, and every tab
                    // shows an invisible arrow.
                    mConvertView =
                        LayoutInflater.from(this@AcademyActivity)
                            .inflate(R.layout.item_academy_indicator, parent, false)
                    mConvertView.findViewById<TextView>(R.id.tv_name).apply {
                        background = drawable(R.drawable.shape_round_8_color_white)
                        setTextColor(color(R.color.mba_primary_text_color))
                        text = bean.majorTypeFilterList[position]
                    }
                    mConvertView.findViewById<ImageView>(R.id.iv_arrow).apply {
                        visibility = View.INVISIBLE
                    }
                }

                return mConvertView!!
            }
        })
        colorBar.slideView.findViewById<TextView>(R.id.tv_name).text = presenter?.major
        // Selects the tab that matches the parsed major; for example, with the list ["A","B"] and
        // major "B", the index is 1.
        vp_indicator.setCurrentItem(bean.majorTypeFilterList.indexOf(presenter?.major))
    }

    override fun provideSchoolDetails(bean: SchoolDetailsBean) {
        // The indicator adapter is null only before the first response, so later fetches only
        // replace the list and the empty state.
        if (vp_indicator.indicatorAdapter == null) initTabs(bean)
        schoolAcademyAdapter.setNewData(bean.schoolInfo2023List)
        // The empty layout is shown exactly when the returned list has no entries.
        empty_layout.visibility = if (bean.schoolInfo2023List.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun collectSuccess(schoolId: Int?) {
        // A result of -1 means the school is not in the current list, and the update is then
        // ignored.
        val index = schoolAcademyAdapter.data.indexOfFirst { it.id == schoolId }
        if (index != -1) {
            schoolAcademyAdapter.getItem(index)?.run {
                // Inverts the stored flag, and treats a missing item as not collected.
                collect = schoolAcademyAdapter.getItem(index)?.let { !it.collect } ?: false
            }
            // Adapter positions count header rows, so with one header the data index 2 is
            // refreshed at position 3.
            schoolAcademyAdapter.notifyItemChanged(index + schoolAcademyAdapter.headerLayoutCount)
        }
    }

    @Subscriber
    fun event(event: BusEvent) {
        when (event.eventId) {

            // Either event triggers a full fetch for the current major.
            BusEvent.EVENT_UPDATE_SCHOOL_COLLECT,
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.fetchSchoolDetails()
            }

            BusEvent.EVENT_SCHOOL_CANCEL_COLLECT -> {
                // The event payload is cast to the school id, and a non-Int payload becomes null.
                collectSuccess(event.obg as? Int)
            }
        }
    }

    override fun showReminderDialog(url: String?) {
        // A null url becomes an empty router url.
        subscribeDialog.setRouterUrl(url.orEmpty()).viewName(viewName()).show()
    }

    override fun useEventBus(): Boolean = true
}
