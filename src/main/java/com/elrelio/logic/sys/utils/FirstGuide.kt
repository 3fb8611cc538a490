/*
 * Tracks one-time guides and tips. Each entry is a boolean flag stored under its own name in a
 * preferences file named after this enum class. Callers check isFirstUse, show the guide, then
 * call setUsed.
 */
package com.elrelio.logic.sys.utils

import com.elneren.common.util.SPUtils

/**
 * @description 记录 新功能及使用引导
 */
enum class FirstGuide {
    /**
     * Keys are the entry names, so renaming an entry loses its saved state, while reordering
     * entries does not.
     */
    ClearCache500,
    TextMarkForRead,
    OptionExclude,
    Course,
    Study,
    PdfPrint,
    InsistCenter,
    QuesDoubt,
    CourseHide,
    StudyCourseMenuNew,
    NoteEdit,
    AasFloatTips,
    TrtcMbaNoteFloat,
    Subscribe,
    EditNote,
    ProjectConfig,
    StudyPlan,
    OCRSearchResult,
    StudyWarnPathPopup,
    ProjectToggle,
    MBACoinNoticeDialog, //MBA币说明
    QuesSettingGuide,
    HomeQuesBankAIPopup,
    SubjectiveAIGuide, //主观模式
    SSAGuideV2,
    AIClassPlanSkip; //跳过规划弹窗

    private val sp: SPUtils
        get() {
            val clName: String = FirstGuide::class.java.name
            return SPUtils.getInstance(clName)
        }
    private var used: Boolean = false

    fun isFirstUse(): Boolean {
        return !isUsed()
    }

    fun setUsed() {
        setUsed(true)
    }

    /**
     * Only a true result is cached, so a false one re-reads storage on every call.
     */
    private fun isUsed(): Boolean {
        if (used) {
            return true
        }
        used = sp.getBoolean(name, false)
        return used;
    }

    private fun setUsed(used: Boolean) {
        this.used = used;
        sp.put(name, used)
    }
}
