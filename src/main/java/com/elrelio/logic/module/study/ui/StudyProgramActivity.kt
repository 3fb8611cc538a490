/*
 * Lets the user pick a study scheme per subject and save it. loadData asks the presenter for the
 * list, and when programList() is called on this view it shows the warning text and hands the
 * subjects to the adapter. The adapter's callback enables or disables the confirm button.
 * Confirming opens a title dialog whose positive action asks the presenter to save.
 */
package com.elrelio.logic.module.study.ui

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.study.adapter.StudyProgramAdapter
import com.elrelio.logic.module.study.constracts.StudyProgramPresenter
import com.elrelio.logic.module.study.constracts.StudyProgramView
import com.elrelio.logic.module.study.dialog.programContrastDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildTitleDialog

/**
 * 描述：设置学习方案
 */
class StudyProgramActivity : BaseMvpActivity<StudyProgramPresenter>(), StudyProgramView {

    /**
     * Built without synchronization on first access, which is the RecyclerView setup in initView;
     * the callback's boolean decides whether tv_confirm is enabled.
     */
    private val adapter: StudyProgramAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val adapter = StudyProgramAdapter {
            findViewById<TextView>(R.id.tv_confirm).isEnabled = it
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Opens the comparison dialog for the tapped row; if getItem returns null, both
                // the image and the subject name are passed as empty text.
                R.id.tv_contrast -> programContrastDialog(
                    adapter.getItem(position)?.schemeCompareImg.orEmpty(),
                    adapter.getItem(position)?.subjectName.orEmpty()
                )
                    .show()
            }
        }
        adapter
    }

    override fun provideViewRes(): Int = R.layout.activity_study_program

    override fun useEventBus(): Boolean = false

    override fun providePresenter(): StudyProgramPresenter = StudyProgramPresenter(this)

    override fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@StudyProgramActivity)
            adapter = this@StudyProgramActivity.adapter
        }

        findViewById<TextView>(R.id.tv_confirm).click {
            buildTitleDialog(
                this@StudyProgramActivity,
                R.string.study_change_program_title,
                R.string.com_conform,
                R.string.com_think_again,
                {
                    // Runs only when the user accepts the dialog; the other button just closes it.
                    getPresenter()?.saveProgram()
                },
            )?.show()
        }
    }

    override fun loadData() {
        getPresenter()?.programList()
    }

    override fun programList() {
        // Both values are read from the presenter's programBean, so it must be filled before this
        // callback runs; a null bean passes null to both.
        findViewById<TextView>(R.id.tv_waring_msg).text = getPresenter()?.programBean?.waringMsg
        adapter.setNewData(getPresenter()?.programBean?.subjectList)
    }
}
