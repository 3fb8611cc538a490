/*
 * Previews a study plan as a list of stages, followed by a footer with a tip and a go-to-study
 * button. loadData() asks the presenter for the details. They arrive through two callbacks:
 * provideStageList fills the adapter, and provideTipsAndPath sets up the footer.
 */
package com.elrelio.logic.module.ai.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.adapter.StudyPlanPreviewAdapter
import com.elrelio.logic.module.ai.constracts.StudyPlanPreview
import com.elrelio.logic.module.ai.constracts.StudyPlanPreviewPresenter
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIStagePlanDetail
import kotlinx.android.synthetic.main.activity_study_plan_preview.*
import kotlinx.android.synthetic.main.footer_study_plan_preview.view.*

class StudyPlanPreviewActivity : BaseMvpActivity<StudyPlanPreviewPresenter>(), StudyPlanPreview {

	private val studyPlanPreviewAdapter by lazy { StudyPlanPreviewAdapter() }

	// Lazy, so initView and provideTipsAndPath always work on the same footer instance, the one
	// added to the adapter.
	private val footerView: View by lazy {
		View.inflate(this, R.layout.footer_study_plan_preview, null)
	}

	override fun providePresenter(): StudyPlanPreviewPresenter {
		return StudyPlanPreviewPresenter(this)
	}

	override fun initView() {
		recyclerView.adapter = studyPlanPreviewAdapter
		recyclerView.layoutManager = LinearLayoutManager(this)
		studyPlanPreviewAdapter.addFooterView(footerView)
	}

	override fun loadData() {
		presenter?.fetchPlanPreviewDetails()

	}

	override fun provideViewRes(): Int {
		return R.layout.activity_study_plan_preview
	}

	override fun useEventBus(): Boolean {
		return true
	}

	override fun provideStageList(stageList: List<AIStagePlanDetail>) {
		studyPlanPreviewAdapter.setNewData(stageList)
	}

	override fun provideTipsAndPath(hasBuy: Boolean, routerUrl: String?) {
		footerView.apply {
			// The tip shows only when hasBuy is false.
			tv_tips.visibility = when (hasBuy) {
				true -> View.GONE
				else -> View.VISIBLE
			}
			// The button routes to routerUrl exactly as given, which may be null.
			btn_go_study.click {
				MbaRouter.routerWithUrl(routerUrl)
			}
		}
	}

}
