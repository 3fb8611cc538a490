/*
 * Backs a per-subject practice settings screen, holding three pieces of shared state: selected
 * knowledge-point ids, selected question-bank ids and a custom set count. `loadInitSettingData`
 * fires two independent requests; the knowledge-detail response becomes `lastData` and is turned
 * into flat adapter items. Toggling a bank then merges fetched detail into `lastData` or prunes it
 * locally, and rebuilds the items. `subject` must be assigned before any load or save, since its
 * `subject` id keys every request and `saveSetting` dereferences it with `!!`.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.getString
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.SpecialKnow
import com.elrelio.service_lib.api.bean.SpecialKnowDetail
import com.elrelio.service_lib.api.bean.SpecialKnowHeadAndFoot
import com.elrelio.service_lib.api.bean.SpecialKnowRep
import com.elrelio.service_lib.api.bean.SpecialKnowledge
import com.elrelio.service_lib.api.bean.SpecialKnowledgeChild
import com.elrelio.service_lib.api.bean.SpecialPakeage
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.client.ApiClient
import com.chad.library.adapter.base.entity.MultiItemEntity

class QuesSettingPresenter(view: QuesSettingView) : BaseRCPresenter<QuesSettingView>(view) {


    /**
     * Its `subject` id keys all requests and cache entries; a null subject makes loads use id 0.
     */
    var subject: Subject? = null
    /**
     * Working copy of the knowledge detail: set by `configSpecialKnowData` or a refreshing bank
     * load, then mutated in place when banks are toggled.
     */
    var lastData: SpecialKnowDetail? = null
    /**
     * Ids of selected knowledge children; seeded from `selectedKnowList` and cleared after every
     * bank toggle.
     */
    var selectIds = mutableSetOf<Int>()
    //自定义套题个数
    var customNum = 10
    //题库selectId
    var storeIds = mutableSetOf<Int>()
    /**
     * Filled from the loaded model's description and handed to the view by `showQuesExplain`.
     */
    var description =""


    fun showQuesExplain() {
        viewNotify {
            provideGuide(description)
        }
    }

    fun saveSetting(block: () -> Unit) {
        // The count is written to local storage under the subject id string ("0" without a
        // subject) before the request, so it is kept even when the save request fails.
        UserController.updatePracticeCustomNum(subject?.subject?.toString()?:"0", customNum)
        request({
            ApiClient.retrofit().saveSpecialKnowSetList(SpecialKnowRep(selectIds, subject!!.subject, storeIds))
        }, {
            // The event and `block` run only in the success callback; the event carries the
            // subject id.
            postEvent(BusEvent(BusEvent.EVENT_REFRESH_QUES_BANK, subject?.subject))
            block()
        }, loading = true)
    }

    /**
     * 恢复默认设置
     */
    fun resumeSetting(block: () -> Unit) {
        // Only the count and knowledge selection return to default; `storeIds` is left as is.
        customNum = 10
        selectIds.clear()
        block()
    }

    fun checkDefaultStatus():Boolean{
        // Default means nothing selected, exactly the bank id 0, and a count of 10; for example
        // `storeIds` {0, 3} is not default.
        return selectIds.size==0&&(storeIds.size==1&&storeIds.contains(0)) && customNum == 10
    }


    fun configViewData() {
        val title = String.format(getString(R.string.ques_setting), subject?.subjectName)
        viewNotify {
            provideTitle(title)
        }
    }


    /**
     * 替换选中的题库 id
     */
    fun fetchStoreIds(ids:Set<Int>){
        // Replaces the whole set rather than merging, so ids not passed in are dropped.
        storeIds.clear()
        storeIds.addAll(ids)
    }
      /**
       * The two requests run independently, so their callbacks may arrive in either order.
       */
      fun loadInitSettingData() {
          fetchQuesBankList()
          fetchKnowByQuesId()
    }

    /**
     * 加载题库资源
     */
    private fun fetchQuesBankList(){
        request({
            ApiClient.retrofit().specialStoreSetList(subject?.subject ?: 0)
        }, {
            it.data.run {
                for (label in this) {
                    // Selected banks are only added and never cleared here, so repeated loads
                    // accumulate ids.
                    if (label.selected){
                        storeIds.add(label.id)
                    }
                }
            }

            viewNotify {
                provideQuesBank(it.data)
            }
        }, loading = false)
    }

    /**
     * 加载专项知识点数据
     */
    private fun fetchKnowByQuesId(){
        request({
            ApiClient.retrofit().specialKnowDateils(subject?.subject ?: 0)
        }, {
            configSpecialKnowData(it.data)
        }, loading = false)
    }

    /**
     * 题库列表选中状态修改
     */
    fun loadQuesBankByIds(bankId:Int,selected:Boolean,refresh:Boolean,callback:(()->Unit)?=null){
        if (selected) {
            // Loads detail for this subject and bank id string, from cache when available,
            // otherwise from the network.
            cacheOrNet(ApiCache.KNOWL_QUES_BANK(subject?.subject ?: 0, bankId.toString()),
                {
                    if (refresh){
                       // A refresh replaces the working data wholly instead of merging.
                       lastData = it.data
                    }else{
                        if (it.data.packageList.isNotEmpty()){
                            // An empty current list simply takes the incoming one; otherwise
                            // entries are merged by id. With `lastData` null the check is false
                            // and the merge returns at once, so nothing is stored.
                            if (lastData?.packageList?.isEmpty() == true){
                                lastData?.packageList =it.data.packageList
                            }else{
                                diffPackageList(it.data.packageList)
                            }
                        }

                        if (it.data.knowList.isNotEmpty()){
                            if (lastData?.knowList?.isEmpty() == true){
                                lastData?.knowList =it.data.knowList
                            }else{
                                diffSpecialKnowData(it.data.knowList)
                            }
                        }

                    }
                    refreshSpecialKnowData()
                    // Any bank change drops the knowledge selection, matching the unselected items
                    // just rebuilt.
                    selectIds.clear()
                    callback?.invoke()
                }, loading = false)
        } else {
            // Deselecting needs no request: the bank's id is stripped from the local data.
            removePackageByBankId(bankId)
            removeSpecialKnowByBankId(bankId)
            refreshSpecialKnowData()
            selectIds.clear()
            callback?.invoke()
        }
    }


    private fun removePackageByBankId(bankId:Int){
        lastData?.run {
            val list = mutableListOf<SpecialPakeage>()
            for (item in packageList){
                // `storeIdSelected` is a comma-separated bank id list; for example removing bank 3
                // from "1,3" leaves ["1"], while "3" or a null string leaves nothing and the
                // package is dropped.
                val func = item.storeIdSelected?.split(",")?.filter {
                    it != bankId.toString()
                }

                val knows = mutableListOf<SpecialKnow>()
                for (k in item.knowList){
                    val checkNoBank = k.storeIdSelected?.split(",")?.filter {
                        it != bankId.toString()
                    }
                    // A know stays only while some other bank id remains in its string.
                    if(!checkNoBank.isNullOrEmpty()){
                        k.storeIdSelected = checkNoBank.joinToString(",")
                        knows.add(k)
                    }
                }
                item.knowList = knows

                if (!func.isNullOrEmpty()){
                    item.storeIdSelected = func.joinToString(",")
                    list.add(item)
                }
            }
            // Surviving packages are re-sorted by id.
            packageList = list.sortedBy {
                it.id
            }.toMutableList()
        }
    }

    private fun removeSpecialKnowByBankId(bankId:Int){
        lastData?.run {
            val list = mutableListOf<SpecialKnow>()
            for (item in knowList){
                val oldChildIds = mutableListOf<SpecialKnow>()
                for (child in item.subList){
                    val checkNoBank = child.storeIdSelected?.split(",")?.filter {
                        it != bankId.toString()
                    }
                    if(!checkNoBank.isNullOrEmpty()){
                        // Children keep the pruned id string; a parent whose children are all
                        // removed is dropped below.
                        child.storeIdSelected = checkNoBank.joinToString(",")
                        oldChildIds.add(child)
                    }
                }
                if(oldChildIds.isNotEmpty()){
                    item.subList = oldChildIds
                    list.add(item)
                }
            }
            knowList= list
        }
    }

    /**
     * Unions two comma-separated id lists with duplicates removed and first-seen order kept; for
     * example "1,2" and "2,3" give "1,2,3". Equal strings are returned unchanged, and an empty
     * string adds nothing.
     */
    private fun equelStoreId(s1:String,s2:String):String{
        if (s1!=s2){
            val set = mutableSetOf<String>()
            if (s1.isNotEmpty()){
                set.addAll(s1.split(","))
            }
            if (s2.isNotEmpty()){
                set.addAll(s2.split(","))
            }
            return set.joinToString (",")
        }else{
            return s1
        }
    }


    /**
     * Entries with a matching id get their know lists and store ids unioned, and the merged
     * incoming entry replaces any earlier copy. Unmatched entries on either side are added once.
     * For example, current ids [1,2] and incoming [2,5] build [5,1,2], which is sorted to [1,2,5].
     */
    internal fun diffPackageList(_packageList: List<SpecialPakeage>) {
        lastData?.apply {
            val list = mutableListOf<SpecialPakeage>()
            for (item1 in packageList) {
                for (item2 in _packageList) {
                    if (item1.id == item2.id) {
                        val childSet = mutableSetOf<SpecialKnow>()
                        childSet.addAll(item1.knowList)
                        childSet.addAll(item2.knowList)
                        // The set drops knows equal under `SpecialKnow` equality; both sides then
                        // share the merged list.
                        item1.knowList = childSet.toList()
                        item2.knowList = item1.knowList
                        item1.storeIdSelected = equelStoreId(item1.storeIdSelected,item2.storeIdSelected)
                        item2.storeIdSelected = item1.storeIdSelected


                        val findSet = list.find {
                            item2.id == it.id
                        }
                        findSet?.let {
                            list.remove(it)
                        }
                        list.add(item2)
                    } else {
                        val findSet = list.find {
                            item2.id == it.id
                        }
                        if (findSet == null) {
                            list.add(item2)
                        }
                    }
                }


                val fing = list.find {
                    item1.id == it.id
                }
                if (fing == null) {
                    list.add(item1)
                }
            }
            // An empty result leaves the current list untouched.
            if (list.isNotEmpty()) {
                packageList = list.sortedBy {
                    it.id
                }.toMutableList()
            }
        }
    }



    /**
     * Same id-based merge as `diffPackageList` applied to `subList`, without store ids and without
     * sorting. Current [1,2] with incoming [2,5] therefore ends as [5,1,2].
     */
    internal fun diffSpecialKnowData(specialKnows: List<SpecialKnow>) {
        lastData?.apply {
            val list = mutableListOf<SpecialKnow>()
            for (item1 in knowList) {
                for (item2 in specialKnows) {
                    if (item1.id == item2.id) {
                        val childSet = mutableSetOf<SpecialKnow>()
                        childSet.addAll(item1.subList)
                        childSet.addAll(item2.subList)
                        item1.subList = childSet.toList().toMutableList()
                        item2.subList = item1.subList
                        val findSet = list.find {
                            item2.id == it.id
                        }
                        findSet?.let {
                            list.remove(it)
                        }
                        list.add(item2)
                    } else {
                        val findSet = list.find {
                            item2.id == it.id
                        }
                        if (findSet == null) {
                            list.add(item2)
                        }
                    }
                }

                val fing = list.find {
                    item1.id == it.id
                }
                if (fing == null) {
                    list.add(item1)
                }
            }
            if (list.isNotEmpty()) {
                knowList = list
            }
        }
    }


    /**
     * 重置所有选中状态
     */
    internal fun refreshSpecialKnowData() {
        // Each package's `childs` is rebuilt from its current knows, and every package is shown
        // unselected.
        lastData?.packageList?.run {
            for(item in this) {
                item.apply {
                    childs = knowList.map {
                        it.id
                    }
                    selected = false
                }
            }
        }

        val list = mutableListOf<MultiItemEntity>()
        lastData?.knowList?.run {
            for (item in this) {
                SpecialKnowledge(item.name, item.id).run {
                    for (child in item.subList) {
                        // Children are built unselected, consistent with the selection being
                        // cleared after a toggle.
                        subList.add(SpecialKnowledgeChild(child.name, child.id, child.userQuesCnt, child.quesCnt, false, this))
                    }
                    selected = false
                    list.add(this)
                    for (_item in subList) {
                        list.add(_item)
                    }
                }
            }
        }

        // The header uses a count of 0, and no footer data is sent here, unlike
        // `configSpecialKnowData`.
        val pakeList = arrayListOf(
            SpecialKnowHeadAndFoot(0, lastData?.packageList)//套题
        )

        viewNotify {
            providePakeageData(pakeList)
            provideLabelData(list)
        }
    }

    /**
     * Sets the initial screen state from the loaded detail: the selection, the package flags, the
     * flat list and the stored count.
     */
    internal fun configSpecialKnowData(model:SpecialKnowDetail){
        lastData = model
        description = model.description
        //初始化选中状态
        for (item in model.selectedKnowList) {
            // Ids are added without clearing, so ids from an earlier load stay selected.
            selectIds.add(item.id)
        }

        //处理套题
        for (item in model.packageList){
            val list = mutableListOf<Int>()
            // A package counts as selected only when it has knows and all of them are selected;
            // for example knows [4,7] with `selectIds` {4} give false.
            var selected = if(item.knowList.isNotEmpty()) true else false
            for ( child in item.knowList){
                list.add(child.id)
                if (!selectIds.contains(child.id)){
                    selected = false
                }
            }
            item.childs = list
            item.selected = selected
        }

        val list = mutableListOf<MultiItemEntity>()
        for (item in model.knowList) {
            SpecialKnowledge(item.name, item.id).run {
                //默认全选标志
                var selected = if(item.subList.isNotEmpty()) true else false

                for (child in item.subList) {
                    if (!selectIds.contains(child.id)){
                        selected = false
                    }
                    subList.add(SpecialKnowledgeChild(child.name, child.id, child.userQuesCnt, child.quesCnt,selectIds.contains(child.id), this))
                }

                this.selected = selected
                // The flat list places each parent immediately before its children, as a
                // multi-item adapter expects.
                list.add(this)
                for (_item in subList) {
                    list.add(_item)
                }
            }
        }

        //从缓存读取自定义套题数
        customNum = UserController.practiceCustomNum(subject?.subject?.toString()?:"0")
        val pakeList = arrayListOf(
            SpecialKnowHeadAndFoot(customNum, model.packageList)//套题
        )

        viewNotify {
            providePakeageData(pakeList)
            provideLabelData(list)
            provideFootData(pakeList)
        }
    }


}
