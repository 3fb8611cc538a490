/*
 * Presenter for a question-bank screen. It loads subjects, question settings and difficulty
 * counts, and lets the user edit a knowledge-point tree before saving it. The tree fetched from
 * the server is cached in quesCustomSetting, and edits are written into its subList. The tree is
 * sent with difficulty requests and cleared after a successful save, which also deletes local
 * paper records for the subject before notifying the view. It also decides whether a project
 * selector is shown, using the cached project list or fetching one; switching projects updates the
 * server, saves locally and reloads course home data.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.OnLoadCallBack
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.api.bean.RequestQuesSettingBody
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.api.bean.deepCopyTree
import com.elrelio.service_lib.api.bean.expandSubList
import com.elrelio.service_lib.client.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GKQuesBankPresenter(view: GKQuesBankView) : BaseRCPresenter<GKQuesBankView>(view) {

    var needCheckQuesSettingGuide: Boolean = false

    var savedPageIndex = -1

    /**
     * Null until quesSettingSpecialTree loads it, and set back to null after a successful save, so
     * the next dialog opening fetches it again.
     */
    var quesCustomSetting: KnowSpecialTree? = null

    fun subject() {
        // Both the success path and the failure path run without a loading indicator; a success
        // stores the subjects in data and passes them to the view, while a failure only shows a
        // toast.
        cacheAndNet(ApiCache.SUBJECT(1), {
            data = it.data
            viewNotify { provideSubject(it.data.toMutableList()) }
        }, {
            it.toast()
        }, loading = false)
    }

    var data: List<Subject>? = null

    fun quesSetting(subjectId: Int?) {
        request({ ApiClient.retrofit().quesSetting(subjectId) }, {
            viewNotify { showQuesSettingDialog(it.data) }
        })
    }

    /**
     * When needSpecialTree is false, null is sent in place of the custom tree, so the counts
     * ignore the user's knowledge-point selection.
     */
    fun difficultyList(subjectId: Int?, paperStoreIdList: MutableList<Int>? = null, knowSpecialFlag: Int? = null, needSpecialTree: Boolean = true) {
        request({
            ApiClient.retrofit().quesDifficulty(
                RequestQuesSettingBody(
                    subjectId,
                    paperStoreIdList,
                    quesCustomSetting.takeIf { needSpecialTree },
                    knowSpecialFlag
                )
            )
        }, {
            viewNotify { refreshDifficulty(it.data.toMutableList()) }
        })
    }

    /**
     * Writes the edited tree into the cached setting without saving it, then recounts difficulty.
     * If no tree has been loaded yet, the safe call drops the edit.
     */
    fun tempSaveCustom(customTree: List<KnowSpecialTree>, subjectId: Int?, paperStoreIdList: MutableList<Int>? = null, knowSpecialFlag: Int? = null) {
        quesCustomSetting?.subList = customTree.toMutableList()
        difficultyList(subjectId, paperStoreIdList, knowSpecialFlag)
    }

    fun quesSettingSpecialTree(subjectId: Int?, paperStoreIdList: MutableList<Int>?) {
        quesCustomSetting?.subList.let {
            // A cached non-empty tree is reused without a request. The dialog always gets a deep
            // copy, so its edits leave the cache untouched until tempSaveCustom or saveQuesSetting
            // write them back.
            if (!it.isNullOrEmpty()) {
                viewNotify { showQuesCustomSettingDialog(quesCustomSetting?.subList!!.deepCopyTree()) }
            } else {
                request({ ApiClient.retrofit().quesSettingSpecialTree(RequestQuesSettingBody(subjectId, paperStoreIdList)) }, {
                    it.data.let {
                        // The sub-list is expanded before it is cached. If it comes back empty,
                        // the tree is still cached but no dialog is shown.
                        it.subList = it.subList.expandSubList().toMutableList()
                        quesCustomSetting = it
                        quesCustomSetting?.subList?.let {
                            if (it.isNotEmpty()) {
                                viewNotify { showQuesCustomSettingDialog(quesCustomSetting?.subList!!.deepCopyTree()) }
                            }
                        }
                    }
                })
            }
        }
    }

    private fun clearCustomSetting() {
        quesCustomSetting = null
    }

    /**
     * Runs on the IO dispatcher. Records are deleted only when subjectId is non-null, but the
     * callback is invoked in either case once the deletion step finishes.
     */
    private fun clearPaperRecord(subjectId: Int?, callBack: suspend () -> Unit) = launch(Dispatchers.IO) {
        subjectId?.let {
            sqlExecute { PaperRecordUtils.deleteKnowledgePaperRecord(it) }
        }
        callBack.invoke()
    }

    fun saveQuesSetting(customTree: List<KnowSpecialTree>, requestBody: RequestQuesSettingBody) {
        quesCustomSetting?.subList = customTree.toMutableList()
        // The edited tree goes into the request body. It is null if no tree was ever loaded.
        requestBody.knowSpecialTree = quesCustomSetting
        request({ ApiClient.retrofit().saveQuesSetting(requestBody) }, {
            // The cache is cleared first so the saved tree is refetched next time. The view hears
            // of the save only after the local records are gone.
            clearCustomSetting()
            clearPaperRecord(requestBody.subjectId){ viewNotifyMain { saveQuesSetting() } }
        })
    }

    fun fetchProjectList() {
        // 同步当前项目到服务端，成功后保存到本地并刷新项目展示
        fun refreshMajorFlag(project: Project) {
            request({
                ApiClient.retrofit().refreshMajorFlagCur(hashMapOf("majorFlag" to project.majorFlag))
            }, {
                ProjectController.saveProject(project)
                // The selector shows the project title only when isEnable is set; otherwise it is
                // hidden with an empty title.
                val enable = ProjectController.isEnable()
                if (enable) {
                    viewNotify { showProject(true, project.titleSimple) }
                }
                if (!enable) {
                    viewNotify { showProject(false, "") }
                }
            }, loading = false)
        }

        val list = ProjectController.fetchProjects()
        if (list != null) {
            // The selector is shown only for more than one project. With two cached projects and
            // no stored current one, the first project's titleSimple is shown.
            if (list.size > 1) {
                val titleSimple = ProjectController.fetchProject()?.titleSimple ?: list.first().titleSimple
                viewNotify { showProject(true, titleSimple) }
            } else {
                viewNotify { showProject(false, "") }
            }
        } else {
            // 本地没有项目列表时从接口获取
            request({ ApiClient.retrofit().majorflagList() }, { apiResponse ->
                launch(Dispatchers.IO) {
                    // isEnable is set from the count. With several projects, a stored current
                    // project found in the list is kept. Otherwise the first item is pushed as
                    // current: for example, three items with no matching majorFlag leads to
                    // refreshMajorFlag on the first. An empty list saves and shows nothing.
                    val size = apiResponse.data.size
                    ProjectController.setEnable(size > 1)
                    val project = ProjectController.fetchProject()
                    if (size > 1) {
                        val matched = apiResponse.data.firstOrNull { item -> project != null && item.majorFlag == project.majorFlag }
                        if (matched != null) {
                            viewNotifyMain { showProject(true, project?.titleSimple ?: "") }
                        } else {
                            refreshMajorFlag(apiResponse.data.first())
                        }
                        // The full list is saved right after refreshMajorFlag is launched, without
                        // waiting for that request to finish.
                        ProjectController.saveProject(apiResponse.data)
                    } else if (size == 1) {
                        if (project != null && apiResponse.data.first().majorFlag == project.majorFlag) {
                            viewNotifyMain { showProject(false, "") }
                        } else {
                            refreshMajorFlag(apiResponse.data.first())
                        }
                        ProjectController.saveProject(apiResponse.data)
                    }
                }
            }, loading = false)
        }
    }

    fun processProject() {
        ProjectController.fetchProjects()?.let {
            val current = ProjectController.fetchProject()
            for (item in it) {
                // Only the item whose id equals the current project's id is selected. If no
                // current project is stored, every item is deselected.
                item.isSelect = current != null && current.id == item.id
            }
            viewNotify {
                showProjectPopup(it.toMutableList())
            }
        }
    }

    fun switchProjectItem(curProject: Project) {
        request({
            ApiClient.retrofit().refreshMajorFlagCur(hashMapOf("majorFlag" to curProject.majorFlag))
        }, {
            // Local state changes only after the server accepts the switch. The loading dialog
            // follows the processor's start and end callbacks, and the view receives the new
            // project only after loading ends.
            ProjectController.setChange(true)
            ProjectController.saveProject(curProject)
            CourseHomeDataProcessor.default(coroutineContext).onToggleHomeData(object : OnLoadCallBack {
                override fun onStartLoad() {
                    viewNotify { showLoadingDialog() }
                }

                override fun onEndLoad() {
                    viewNotify {
                        hideLoadingDialog()
                        provideCurProjectItem(curProject)
                    }
                }

            })
        }, loading = false)
    }

}
