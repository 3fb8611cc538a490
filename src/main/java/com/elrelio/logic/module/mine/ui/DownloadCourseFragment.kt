/*
 * Shows the downloaded courses of one course type in a list, where a tap opens a course's chapters
 * or, in edit mode, selects courses to delete. The course type comes from the fragment arguments
 * and goes to DownloadCoursePresenter, which loads courses and calls back provideCourse,
 * provideExpiredCourse, provideOccupiedSize and deleteSuccess. Selection is kept in each
 * CourseModel's check flag, which the item click, the select-all checkbox and checkSelectedState
 * keep in step. Bus events trigger reloads and show or hide the delete bar from the shared
 * DownloadManPresenter.editMode.
 */
package com.elrelio.logic.module.mine.ui

import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.module.mine.adapter.DownloadCourseAdapter
import com.elrelio.logic.module.mine.constracts.DownloadCoursePresenter
import com.elrelio.logic.module.mine.constracts.DownloadCourseView
import com.elrelio.logic.module.mine.constracts.DownloadManPresenter
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.StateLayout
import org.simple.eventbus.Subscriber

/**
 *<p>
 *课程
 *<p/>
 */
class DownloadCourseFragment : BaseMvpFragment<DownloadCoursePresenter>(), DownloadCourseView {

	/**
	 * Created in initRV, so it stays null until initView has run; every use goes through safe
	 * calls.
	 */
	private var downloadCourseAdapter: DownloadCourseAdapter? = null

	companion object {
		private const val ARG_COURSE_TYPE = "param1"

		/**
		 * Use this factory method to create a new instance of
		 * this fragment using the provided parameters.
		 *
		 * @param courseType 课程类型
		 * @return A new instance of fragment DownloadCourseFragment.
		 */
		@JvmStatic
		fun newInstance(courseType: Int) = DownloadCourseFragment().apply {
			// The course type is stored under ARG_COURSE_TYPE, and initView reads it back with 0 as the
			// default.
			arguments = Bundle().apply {
				putInt(ARG_COURSE_TYPE, courseType)
			}
		}
	}

	override fun providePresenter(): DownloadCoursePresenter? {
		return DownloadCoursePresenter(this)
	}

	override fun provideViewRes(): Int {
		return R.layout.fragment_download_course
	}

	override fun useEventBus(): Boolean {
		return true
	}

	override fun initView() {
		arguments?.let {
			presenter?.courseType = it.getInt(ARG_COURSE_TYPE, 0)
		}
		initRV()

		// Each view!! throws if the fragment's view has not been created yet, so this setup must
		// run after inflation.
		view!!.findViewById<TextView>(R.id.tv_download_delete).click {
			deleteAlert()
		}
		view!!.findViewById<StateLayout>(R.id.stateLayout)?.showNone()
		view!!.findViewById<CheckBox>(R.id.cb_index_check).setOnCheckedChangeListener(checkedListener)
	}

	override fun loadData() {
	}

	override fun onVisible(isFirstVisible: Boolean) {
		super.onVisible(isFirstVisible)
		// The loading state shows only on the first visit; later visits reload without it, and
		// provideCourse switches to the content.
		if (isFirstVisible) {
			val content = view!!.findViewById<StateLayout>(R.id.stateLayout)
			content?.showLoading()
		}
		presenter?.mineCourse()
	}

	override fun refresh() {
		// Event 69 goes to other subscribers before the list is reloaded.
		postEvent(BusEvent(BusEvent.EVENT_RESET_DOWNLOAD_EDIT, null))
		presenter?.mineCourse()
	}

	/**刷新界面*/
	@Subscriber
	private fun handleEvent(event: BusEvent) {
		when (event.eventId) {
			// Events 37 and 52 reload through loadCourse, not through mineCourse as onVisible and
			// refresh do.
			BusEvent.EVENT_DOWNLOAD_FINISH, BusEvent.EVENT_DOWNLOAD_DELETE -> presenter?.loadCourse()
			// On event 39 the delete bar follows DownloadManPresenter.editMode, and every
			// selection is cleared either way.
			BusEvent.EVENT_DOWNLOAD_EDIT_SWITCH -> {
				if (DownloadManPresenter.editMode) {
					visible(view!!.findViewById<RelativeLayout>(R.id.rl_delete))
				} else {
					gone(view!!.findViewById<RelativeLayout>(R.id.rl_delete))
				}
				val adapter = downloadCourseAdapter
				adapter?.data?.apply {
					this.forEach { it.check = false }
				}
				adapter?.notifyItemRangeChanged(0, adapter.data.size)
				// Setting this fires checkedListener with false only if the box was checked, so the
				// delete button is disabled here as well.
				view!!.findViewById<CheckBox>(R.id.cb_index_check).isChecked = false
				view!!.findViewById<TextView>(R.id.tv_download_delete).isEnabled = false
			}
			else -> return
		}
	}

	/**
	 * Back navigation was blocked in deleteAlert before the delete started, and it is allowed
	 * again here.
	 */
	override fun deleteSuccess() {
		(activity as? DownloadManagerActivity)?.apply {
			this.canBack = true
		}
		refresh()
	}

