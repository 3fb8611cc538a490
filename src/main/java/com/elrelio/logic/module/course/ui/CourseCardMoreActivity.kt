/*
 * Shows a list of course cards for one label, filled either from a child label passed in the
 * launch intent or, when none was passed, from the presenter's recent-live request. initView reads
 * the intent extras and builds the adapter, and loadData then picks the source depending on
 * whether a child label is present. Cards from the presenter arrive through provideLive and
 * replace the adapter's contents. Subscription results come back through subscribeSuccess and
 * needSubscribeService, and bus events either reload the live list or pass a subscribe request to
 * the presenter.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.content.Intent
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseLabelCardAdapter
import com.elrelio.logic.module.course.adapter.course_adapter.common.AdapterItem
import com.elrelio.logic.module.course.constracts.CourseCardMorePresenter
import com.elrelio.logic.module.course.constracts.CourseCardMoreView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.eventreport.viewName
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import kotlinx.android.synthetic.main.activity_course_card_more.*
import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "课程更多页")
class CourseCardMoreActivity : BaseMvpActivity<CourseCardMorePresenter>(), CourseCardMoreView {

    /**
     * Stays 0 when the intent has no label id, as with the no-argument start.
     */
    private var labelId = 0

    private var labelName = ""

    private var courseChildLabel: CourseChildLabel? = null

    private var adapter: CourseLabelCardAdapter? = null

    override fun providePresenter() = CourseCardMorePresenter(this)

    override fun initView() {
        intent.run {
            // Extras must be read before initRV, because the adapter is built with labelId and
            // labelName.
            labelId = getIntExtra(COURSE_LABEL_ID_PARAM, 0)
            labelName = getStringExtra(COURSE_LABEL_NAME_PARAM).orEmpty()
            courseChildLabel = getParcelableExtra(COURSE_CHILD_LABEL_PARAM)
        }
        initRV()
        // The title is set only when a child label was passed; otherwise the title bar keeps
        // whatever the layout gives it.
        courseChildLabel?.run {
            title_bar.setTitle(name)
        }
        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
    }

    override fun onDestroy() {
        adapter?.destroy()
        super.onDestroy()
    }

    override fun provideViewRes() = R.layout.activity_course_card_more

    override fun useEventBus() = true

    /**
     * A child label that was passed in goes straight to the adapter; without one, the list comes
     * from the presenter's recent-live request, which answers through provideLive.
     */
    override fun loadData() {
        val labelBean = courseChildLabel
        if (labelBean == null || adapter == null) {
            presenter?.loadRecentLive()
        } else {
            adapter?.provideChildLabelForMorePage(courseChildLabel!!)
        }
    }

    private fun initRV() {
        adapter = CourseLabelCardAdapter(labelId, labelName, viewName, false)
        rv_card.adapter = adapter
    }

    /**
     * Each card is wrapped as an AdapterItem of type 13, and the old data is cleared first so a
     * reload from handleEvent replaces the list rather than appending to it.
     */
    override fun provideLive(cards: List<Card>) {
        val data = mutableListOf<AdapterItem>()
        cards.forEach { card ->
            data.add(
                AdapterItem(
                    13,
                    card
                )
            )
        }
        adapter?.removeAllData()
        adapter?.provideLiveCardForMorePage(data)
    }

    override fun subscribeSuccess() {
        // This activity also listens for event 111 in handleEvent.
        postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
        SubscribeDialog(this)
            .showType(2)
            .viewName(viewName())
            .show()
    }

    override fun needSubscribeService(url: String) {
        SubscribeDialog(this)
            .showType(1)
            .setRouterUrl(url)
            .viewName(viewName())
            .show()
    }

    /**
     * Events 98 and 111 reload only in recent-live mode, so a child-label list is never refetched;
     * event 135 carries an Int in obg that goes to subscribeLive.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            98,
            BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE -> {
                if (courseChildLabel == null) {
                    presenter?.loadRecentLive()
                }
            }
            BusEvent.EVENT_LIVE_CARD_SUBSCRIBE_CLICK -> {
                presenter?.subscribeLive(event.obg as Int)
            }
        }
    }

    companion object {
        private const val COURSE_LABEL_ID_PARAM = "course_label_id_param"
        private const val COURSE_LABEL_NAME_PARAM = "course_label_name_param"
        private const val COURSE_CHILD_LABEL_PARAM = "course_child_param"

        /**
         * Launching with a child label puts the page in child-label mode.
         */
        fun start(context: Context, labelId: Int, labelName: String, childLabel: CourseChildLabel) {
            val intent = Intent(context, CourseCardMoreActivity::class.java)
            intent.putExtra(COURSE_LABEL_ID_PARAM, labelId)
            intent.putExtra(COURSE_LABEL_NAME_PARAM, labelName)
            intent.putExtra(COURSE_CHILD_LABEL_PARAM, childLabel)
            context.startActivity(intent)
        }

        /**
         * Launching without extras leaves labelId at 0 and labelName empty, so the page loads
         * recent live cards.
         */
        fun start(context: Context) {
            val intent = Intent(context, CourseCardMoreActivity::class.java)
            context.startActivity(intent)
        }
    }
}
