/*
 * Presents a paged list of training tasks grouped by task day, loaded through the shared API
 * client and flattened into row wrappers for the view. Paging appends rows to listData, and the
 * last loaded taskDay is the cursor for both the next page and a refresh. A refresh compares old
 * and new rows with DiffUtil on an IO coroutine and hands the result to the view on the main
 * thread. Finishing a datum sets needRefresh, so the next onResume reloads the list, and paper
 * links check for a saved record before routing.
 */
package com.elrelio.logic.module.study.constracts

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil
import com.elneren.common.ext.isNumeric
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AimTrainBean
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.addQuesEnableCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AimTrainListPresenter(view: AimTrainListView) : BaseRCPresenter<AimTrainListView>(view) {

    private var needRefresh = false
    private var listData = ArrayList<AimTrainWrap>()

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            refresh()
        }
    }

    /**
     * Flattens each day's tasks into rows. isHeader marks a day's first task and isFooter its
     * last: for a day with 3 tasks, index 0 is the header and index 2 the footer, and a single
     * task is both. Days with a null task list add no rows.
     */
    private fun handle(list: List<AimTrainBean>): List<AimTrainWrap> {
        val resultList = ArrayList<AimTrainWrap>()
        list.forEach { bean ->
            val type = bean.taskdAimTrainList?.size ?: 0
            bean.taskdAimTrainList?.forEachIndexed { index, aimTrain ->
                resultList.add(
                    AimTrainWrap(
                        bean.taskDay,
                        bean.taskDayName,
                        aimTrain,
                        isDayLast = index == type - 1,
                        isDayFirst = index == 0
                    )
                )
            }
        }
        // first and last mark the ends of the whole flattened batch, not of one day.
        if (resultList.isNotEmpty()) {
            resultList.first().isFirst = true
            resultList.last().isLast = true
        }
        return resultList
    }

    fun datumFinish(sectionId: Long?) {
        // A null sectionId is sent as 0; only a true response flags the list for reload.
        request({ ApiClient.retrofit().datumFinish(sectionId ?: 0) }, {
            if (it.data == true) {
                setNeedRefresh()
            }
        })
    }

    fun ssbAimTrainTaskList() {
        // The last loaded taskDay acts as the paging cursor, and null requests the first page.
        val lastTaskDay = if (listData.isNotEmpty()) {
            listData.last().taskDay
        } else {
            null
        }
        request({ ApiClient.retrofit().ssbAimTrainTaskList(lastTaskDay, null) }, {
            if (!it.data.isNullOrEmpty()) {
                val handleData = handle(it.data!!)
                viewNotify { provideListData(handleData) }
                // Rows are appended only after the view receives them, so listData always holds
                // every page shown so far.
                listData.addAll(handleData)
            } else {
                // An empty or null page is passed on as null.
                viewNotify { provideListData(null) }
            }
        })
    }

    fun refresh() {
        val firstTaskDay = listData.last().taskDay
        // Here the same taskDay goes in the second parameter, asking again for everything up to
        // the loaded range.
        request({ ApiClient.retrofit().ssbAimTrainTaskList(null, firstTaskDay) }, {
            if (!it.data.isNullOrEmpty()) {
                val handleData = handle(it.data!!) as ArrayList<AimTrainWrap>
                val oldData = listData
                launch(Dispatchers.IO) {
                    // detectMoves is true; rows match by task id and count as unchanged only when
                    // the whole task is equal.
                    val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                        override fun getOldListSize(): Int {
                            return oldData.size
                        }

                        override fun getNewListSize(): Int {
                            return handleData.size
                        }

                        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            val oldItem: AimTrainWrap = oldData[oldItemPosition]
                            val newItem: AimTrainWrap = handleData[newItemPosition]
                            return oldItem.task.id == newItem.task.id
                        }

                        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            val oldItem: AimTrainWrap = oldData[oldItemPosition]
                            val newItem: AimTrainWrap = handleData[newItemPosition]
                            if (oldItem.task.id != newItem.task.id) return false
                            return oldItem.task == newItem.task
                        }
                    }, true)

                    // The diff is calculated off the main thread, but the view is notified back on
                    // the main thread.
                    viewNotifyMain {
                        this@AimTrainListPresenter.listData = ArrayList(handleData)
                        notifyDataSetChanged(diffResult, handleData)
                    }
                }
            }
        })
        // These run when the refresh is started, outside the response callback.
        needRefresh = false
        postEvent(BusEvent(BusEvent.EVENT_AIM_TRAIN_REFRESH))
    }

    fun setNeedRefresh() {
        needRefresh = true
    }

    fun fetchLiveTypeBySectionId(id: Long, block: (Int) -> Unit) {
        request({ ApiClient.retrofit().liveTypeBySectionId(id) }, { rsp ->
            rsp.data?.let {
                block(it)
            }
        })
    }

    fun queryPaperRecords(url: String, onDown: () -> Unit) {
        // For example, paperId=42 gives 42, while a missing, "0" or non-numeric value gives 0 and
        // skips the record lookup.
        val paperId = Uri.parse(url)?.getQueryParameterString("paperId") ?: ""
        val id = if (paperId.isNullOrEmpty() || paperId == "0" || !paperId.isNumeric()) {
            0
        } else {
            paperId.toInt()
        }
        if (id != 0) {
            PaperRecordUtils.getPaperRecordById(id, callback = { paperRecord ->
                if (paperRecord != null) {
                    viewNotify {
                        // Confirming opens the url with question caching enabled, while cancelling
                        // deletes the saved record and question marks before onDown runs.
                        onShowPaperRecordDialog(goOn = {
                            MbaRouter.routerWithUrl(url, urlInterceptor = {
                                it.addQuesEnableCache()
                            })
                        }, delete = {
                            PaperRecordUtils.deletePaperRecordAndQuesMarks(id) {
                                onDown()
                            }
                        })
                    }
                } else {
                    onDown()
                }
            })
        } else {
            onDown()
        }
    }
}
