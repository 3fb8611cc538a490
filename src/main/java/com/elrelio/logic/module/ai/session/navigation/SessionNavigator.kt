/*
 * Builds and decodes the launch parameters of the AI session screen. jumpNewPage maps an entrance
 * type to a target screen, and the two school entrances go through createIntent. createIntent
 * encodes the mode as a numeric sourceType and adds history, question and OCR extras. The
 * companion router helpers send the same keys as query parameters of the AI QA route. parse and
 * resolveMode read them back through readRouterParam, so both launch paths fill the same
 * SessionRuntimeState.
 */
package com.elrelio.logic.module.ai.session.navigation

import android.content.Context
import android.content.Intent

import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.runtime.SessionRuntimeState
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.ai.ui.BackgroundSurveyActivity
import com.elrelio.logic.module.ai.ui.SessionHistoryActivity
import com.elrelio.logic.module.ai.ui.StudyPlanPreviewActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity
import com.elrelio.logic.module.question_v2.ui.QuesPhotoRecognitionActivity
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhoto
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong
import com.misalix.router.RouterRegex

/**
 * 读取路由参数：有路由 Uri 时取 query 参数（缺失时用默认值），否则取 Intent extra。
 */
private inline fun <reified T : Any> Intent.readRouterParam(key: String, default: T): T? {
    // When a routed Uri is present, only its query is read and extras are ignored; otherwise the
    // typed extra getters run with the default as their fallback.
    val uri = getToMbaUri()
    if (uri == null) {
        val value: Any? = when (T::class) {
            String::class -> getStringExtra(key) ?: default
            Boolean::class -> getBooleanExtra(key, default as? Boolean ?: false)
            Int::class -> getIntExtra(key, default as? Int ?: 0)
            Long::class -> getLongExtra(key, default as? Long ?: 0L)
            else -> null
        }
        // Types other than String, Boolean, Int and Long give null on this path, while the Uri
        // path below returns the default for them.
        return value as? T
    }
    val value: Any? = when (T::class) {
        String::class -> uri.getQueryParameter(key)
        Boolean::class -> uri.getBooleanQueryParameter(key, default as Boolean)
        Int::class -> uri.getQueryParameter(key)?.toSafeInt()
        Long::class -> uri.getQueryParameter(key)?.toSafeLong()
        else -> null
    }
    // A missing query parameter, or a null from the converters, yields the default; for example,
    // no sourceType in the query gives 0 when the default is 0.
    return value as? T ?: default
}

class SessionNavigator(private val context: Context) {

    fun jumpNewPage(type: EntranceType, params: Any?) {
        // Entrance types not listed here fall to the empty branch and open nothing.
        when (type) {
            EntranceType.ENTRANCE_TYPE_SET_SCHOOL -> {
                openNewSession(SessionMode.SET_SCHOOL)
            }
            EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL -> {
                openNewSession(SessionMode.SELECT_SCHOOL)
            }
            EntranceType.ENTRANCE_TYPE_TAKE_PHOTO -> {
                PhotoSearchCaptureActivity.start(context, true)
            }
            EntranceType.ENTRANCE_TYPE_WRITING_CORRECTION -> {
                // deleteSubjectivePhoto is called with the same two page indices, both 0, that the
                // recognition screen then receives.
                val qpage = 0
                deleteSubjectivePhoto(qpage, qpage)
                QuesPhotoRecognitionActivity.start(context, qpage, qpage, 1)
            }
            EntranceType.ENTRANCE_TYPE_HISTORY -> {
                // A params value that is not an Int passes null.
                SessionHistoryActivity.start(context, params as? Int)
            }
            EntranceType.ENTRANCE_TYPE_BACKGROUND_SURVEY -> {
                // A params value that is not an Int passes -1.
                BackgroundSurveyActivity.fromSessionToStart(context, params as? Int ?: -1)
            }
            EntranceType.ENTRANCE_TYPE_STUDY_PLAN_PREVIEW -> {
                context.startActivity(Intent(context, StudyPlanPreviewActivity::class.java))
            }
            EntranceType.ENTRANCE_TYPE_PLUS -> {
                context.startActivity(Intent(context, PlusCenterActivity::class.java))
            }
            else -> {
            }
        }
    }

    private fun openNewSession(mode: SessionMode) {
        val intent = createIntent(context, mode)
        context.startActivity(intent)
    }

