/*
 * Shows a list of try-see courses and opens a tapped course through its routeUrl. The activity
 * implements the base MVP hooks: loadData asks the presenter to fetch, and the presenter hands the
 * list back through provideTrySeeCourse, which fills the adapter. A "more" button is shown only
 * while logged out. Its visibility is recomputed whenever a matching bus event arrives on the main
 * thread.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.TrySeeCourseAdapter
import com.elrelio.logic.module.course.new_course.contracts.TrySeeCoursePresenter
import com.elrelio.logic.module.course.new_course.contracts.TrySeeCourseView
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.TrySeeCourse

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class TrySeeCourseActivity : BaseMvpActivity<TrySeeCoursePresenter>(), TrySeeCourseView {
    /**
     * The adapter is built once with its click listener, so initView only adds the empty view and
     * footer.
     */
    private val adapter: TrySeeCourseAdapter =
        TrySeeCourseAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                adapter.data[position]?.let {
                    // The listener's adapter parameter exposes data without the concrete item
                    // type, so null or non-TrySeeCourse entries are ignored.
                    if (it is TrySeeCourse) {
                        MbaRouter.routerWithUrl(it.routeUrl)
                    }
                }
            }
        }

    override fun providePresenter(): TrySeeCoursePresenter = TrySeeCoursePresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_try_see_course

    override fun initView() {
        adapter.emptyView = ComEmptyView.EmptyViewBuilder(this)
            .setIcon(R.drawable.ic_state_empty_notes_course)
            .setMsg(R.string.not_course)
            .build()

        // A fixed 50dp-high, centered 12sp footer marks the end of the list.
        adapter.addFooterView(TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getDp(50)
            )
            gravity = Gravity.CENTER
            text = getString(R.string.not_more_try_see_course)
            textSize = 12f
            setTextColor(color(R.color.mba_three_text_color))
        })

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Shown only when the user is not logged in.
        findViewById<TextView>(R.id.btn_more).visible(!SessionController.isLogin())

        // Only requires login on click; nothing else to do afterwards
        findViewById<TextView>(R.id.btn_more).checkLoginEV {
        }
    }

    override fun loadData() {
        presenter?.fetchTrySeeCourse()
    }

    override fun provideTrySeeCourse(list: List<TrySeeCourse>) {
        // Replaces the whole list, and an empty list lets the empty view appear.
        adapter.setNewData(list)
    }

    override fun useEventBus(): Boolean = true

    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Event 107 re-reads the login state so the button follows login changes made
            // elsewhere.
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                findViewById<TextView>(R.id.btn_more).visible(!SessionController.isLogin())
            }
        }
    }
}
