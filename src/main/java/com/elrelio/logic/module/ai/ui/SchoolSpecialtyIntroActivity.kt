/*
 * Shows an intro screen whose title and markdown body come from the presenter. start() passes a
 * businessType extra, loadData() hands that value to the presenter, and the presenter calls back
 * provideIntroText to fill the views.
 */
package com.elrelio.logic.module.ai.ui

import android.content.Context
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.constracts.SchoolSpecialtyIntroPresenter
import com.elrelio.logic.module.ai.constracts.SchoolSpecialtyIntroView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.setMarkdownTextV2
import kotlinx.android.synthetic.main.activity_school_specialty_intro.*

class SchoolSpecialtyIntroActivity : BaseMvpActivity<SchoolSpecialtyIntroPresenter>(),
	SchoolSpecialtyIntroView {

	companion object {

		fun start(context: Context, businessType: Int) {
			context.internalStartActivity(SchoolSpecialtyIntroActivity::class.java,
				"businessType" to businessType)
		}
	}

	override fun providePresenter(): SchoolSpecialtyIntroPresenter {
		return SchoolSpecialtyIntroPresenter(this)
	}

	override fun initView() {

	}

	override fun loadData() {
		// A missing extra reads as 0, and that 0 is still sent to the presenter.
		presenter?.fetchDetail(intent.getIntExtra("businessType", 0))
	}

	// The content is rendered as markdown rather than set as plain text.
	override fun provideIntroText(title: String, content: String) {
		title_bar.titleTextView.text = title
		mark_content.setMarkdownTextV2(content)
	}

	override fun provideViewRes(): Int {
		return R.layout.activity_school_specialty_intro
	}

	override fun useEventBus(): Boolean {
		return false
	}

}
