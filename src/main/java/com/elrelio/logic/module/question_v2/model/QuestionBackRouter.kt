/*
 * Collects the parameters for a navigation to the exam route and then fires it. A caller gets an
 * instance from ExamBuild or AnalyzeBuild and chains setters that append key/value pairs to
 * paramsArray. The caller then calls navigation, which adds type and analyse last and passes
 * everything to MbaRouter. packParams also records a tracing tag in state shared through the
 * companion.
 */
package com.elrelio.logic.module.question_v2.model

import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex

class QuestionBackRouter private constructor(private var quesStoreType: QuesStoreType, private val analyze: Boolean) {

    private var onRouterLost: (String) -> Unit = {}
    private var onRouterArrival: (String) -> Unit = {}
    /**
     * Pairs stay in call order and are never deduplicated, so adding the same key twice sends both
     * entries.
     */
    private val paramsArray = mutableListOf<Pair<String, Any>>()

    fun setStoreType(quesStoreType: QuesStoreType) = apply {
        this.quesStoreType = quesStoreType
    }

    fun enableCache(flag: Boolean) = apply {
        paramsArray.add("enableCache" to flag)
    }

    fun formSource(name: String) = apply {
        paramsArray.add("fromSource" to name)
    }

    fun withParams(key: String, value: Any) = apply {
        paramsArray.add(key to value)
    }

    fun setArrivalBack(onRouterArrival: (String) -> Unit) = apply {
        this.onRouterArrival = onRouterArrival
    }

    /**
     * Each known StoreTypeParam subtype adds its own keys. Null names become empty strings, and a
     * null quesCount becomes -1. Any other subtype adds nothing but still goes through the store
     * type check below.
     */
    fun packParams(param: StoreTypeParam) = apply {
        when (param) {
            is WrongParam -> {
                paramsArray.add("subjectId" to param.subject)
                paramsArray.add("keepPractice" to param.keepPractice)
                paramsArray.add("limit" to param.limit)
                paramsArray.add("ques_filter_type" to param.filterType)
                setPaperBankRouterTag("routerWrong")
            }
            is CollectParam -> {
                paramsArray.add("subjectId" to param.subject)
                paramsArray.add("keepPractice" to param.keepPractice)
                paramsArray.add("limit" to param.limit)
                paramsArray.add("ques_filter_type" to param.filterType)
                setPaperBankRouterTag("routerCollect")
            }
            is SpecialPracticeParam -> {
                paramsArray.add("knowSpecialId" to param.knowSpecialId)
                paramsArray.add("knowSpecialName" to (param.knowSpecialName ?: ""))
                paramsArray.add("knowSpecialSubName" to (param.knowSpecialSubName ?: ""))
                paramsArray.add("setQuesCount" to (param.quesCount ?: -1))
                setPaperBankRouterTag("routerSpecialPractice")
            }
            is RandomParam -> {
                paramsArray.add("subjectId" to param.subject)
                setPaperBankRouterTag("routerRandomPractice")
            }
            else -> {
            }
        }
        // Only UNKNOWN is replaced by the type the param reports. A store type given earlier
        // through a builder or setStoreType is kept.
        if (quesStoreType == QuesStoreType.STORE_TYPE_UNKNOWN) {
            quesStoreType = param.typeOf()
        }
    }

    fun navigation() {
        // Type and analyse are appended when navigation is called, so they reflect the latest
        // setStoreType or packParams.
        paramsArray.add("type" to quesStoreType.type)
        paramsArray.add("analyse" to analyze)
        // Builds one trace string from the current shared tag and all params, and hands it to
        // whichever callback the router invokes.
        val paperBankRouter = "PaperBankRouter ==> tag:$PAPER_BANK_ROUTER_TAG params:$paramsArray"
        // The params are spread as a vararg of pairs in the order they were added.
        MbaRouter.router(RouterRegex.EXAM, *paramsArray.toTypedArray(), onLost = { onRouterLost(paperBankRouter) }) { onRouterArrival(paperBankRouter) }
    }

    /**
     * Writes the companion-level tag, so every instance shares it and the most recent packParams
     * call decides its value.
     */
    private fun setPaperBankRouterTag(tag:String){
        PAPER_BANK_ROUTER_TAG = tag
    }

    companion object {
        //让整个路由的行为连贯在一起-用于查看PaperBankRouter流程追踪
        private var PAPER_BANK_ROUTER_TAG = ""
        /**
         * ExamBuild sets analyze to false and AnalyzeBuild sets it to true. Both default the store
         * type to UNKNOWN so that packParams can fill it in.
         */
        fun ExamBuild(quesStoreType: QuesStoreType = QuesStoreType.STORE_TYPE_UNKNOWN) =
                QuestionBackRouter(quesStoreType, false)

        fun AnalyzeBuild(quesStoreType: QuesStoreType = QuesStoreType.STORE_TYPE_UNKNOWN) =
                QuestionBackRouter(quesStoreType, true)
    }
}
