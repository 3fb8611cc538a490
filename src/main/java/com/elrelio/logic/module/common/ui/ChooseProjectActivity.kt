/*
 * Lets the user pick exactly one project from a list passed through the intent, then enter the
 * app. start packs the list as an extra. loadData reads it back, preselects and saves the first
 * entry, and fills both the adapter and the intro dialog. Tapping an item keeps a single selection
 * by clearing every flag before marking the tapped one and saving it. The enter button hands
 * control to the presenter. jumpSplash then preloads course data and opens the home screen that
 * matches the saved project.
 */
package com.elrelio.logic.module.common.ui

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.common.adapter.ProjectAdapter
import com.elrelio.logic.module.common.constracts.ChooseProjectPresenter
import com.elrelio.logic.module.common.constracts.ChooseProjectView
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Project
import kotlin.LazyThreadSafetyMode

class ChooseProjectActivity: BaseMvpActivity<ChooseProjectPresenter>(), ChooseProjectView {

    companion object{
        private const val PROJECTS = "projects"

        /**
         * The list is read back with getParcelableArrayListExtra, so its Project items travel as
         * parcelables.
         */
        fun start(list: List<Project>, context: Context){
            context.internalStartActivity<ChooseProjectActivity>(
                    PROJECTS to list
            )

        }
    }


    private val projectAdapter by lazy {
        ProjectAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val project = adapter.data[position] as? Project
                project?.let {
                    // Tapping the already selected project does nothing, so saveProject is not
                    // called again.
                    if (project.isSelect) {
                        // 已经选择了

                    } else {
                        adapter.data
                                .forEach { o ->
                                    (o as Project).isSelect = false
                                }
                        project.isSelect = true

                        // The whole range is refreshed because the previously selected item could
                        // be at any position.
                        adapter.notifyItemRangeChanged(0, adapter.itemCount)
                        presenter?.saveProject(project)
                    }
                }
            }
        }
    }

    /**
     * No synchronization is used because it is only created and shown from the UI thread.
     */
    private val projectIntroDialog by lazy(LazyThreadSafetyMode.NONE) { ProjectIntroDialog(this) }

    override fun providePresenter(): ChooseProjectPresenter {
        return ChooseProjectPresenter(this)
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_project).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_project).adapter = projectAdapter

        findViewById<TextView>(R.id.tv_understand).click {
            projectIntroDialog.show()
        }


        findViewById<TextView>(R.id.btn_enter_app).click {
            presenter?.entryApp()
        }

    }

    override fun loadData() {
        val projects = intent.getParcelableArrayListExtra<Project>(PROJECTS)

        projects?.let {

            projectIntroDialog.projects.addAll(projects)

            if (projects.isNotEmpty()) {
                // Preselecting the first project ensures a saved choice exists even if the user
                // never taps a row.
                projects.first().isSelect = true
                presenter?.saveProject(projects.first())
            }

            projectAdapter.setNewData(projects)
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_choose_project
    }

    override fun provideProject(list: List<Project>) {
        projectAdapter.setNewData(list)
    }

    override fun jumpSplash() {
        //启动加载课程列表
        CourseHomeDataProcessor.default().onStartPreload()
        // The Global MBA check comes before GK, and any other project falls back to MainActivity.
        if (ProjectController.isGlobalMba()) {
            internalStartActivity<GlobalMbaActivity>()
        } else if (ProjectController.isGK()) {
            internalStartActivity<GKMainActivity>()
        } else {
            internalStartActivity<MainActivity>()
        }
        // Finishing removes this screen, so back from the home screen does not return here.
        finish()
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
