/*
 * Hosts the course section: it loads course types through the presenter, builds one pager tab per
 * type, and keeps the tab strip, the filter popup and the presenter's checked type id in step.
 * courseType() builds the popup and the pager once the types arrive, and it can run again to
 * rebuild them. Search text typed here is stored and pushed to every StudyCourseChildFragment
 * currently attached. Bus events and later visibility either reload the types or defer the reload
 * through the presenter.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.elneren.common.ext.color
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.hideKeyboardAndClearFocus
import com.elneren.common.ext.inVisible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.StudyCoursePresenter
import com.elrelio.logic.module.study.constracts.StudyCourseView
import com.elrelio.logic.module.study.dialog.CourseFilterPopup
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.CourseType
import com.shizhefei.view.indicator.IndicatorViewPager
import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "课程")
class StudyCourseFragment : BaseMvpFragment<StudyCoursePresenter>(), StudyCourseView {

    private var courseTypePopup: CourseFilterPopup? = null

    private var viewPagerIndicator: IndicatorViewPager? = null
    private var pageAdapter: CourseTypeTabAdapter? = null

    /**
     * Latest keyword passed to toSearch; it is kept even when the fragment is not attached, so it
     * can be read later.
     */
    var searchKeyword = ""

    companion object {
        /**
         * The isSplitAuto argument is read in initView to configure the tab indicator.
         */
        fun newInstance(isSplitAuto: Boolean): StudyCourseFragment {
            val fragment = StudyCourseFragment()
            val bundle = Bundle()
            bundle.putBoolean("isSplitAuto", isSplitAuto)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun providePresenter(): StudyCoursePresenter {
        return StudyCoursePresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_study_course
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView() {
        // Tapping the error state retries loading the course types.
        requireView().findViewById<StateLayout>(R.id.state_layout).apply {
            setErrorInCenter(true)
            setOnErrorClickListener {
                presenter?.courseType()
            }
        }

        requireView().findViewById<MBAScrollIndicatorView>(R.id.indicator_course).apply {
            // A missing argument or missing bundle falls back to true.
            setSplitAuto(arguments?.getBoolean("isSplitAuto", true) ?: true)
            val tabTextTransitionListener = MBATabTextTransitionListener()
            setOnTransitionListener(
                tabTextTransitionListener.setColor(
                    requireContext().color(R.color.mba_theme_normal_color),
                    requireContext().color(R.color.mba_primary_text_color)
                ).setTextSize(17f.getSpFloat(), 17f.getSpFloat())
            )
        }

        requireView().findViewById<ImageView>(R.id.iv_filter).let {
            it.click {
                // courseTypePopup stays null until course types arrive, so a tap before then does
                // nothing. The popup is preselected with the presenter's current type and shifted
                // up by the icon's measured height.
                courseTypePopup?.checkTypeId(presenter?.checkTypeId)?.offsetYpx(-it.measuredHeight.toFloat())?.show()
            }
            it.inVisible(!ProjectController.isGK())
        }

        requireView().findViewById<ClearAbleEditText>(R.id.et_keyword).apply {
            afterTextChanged = {
                // Only clearing the field triggers a search here, so emptying the text resets the
                // children to the empty keyword. A non-empty keyword is searched only from the
                // keyboard's search action.
                if (it.isNullOrEmpty()) {
                    toSearch(it.toString())
                }
                requireView().findViewById<ImageView>(R.id.iv_search).apply {
                    setImageResource(
                        if (KeyboardUtils.isSoftInputVisible(requireActivity()) || !it.isNullOrBlank()) R.drawable.ic_search_edit else R.drawable.ic_titlebar_edit_search
                    )
                }
            }
            onSearch = {
                KeyboardUtils.hideSoftInput(requireActivity())
                // A blank query only hides the keyboard and is neither searched nor reported;
                // returning true marks the action as handled.
                if (it.isNotBlank()) {
                    toSearch(it)
                    MBA_Click.reportCourseFunClick(this@StudyCourseFragment.getViewName(), "课程搜索")
                }
                true
            }

            editText.setOnFocusChangeListener { view, hasFocus ->
                requireView().findViewById<ImageView>(R.id.iv_search).apply {
                    setImageResource(if (hasFocus) R.drawable.ic_search_edit else if (editText.text.isEmpty()) R.drawable.ic_titlebar_edit_search else R.drawable.ic_search_edit)
                }
            }

            KeyboardUtils.registerSoftInputChangedListener(requireActivity(),object :
                KeyboardUtils.OnSoftInputChangedListener {
                override fun onSoftInputChanged(height: Int) {
                    // When the keyboard closes, focus is cleared, which fires the focus listener
                    // above and updates the search icon.
                    if (height <= 0){
                        requireActivity().hideKeyboardAndClearFocus()
                    }
                    // The clear button shows only while the keyboard is open and the field has
                    // text.
                    ivClear.visibility =
                        if (height > 0 && requireView().findViewById<ClearAbleEditText>(R.id.et_keyword).editText.text.isNotEmpty()) View.VISIBLE else View.GONE
                }
            })
        }

    }

    override fun onDestroyView() {
        // Removes the soft-input listener that initView registered on the activity's window, while
        // requireActivity() still returns the host; a new view registers it again.
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().window)
        super.onDestroyView()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        this@StudyCourseFragment.getViewName()
            .let { MBA_Display.reportTabNavigationDisplay(it, parentFragment?.getViewName()) }
        // The first time the tab shows, the types are always fetched; later showings go through
        // tryLoadType instead.
        if (isFirstVisible) {
            presenter?.courseType()
        } else {
            presenter?.tryLoadType()
        }
    }

    override fun loadData() {

    }

    override fun courseType(courseType: List<CourseType>) {
        // The indicator is reset here before it is rebuilt below, so every call replaces the
        // pager, adapter and popup for the new list.
        viewPagerIndicator = null
        requireView().findViewById<StateLayout>(R.id.state_layout).showContent()

        courseTypePopup = CourseFilterPopup(requireContext()).setTagView(requireView().findViewById(R.id.ll_course_type))
            .setNewData(courseType)
            .apply {
                onClickListener = {
                    presenter?.checkTypeId = it
                    // Jumps without animation to the tab whose id matches the type just chosen in
                    // the popup.
                    viewPagerIndicator?.setCurrentItem(courseType.indexOfFirst { it.id == presenter?.checkTypeId }, false)
                }
            }

        pageAdapter = CourseTypeTabAdapter(requireContext(), courseType, childFragmentManager)
        viewPagerIndicator =
            IndicatorViewPager(
                requireView().findViewById<MBAScrollIndicatorView>(R.id.indicator_course),
                requireView().findViewById<ViewPager>(R.id.view_pager)
            ).apply {
                setAdapter(pageAdapter)
                setOnIndicatorPageChangeListener { preItem, currentItem ->
                    presenter?.checkTypeId = courseType.getOrNull(currentItem)?.id ?: 0
                    presenter?.saveCurrentIndex(currentItem)
                }
            }
        // Restores the tab the presenter last saved, or the first tab if there is no presenter.
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(presenter?.lastIndex() ?: 0)
    }

    override fun netWorkError() {
        // The full-screen error shows only if tabs were never built, so a failed reload keeps the
        // existing tabs on screen.
        if (viewPagerIndicator == null) {
            requireView().findViewById<StateLayout>(R.id.state_layout).showError()
        }
    }

    private fun toSearch(keyword: String) {
        searchKeyword = keyword
        if (!isAdded) {
            return
        }
        // Only attached child fragments of type StudyCourseChildFragment get the keyword; other
        // children are skipped.
        childFragmentManager.fragments.forEach {
            (it as? StudyCourseChildFragment)?.toSearch(keyword)
        }
    }

    @Subscriber
    private fun handleEvent(msg: BusEvent) {
        when (msg.eventId) {
            15, 107, BusEvent.EVENT_CHANGE_PROJECT, 114 -> {
                // While the user can see the tab, the types reload at once. Otherwise the
                // presenter is flagged to refresh later.
                if (isUserVisible) {
                    presenter?.courseType()
                } else {
                    presenter?.needRefreshType = true
                }
            }
        }
    }


}
