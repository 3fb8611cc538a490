/*
 * Shows a teacher's profile page: it styles the header and tab strip, resolves a teacher id from a
 * deep link or the launch extras, and asks the presenter for that teacher's data. The presenter
 * answers through teacherInfo, which fills the name, up to two label chips and the avatar, and
 * then builds two tabs: one with the markdown introduction and one with the course list. The view
 * is styled in initView before loadData runs, so the tab strip already has its bar and text
 * transition when the pager adapter is attached.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.TeacherIntroducePresenter
import com.elrelio.logic.module.course.new_course.contracts.TeacherIntroduceView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.elrelio.service_lib.api.bean.TeacherInfoBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt

class TeacherIntroduceActivity : BaseMvpActivity<TeacherIntroducePresenter>(), TeacherIntroduceView {
    override fun providePresenter(): TeacherIntroducePresenter {
        return TeacherIntroducePresenter(this)
    }


    /**
     * start is the only entry point shown that puts the id under TEACHER_ID, the same key loadData
     * reads back.
     */
    companion object {

        private const val TEACHER_ID = "teacherId"

        fun start(context: Context, integer: Int?) {
            val intent = Intent(context, TeacherIntroduceActivity::class.java)
            intent.putExtra(TEACHER_ID, integer)
            context.startActivity(intent)
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_teacher_introduce
    }

    /**
     * Only styling happens here; all text, images and pages wait for data from the presenter.
     */
    override fun initView() {
        BarUtils.setStatusBarLightMode(this, true)
        findViewById<LinearLayout>(R.id.ll_page).run {
            background = ShapeBuilder().run {

                corner(20f, 20f)
                solid(R.color.colorWhite)
                build()
            }
        }
        findViewById<ImageView>(R.id.iv_bg).run {
            background = ShapeBuilder().run {

                gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#3191FF", "#71B3FF")

                build()
            }
        }


        findViewById<TextView>(R.id.tv_explanation1).run {
            background = ShapeBuilder().run {

                corner(4f)
                solid("#26FFFFFF")

                build()
            }
        }
        findViewById<TextView>(R.id.tv_explanation2).run {
            background = ShapeBuilder().run {

                corner(4f)
                solid("#26FFFFFF")

                build()
            }
        }

        // The title and back arrow are set to white so they stay readable over the gradient header
        // image.
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleColor(color(this, R.color.colorWhite))

        findViewById<CommonTitleBar>(R.id.title_bar).setBackColor(
            color(
                this, R.color.colorWhite
            )
        )
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        // The tab strip gets a drawable slide bar and a text transition listener built from two
        // resource colors and two resource text sizes plus fixed tuning values.
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setSplitAuto(true)
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setOnTransitionListener(
            MBATabTextTransitionListener(
                color(this, R.color.mba_prompt_text_color), color(this, R.color.colorTextPrimary), resources.getDimension(R.dimen.textSizeMiddle), resources.getDimension(
                    R.dimen.textSizeTitle
                ), 0.5f, 0.7f, false, true
            )
        )

    }

    /**
     * The result of this block, which may be null, is passed straight to the presenter with no
     * check.
     */
    override fun loadData() {
        // The id comes from the deep-link query when present, otherwise from the intent extras
        presenter?.teacherInfo(intent.run {
            val uri = getToMbaUri(this)
            if (uri != null) {
                // A link that carries no teacherId query parameter yields null rather than falling
                // back to the intent extras.
                uri.getQueryParameter(TEACHER_ID)?.toSafeInt()
            } else {
                // When the extra is missing getIntExtra returns its default, so the presenter is
                // asked for id 0.
                this?.getIntExtra(TEACHER_ID, 0)
            }
        })


    }

    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * Every field is read through a nullable bean, so a null response leaves the name empty, hides
     * both chips and gives both tabs null content instead of crashing.
     */
    override fun teacherInfo(teacherInfoBean: TeacherInfoBean?) {
        findViewById<TextView>(R.id.tv_teacher_name).text = teacherInfoBean?.name

        // Labels map to chips by position: with a labelList of one entry, getOrNull(1) is null, so
        // the second chip is hidden; a blank entry is hidden the same way.
        findViewById<TextView>(R.id.tv_explanation1).run {
            val item = teacherInfoBean?.labelList?.getOrNull(0)
            visible(item.isNullOrBlank().not())
            text = item
        }
        findViewById<TextView>(R.id.tv_explanation2).run {
            val item = teacherInfoBean?.labelList?.getOrNull(1)
            visible(item.isNullOrBlank().not())
            text = item
        }
        loadImageRoundedCorners(findViewById<ImageView>(R.id.iv_teacher_avatar), teacherInfoBean?.avatar, getDp(8))
        // A new IndicatorViewPager and adapter are built on each call, so a repeated response
        // replaces both tabs.
        IndicatorViewPager(findViewById<ScrollIndicatorView>(R.id.vp_indicator), findViewById<ViewPager>(R.id.view_pager)).run {
            setAdapter(
                SingleTextAdapter(
                    this@TeacherIntroduceActivity, arrayListOf<Fragment>(
                        TeacherProfileFragment.newInstance(teacherInfoBean?.introduce), TeacherCourseFragment.newInstance(teacherInfoBean?.courseList)
                    ), arrayListOf<CharSequence>(
                        getString(R.string.teacher_profile), getString(R.string.study_recommend_course)
                    ), supportFragmentManager
                )
            )
            // With only two pages, a limit of 2 keeps both fragments alive while the user switches
            // tabs.
            setPageOffscreenLimit(2)
        }
    }
}
