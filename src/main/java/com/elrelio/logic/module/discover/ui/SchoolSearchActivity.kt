/*
 * Runs a school search screen: a keyword field drives the presenter's search, results fill a
 * recycler list, and past keywords show as clickable tags. Intent extras configure the presenter
 * first in parseParam, then initView wires the history tags, keyword field and result list, and
 * loadData asks for stored history and focuses the field. The presenter answers through
 * provideSchool, searchHistory, collectSuccess and showReminderDialog. The screen switches between
 * the history panel (ll_search_history) and the result list (rv_school). When opened from
 * UserSchoolActivity, tapping a result posts the chosen school on the EventBus and closes both
 * screens.
 */
package com.elrelio.logic.module.discover.ui

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup.MarginLayoutParams
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.toastShort
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.discover.adapter.SchoolSearchCollectAdapter
import com.elrelio.logic.module.discover.constracts.SchoolSearchPresenter
import com.elrelio.logic.module.discover.constracts.SchoolSearchView
import com.elrelio.logic.module.mine.ui.UserSchoolActivity
import com.elrelio.logic.module.question.adapter.SearchHistoryAdapter
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.AcademyInfoBean
import com.elrelio.service_lib.api.bean.School
import com.misalix.router.addRouterParam
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_school_search.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "学院搜索")
class SchoolSearchActivity : BaseMvpActivity<SchoolSearchPresenter>(), SchoolSearchView {
    /**
     * Both lazies use LazyThreadSafetyMode.NONE, so they are built on first use without locking
     * and must only be touched from the main thread.
     */
    private val schoolSearchAdapter by lazy(LazyThreadSafetyMode.NONE) { SchoolSearchCollectAdapter() }
    private val subscribeDialog by lazy(LazyThreadSafetyMode.NONE) {
        SubscribeDialog(this).setTitle(R.string.school_remind_tip_title)
    }

    companion object {
        /**
         * Intent extra key; only the exact value "UserSchoolActivity" turns on school-selection
         * mode.
         */
        const val FROM_ACTIVITY_PARMA = "activity_name"
    }

    override fun providePresenter(): SchoolSearchPresenter = SchoolSearchPresenter(this)

    /**
     * Must run before any search, because the presenter keeps the selection mode and the category
     * and major filters; a missing extra reaches the presenter as null.
     */
    override fun parseParam() {
        super.parseParam()
        presenter?.apply {
            isForSelectSchool = (
                intent.getStringExtra(FROM_ACTIVITY_PARMA) == "UserSchoolActivity"
            )
            categorys = intent.getStringExtra("categorys")
            majors = intent.getStringExtra("majors")
        }
    }

