/*
 * Shows one list of search results for a keyword and a result kind taken from the launching
 * intent. initView copies the intent extras into the presenter, and loadData then calls search, so
 * the extras must be in place before loading. The presenter answers through one of the provide
 * methods. Each of these builds a new adapter, puts it on the single RecyclerView and routes item
 * taps to another screen. Only result kind 2 shows the result-count row.
 */
package com.elrelio.logic.module.course.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.clickItem
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.SearchBaseActivity
import com.elrelio.logic.module.course.adapter.CourseSearchAdapter
import com.elrelio.logic.module.course.adapter.QuesSearchAdapter
import com.elrelio.logic.module.course.adapter.SchoolSearchAdapter
import com.elrelio.logic.module.course.adapter.UtilsSearchAdapter
import com.elrelio.logic.module.course.constracts.SearchMorePresenter
import com.elrelio.logic.module.course.constracts.SearchMoreView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.QuesData
import com.elrelio.service_lib.api.bean.School
import com.elrelio.service_lib.api.bean.SearchCourse
import com.elrelio.service_lib.api.bean.SearchTools
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam
import kotlinx.android.synthetic.main.activity_search_more.*

@ViewSourceAnnotation(
    name = "搜索结果页"
)
class SearchMoreActivity : SearchBaseActivity<SearchMorePresenter>(), SearchMoreView {

    companion object {
        const val PARAM_KEYWORD = "keyword"
        const val PARAM_TYPE = "type"
    }

    private var courseSearchAdapter: CourseSearchAdapter? = null
    private var quesSearchAdapter: QuesSearchAdapter? = null
    private var schoolSearchAdapter: SchoolSearchAdapter? = null
    private var utilsSearchAdapter: UtilsSearchAdapter? = null

    override fun providePresenter(): SearchMorePresenter? {
        return SearchMorePresenter(this)
    }

    override fun initView() {
        // A missing keyword becomes an empty string, so the adapters below always get non-null
        // keyword text.
        presenter?.keyword = intent?.getStringExtra(PARAM_KEYWORD) ?: ""
        // The type defaults to 0 when the extra is absent. Value 2 is the only one this page
        // checks: it shows the count row here and fills it in provideQues.
        presenter?.searchType = intent.getIntExtra(PARAM_TYPE, 0)
        presenter?.fromSourceName = fromSourceName()

        ly_search_count.visible(presenter?.searchType == 2)

        initRV()
        // Hides the floating ask icon and the question filter widgets, so this page offers no
        // subject or type filtering.
        icon_ask_float.gone()
        tv_ques_filter_subject.visibility = View.GONE
        tv_ques_filter_type.visibility = View.GONE
        view_line.visibility = View.GONE
    }

    override fun loadData() {
        presenter?.search()
    }

    private fun initRV() {
        rv_search_result.layoutManager = LinearLayoutManager(this)
    }

    override fun provideCourse(courseList: List<SearchCourse>) {
        // Each provide call replaces the RecyclerView's adapter, so only the most recently
        // delivered result kind is shown.
        courseSearchAdapter = CourseSearchAdapter(courseList)
        rv_search_result.adapter = courseSearchAdapter
        courseSearchAdapter?.apply {
            keyword = presenter?.keyword ?: ""
            clickItem { _, _, position ->
                data[position]?.let {
                    // Course package/detail links get tagged with this page as their source
                    MbaRouter.routerWithUrl(it.relaUrl, urlInterceptor = { _ ->
                        var relaUrl = it.relaUrl
                        if (MbaRouter.decodeRouter(relaUrl) == RouterRegex.COURSE_PACKAGE || MbaRouter.decodeRouter(relaUrl) == RouterRegex.COURSE_DETAIL) {
                            // Only course package and course detail routes are tagged with this
                            // page's name. If adding the tag returns null, the original link is
                            // opened unchanged. Any other route passes through as is.
                            relaUrl = MbaRouter.addFromParam(relaUrl, "搜索结果页") ?: relaUrl
                        }
                        relaUrl
                    })
                }
            }
        }

    }

    override fun provideSchool(schoolList: List<School>) {
        schoolSearchAdapter = SchoolSearchAdapter(schoolList)
        rv_search_result.adapter = schoolSearchAdapter
        schoolSearchAdapter?.apply {
            keyword = presenter?.keyword ?: ""
            clickItem { _, _, position ->
                val schoolSearch = this.getItem(position) ?: return@clickItem
                // A school with no page path opens the configured school detail URL with its id
                // and a school-library from_source. Otherwise its own stored path is opened
                // directly.
                if (schoolSearch.pagePath.isNullOrEmpty()) {
                    MbaRouter.routerWithUrl(addRouterParam(MbaBuildConfig.schoolDetailUrl(),
                            "from_source" to "院校库页", "id" to schoolSearch.id))
                } else {
                    MbaRouter.routerWithUrl(schoolSearch.pagePath)
                }
            }
        }
    }

    override fun provideUtils(toolsList: List<SearchTools>) {
        utilsSearchAdapter = UtilsSearchAdapter(toolsList)
        rv_search_result.adapter = utilsSearchAdapter
        utilsSearchAdapter?.apply {
            keyword = presenter?.keyword ?: ""
            clickItem { _, _, position ->
                MbaRouter.routerWithUrl(this.getItem(position)?.url ?: "")
            }
        }
    }

    override fun provideQues(quesData: QuesData) {
        quesSearchAdapter = QuesSearchAdapter(quesData.quesList).apply {
            keywords = quesData.keywordList
        }
        rv_search_result.adapter = quesSearchAdapter

        if (presenter?.searchType == 2) {
            // Fills the template with the total reported by the response, which can differ from
            // the number of loaded rows.
            tv_search_count.text = String.format(getString(R.string.ques_search_count_temp), quesData.total)
        }

        quesSearchAdapter?.apply {
            clickItem { _, _, position ->
                val quesSearch = this.getItem(position) ?: return@clickItem
                QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                        .withParams("quesIds", presenter?.parseQuesIds(quesSearchAdapter?.data!!) ?: "")
                        .withParams("subjectId", quesSearch.subject)
                        .withParams("quesId", quesSearch.quesId)
                        .navigation()
            }
            // A tap on a child view inside a row opens the same analysis screen as a whole-row
            // tap, but without the subject id.
            onChildClickCallback = object : QuesSearchAdapter.OnChildClickCallback {
                override fun onClick(position: Int) {
                    val quesSearch = this@apply.getItem(position) ?: return
                    QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                            .withParams("quesIds", presenter?.parseQuesIds(quesSearchAdapter?.data!!) ?: "")
                            .withParams("quesId", quesSearch.quesId)
                            .navigation()
                }
            }
        }
    }


    override fun provideViewRes(): Int {
        return R.layout.activity_search_more
    }

    // Returning false keeps this page from registering with the event bus.
    override fun useEventBus(): Boolean {
        return false
    }
}
