/*
 * Lists the user's courses that have notes, shows an empty state when there are none, and opens
 * the chapter screen for a tapped course. The presenter holds the shared state: dxFlag, the course
 * type list and the selected course type id and name. loadData copies the flag into the presenter
 * and loads course types, and first visibility loads the note list. The presenter answers through
 * provideMineNote. The filter popup changes the selected type and reloads the note list.
 */
package com.elrelio.logic.module.mine.ui.minenote

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.clickItem
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineNoteCourseAdapter
import com.elrelio.logic.module.mine.constracts.MineNoteChildPresenter
import com.elrelio.logic.module.mine.constracts.MineNoteChildView
import com.elrelio.logic.module.mine.ui.MineNoteChapterActivity
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.CourseType
import com.elrelio.service_lib.api.bean.MineNoteCourse
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class MineNoteFragment : BaseMvpFragment<MineNoteChildPresenter>(), MineNoteChildView {

    companion object {
        private const val DX_FLAG = "dxFlag"
        /**
         * The flag goes into the fragment arguments so it is kept when the fragment is recreated;
         * loadData reads it back into the presenter.
         */
        fun newInstance(dxFlag: Boolean): MineNoteFragment {
            val fragment = MineNoteFragment()
            val arguments = Bundle()
            arguments.putBoolean(DX_FLAG, dxFlag)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * The click handler indexes the adapter's current data by position, so a row maps to the list
     * last passed to setNewData.
     */
    private val mineNoteCourseAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MineNoteCourseAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val pairs = arrayOf<Pair<String, Any?>>(
                        "courseId" to data[position].courseId.toString(),
                        "courseName" to data[position].courseTitle,
                        "routeUrl" to data[position].routeUrl,
                        "dxFlag" to presenter?.dxFlag
                )
                // Add the source page name unless the extras already carry one
                if (pairs.any { it.first == "from_source" }) {
                    this@MineNoteFragment.requireActivity()
                            .internalStartActivity(MineNoteChapterActivity::class.java, pairs)
                } else {
                    // The array is copied to a list to append the source page name, then turned
                    // back into an array for internalStartActivity.
                    val list = pairs.toMutableList()
                    list.add(Pair("from_source", this@MineNoteFragment.getViewName()))
                    this@MineNoteFragment.requireActivity()
                            .internalStartActivity(MineNoteChapterActivity::class.java, list.toTypedArray())
                }
            }
        }
    }
    private var filterDialog: Layer? = null

    override fun providePresenter(): MineNoteChildPresenter {
        return  MineNoteChildPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_mine_note1
    }

    override fun initView() {
        initRV()
    }

    override fun loadData() {
        // If arguments is null, dxFlag becomes null, and that null is passed on as the "dxFlag"
        // extra when a course is opened.
        presenter?.dxFlag = arguments?.getBoolean(DX_FLAG)
        presenter?.loadCourseType()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Note courses are requested only on the first call with isFirstVisible true; later
        // visibility changes do not reload them.
        if (isFirstVisible) { presenter?.loadNoteCourse() }
    }

    override fun useEventBus(): Boolean { return false }

    /**
     * An empty list only switches the state layout to its empty view; the adapter keeps whatever
     * rows it had before.
     */
    override fun provideMineNote(mineNoteList: List<MineNoteCourse>) {
        val hasData = mineNoteList.isNotEmpty()
        if (hasData) {
            view?.findViewById<StateLayout>(R.id.state_layout)?.showContent()
            mineNoteCourseAdapter.setNewData(mineNoteList)
        }
        if (!hasData) {
            view?.findViewById<StateLayout>(R.id.state_layout)?.showEmpty(
                    R.drawable.empty_mine_note,
                    getString(R.string.mine_note_empty_title),
                    getString(R.string.mine_note_empty_content)
            )
        }
    }

    private fun initRV() {
        // Both lookups are null-safe, so if the fragment has no view yet, neither the layout
        // manager nor the adapter is set.
        view?.findViewById<RecyclerView>(R.id.rv_mine_note_course)?.layoutManager = LinearLayoutManager(requireContext())
        view?.findViewById<RecyclerView>(R.id.rv_mine_note_course)?.adapter = mineNoteCourseAdapter
    }

    /**
     * The popup is built on the first call only and then reused, so targetView and both callbacks
     * from later calls are ignored; the ones from the first call stay bound.
     */
    fun showFilterDialog(
            targetView: View,
            doOnShow: () -> Unit,
            doOnDismiss: () -> Unit
    ) {
        if (filterDialog == null) {
            filterDialog = AnyLayer.popup(targetView)
                    .contentView(R.layout.dialog_mine_note_filter)
                    .backgroundDimAmount(0.5f)
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true)
                    .bindData {
                        val rv = it.requireView<RecyclerView>(R.id.dialog_mine_course_filter_rv)
                        rv.layoutManager = GridLayoutManager(rv.context, 3)
                        val data = presenter?.courseTypeList
                        val adapter: BaseQuickAdapter<CourseType, BaseViewHolder> = object :
                                BaseQuickAdapter<CourseType, BaseViewHolder>(R.layout.rv_item_mine_course_filter, data) {
                            override fun convert(helper: BaseViewHolder, item: CourseType) {
                                val checkBox = helper.getView<CheckBox>(R.id.checkbox)
                                // Only the item whose id equals the presenter's courseTypeId is
                                // checked; with courseTypeId 3, only the type with id 3 shows as
                                // checked.
                                checkBox.isChecked = presenter?.courseTypeId == item.id
                                checkBox.text = item.name
                            }
                        }
                        // Any tap closes the popup first. An out-of-range position or the already
                        // selected type then returns without reloading.
                        adapter.clickItem { _, _, position ->
                            it.dismiss()
                            val type = presenter?.courseTypeList?.getOrNull(position) ?: return@clickItem
                            if (presenter?.courseTypeId == type.id) return@clickItem
                            presenter?.courseTypeId = type.id
                            // A null nameForStudyShow is stored as an empty name.
                            presenter?.courseTypeName = type.nameForStudyShow ?: ""
                            // Rebinding all rows makes convert run again, so the check mark moves
                            // to the newly selected id.
                            rv.adapter?.notifyDataSetChanged()
                            presenter?.loadNoteCourse()
                        }
                        rv.adapter = adapter
                    }
                    .doOnShow { doOnShow.invoke() }
                    .doOnDismiss { doOnDismiss.invoke() }
        }
        // Runs on every call, whether the popup was just built or reused.
        filterDialog?.show()
    }
}
