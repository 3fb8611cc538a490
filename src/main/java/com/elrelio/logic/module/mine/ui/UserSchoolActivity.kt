/*
 * Lets the user pick a school: it loads provinces, shows one radio button per province, and lists
 * the schools of the chosen province in a paged list. loadData reads the categorys and majors
 * filters and stores them on the presenter. The presenter then loads data and calls back
 * provideProvince and provideSchool. The presenter's offset is shared state: it is set to 0 for a
 * fresh province and to the adapter's item count for load-more. Picking a school posts a BusEvent
 * with code 147 and closes the screen.
 */
package com.elrelio.logic.module.mine.ui

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.px2sp
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.ui.SchoolSearchActivity
import com.elrelio.logic.module.mine.adapter.UserSchoolAdapter
import com.elrelio.logic.module.mine.constracts.UserSchoolPresenter
import com.elrelio.logic.module.mine.constracts.UserSchoolView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Province
import com.elrelio.service_lib.api.bean.School
import com.misalix.router.getToMbaUri

import kotlinx.android.synthetic.main.activity_user_school.*

import org.simple.eventbus.EventBus

class UserSchoolActivity : BaseMvpActivity<UserSchoolPresenter>(), UserSchoolView {
    override fun updateSchoolSuccess(schoolName: String) {
        // Posts code 1 with the updated school name; this class does not check whether anything
        // receives it.
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_SCHOOL_SELECTED,schoolName))
    }


    private var schoolAdapter: UserSchoolAdapter? = null

    override fun provideViewRes(): Int {
        return R.layout.activity_user_school
    }

    override fun providePresenter(): UserSchoolPresenter {
        return UserSchoolPresenter(this)
    }

    override fun initView() {
        initRV()
        simpleTitleBar.rightIconView.setOnClickListener {
            // Forwards the same filter values the presenter holds, plus this activity's name, to
            // the search screen.
            internalStartActivity<SchoolSearchActivity>(
                "activity_name" to "UserSchoolActivity",
                "categorys" to presenter?.categorys,
                "majors" to presenter?.majors
            )
        }
    }


    override fun loadData() {
        // A router uri takes precedence over plain intent extras
        presenter?.categorys = intent.getToMbaUri().let { uri ->
            if (uri == null) intent?.getStringExtra("categorys") ?: "" else uri.getQueryParameter("categorys") ?: ""
        }
        presenter?.majors = intent.getToMbaUri().let { uri ->
            if (uri == null) intent?.getStringExtra("majors") ?: "" else uri.getQueryParameter("majors") ?: ""
        }
        presenter?.loadProvince()
    }

    override fun provideSchool(list: List<School>, total: Int) {
        // An offset of 0 means a first page for a province, so the list is replaced; any other
        // offset appends a further page.
        if (presenter?.offset == 0){
            schoolAdapter?.setNewData(list)
        }else{
            schoolAdapter?.addData(list)
        }
        // Paging continues while fewer than total are shown, e.g. 20 of 45 calls loadMoreComplete,
        // while 45 of 45 calls loadMoreEnd.
        if (schoolAdapter?.data!!.size < total){
            schoolAdapter?.loadMoreComplete()
        }else{
            schoolAdapter?.loadMoreEnd(true)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun provideProvince(defaultIndex: Int, data: List<Province>) {
        //需要加载学校数据
        presenter?.load(0)
        // Builds one centred, text-only radio button per province, in list order.
        data.forEachIndexed { i, province ->
            val layoutParams = RadioGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER
            val radioButton = RadioButton(this)
            radioButton.gravity = Gravity.CENTER
            radioButton.layoutParams = layoutParams
            radioButton.setPadding(0,resources.getDimension(R.dimen.marginMiddle).toInt(),0,resources.getDimension(R.dimen.marginMiddle).toInt())
            radioButton.setTextColor(resources.getColorStateList(R.color.selector_blue_black_text_color))
            radioButton.textSize	 = px2sp(resources.getDimension(R.dimen.textSizeBig)).toFloat()
            radioButton.background = resources.getDrawable(R.drawable.selector_school_bg_color)
            radioButton.text = province.provShort
            radioButton.buttonDrawable = null
            // The view id equals the list index, so check(i) and load(i) both address the province
            // by its position.
            radioButton.id = i
            radioButton.click {
                presenter?.offset = 0
                presenter?.load(i)
            }
            // Provinces with a schoolCnt of 0 stay visible but cannot be selected.
            radioButton.isEnabled = province.schoolCnt != 0
            findViewById<RadioGroup>(R.id.rg_province)?.addView(radioButton)
            // The default province is checked and loaded as soon as its button is added, with
            // offset reset first.
            if (i == defaultIndex){
                findViewById<RadioGroup>(R.id.rg_province).check(i)
                presenter?.offset = 0
                presenter?.load(i)
            }
        }
    }

    private fun initRV(){
        rv_school.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        schoolAdapter = UserSchoolAdapter(null)
        rv_school.adapter = schoolAdapter

        schoolAdapter?.setOnLoadMoreListener({
            // The next page starts after the items already shown, e.g. 20 loaded schools gives an
            // offset of 20.
            presenter?.offset = schoolAdapter?.data!!.size
            presenter?.loadSchool(false)
        }, rv_school)

        schoolAdapter?.setOnItemClickListener { adapter, view, position ->
            schoolAdapter?.data?.let {
                // Sends the tapped School itself, not just its name, then closes this screen.
                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_CHANGE_SCHOOL_SUCCESS,it[position]))
                finish()
            }
        }

        schoolAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_enter_detail ->{
                    schoolAdapter?.data?.get(position)?.let {
                        // The detail icon opens the school's page through the router instead of
                        // selecting it.
                        MbaRouter.routerWithUrl(it.pagePath)
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Returns false; this screen only posts events through EventBus.getDefault().
     */
    override fun useEventBus(): Boolean {
        return false
    }
}
