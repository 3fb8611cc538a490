/*
 * Shows a weekly AI study report as one tab per subject, with each tab holding an
 * AIStudyWeekReportFragment. loadData asks the presenter for subjects, and the presenter answers
 * through provideSubjectList, which builds the tabs, and provideWeekList, which builds the week
 * selector. The chosen week start lives on the presenter as selectWeekStart and is shared with
 * fragments when they are created and through currentWeekStart. Picking a week reloads only the
 * visible fragment; the private Intent helper picks the starting subject tab.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.elneren.common.ext.getSpFloat
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.AIStudyWeekReportPresenter
import com.elrelio.logic.module.question_v2.constracts.AIStudyWeekReportView
import com.elrelio.logic.module.question_v2.dialog.showAIReportWeekDialog
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.AIReportSubjectBean
import com.elrelio.service_lib.api.bean.AIReportWeekBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.slidebar.ScrollBar
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong

import kotlinx.android.synthetic.main.activity_ai_week_study_report.*

import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class AIStudyWeekReportActivity : BaseMvpActivity<AIStudyWeekReportPresenter>(), AIStudyWeekReportView {

    /**
     * Stays null until provideSubjectList runs, so a week picked before then updates the title but
     * reloads no fragment.
     */
    var viewPageAdapter: IndicatorViewPager.IndicatorFragmentPagerAdapter? = null

    override fun providePresenter(): AIStudyWeekReportPresenter? = AIStudyWeekReportPresenter(this)

    override fun initView() {

        iv_back.click { finish() }

        vp_indicator.apply {

            val drawableBar = DrawableBar(this@AIStudyWeekReportActivity, R.drawable.shape_iv_tab_scroll_bar_3)
            drawableBar.setGravity(ScrollBar.Gravity.BOTTOM_FLOAT)
            setScrollBar(drawableBar)

            setOnTransitionListener(MBATabTextTransitionListener()
                    .setTextSize(18f.getSpFloat(), 17f.getSpFloat())
                    .setColor(Color.parseColor("#432ACA"), Color.parseColor("#7D8494")))
        }
    }

    override fun provideWeekList(aiReportWeekBean: List<AIReportWeekBean>) {

        // An empty week list hides the selector entirely; otherwise the title starts on the first
        // week's name.
        ll_right_title.visibility = if (aiReportWeekBean.isNotEmpty()) View.VISIBLE else View.GONE

        if (aiReportWeekBean.isNotEmpty()) {

            tv_right_title.text = aiReportWeekBean.first().weekStartName

            ll_right_title.click {
                showAIReportWeekDialog(
                    aiReportWeekBean.toMutableList(),
                    presenter?.selectWeekStart ?: "",
                    {
                        // The dialog setup block flips the filter arrow while the dialog is open
                        // and restores it on dismiss.
                        doOnShow {
                            iv_week_filter.rotation = 180f
                        }
                        doOnDismiss {
                            iv_week_filter.rotation = 0f
                        }
                    }
                ) {

                    // Stored before anything else so that fragments created later, which read
                    // selectWeekStart in newInstance, open on the new week.
                    presenter?.selectWeekStart = it

                    // If no week matches the returned start, the title text becomes null.
                    tv_right_title.text = aiReportWeekBean.find { s -> s.weekStart == it }?.weekStartName

                    // Only the current page is reloaded here; the other cached pages keep the week
                    // they last loaded.
                    val fragment = viewPageAdapter?.currentFragment

                    if (fragment is AIStudyWeekReportFragment) {
                        fragment.requestData(it)
                    }
                }
            }
        }

    }

    override fun provideSubjectList(aiReportSubjectBean: List<AIReportSubjectBean>) {

        val indicatorViewPager = IndicatorViewPager(vp_indicator, view_pager)

        val fragmentManager = supportFragmentManager

        viewPageAdapter = object : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
            override fun getCount(): Int {
                return aiReportSubjectBean.size
            }

            override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
                // A tab view is created once and reused, and its label is set only when it is
                // created.
                var convertView = convertView
                if (convertView == null) {
                    convertView = TextView(this@AIStudyWeekReportActivity).apply {
                        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        gravity = Gravity.CENTER
                        text = aiReportSubjectBean[position].name
                    }
                }
                return convertView!!
            }

            override fun getFragmentForPage(position: Int): Fragment {
                // A null subject becomes 0, and only the first page gets true as its second
                // argument.
                return AIStudyWeekReportFragment.newInstance(aiReportSubjectBean[position].subject ?: 0, position == 0, presenter?.selectWeekStart)
            }
        }

        // Keeps every subject page alive, e.g. 4 subjects give a limit of 3; one subject still
        // gives 1.
        view_pager.offscreenPageLimit = (aiReportSubjectBean.size - 1).coerceAtLeast(1)
        indicatorViewPager.setAdapter(viewPageAdapter)

        // T is inferred from the first subject's type, so the extra is read with that subject as
        // default. On an empty list the lambda never runs and the position is -1; if no subject
        // matches, it is also -1.
        val position = aiReportSubjectBean.indexOfFirst {
            intent.getExtra(SUBJECT_ID, aiReportSubjectBean.first().subject) == it.subject
        }

        indicatorViewPager.setCurrentItem(position, true)
    }

    fun currentWeekStart() = presenter?.selectWeekStart ?: ""

    override fun loadData() {
        // Starts the subject request; the tabs exist only after the presenter calls
        // provideSubjectList.
        presenter?.reportSubject()
    }

    override fun provideViewRes(): Int = R.layout.activity_ai_week_study_report

    override fun useEventBus(): Boolean = false

    companion object {
        private const val SUBJECT_ID = "subjectId"
    }
}

/**
 * Reads [key] from the router uri when one is attached to the intent, otherwise from the intent extras.
 */
private inline fun <reified T : Any> Intent?.getExtra(key: String, default: T?): T? {
    // Router uri query parameters take precedence over intent extras whenever a uri is attached.
    val uri = getToMbaUri()
    if (uri == null) {
        val value: Any? = when (T::class) {
            // A missing String falls back to default; Boolean, Int and Long fall back to default
            // or to false, 0 or 0L when default is null.
            String::class -> this?.getStringExtra(key) ?: default
            Boolean::class -> this?.getBooleanExtra(key, (default as? Boolean) ?: false)
            Int::class -> this?.getIntExtra(key, (default as? Int) ?: 0)
            Long::class -> this?.getLongExtra(key, (default as? Long) ?: 0L)
            else -> null
        }
        // Any other type yields null here, and default is not used on this path.
        return value as? T
    }
    val value: Any? = when (T::class) {
        String::class -> uri.getQueryParameter(key)
        // A Boolean parameter is read through the uri's own boolean parsing, with default or false
        // as its fallback.
        Boolean::class -> uri.getBooleanQueryParameter(key, (default ?: false) as Boolean)
        Int::class -> uri.getQueryParameter(key)?.toSafeInt()
        Long::class -> uri.getQueryParameter(key)?.toSafeLong()
        else -> null
    }
    // On the uri path, a missing or unconvertible value falls back to default.
    return (value as? T) ?: default
}