    override fun initView() {
        // The confirm button hides the history row and clears only this screen's adapter.
        iv_search_history_del.click {
            buildMsgDialog(
                this@SchoolSearchActivity,
                R.string.com_search_history_remove_alert,
                conform = {
                    ly_ques_search_history.gone()
                    searchHistoryAdapter.clear()
                }
            )?.show()
        }
        fl_search_history.adapter = searchHistoryAdapter
        // A tag click fills the field, searches and shows results, but unlike the keyboard search
        // it does not add the keyword to history again; returning true consumes the click.
        fl_search_history.setOnTagClickListener { view, position, parent ->
            et_keyword.editText.setText(searchHistoryAdapter.history[position])
            presenter?.apply {
                searchSchool(et_keyword.editText.text.toString())
            }
            ll_search_history.gone()
            rv_school.visible()
            et_keyword.clearFocus()
            true
        }
        // The tips row depends on whether the configured school search doc is missing or blank.
        ly_ques_search_tips.gone(SessionController.loadConfig()?.schoolSearchDoc.isNullOrBlank())
        tv_ques_search_tips.setText(SessionController.loadConfig()?.schoolSearchDoc)
        tv_ques_search_tips.background = null
        initRV()
        et_keyword.editText.run {
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Keywords are capped at 20 characters.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Typing never searches by itself; only clearing the field acts here, emptying the
                // results and bringing back the history panel.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (et_keyword.editText.text.toString().isEmpty()) {
                        schoolSearchAdapter.setNewData(arrayListOf())
                        ll_search_history.visible()
                        rv_school.gone()
                    }
                }
            })
            // On the keyboard's search key, an empty field shows a toast and takes focus back.
            // Otherwise the screen searches, hides the keyboard, records the keyword and shows
            // results. Returning false leaves the event unconsumed.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (et_keyword.editText.text.toString().isEmpty()) {
                        "${getString(R.string.user_school_search_alert)}".toastShort()
                        et_keyword.editText.requestFocusFromTouch()
                        et_keyword.editText.requestFocus()
                    } else {
                        presenter?.searchSchool(et_keyword.editText.text.toString())
                        KeyboardUtils.hideSoftInput(this@SchoolSearchActivity)
                        searchHistoryAdapter.addData(et_keyword.editText.text.toString())
                        ly_ques_search_history.visible()
                        ll_search_history.gone()
                        rv_school.visible()
                        // This call decides the history row's final state: shown only when the
                        // history list has entries after the add.
                        ly_ques_search_history.visible(searchHistoryAdapter.history.isNotEmpty())
                    }
                }
                false
            }
        }
        tv_cancel.click { finish() }

    }

    override fun loadData() {
        presenter?.querySearchHistory()
        // Posting waits until the field is attached and laid out, so the focus request and the
        // soft keyboard take effect.
        et_keyword.editText.post {
            et_keyword.editText.requestFocus()
            KeyboardUtils.showSoftInput(et_keyword.editText)
        }
    }

    @Subscriber
    fun event(event: BusEvent) {
        // Either event id re-runs the presenter's search with no keyword argument.
        if (event.eventId == BusEvent.EVENT_UPDATE_SCHOOL_COLLECT || event.eventId == BusEvent.EVENT_LOGIN_SUCCESS) {
            presenter?.searchSchool()
        }
    }

    override fun provideSchool(list: List<MultiItemEntity>, isForSelectSchool: Boolean) {
        schoolSearchAdapter.provideData(list, isForSelectSchool)
        // The empty view is enabled only once a result set arrives, so it never shows before the
        // first search.
        schoolSearchAdapter.isUseEmpty(true)
    }

    override fun showReminderDialog(url: String?) {
        // A null URL is passed on as an empty string.
        subscribeDialog.setRouterUrl(url ?: "").viewName(viewName()).show()
    }

    /**
     * Applies a confirmed collect change to the local list. For example, if item id 12 sits at
     * position 3 with collect false, it becomes true and only row 3 is redrawn. If the id is no
     * longer in the list, nothing changes.
     */
    override fun collectSuccess(schoolId: Int?) {
        val position =
            schoolSearchAdapter.data.indexOfFirst { item -> item is AcademyInfoBean && item.id == schoolId }
        if (position != -1) {
            (schoolSearchAdapter.getItem(position) as? AcademyInfoBean)?.also {
                it.collect = !it.collect
                schoolSearchAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_school_search
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Replaces the history tags with the presenter's list and shows the row only when that list is
     * non-empty.
     */
    override fun searchHistory(history: List<String>) {
        searchHistoryAdapter.setNewData(history)
        ly_ques_search_history.visible(history.isNotEmpty())
    }

    /**
     * Declared below its first use, but the lazy delegate is created at construction, so initView
     * can already read it.
     */
    private val searchHistoryAdapter: SearchHistoryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SearchHistoryAdapter(arrayListOf())
    }

    private fun initRV() {
        rv_school.layoutManager = LinearLayoutManager(this)
        schoolSearchAdapter.run {
            // The empty view's button calls the presenter's schoolCrmKey.
            emptyView = LayoutInflater.from(this@SchoolSearchActivity)
                .inflate(R.layout.layout_school_search_empty, null)
            // Cancel the list's horizontal margins so the empty view spans the full width
            emptyView.rootView.apply {
                layoutParams = (layoutParams as MarginLayoutParams).apply {
                    // For example, a 16px start margin on rv_school gives the empty view -16px,
                    // pulling it back to the screen edge.
                    marginStart = -rv_school.marginStart
                    marginEnd = -rv_school.marginEnd
                }
            }
            emptyView.findViewById<TextView>(R.id.tv_school_crm).click {
                presenter?.schoolCrmKey()
            }

            // Off until provideSchool turns it on.
            isUseEmpty(false)
            bindToRecyclerView(rv_school)
            setOnItemClickListener { adapter, view, position ->
                val item = schoolSearchAdapter.getItem(position) as? AcademyInfoBean
                item?.apply {
                    if (presenter?.isForSelectSchool.isTrue()) {
                        //call back school info to user school page
                        updateSchoolSuccess(this.id ?: 0, name ?: "")
                    } else {
                        //go to academy base info
                        pagePath?.takeUnless { it.isNullOrEmpty() }?.apply {
                            // Used when pagePath is null or empty; the fallback detail URL carries
                            // the school id, or an empty string if there is none.
                            MbaRouter.routerWithUrl(this)
                        } ?: MbaRouter.routerWithUrl(
                            MbaBuildConfig.schoolDetailUrl()
                                .addRouterParam(
                                    "from_source" to "院校库页",
                                    "id" to (this.id ?: "")
                                )
                        )
                    }
                }
            }
            setOnItemChildClickListener { adapter, childView, position ->
                when (childView.id) {
                    R.id.iv_academy_collect -> {
                        (schoolSearchAdapter.getItem(position) as? AcademyInfoBean)?.let { item ->
                            this@SchoolSearchActivity.checkLoginEV(viewName()) {
                                presenter?.collectSchool(!item.collect, item.id)
                            }
                        }
                    }

                    R.id.iv_enter_detail -> {
                        (schoolSearchAdapter.getItem(position) as? AcademyInfoBean)?.apply {
                            MbaRouter.routerWithUrl(this.pagePath)
                        }
                    }

                    // Opens the same page as a row tap, with schoolAnalysPosition=true added in
                    // both the pagePath branch and the fallback URL.
                    R.id.cl_enroll_data -> {
                        (schoolSearchAdapter.getItem(position) as? AcademyInfoBean)?.apply {
                            pagePath?.takeUnless { it.isNullOrEmpty() }?.apply {
                                MbaRouter.routerWithUrl(
                                    this.addRouterParam(
                                        "schoolAnalysPosition" to true
                                    )
                                )
                            } ?: MbaRouter.routerWithUrl(
                                MbaBuildConfig.schoolDetailUrl()
                                    .addRouterParam(
                                        "from_source" to "院校库页",
                                        "id" to (this.id ?: ""),
                                        "schoolAnalysPosition" to true
                                    )
                            )

                        }
                    }
                }
            }
        }
    }

    /**
     * Selection mode sends a BusEvent with id 1 carrying the chosen id and name; a row with no id
     * sends 0 and no name sends an empty string.
     */
    private fun updateSchoolSuccess(schoolId: Int, schoolName: String) {
        EventBus.getDefault().post(
            BusEvent(
                BusEvent.EVENT_SCHOOL_SELECTED, School(
                    id = schoolId,
                    name = schoolName
                )
            )
        )
        // The event is posted before either screen closes, so subscribers can still receive it.
        // Closing UserSchoolActivity as well returns the user past it.
        ActivityUtils.finishActivity(UserSchoolActivity::class.java)
        finish()
    }
}