	/**
	 * For select-all, the delete button is enabled only when the box is checked and the list is
	 * non-empty. With 3 items checking it enables delete, and with 0 items the button stays
	 * disabled.
	 */
	private var checkedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
		if (isChecked) downloadCourseAdapter?.apply {
			this.data?.forEach { it.check = true }
		}
		if (!isChecked) downloadCourseAdapter?.apply {
			this.data?.forEach { it.check = false }
		}
		view!!.findViewById<TextView>(R.id.tv_download_delete).isEnabled = if (isChecked) downloadCourseAdapter?.data?.size ?: 0 > 0 else false
		downloadCourseAdapter?.apply {
			notifyItemRangeChanged(0, this.data.size)
		}
	}

	override fun provideOccupiedSize(size: Long) {
		postEvent(BusEvent(BusEvent.EVENT_REFRESH_STORAGE_SPACE, size))
	}

	override fun provideCourse(list: List<CourseModel>) {
		val adapter = downloadCourseAdapter
		view!!.findViewById<StateLayout>(R.id.stateLayout)?.showContent()
		val oldData = adapter?.data
		list?.apply {
			// 记住旧数据中的选中
			if (isNotEmpty() && oldData?.isNotEmpty() == true) {
				// Keeps the selection across reloads by id. If ids 4 and 7 were checked and the
				// new list holds 4, 7 and 9, then 4 and 7 stay checked and 9 is unchecked. If
				// either list is empty, the new items keep their incoming flags.
				val checkedIds = ArrayList<Int>()
				for (old in oldData) {
					if (old.check) {
						checkedIds.add(old.id)
					}
				}
				this.forEach {
					it.check = checkedIds.contains(it.id)
				}
			}
		}
		adapter?.setNewData(list)
		checkSelectedState()
	}

	override fun provideExpiredCourse(expiredCourse: CourseModel) {
		val adapter = downloadCourseAdapter
		view!!.findViewById<StateLayout>(R.id.stateLayout)?.showContent()

		adapter?.data?.apply {
			// Removes the first entry with the same id and then appends the course, so a replaced
			// course moves to the end of the list.
			for ((index, course) in this.withIndex()) {
				if (course.id == expiredCourse.id) {
					downloadCourseAdapter?.remove(index)
					break
				}
			}
		}
		downloadCourseAdapter?.addData(expiredCourse)
	}

	/**
	 * 重新判断是否选完
	 */
	private fun checkSelectedState() {
		var hasSelectedOne = false
		// This starts true only for a non-empty list, and any unchecked item clears it; an empty
		// list gives false for both flags.
		var hasSelectedAll = downloadCourseAdapter?.data?.isNotEmpty() == true
		downloadCourseAdapter?.data?.apply {
			this.forEach {
				if (it.check) {
					hasSelectedOne = true
				} else {
					hasSelectedAll = false
				}
			}
		}
		view!!.findViewById<TextView>(R.id.tv_download_delete).isEnabled = hasSelectedOne
		view!!.findViewById<CheckBox>(R.id.cb_index_check).apply {
			// The listener is detached while the box is synced, otherwise checkedListener would
			// overwrite every item's check.
			setOnCheckedChangeListener(null)
			isChecked = hasSelectedAll
			setOnCheckedChangeListener(checkedListener)
		}
	}

	private fun initRV() {
		view!!.findViewById<RecyclerView>(R.id.rv_course).apply {
			layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
		}
		downloadCourseAdapter = DownloadCourseAdapter(null)
		view!!.findViewById<RecyclerView>(R.id.rv_course).adapter = downloadCourseAdapter

		downloadCourseAdapter?.setOnItemClickListener { _, _, position ->
			val data = downloadCourseAdapter?.data
			data?.apply {
				if (DownloadManPresenter.editMode) {
					this[position].check = !this[position].check
					downloadCourseAdapter?.notifyItemChanged(position)
					checkSelectedState()
				} else {
					val courseModel = this[position]
					if (courseModel.authority) {
						activity?.apply {
							internalStartActivity(DownloadChapterActivity::class.java,
								"course_model" to courseModel)
						}
					} else {
						toastShort(R.string.download_expired_tips)
					}
				}
			}
		}

		downloadCourseAdapter?.setEmptyView(ComEmptyView.EmptyViewBuilder(requireActivity())
			.setIcon(R.drawable.empty_download)
			.setTitle(R.string.download_manager_empty_title)
			.setMsg(R.string.download_manager_empty_msg)
			.build())
	}

	private fun deleteAlert() {
		var msgDialog: MessageDialog? = null
		// Declared first so the action callbacks can dismiss the dialog they belong to.
		msgDialog = MessageDialog(requireActivity()).setMsg(resources.getString(R.string.com_delete_alert)).addAction(object : MsgDialogAction {
			override fun conformAction() {
				downloadCourseAdapter?.apply {
					this.data?.apply {
						(activity as? DownloadManagerActivity)?.canBack = false
						// The whole list is passed with each item's check flag, and back
						// navigation stays blocked until deleteSuccess.
						presenter?.deleteDownloadCourse(this)
					}
				}
				msgDialog?.dismiss()
			}

			override fun cancelAction() {
				msgDialog?.dismiss()
			}
		}).build()
		msgDialog.show()
	}
}
