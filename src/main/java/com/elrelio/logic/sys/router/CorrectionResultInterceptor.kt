/*
 * Adjusts two kinds of question routes before ARouter proceeds, then always continues. Routes are
 * classified by MbaRouter.decodeRouter on the URL from the extras key "url", and a missing URL
 * becomes the empty string. For the subjective AI marking detail route, the destination may be
 * swapped for a correction screen chosen by subjectId and quesType. For the subjective photo
 * route, a nonzero type clears subjective photos first.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import androidx.core.net.toUri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elrelio.logic.module.question_v2.model.isEnglishWrite
import com.elrelio.logic.module.question_v2.ui.EnglishCorrectionActivity
import com.elrelio.logic.module.question_v2.ui.WritingCorrectionActivity
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhoto
import com.elrelio.logic.sys.getQueryParameterInt
import com.misalix.router.RouterRegex

class CorrectionResultInterceptor : IInterceptor {
    private var context: Context? = null

    override fun init(context: Context) {
        this.context = context
    }

    override fun process(
        postcard: Postcard?,
        callback: InterceptorCallback?
    ) {

        val url = postcard?.extras?.getString("url") ?: ""

        when (MbaRouter.decodeRouter(url)) {
            RouterRegex.QUES_SUBJECTIVE_AI_MARK_DETAIL -> {
                url.toUri().apply {
                    val subjectId = getQueryParameterInt("subjectId")
                    val quesType = getQueryParameterInt("quesType")
                    // subjectId 4 always goes to WritingCorrectionActivity. subjectId 3 goes to
                    // EnglishCorrectionActivity only when quesType passes isEnglishWrite. Any
                    // other value keeps the destination ARouter already resolved.
                    if (subjectId == 4) {
                        postcard?.destination = WritingCorrectionActivity::class.java
                    } else if (subjectId == 3 && quesType.isEnglishWrite()) {
                        postcard?.destination = EnglishCorrectionActivity::class.java
                    }
                }
            }
            else -> {}
        }

        // The URL is decoded again here, so this check runs independently of the destination swap
        // above.
        when (MbaRouter.decodeRouter(url)) {
            RouterRegex.QUES_SUBJECTIVE_PHOTO -> {
                url.toUri().apply {
                    // A missing type parameter counts as 0 and leaves photos untouched. For
                    // example, type=2 calls deleteSubjectivePhoto(0, 0).
                    val type = getQueryParameter("type")?.toInt() ?: 0
                    if (type != 0) {
                        deleteSubjectivePhoto(0, 0)
                    }
                }
            }
            else -> {}
        }

        // Reached for every route, whether or not the destination was changed or photos were
        // deleted.
        callback?.onContinue(postcard)
    }
}
