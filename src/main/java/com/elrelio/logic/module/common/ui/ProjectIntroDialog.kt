/*
 * "了解更多" dialog of ChooseProjectActivity: lists each project's title with its introduction.
 * ChooseProjectActivity fills projects before showing it.
 */
package com.elrelio.logic.module.common.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Project
import per.goweii.anylayer.dialog.DialogLayer

class ProjectIntroDialog(activity: Activity) : DialogLayer(activity) {

    val projects: MutableList<Project> = mutableListOf()

    init {
        backgroundDimDefault()
        contentView(R.layout.dialog_project_intro)
    }

    override fun onAppear() {
        super.onAppear()
        requireView<TextView>(R.id.tv_project_intro).text =
            projects.joinToString("\n\n") { "${it.title}\n${it.contentIntro}" }
        requireView<View>(R.id.tv_project_intro_close).setOnClickListener { dismiss() }
    }
}
