/*
 * Drives the global MBA home screen: it forwards course labels from a home-data processor to the
 * view, loads and caches the project list (each with a major flag), keeps the server's current
 * major flag in step with the locally saved project, and fetches a sidebar ad. Network calls go
 * through request with a call block and a success block, and results reach the view through
 * viewNotify, or viewNotifyMain from inside the IO coroutine. ProjectController holds the project
 * state these methods share: fetchProjectList fills it when empty, and processProject and
 * switchProjectItem read and update it.
 */
package com.elrelio.logic.module.globalmba.constracts

import android.os.Bundle
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.DefaultCourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.HomeUIState
import com.elrelio.logic.module.course.homedata.OnLoadCallBack
import com.elrelio.logic.module.course.homedata.OnNotifyHomeDataResult
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GlobalMbaHomePresenter(view: GlobalMbaHomeView) : BaseRCPresenter<GlobalMbaHomeView>(view) {

    /**
     * Built with this presenter's coroutineContext, and cancelled in onDestroy.
     */
    private val _homeDataProcessor: CourseHomeDataProcessor = CourseHomeDataProcessor.default(coroutineContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callBack = object : OnNotifyHomeDataResult {
            override fun isOverdue(): Boolean {
                // The callback counts as overdue whenever ProjectController no longer reports a
                // global MBA project.
                return ProjectController.isGlobalMba().not()
            }

            override fun onCourseLabel(courseLabels: List<CourseLabel>?) {
                // A null label list is dropped, so the view keeps the labels it already has.
                courseLabels?.let {
                    viewNotify {
                        provideLabel(it)
                    }
                }
            }
        }
        // Only the default processor exposes a view model whose label state can be observed
        if (_homeDataProcessor is DefaultCourseHomeDataProcessor) {
            val viewModel = _homeDataProcessor.viewModel
            // If the view model has no flow for BigLabelState, nothing is subscribed and labels
            // never reach the view.
            viewModel.getStateFlow(HomeUIState.BigLabelState::class.java)?.let {
                viewModel.subscribe(it, callBack, null)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        _homeDataProcessor.onCancel()
    }

    /**
     * Sends the project's major flag to the server, and only on success saves the project locally
     * and updates the selector. The presenter is passed in as self because callers run inside a
     * coroutine launched on Dispatchers.IO.
     */
    private fun refreshMajorFlag(self: GlobalMbaHomePresenter, project: Project) {
        self.request({
            ApiClient.retrofit().refreshMajorFlagCur(hashMapOf("majorFlag" to project.majorFlag))
        }, {
            ProjectController.saveProject(project)
            val enable = ProjectController.isEnable()
            if (enable) {
                self.viewNotify {
                    provideProject(true, project.titleSimple)
                }
            }
            // enable is read once, so exactly one of the two branches runs.
            if (!enable){
                self.viewNotify {
                    provideProject(false, "")
                }
            }

        }, loading = false)
    }

    fun processProject(){
        ProjectController.fetchProjects()?.let {
            changeProjectSelect(it)
        }
    }
    private fun changeProjectSelect(projects: List<Project>){
        val project = ProjectController.fetchProject()
        projects.forEach {
            // Sets select on every entry of the passed list, so only entries whose id matches the
            // saved project are selected, and none are when no project is saved.
            it.isSelect = project!=null && project.id == it.id
        }

        viewNotify {
            provideProjectPopup(projects)
        }
    }
    fun fetchProjectList(){
        val curProject = ProjectController.fetchProject()
        val projects = ProjectController.fetchProjects()
        // A cached list needs no request. The selector shows only with more than one project,
        // titled by the saved project or, if none is saved, by the first one.
        if (null != projects){
            if(projects.size>1){
                val titleSimple = (curProject?.titleSimple?:projects.first().titleSimple)
                viewNotify {
                    provideProject(true, titleSimple)
                }
            }else{
                viewNotify {
                    provideProject(false, "")
                }
            }
        }else{
            request({
                ApiClient.retrofit().majorflagList()
            }, {
                // Example: with three projects returned and a saved flag equal to the second
                // one's, the saved title is shown; with no match, the first project becomes
                // current. An empty list matches neither branch, so only setEnable(false) runs.
                launch(Dispatchers.IO) {
                    val size = it.data.size
                    ProjectController.setEnable(size>1)
                    val curProject = ProjectController.fetchProject()
                    when {
                        size > 1 -> {
                            val curData = it.data.firstOrNull() { project ->
                                curProject != null && project.majorFlag == curProject.majorFlag
                            }
                            if (curData != null) {
                                 viewNotifyMain {
                                     provideProject(true, curProject?.titleSimple?:"")
                                 }
                            } else {
                                refreshMajorFlag(this@GlobalMbaHomePresenter, it.data.first())
                            }
                            // The list is saved after the branch, so the next call takes the
                            // cached path.
                            ProjectController.saveProject(it.data)
                        }
                        size == 1 -> {
                            // A single project hides the selector when it already matches the
                            // saved one; otherwise it is made current.
                            if (curProject != null && it.data.first().majorFlag == curProject.majorFlag) {
                                viewNotifyMain {
                                    provideProject(false, "")
                                }
                            }else{
                                refreshMajorFlag(this@GlobalMbaHomePresenter, it.data.first())
                            }
                            ProjectController.saveProject(it.data)
                        }
                    }
                }

            }, loading = false)
        }
    }

    fun switchProjectItem(curProject: Project){
        request({
         ApiClient.retrofit().refreshMajorFlagCur(hashMapOf("majorFlag" to curProject.majorFlag))
        }, {
            // Marks the project as changed before saving it, then reloads the home data.
            ProjectController.setChange(true)
            ProjectController.saveProject(curProject)
            // The view receives the new project only when loading ends, and the loading indicator
            // is hidden in the same notify call.
            val processor = _homeDataProcessor
            processor.onToggleHomeData(object : OnLoadCallBack{
                override fun onStartLoad() {
                    viewNotify { onShowLoading() }
                }

                override fun onEndLoad() {
                    viewNotify {
                        provideCurProjectItem(curProject)
                        onHideLoading()
                    }
                }
            })
        }, loading = false)
    }

    fun fetchRightSideAD(){
        request({
            ApiClient.retrofit().appAd(7)
        }, {
            val data = it.data
            // A null ad payload is ignored and the view is not notified.
            data?.let {
                viewNotify {
                    showSidebarAd(data)
                }
            }
        })
    }
}
