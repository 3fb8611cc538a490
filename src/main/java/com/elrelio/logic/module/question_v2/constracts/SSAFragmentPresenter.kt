/*
 * Loads a subject's knowledge-special tree from the API, turns it into two-level display entities
 * and pushes them, with the predicted score, to the view. It also switches the tree's sort order
 * and saves it, and sends a tapped item either to a tips dialog or straight to its details. The
 * saved order is read once at construction and becomes the default for every fetch.
 * sortSpecialTree only commits a new order once its fetch has succeeded.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elneren.common.util.SPUtils
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import com.elrelio.logic.module.question_v2.utils.ESEntity
import com.elrelio.logic.module.question_v2.utils.ESKnowSpecial
import com.elrelio.logic.module.question_v2.utils.ITEM_TYPE_ESK_CHILD
import com.elrelio.logic.module.question_v2.utils.ITEM_TYPE_ESK_PARENT
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.ext.isLast
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.client.ApiClient

class SSAFragmentPresenter(val subject: Int, view: SSAFragmentView) : BaseRCPresenter<SSAFragmentView>(view) {

    private var spInstance = SPUtils.getInstance()
    /**
     * Sort order is 0 or 1; sortSpecialTree flips it between the two.
     */
    private var _sortWay: Int = 0

    var expandedPositions: List<Int>? = null

    init {
        // Restores the last saved order for this subject and falls back to 0 when nothing was
        // stored.
        _sortWay = spInstance.getInt(with(SPKeys) { subject.getKEY_SSA_SPECIAL_TREE_ORDER_SORT() }, _sortWay)
    }

    /**
     * onBlock runs after the tree has been pushed, and passing it also skips the predicted-score
     * update. If the response data is null, the view is not notified and onBlock does not run.
     */
    fun fetchSpecialTree(sortWay: Int = _sortWay, isLoading: Boolean = false, onBlock: (() -> Unit)? = null) {
        request(
            { ApiClient.retrofit().getSpecialTree(subject, sortWay) },
            { response ->
                response.data?.let {
                    // The predict score is only pushed when no follow-up block is given
                    if (onBlock == null) {
                        viewNotify {
                            providePredictScore(
                                it.predictScore?.let { predictScore ->
                                    ESEntity(
                                        predictScore.subject,
                                        predictScore.predictScore,
                                        predictScore.changeScore,
                                        true
                                    )
                                },
                                it.quesTitle,
                                it.aiDiagnoseShow
                            )
                        }
                    }
                    // Top-level nodes are tagged type 1.
                    viewNotify { provideKnowSpecial(getESKnowSpecial(it.knowSpecial?.subList, ITEM_TYPE_ESK_PARENT)) }
                    onBlock?.invoke()
                }
            },
            loading = isLoading
        )
    }

    fun sortSpecialTree() {
        val sortWay = if (_sortWay == 0) 1 else 0
        // The new order is stored and broadcast only inside the success block, so a failed request
        // leaves _sortWay unchanged.
        fetchSpecialTree(sortWay = sortWay, isLoading = true) {
            this@SSAFragmentPresenter._sortWay = sortWay
            // Saved per subject, so the init block of a later presenter starts from this order.
            spInstance.put(with(SPKeys) { subject.getKEY_SSA_SPECIAL_TREE_ORDER_SORT() }, this@SSAFragmentPresenter._sortWay)
            (mvpActivity as? StudySituationAnalysisActivity)?.presenter?.viewNotify {
                provideSpecialTreeOrderSort(
                    subject,
                    this@SSAFragmentPresenter._sortWay
                )
            }
        }
    }

    fun refreshSpecialTree() {
        fetchSpecialTree(_sortWay, isLoading = true)
    }

    /**
     * Maps nodes recursively: the top call tags items with the given type and every nested level
     * with 2. A null list gives an empty result. Missing names become empty strings and missing
     * exam counts become 0.
     */
    private fun getESKnowSpecial(list: List<KnowSpecialTree>?, type: Int): MutableList<ESKnowSpecial> {
        val entities = ArrayList<ESKnowSpecial>()
        list?.forEachIndexed { index, it ->
            entities.add(ESKnowSpecial(
                type,
                it.knowSpecialId,
                it.knowSpecialName ?: "",
                it.studyDegree,
                it.studyDegreeChange,
                it.knowSpecialTypeName,
                index.isLast(list),
                it.degreeEnable,
                it.studyDegreeStar,
                it.knowSpecialDifficultyName,
                it.subjectId,
                it.examCnt ?: 0,
                getESKnowSpecial(it.subList, ITEM_TYPE_ESK_CHILD)
            ))
        }
        return entities
    }

    fun degreeTrendCheck(knowSpecialId: Long) {
        request({ ApiClient.retrofit().degreeTrendCheck(knowSpecialId) },
            { response ->
                response.data?.let {
                    // A positive exam count shows the tips dialog; zero or absent data goes
                    // straight to details.
                    if (it.examCnt > 0) {
                        viewNotify { showTipsDialog(knowSpecialId, it) }
                    } else
                        viewNotify { goDetails(knowSpecialId.toString()) }

                } ?: viewNotify { goDetails(knowSpecialId.toString()) }
            })
    }

}
