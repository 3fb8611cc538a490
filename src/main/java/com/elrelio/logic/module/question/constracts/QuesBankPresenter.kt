/*
 * Presenter for the question bank screen: it loads loop-slot data, subjects, settings and
 * difficulty lists through request or cacheAndNet and hands each result to the view with
 * viewNotify. quesCustomSetting holds the knowledge tree between calls: quesSettingSpecialTree
 * fills it, tempSaveCustom and saveQuesSetting write the edited sublist back into it, and
 * difficultyList sends it along. After a successful save the tree is cleared, and the subject's
 * local paper records are deleted on the IO dispatcher before the view is told.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.RequestQuesSettingBody
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.api.bean.deepCopyTree
import com.elrelio.service_lib.api.bean.expandSubList
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuesBankPresenter(view: QuesBankView) : BaseRCPresenter<QuesBankView>(view) {

    var data: List<Subject>? = null
    var savedPageIndex = -1 //保存的页面下标，-1 表示未保存

    /**
     * 需要刷新题库页面的loop位
     */
    var needRefreshLooper = false
    /**
     * 是否需要检查题库设置引导
     */
    var needCheckQuesSettingGuide = false
    /**
     * 获取题库页面的loop位数据
     */
    fun quesLoopShow() {
        request({ ApiClient.retrofit().quesLoopShow() }, {
            needRefreshLooper = false
            viewNotify { quesLoopShow(it.data) }
        })
    }

    /**
     * 获取学科list
     */
    fun subject() {

        cacheAndNet(ApiCache.SUBJECT(1),
            success = {
                data = it.data
                viewNotify { provideSubject(it.data) }
            },
            error = { it.toast() })
    }


    /**
     * 题库设置数据列表
     */
    fun quesSetting(subjectId: Int?) {
        request({ ApiClient.retrofit().quesSetting(subjectId) }, { viewNotify { showQuesSettingDialog(it.data) } })
    }

    /**
     * 题库设置难度列表
     */
    fun difficultyList(subjectId: Int?, paperStoreIdList: List<Int>? = null,knowSpecialFlag: Int? = null, needSpecialTree: Boolean = true) {
        // With needSpecialTree false the custom tree is left out of the body, so the difficulty
        // list depends only on subject, paper stores and flag.
        request({ ApiClient.retrofit().quesDifficulty(RequestQuesSettingBody(subjectId, paperStoreIdList, if(needSpecialTree) quesCustomSetting else null,knowSpecialFlag )) }, { viewNotify { refreshDifficulty(it.data) } })
    }


    /**
     * @param customTree 切换弹窗列表时，暂存数据
     */
    fun tempSaveCustom(customTree: List<KnowSpecialTree>, subjectId: Int?, paperStoreIdList:List<Int>? = null, knowSpecialFlag: Int? = null) {
        // If quesCustomSetting is null, because the tree was never loaded or was cleared after a
        // save, the edit is dropped by the safe call but the difficulty request still runs.
        quesCustomSetting?.subList = customTree.toMutableList()
        difficultyList(subjectId,paperStoreIdList, knowSpecialFlag)
    }

    /**
     * 自定义设置树形列表
     */
    fun quesSettingSpecialTree(subjectId: Int?, paperStoreIdList: List<Int>?) {
        // Fetches the tree only when nothing is cached, so reopening the dialog reuses earlier
        // edits.
        if (quesCustomSetting?.subList.isNullOrEmpty()) {
            request({ ApiClient.retrofit().quesSettingSpecialTree(RequestQuesSettingBody(subjectId,paperStoreIdList)) }, {
                it.data.subList = it.data.subList.expandSubList().toMutableList()
                quesCustomSetting = it.data
                if (!quesCustomSetting?.subList.isNullOrEmpty()) {
                    // The dialog gets a copy from deepCopyTree rather than the cached sublist
                    // itself.
                    viewNotify { showQuesCustomSettingDialog(quesCustomSetting?.subList!!.deepCopyTree()) }
                }
            })
        } else {
            viewNotify {

                // This branch runs only when quesCustomSetting and its sublist are non-null and
                // non-empty, so the !! cannot fail here.
                showQuesCustomSettingDialog(quesCustomSetting?.subList!!.deepCopyTree())
            }
        }
    }

    private fun clearCustomSetting() {
        quesCustomSetting = null
    }

    private fun clearPaperRecord(subjectId: Int?, callBack: suspend () -> Unit) = launch(Dispatchers.IO) {
        subjectId?.run {
            // sqlExecute wraps the deletion of the subject's knowledge paper records.
            sqlExecute { PaperRecordUtils.deleteKnowledgePaperRecord(this@run) }
        }
        // Invoked even when subjectId is null, so the view is still notified.
        callBack()
    }

    var quesCustomSetting: KnowSpecialTree? = null
    /**
     * 保存自定义题库设置
     */
    fun saveQuesSetting(customTree: List<KnowSpecialTree>, requestBody: RequestQuesSettingBody) {

        quesCustomSetting?.subList = customTree.toMutableList()
        // The edited tree travels to the server inside the request body.
        requestBody.knowSpecialTree = quesCustomSetting

        request({ ApiClient.retrofit().saveQuesSetting(requestBody) }, {
            // Clearing forces the next quesSettingSpecialTree call to fetch a fresh tree.
            clearCustomSetting()
            clearPaperRecord(requestBody.subjectId) {
                viewNotifyMain { saveQuesSetting() }
            }
        })
    }

    fun checkViewPagerIndex(routerIndex: Int) {
        // -1 means there is no route index, so the view is not notified.
        if (routerIndex != -1) {
            viewNotify {
                withoutPageIndex(routerIndex)
            }
        }
    }
}
