/*
 * Presenter for the course home screen that pushes label, countdown, project and sidebar-ad data
 * to a TeachView. onCreate subscribes to the label state of the home data processor, and onDestroy
 * cancels that processor. The current project and the project list live in ProjectController,
 * which the project methods read before going to the network and write after the server accepts a
 * change. The exam countdown is cached in SPUtils under "home_exam_left_time". Server calls go
 * through request, and view updates go through viewNotify, or viewNotifyMain when called from the
 * IO coroutine.
 */
package com.elrelio.logic.module.course.constracts

import android.os.Bundle
import com.elneren.common.util.SPUtils
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.DefaultCourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.HomeUIState
import com.elrelio.logic.module.course.homedata.OnLoadCallBack
import com.elrelio.logic.module.course.homedata.OnNotifyHomeDataResult
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoursePresenter(view: TeachView) : BaseRCPresenter<TeachView>(view) {

    /**
     * Built with the presenter's coroutine context, so its work belongs to this presenter's scope;
     * onDestroy cancels it.
     */
    private val homeDataProcessor = CourseHomeDataProcessor.default(coroutineContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Receives the label state: a null list is dropped, a non-null one is forwarded to the
        // view, and isOverdue simply reports ProjectController.isGlobalMba.
        val result = object : OnNotifyHomeDataResult {

            override fun isOverdue(): Boolean {
                return ProjectController.isGlobalMba()
            }

            override fun onCourseLabel(list: List<CourseLabel>?) {
                if (list == null) return
                viewNotify { provideCourseLabel(list) }
            }
        }
        // Only the default processor exposes a view model whose label state can be observed
        if (homeDataProcessor is DefaultCourseHomeDataProcessor) {
            homeDataProcessor.viewModel.let {
                // If the view model has no BigLabelState flow, the let block returns early and no
                // subscription is made.
                val state = it.getStateFlow(HomeUIState.BigLabelState::class.java) ?: return@let
                it.subscribe(state, result, null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        homeDataProcessor.onCancel()
    }

    fun toggleProject() {
        // 首页-项目 切换
        postEvent(BusEvent(BusEvent.EVENT_CHANGE_PROJECT))
    }

    /**
     * The cached value is used only when UserController.isToday and the key already exists, so no
     * request is made; every other case fetches the value, stores it as an Int and shows it.
     */
    fun examLeftTime() {
        //处理倒计时（当天的只需要请求一次）
        if (UserController.isToday()) {
            if (SPUtils.instance.contains("home_exam_left_time")) {
                var examLeftTimePre = SPUtils.instance.getInt("home_exam_left_time")
                viewNotify {
                    provideExamLeftTime(examLeftTimePre)
                }
            } else {
                // 请求首页数据（倒计时等）
                request(call = {
                    ApiClient.retrofit().examLeftTime()
                }, success = {
                    SPUtils.instance.put("home_exam_left_time", it.data!!.toInt())
                    viewNotify { provideExamLeftTime(it.data!!.toInt()) }
                }, loading = false)
            }
        } else {
            // 请求首页数据（倒计时等）
            request(call = {
                ApiClient.retrofit().examLeftTime()
            }, success = {
                SPUtils.instance.put("home_exam_left_time", it.data!!.toInt())
                viewNotify { provideExamLeftTime(it.data!!.toInt()) }
            }, loading = false)
        }
    }

    /**
     * Sends the project's majorFlag to the server, which throws if it is null; on success the
     * project is saved and the header shows its short title when ProjectController.isEnable, or is
     * hidden with an empty title.
     */
    private fun refreshMajorFlag(curProject: Project) {
        request({
            val majorFlag = hashMapOf<String, Any>()
            majorFlag.put("majorFlag", curProject.majorFlag!!)
            ApiClient.retrofit().refreshMajorFlagCur(majorFlag)
        }, {
            ProjectController.saveProject(curProject)
            var enable = ProjectController.isEnable()
            if (enable) {
                viewNotify {
                    showProject(true, curProject.titleSimple)
                }
            }
            if (!enable) {
                viewNotify {
                    showProject(false, "")
                }
            }
        }, loading = false)
    }

    /**
     * A local list wins: with more than one entry the switcher shows the current project's title,
     * falling back to the first entry's; with one or zero entries it is hidden. With no local list
     * the projects are fetched from the server.
     */
    fun fetchProjectList() {
        //首页
        val projectCur = ProjectController.fetchProject()
        val projects = ProjectController.fetchProjects()
        if (projects != null) {
            if (projects.size > 1) {
                val titSimple = projectCur?.titleSimple ?: projects.first().titleSimple
                viewNotify {
                    showProject(true, titSimple)
                }
            } else {
                viewNotify {
                    showProject(false, "")
                }
            }
        } else {
            request({
                ApiClient.retrofit().majorflagList()
            }, {
                // The handler runs on Dispatchers.IO, which is why its view updates use
                // viewNotifyMain.
                launch(Dispatchers.IO) {
                    val size = it.data!!.size
                    // The count sets the enable flag, for example 3 projects gives true and 1
                    // gives false.
                    ProjectController.setEnable(size > 1)
                    val curProject = ProjectController.fetchProject()
                    if (size > 1) {
                        // Matches on majorFlag against the saved current project; with no saved
                        // project, find is null and the first entry is pushed through
                        // refreshMajorFlag.
                        val find = it.data!!.find { f -> curProject != null && f.majorFlag == curProject.majorFlag }
                        if (find != null) {
                            viewNotifyMain {
                                showProject(true, curProject?.titleSimple ?: "")
                            }
                        } else {
                            // 本地没有保存项目数据，或新登录处理(默认显示第一条数据)
                            refreshMajorFlag(it.data!!.first())
                        }
                        // The fetched list is saved whether or not a match was found.
                        ProjectController.saveProject(it.data)
                    } else if (size == 1) {
                        if (curProject != null && it.data!!.first().majorFlag == curProject.majorFlag) {
                            viewNotifyMain {
                                showProject(false, "")
                            }
                        } else {
                            // 本地没有保存项目数据，或新登录处理(默认显示第一条数据)
                            refreshMajorFlag(it.data!!.first())
                        }
                        ProjectController.saveProject(it.data)
                    }
                }
            }, loading = false)
        }
    }

    /**
     * Does nothing unless a local project list exists.
     */
    fun processProject() {
        val projects = ProjectController.fetchProjects()
        if (projects != null) {
            changeProjectSelect(projects)
        }
    }


    /**
     * Flags only the project whose id equals the saved current project's id; with no current
     * project, every entry is unselected. The same list is then shown in the popup.
     */
    private fun changeProjectSelect(projectList: List<Project>) {
        var curProject = ProjectController.fetchProject()
        projectList.forEach {
            it.isSelect = curProject != null && it.id == curProject.id
        }
        viewNotify {
            showProjectPopup(projectList)
        }
    }


    // 首页右侧广告数据
    fun fetchRightSideAD() {
        request(call = {
            ApiClient.retrofit().appAd(7)
        }, success = {
            viewNotify { showSidebarAd(it.data) }
        })
    }


    var courseLabels: MutableList<CourseLabel>? = null


    /**
     * Once the server accepts the new majorFlag, the project is marked as changed and saved, then
     * the home data is reloaded through the presenter's own processor. Its start shows loading, and
     * its end hands the project to the view and hides loading.
     */
    fun switchProjectItem(curProject: Project) {
        request({
            val majorFlag = hashMapOf<String, Any>()
            majorFlag.put("majorFlag", curProject.majorFlag!!)
            ApiClient.retrofit().refreshMajorFlagCur(majorFlag)
        }, {
            ProjectController.setChange(true)
            ProjectController.saveProject(curProject)
            // 刷新首页数据
            val homeDataProcessor = this@CoursePresenter.homeDataProcessor
            homeDataProcessor.onToggleHomeData(object : OnLoadCallBack {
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


}