    /**
     * Only openNewSession calls this, with the school modes, so historyId, questionId and the OCR
     * extras keep their defaults of -1, -1 and null.
     */
    private fun createIntent(
        context: Context,
        mode: SessionMode = SessionMode.FREE_CHAT,
        historyId: Int = -1,
        questionId: Long = -1,
        ocrText: String? = null,
        ocrImageUrl: String? = null,
    ): Intent {
        // The when has no else, so it must cover every SessionMode; the numbers match the ones the
        // router helpers send.
        val sourceType = when (mode) {
            SessionMode.FREE_CHAT -> 0
            // OCR text wins over an image URL, which wins over a question id, and with none set
            // the type is still 2. Example: empty ocrText, a set ocrImageUrl and questionId 7 give
            // 1.
            SessionMode.AI_QA -> {
                when {
                    !ocrText.isNullOrEmpty() -> 2
                    !ocrImageUrl.isNullOrEmpty() -> 1
                    questionId != -1L -> 3
                    else -> 2
                }
            }
            SessionMode.SET_SCHOOL -> 5
            SessionMode.SELECT_SCHOOL -> 4
        }

        return Intent(context, SessionShellActivity::class.java).apply {
            putExtra(EXTRA_SOURCE_TYPE, sourceType)
            putExtra(EXTRA_HISTORY_ID, historyId)
            putExtra(EXTRA_QUESTION_ID, questionId)
            putExtra(EXTRA_OCR_TEXT, ocrText)
            putExtra(EXTRA_OCR_IMAGE_URL, ocrImageUrl)
        }
    }


    fun parse(intent: Intent, state: SessionRuntimeState) {
        // A missing sourceType defaults to 0. fromBackendType returns a pair whose first element
        // is the mode.
        val sourceType = intent.readRouterParam(EXTRA_SOURCE_TYPE, 0) ?: 0
        val mode = SessionMode.fromBackendType(sourceType)
        state.sessionMode = mode.first
        state.sourceType = sourceType.takeIf { it != 0 } ?: 0 // fallback 0（自由聊天）

        state.historyId = intent.readRouterParam(EXTRA_HISTORY_ID, INVALID_HISTORY_ID) ?: INVALID_HISTORY_ID

        state.questionId = intent.readRouterParam(EXTRA_QUESTION_ID, -1L) ?: -1L

        // Absent OCR values become empty strings rather than null on both launch paths.
        state.ocrImageUrl = intent.readRouterParam(EXTRA_OCR_IMAGE_URL, "")

        state.ocrText = intent.readRouterParam(EXTRA_OCR_TEXT, "")

        val msgId = intent.readRouterParam(EXTRA_MSG_ID, -1)

        // A missing initMsgId already comes back as -1 from the reader, so the 1 fallback applies
        // only if the reader returns null.
        state.initMsgId = msgId ?: 1

        val entryType = intent.readRouterParam(EXTRA_ENTRY_TYPE, 0) ?: 0

        state.entryType = entryType

        // Only FREE_CHAT gets 1; every other mode, including AI_QA and the school modes, gets 3.
        state.sessionContentState = when (state.sessionMode) {
            SessionMode.FREE_CHAT -> 1
            else -> 3
        }
    }

    companion object {
        /**
         * These keys serve both as Intent extra names and as router query names, so parse can read
         * either launch path.
         */
        const val EXTRA_SOURCE_TYPE = "sourceType"
        const val EXTRA_QUESTION_ID = "quesId"
        const val EXTRA_HISTORY_ID = "historyId"
        const val EXTRA_MSG_ID = "initMsgId"
        const val EXTRA_OCR_TEXT = "ocr_text"
        const val EXTRA_OCR_IMAGE_URL = "ocr_image_url"
        const val EXTRA_ENTRY_TYPE = "entryType"
        /**
         * Matches the default historyId that createIntent writes.
         */
        const val INVALID_HISTORY_ID = -1

        /**
         * Sends sourceType 4, the same value that createIntent uses for SELECT_SCHOOL.
         */
        fun routerSelectSchool() {
            MbaRouter.router(RouterRegex.ROUTER_AI_QA, EXTRA_SOURCE_TYPE to 4)
        }

        /**
         * Sends sourceType 5, the same value that createIntent uses for SET_SCHOOL.
         */
        fun routerSetSchool() {
            MbaRouter.router(RouterRegex.ROUTER_AI_QA, EXTRA_SOURCE_TYPE to 5)
        }

        fun routerMain() {
            MbaRouter.router(RouterRegex.ROUTER_AI_QA, EXTRA_SOURCE_TYPE to 0)
        }

        /**
         * Sends sourceType 1 with the image path; the text defaults to empty.
         */
        fun routerOCR(path: String, text: String = "") {
            MbaRouter.router(RouterRegex.ROUTER_AI_QA, EXTRA_SOURCE_TYPE to 1, EXTRA_OCR_IMAGE_URL to path, EXTRA_OCR_TEXT to text)
        }

        fun routerQuestion(quesId: Long) {
            MbaRouter.router(RouterRegex.ROUTER_AI_QA, EXTRA_SOURCE_TYPE to 3, EXTRA_QUESTION_ID to quesId)
        }

        /**
         * Reads sourceType the same way parse does, without filling a state.
         */
        fun resolveMode(intent: Intent): SessionMode {
            val sourceType = intent.readRouterParam(EXTRA_SOURCE_TYPE, 0) ?: 0
            return SessionMode.fromBackendType(sourceType).first
        }
    }
}
