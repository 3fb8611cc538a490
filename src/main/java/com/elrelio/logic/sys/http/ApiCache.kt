/*
 * Each entry describes one cacheable API call as three lambdas: one builds the cache key, one
 * suspends to fetch from the network, and one supplies the Gson Type needed to rebuild the result
 * from JSON. The lambdas run on each call rather than once, so keys built from constructor
 * arguments or the current user reflect their values at the moment of use. Parameterless calls are
 * singleton objects. Calls that need arguments are classes whose instances capture those arguments
 * into their key and net lambdas. Two overridable hooks let an entry adjust data as it is read
 * from or saved to the cache.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.api.bean.EvaluateLabel
import com.elrelio.service_lib.api.bean.FastEntry
import com.elrelio.service_lib.api.bean.HomeTile
import com.elrelio.service_lib.api.bean.HomeTopBanner
import com.elrelio.service_lib.api.bean.HomeTopWrap
import com.elrelio.service_lib.api.bean.InviteDoc
import com.elrelio.service_lib.api.bean.Knowledge
import com.elrelio.service_lib.api.bean.MallCategory
import com.elrelio.service_lib.api.bean.MiniProgram
import com.elrelio.service_lib.api.bean.News
import com.elrelio.service_lib.api.bean.NewsResp
import com.elrelio.service_lib.api.bean.NewsType
import com.elrelio.service_lib.api.bean.PageLayout
import com.elrelio.service_lib.api.bean.PaperStore
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.api.bean.QuesBank
import com.elrelio.service_lib.api.bean.ScheduleTask
import com.elrelio.service_lib.api.bean.SpecialKnowDetail
import com.elrelio.service_lib.api.bean.StudyReportDetail
import com.elrelio.service_lib.api.bean.StudyToolBean
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.client.ApiClient
import java.lang.reflect.Type

/** A cached API call: its cache key, the network request and the Gson type of the result. */
sealed class ApiCache<T>(
    val key: () -> String,
    val net: suspend () -> T,
    val type: () -> Type
) {

    /**
     * Helpers for the entries that scope a cache key to the logged-in user.
     */
    companion object {
        /** Prefixes the key with the current user's id. */
        internal fun userSalt(path: String): String = "userId=${userId()}@$path"

        /**
         * With no loaded profile, or a null userid, this yields "0". If loading the profile
         * throws, it yields an empty string. For a user id of 42, userSalt turns
         * "home/pages/banner" into "userId=42@home/pages/banner".
         */
        private fun userId(): String {
            // The branches produce a userid, a numeric zero or a string, so the common type is Any
            // and toString below unifies them.
            val id: Any = try {
                UserController.loadUserProfileNullable()?.userid ?: 0
            } catch (e: Throwable) {
                e.printErrorLog()
                ""
            }
            return id.toString()
        }
    }

    /**
     * Hook for data just read from the cache; the default does nothing, and an override may mutate
     * data in place before it is used.
     */
    open fun cacheReadIntercept(data: T) = Unit

    /**
     * Hook for data about to be saved to the cache; the default does nothing.
     */
    open fun cacheSaveIntercept(data: T) = Unit

    /**
     * The only entry with an inline key and request; its key is a fixed path with no user id in
     * it.
     */
    object COURSE_BANNER : ApiCache<ComResp<List<CourseBanner>>>(
        key = { "home/pages/banner" },
        net = { ApiClient.retrofit().courseBanner() },
        type = { object : TypeToken<ComResp<List<CourseBanner>>>() {}.type }
    )

    /**
     * The singleton entries from here on take no arguments, so each has one key and one request
     * shared by every caller.
     */
    object COURSE_LABEL : ApiCache<ComResp<List<CourseLabel>>>(
        key = { CourseLabelPath() },
        net = { courseLabelRequest() },
        type = { CourseLabelType() }
    )

    object PAGE_LAYOUT : ApiCache<ComResp<PageLayout>>(
        key = { PageLayoutPath() },
        net = { fetchPageLayout() },
        type = { PageLayoutType() }
    )

    object FAST_ENTRY : ApiCache<ComResp<FastEntry>>(
        key = { FastEntryPath() },
        net = { fastEntryRequest() },
        type = { FastEntryType() }
    ) {
        // Every entry served from the cache has flagNew forced to false, so a "new" marker only
        // survives on data that never passes through this hook.
        override fun cacheReadIntercept(data: ComResp<FastEntry>) {
            super.cacheReadIntercept(data)
            // The safe call skips the loop when fastEntryList is null, but data.data itself is
            // dereferenced directly.
            data.data.fastEntryList?.forEach { it.flagNew = false }
        }
    }

    /**
     * showCount, default 1, is passed to the request; a non-default showCount is appended to the
     * key, so each count gets its own key.
     */
    class COURSE_LIVE(
        private val showCount: Int = 1
    ) : ApiCache<ComResp<List<Card>>>(
        key = { LiveCardPath() + (if (showCount != 1) "#showCount=$showCount" else "") },
        net = { liveCardRequest(showCount) },
        type = { LiveCardType() }
    )

    /**
     * labelId feeds both key and request, so each label gets its own key.
     */
    class COURSE_CHILD_LABEL(
        private val labelId: String
    ) : ApiCache<ComResp<List<CourseChildLabel>>>(
        key = { CourseChildLabelPath(labelId)() },
        net = { courseChildLabelRequest(labelId) },
        type = { CourseChildLabelType() }
    )

    class SUBJECT(
        private val filterFlag: Int
    ) : ApiCache<ComResp<List<Subject>>>(
        key = { SubjectKey(filterFlag)() },
        net = { fetchSubject(filterFlag) },
        type = { SubjectType() }
    )

    /**
     * The key uses subject and filterKnowPackage, and a non-default storeId is appended, so each
     * store gets its own key.
     */
    class KNOWLEDGES(
        private val subject: String,
        private val storeId: Int = 0,
        private val filterKnowPackage: Boolean = false
    ) : ApiCache<ComResp<List<Knowledge>>>(
        key = {
            KnowledgesUrl(subject, filterKnowPackage)() +
                (if (storeId != 0) "#storeId=$storeId" else "")
        },
        net = { KnowledgesRequest(subject, storeId, filterKnowPackage)() },
        type = { KnowledgesType() }
    )

    object STUDY_REPORT_GUIDE : ApiCache<ComResp<String>>(
        key = { StudyReportGuideKey() },
        net = { fetchStudyReportGuide() },
        type = { StudyReportGuideType() }
    )

    object STUDY_REPORT_DETAIL : ApiCache<ComResp<StudyReportDetail>>(
        key = { StudyReportDetailKey() },
        net = { fetchStudyReportDetail() },
        type = { StudyReportDetailType() }
    )

    object NEWS_TYPE : ApiCache<ComResp<List<NewsType>>>(
        key = { NewsTypePath() },
        net = { fetchNewsType() },
        type = { NewsTypeListType() }
    )

    /**
     * typeId, offset and limit are plain constructor parameters captured by the lambdas, not
     * properties; each page window gets its own key.
     */
    class NEWS(
        typeId: Int,
        offset: Int,
        limit: Int
    ) : ApiCache<ComResp<NewsResp>>(
        key = { NewsPath(typeId, offset, limit)() },
        net = { newsFetch(typeId, offset, limit) },
        type = { NewsRespType() }
    )

    object LIST_SHARE_POSTER : ApiCache<ComResp<List<String>>>(
        key = { ListSharePosterUrl() },
        net = { listSharePosterFetch() },
        type = { ListSharePosterType() }
    )

    object LIST_SHARE_DOC : ApiCache<ComResp<InviteDoc>>(
        key = { ListShareDocUrl() },
        net = { ListShareDocRequest() },
        type = { ListShareDocType() }
    )

    /**
     * date goes into both key and request, so each date has its own key.
     */
    class MINE_SCHEDULE_TASK(
        private val date: String
    ) : ApiCache<ComResp<List<ScheduleTask>>>(
        key = { MineScheduleTaskPath(date)() },
        net = { mineScheduleTaskFetch(date) },
        type = { MineScheduleTaskType() }
    )

    object PRACTICE_LIST : ApiCache<ComResp<List<DailyPractice>>>(
        key = { PracticeListPath() },
        net = { fetchPracticeList() },
        type = { PracticeListType() }
    )

    object NEWS_CAROUSEL : ApiCache<ComResp<List<News>>>(
        key = { NewsCarouselPath() },
        net = { fetchNewsCarousel() },
        type = { NewsCarouselType() }
    )

    object MINI_PROGRAM_LIST : ApiCache<ComResp<List<MiniProgram>>>(
        key = { MiniProgramListPath() },
        net = { miniProgramListFetch() },
        type = { MiniProgramListType() }
    )

    object STUDY_TOOL : ApiCache<ComResp<StudyToolBean>>(
        key = { StudyToolKey() },
        net = { fetchStudyTool() },
        type = { StudyToolType() }
    )

    /**
     * subject goes into both key and request, so each subject has its own key.
     */
    class QUES_BANK(
        private val subject: String
    ) : ApiCache<ComResp<List<QuesBank>>>(
        key = { QuesBankKey(subject)() },
        net = { fetchQuesBank(subject) },
        type = { QuesBankType() }
    )

    /**
     * Keyed per subject like QUES_BANK, but with a separate key builder and request.
     */
    class PAPER_STORE(
        private val subject: String
    ) : ApiCache<ComResp<List<PaperStore>>>(
        key = { PaperStorePath(subject)() },
        net = { fetchPaperStore(subject) },
        type = { PaperStoreType() }
    )

    object HOME_TILE : ApiCache<ComResp<HomeTile>>(
        key = { HomeTileUrl() },
        net = { HomeTileRequest() },
        type = { HomeTileType() }
    )

    /**
     * Both arguments default to 0 and "" and both shape the key, so a call with no arguments has
     * one distinct key of its own.
     */
    class KNOWL_QUES_BANK(
        private val subject: Int = 0,
        private val storeIdList: String = ""
    ) : ApiCache<ComResp<SpecialKnowDetail>>(
        key = { KnowlQuesBankUrl(subject, storeIdList)() },
        net = { KnowlQuesBankRequest(subject, storeIdList)() },
        type = { KnowlQuesBankType() }
    )

    object HOME_TOP : ApiCache<ComResp<HomeTopBanner>>(
        key = { HomeTopUrl() },
        net = { HomeTopRequest() },
        type = { HomeTopType() }
    )

    /**
     * labelType, default 1, is passed to the request; a non-default labelType is appended to the
     * key, so each label type gets its own key.
     */
    class COURSE_EVALUATE_LABEL(
        private val labelType: Int = 1
    ) : ApiCache<ComResp<List<EvaluateLabel>>>(
        key = { EvaluateLabelPath() + (if (labelType != 1) "#labelType=$labelType" else "") },
        net = { evaluateLabelRequest(labelType) },
        type = { EvaluateLabelType() }
    )

    object PROJECT_LIST : ApiCache<ComResp<List<Project>>>(
        key = { ProjectListPath() },
        net = { fetchProjectList() },
        type = { ProjectListType() }
    )

    /**
     * Returns the same result type as COURSE_CHILD_LABEL but builds its own key per labelId and
     * uses its own request.
     */
    class NEWER_ZONE(
        private val labelId: String
    ) : ApiCache<ComResp<List<CourseChildLabel>>>(
        key = { NewerZonePath(labelId)() },
        net = { newerZoneFetch(labelId) },
        type = { NewerZoneType() }
    )

    /**
     * A class with no arguments, so every instance carries identical key, request and type
     * lambdas.
     */
    class MALL_CATEGORY : ApiCache<ComResp<List<MallCategory>>>(
        key = { MallCategoryPath() },
        net = { mallCategoryFetch() },
        type = { MallCategoryType() }
    )

    /**
     * The last singleton entry; it returns a single wrapper object rather than a list.
     */
    object COURSE_HOME_TOP_COLLECTION : ApiCache<ComResp<HomeTopWrap>>(
        key = { HomeTopCollectionPath() },
        net = { homeTopCollectionRequest() },
        type = { HomeTopCollectionType() }
    )
}
