/*
 * Loads a paged list of the user's wrong questions, filtered by a knowledge-point tree that is
 * fetched first when knowId is set. The cached tree is sent as the request filter and shared
 * through KSTFilterData. refreshMineWrong swaps in a new subList, shows the names of the chosen
 * leaves, and reloads the list.
 */
package com.elrelio.logic.module.mine.constracts

import android.os.Bundle
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.utils.KSTFilterData
import com.elrelio.logic.module.question_v2.utils.addKSTFilterData
import com.elrelio.logic.module.question_v2.utils.removeKSTFilterData
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesCollectRequest
import com.elrelio.service_lib.api.bean.deepCopyTree
import com.elrelio.service_lib.api.bean.expandSubList
import com.elrelio.service_lib.client.ApiClient

class MineWrongQuesPresenter(view: MineWrongQuesView) : BaseRCPresenter<MineWrongQuesView>(view) {

    var subjectId: String = ""
    var knowId: String = ""

    /**
     * Paging start sent with each request; reset to 0 whenever mineWrong shows loading.
     */
    var offset: Int = 0
    val limit: Int = 100
    /**
     * Cached tree; while it is null, list requests carry no tree filter.
     */
    var wrongSpecialTree: KnowSpecialTree? = null
        private set
    var filterType = 0

    /**
     * Shared as KSTFilterData while a tree is loaded: the interface's data is non-null, so before the
     * tree arrives (or after it is reset) nothing is shared and fetchKSTFilter() answers null, which
     * its callers read as "no tree" (fetchKSTFilter()?.data), as a registered null tree was read.
     */
    private val kstFilter = object : KSTFilterData {
        override val data: KnowSpecialTree
            get() = checkNotNull(wrongSpecialTree)
    }

    private fun shareTree() {
        if (wrongSpecialTree != null) addKSTFilterData(kstFilter) else removeKSTFilterData()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registers this presenter so getData can supply the tree; onDestroy undoes this.
        shareTree()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeKSTFilterData()
    }

    /**错题本；如果 knowId 为空则请求错题本**/
    fun loadData() {
        // With knowId set, the tree must load before the list, so mineWrong runs as the success
        // callback.
        if (knowId.isBlank())
            mineWrong()
        else
            wrongSpecialTree {
                mineWrong()
            }
    }

    /* 错题本 */
    fun mineWrong(showLoading: Boolean = true, restWrongSpecialTree: Boolean = false) {
        // Requests that show loading start from the first page; silent ones keep the current
        // offset.
        if (showLoading) {
            offset = 0
        }
        if (restWrongSpecialTree) { wrongSpecialTree = null; shareTree() }
        request({
            ApiClient.retrofit().mineErrQues(
                QuesCollectRequest(
                    subjectId,
                    wrongSpecialTree,
                    offset, limit, filterType
                )
            )
        }, {
            viewNotify {
                provideMineWrong(it.data, offset)
            }
        }, {
            viewNotify {
                provideMineWrongError()
            }
        }, loading = showLoading)
    }

    private fun joinCheck(treeList: List<KnowSpecialTree>?) {
        val set = mutableSetOf<String>()
        appendName(set, treeList)

        viewNotify {
            // Selected leaves named A and B give the tip "A/B".
            viewTips(set.joinToString("/"))
        }
    }

    /**
     * Walks the tree depth-first and keeps only leaves with choiceFlag 1; the set drops repeated
     * names, and a null name adds an empty string.
     */
    private fun appendName(set: MutableSet<String>, list: List<KnowSpecialTree>?) {
        list?.forEach { item ->
            if (item.subList.isNullOrEmpty()) {
                if (item.choiceFlag == 1) {
                    set.add(item.knowSpecialName ?: "")
                }
            } else {
                appendName(set, item.subList)
            }
        }
    }


    /**刷新错题本**/
    fun refreshMineWrong(collectSpecialTreeList: MutableList<KnowSpecialTree>) {
        // Does nothing while no tree is cached, so the reload then carries no tree.
        wrongSpecialTree?.subList = collectSpecialTreeList
        joinCheck(collectSpecialTreeList)
        mineWrong()
    }


    fun wrongSpecialTree(success: (() -> Unit)? = null) {
        // A cached tree is served without a request, and success is not called on this path.
        if (!wrongSpecialTree?.subList.isNullOrEmpty()) {
            viewNotify {
                wrongSpecialTree(wrongSpecialTree!!.subList!!.deepCopyTree())
            }
            return
        }

        request({
            ApiClient.retrofit().errorSpecialTree(subjectId, knowId, filterType)
        }, {
            if (it.data?.subList.isNullOrEmpty()) {
                // An empty result leaves any cached tree unchanged and runs neither the callback
                // nor joinCheck.
                toast(R.string.ques_no_knowledge)
            } else {
                it.data?.subList = expandSubList(it.data?.subList)
                wrongSpecialTree = it.data
                shareTree()
                if (success != null) {
                    success()
                } else {
                    if (!wrongSpecialTree?.subList.isNullOrEmpty()) {
                        viewNotify {
                            wrongSpecialTree(wrongSpecialTree!!.subList!!.deepCopyTree())
                        }
                    }
                }
                joinCheck(wrongSpecialTree?.subList)
            }
        })
    }

}
