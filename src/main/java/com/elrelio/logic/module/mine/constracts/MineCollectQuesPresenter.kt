/*
 * Loads the user's collected questions for one subject, page by page, filtered by a knowledge tree
 * kept in collectSpecialTree. collectSpecialTree() fetches the tree once, caches it and hands the
 * view a deepCopyTree() of its children. The view sends an edited list back to refreshMineCollect,
 * which stores it, shows the names of the checked leaves and reloads silently. Between onCreate
 * and onDestroy the loaded tree is shared as KSTFilterData (see shareTree), exposing the cached tree as
 * data.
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

class MineCollectQuesPresenter(view: MineCollectQuesView) :
    BaseRCPresenter<MineCollectQuesView>(view) {

    var collectSpecialTree: KnowSpecialTree? = null
        private set
    /**
     * Paging position sent with every request and passed back to the view; mineCollect resets it
     * to 0 only when showLoading is true.
     */
    var offset = 0

    var subjectId: String = ""
    var knowId: String = ""
    var subKnowId: String = ""

    /**
     * Shared as KSTFilterData while a tree is loaded: the interface's data is non-null, so before the
     * tree arrives (or after it is reset) nothing is shared and fetchKSTFilter() answers null, which
     * its callers read as "no tree" (fetchKSTFilter()?.data), as a registered null tree was read.
     */
    private val kstFilter = object : KSTFilterData {
        override val data: KnowSpecialTree
            get() = checkNotNull(collectSpecialTree)
    }

    private fun shareTree() {
        if (collectSpecialTree != null) addKSTFilterData(kstFilter) else removeKSTFilterData()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        shareTree()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeKSTFilterData()
    }

    /**
     * With the default true, the first page is fetched with a loading indicator; with false, the
     * current offset is kept and no loader is shown.
     */
    fun mineCollect(showLoading: Boolean = true) {
        if (showLoading) offset = 0
        request({
            ApiClient.retrofit().mineCollectQues(QuesCollectRequest(subjectId, collectSpecialTree, offset))
        }, { resp ->
            viewNotify { provideMineCollect(resp.data, offset) }
        }, loading = showLoading)
    }

    fun refreshMineCollect(collectSpecialTreeList: MutableList<KnowSpecialTree>) {
        // The assignment is skipped when no tree is cached, but the tips and the request still
        // run, sending a null tree.
        collectSpecialTree?.subList = collectSpecialTreeList
        joinCheck(collectSpecialTreeList)
        mineCollect(false)
    }

    private fun joinCheck(treeList: MutableList<KnowSpecialTree>) {
        // LinkedHashSet keeps first-seen order and drops repeats, so checked leaves "A", "B", "A"
        // give the tip "A/B".
        val nameSet = LinkedHashSet<String>()
        appendName(nameSet, treeList)
        viewNotify { viewTips(nameSet.joinToString("/")) }
    }

    /** Collects the names of all checked leaf nodes of the tree. */
    private fun appendName(set: MutableSet<String>, list: List<KnowSpecialTree>?) {
        list?.forEach {
            // A checked parent counts only through its children; a missing name adds an empty
            // string.
            if (it.subList.isNullOrEmpty()) {
                if (it.choiceFlag == 1) set.add(it.knowSpecialName.orEmpty())
            } else {
                appendName(set, it.subList)
            }
        }
    }

    fun collectSpecialTree() {
        // A cached, non-empty tree is reused without a request.
        if (!collectSpecialTree?.subList.isNullOrEmpty()) {
            viewNotify { collectSpecialTree(collectSpecialTree?.subList!!.deepCopyTree()) }
            return
        }

        request({
            ApiClient.retrofit().collectSpecialTree(subjectId)
        }, { resp ->
            if (resp.data.subList.isNullOrEmpty()) {
                toast(R.string.ques_no_knowledge)
                return@request
            }
            resp.data.subList = resp.data.subList.expandSubList()
            collectSpecialTree = resp.data
            shareTree()
            // Checked again after expandSubList; if empty, the tree stays cached but the view is
            // not notified.
            if (collectSpecialTree?.subList.isNullOrEmpty()) return@request
            viewNotify { collectSpecialTree(collectSpecialTree?.subList!!.deepCopyTree()) }
        })
    }
}
