/*
 * Declares the app's HTTP endpoints as one Retrofit service interface, so a Retrofit instance can
 * build a client that turns each method call into a request against its base URL. Each method
 * names a relative path and maps its arguments into the request: path segments through Path, query
 * pairs through Query, a serialized body through Body, or form fields through Field. Almost every
 * method is a suspend function returning a ComResp wrapper, so coroutine callers get the parsed
 * response directly. Some calls add a custom Mba-Http-Cache-Stale-Second header. The interface
 * keeps no state and enforces no call order.
 */
package com.elrelio.service_lib.api

import com.elrelio.service_lib.api.bean.AIAnswerChoiceSchool
import com.elrelio.service_lib.api.bean.AIBackgroundSurvey
import com.elrelio.service_lib.api.bean.AIClassCalendarInfoBean
import com.elrelio.service_lib.api.bean.AIClassConfigBean
import com.elrelio.service_lib.api.bean.AIClassPlanBean
import com.elrelio.service_lib.api.bean.AIClassQuesConfigBean
import com.elrelio.service_lib.api.bean.AIClassRestudyBean
import com.elrelio.service_lib.api.bean.AICorrectionCount
import com.elrelio.service_lib.api.bean.AIPGChangeLogShowVo
import com.elrelio.service_lib.api.bean.AIPGPageList
import com.elrelio.service_lib.api.bean.AIReasonType
import com.elrelio.service_lib.api.bean.AIReportSubjectBean
import com.elrelio.service_lib.api.bean.AIReportWeekBean
import com.elrelio.service_lib.api.bean.AISchoolInfo
import com.elrelio.service_lib.api.bean.AISearchQuesResultBean
import com.elrelio.service_lib.api.bean.AIStagePlan
import com.elrelio.service_lib.api.bean.AITargetSchoolReport
import com.elrelio.service_lib.api.bean.AIWeekReportBean
import com.elrelio.service_lib.api.bean.AIstWeekLabelVo
import com.elrelio.service_lib.api.bean.AcademyInfoBean
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.Addition
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.AiAnswerAskSo
import com.elrelio.service_lib.api.bean.AiAnswerConfirmSo
import com.elrelio.service_lib.api.bean.AiAnswerFeedbackVo
import com.elrelio.service_lib.api.bean.AiAnswerHistoryVo
import com.elrelio.service_lib.api.bean.AiAnswerHistoryWrap
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.api.bean.AiAnswerQuesSearchSo
import com.elrelio.service_lib.api.bean.AiChoiceSchoolDialogSo
import com.elrelio.service_lib.api.bean.AidxStageVo
import com.elrelio.service_lib.api.bean.AidxWeekVo
import com.elrelio.service_lib.api.bean.AimTrainBean
import com.elrelio.service_lib.api.bean.AistDiagnoseBean
import com.elrelio.service_lib.api.bean.AistFinishEndBean
import com.elrelio.service_lib.api.bean.AistKnowExamBean
import com.elrelio.service_lib.api.bean.AistKnowSpecialBean
import com.elrelio.service_lib.api.bean.AistPlanReportVo
import com.elrelio.service_lib.api.bean.AistPlanWeekVo
import com.elrelio.service_lib.api.bean.AuthorReq
import com.elrelio.service_lib.api.bean.AuthorResp
import com.elrelio.service_lib.api.bean.BFJTaskFromWeekBean
import com.elrelio.service_lib.api.bean.BFJTaskWeekBean
import com.elrelio.service_lib.api.bean.BindReq
import com.elrelio.service_lib.api.bean.BindResp
import com.elrelio.service_lib.api.bean.CalendarIntervalBean
import com.elrelio.service_lib.api.bean.CancelAccountMsg
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.ChangeRandomPracticeReq
import com.elrelio.service_lib.api.bean.CheckTaskBean
import com.elrelio.service_lib.api.bean.ClassComment
import com.elrelio.service_lib.api.bean.ClockTrain
import com.elrelio.service_lib.api.bean.CoinDetails
import com.elrelio.service_lib.api.bean.CollectPaper
import com.elrelio.service_lib.api.bean.CollectReq
import com.elrelio.service_lib.api.bean.CollectResp
import com.elrelio.service_lib.api.bean.CollectSchoolBean
import com.elrelio.service_lib.api.bean.CommentReq
import com.elrelio.service_lib.api.bean.ComputeOrderReq
import com.elrelio.service_lib.api.bean.ContactTeacherBean
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean
import com.elrelio.service_lib.api.bean.Correcting
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CourseFile
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.CourseIndexResp
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.CourseLabelType
import com.elrelio.service_lib.api.bean.CourseRecommend
import com.elrelio.service_lib.api.bean.CourseResp
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.CourseTopic
import com.elrelio.service_lib.api.bean.CourseType
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.DSBMall
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.api.bean.DailyReading
import com.elrelio.service_lib.api.bean.DailyReadingResp
import com.elrelio.service_lib.api.bean.DailyTaskStatsBean
import com.elrelio.service_lib.api.bean.DatumExpressBean
import com.elrelio.service_lib.api.bean.DeliverGoodsBean
import com.elrelio.service_lib.api.bean.Difficulty
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.api.bean.EvaluateLabel
import com.elrelio.service_lib.api.bean.EvaluateModel
import com.elrelio.service_lib.api.bean.ExchangeRecord
import com.elrelio.service_lib.api.bean.ExchangeResp
import com.elrelio.service_lib.api.bean.ExchangeResult
import com.elrelio.service_lib.api.bean.FastEntry
import com.elrelio.service_lib.api.bean.FeebleBean
import com.elrelio.service_lib.api.bean.FileToken
import com.elrelio.service_lib.api.bean.FreeTrialBean
import com.elrelio.service_lib.api.bean.GoodsDatumBean
import com.elrelio.service_lib.api.bean.GxtTask
import com.elrelio.service_lib.api.bean.HandoutsModel
import com.elrelio.service_lib.api.bean.HandoutsType
import com.elrelio.service_lib.api.bean.HelpQuesResp
import com.elrelio.service_lib.api.bean.HomeTile
import com.elrelio.service_lib.api.bean.HomeTopBanner
import com.elrelio.service_lib.api.bean.HomeTopWrap
import com.elrelio.service_lib.api.bean.ImGroup
import com.elrelio.service_lib.api.bean.InsistRankingProgress
import com.elrelio.service_lib.api.bean.InsistRankingShare
import com.elrelio.service_lib.api.bean.InsistRankingTime
import com.elrelio.service_lib.api.bean.InviteDoc
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.KnowSpecialTreeAll
import com.elrelio.service_lib.api.bean.Knowledge
import com.elrelio.service_lib.api.bean.LastWatch
import com.elrelio.service_lib.api.bean.LearningSchedule
import com.elrelio.service_lib.api.bean.LessonPlanPreResp
import com.elrelio.service_lib.api.bean.LessonPreReq
import com.elrelio.service_lib.api.bean.LessonUserTaskResp
import com.elrelio.service_lib.api.bean.ListCorrect
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.LiveShoppingCart
import com.elrelio.service_lib.api.bean.MallBannerBean
import com.elrelio.service_lib.api.bean.MallCategory
import com.elrelio.service_lib.api.bean.MbaMall
import com.elrelio.service_lib.api.bean.MbaMallDetail
import com.elrelio.service_lib.api.bean.MineCollectResp
import com.elrelio.service_lib.api.bean.MineCourse
import com.elrelio.service_lib.api.bean.MineCourseHideRequest
import com.elrelio.service_lib.api.bean.MineNoteCourse
import com.elrelio.service_lib.api.bean.MineOrderResp
import com.elrelio.service_lib.api.bean.MineWrongKnowledgeResp
import com.elrelio.service_lib.api.bean.MineWrongResp
import com.elrelio.service_lib.api.bean.MineWrongSummary
import com.elrelio.service_lib.api.bean.MiniProgram
import com.elrelio.service_lib.api.bean.MsgEvent
import com.elrelio.service_lib.api.bean.MuteReq
import com.elrelio.service_lib.api.bean.NewBieFreeCourseBean
import com.elrelio.service_lib.api.bean.NewBiePreferenceBean
import com.elrelio.service_lib.api.bean.NewFlag
import com.elrelio.service_lib.api.bean.NewUserInfo
import com.elrelio.service_lib.api.bean.NewbieWelfareDetail
import com.elrelio.service_lib.api.bean.News
import com.elrelio.service_lib.api.bean.NewsResp
import com.elrelio.service_lib.api.bean.NewsType
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.NoteResp
import com.elrelio.service_lib.api.bean.NoteUserSignSoResp
import com.elrelio.service_lib.api.bean.OCRConvertPositionBean
import com.elrelio.service_lib.api.bean.OrderInfo
import com.elrelio.service_lib.api.bean.OrderProgress
import com.elrelio.service_lib.api.bean.OrderRefund
import com.elrelio.service_lib.api.bean.OrderRefundSo
import com.elrelio.service_lib.api.bean.PackageCommentReq
import com.elrelio.service_lib.api.bean.PackageCourseDetail
import com.elrelio.service_lib.api.bean.PackageIncludeCourse
import com.elrelio.service_lib.api.bean.PageLayout
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.PaperPrint
import com.elrelio.service_lib.api.bean.PaperSection
import com.elrelio.service_lib.api.bean.PaperStore
import com.elrelio.service_lib.api.bean.PayOrderAfter
import com.elrelio.service_lib.api.bean.PayResp
import com.elrelio.service_lib.api.bean.PlaceOrderInfo
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.PlanBean
import com.elrelio.service_lib.api.bean.PlanCardWrap
import com.elrelio.service_lib.api.bean.PlanDetails
import com.elrelio.service_lib.api.bean.PlanFeedbackReasonBean
import com.elrelio.service_lib.api.bean.PlusBean
import com.elrelio.service_lib.api.bean.PlusDescBean
import com.elrelio.service_lib.api.bean.PlusSkuResp
import com.elrelio.service_lib.api.bean.PredictChartBean
import com.elrelio.service_lib.api.bean.PrimaryDxRoleBean
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.ProfileX
import com.elrelio.service_lib.api.bean.ProgramBean
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.api.bean.Province
import com.elrelio.service_lib.api.bean.QuesBank
import com.elrelio.service_lib.api.bean.QuesBankLable
import com.elrelio.service_lib.api.bean.QuesCollectRequest
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesFeedBackBean
import com.elrelio.service_lib.api.bean.QuesHistoryResp
import com.elrelio.service_lib.api.bean.QuesHistorySourceBean
import com.elrelio.service_lib.api.bean.QuesHomeIncentive
import com.elrelio.service_lib.api.bean.QuesLooperBean
import com.elrelio.service_lib.api.bean.QuesSearchPhotoResult
import com.elrelio.service_lib.api.bean.QuesSettingBean
import com.elrelio.service_lib.api.bean.QuesTopBean
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.api.bean.QuestionCommentBean
import com.elrelio.service_lib.api.bean.QuickFilterParam
import com.elrelio.service_lib.api.bean.RandomPractice
import com.elrelio.service_lib.api.bean.ReceiveCouponResp
import com.elrelio.service_lib.api.bean.ReceiveExchangeCodeResp
import com.elrelio.service_lib.api.bean.RecentHistory
import com.elrelio.service_lib.api.bean.RefreshSignToken
import com.elrelio.service_lib.api.bean.RelatedNoteChapter
import com.elrelio.service_lib.api.bean.ReminderBean
import com.elrelio.service_lib.api.bean.RequestQuesSettingBody
import com.elrelio.service_lib.api.bean.ResortPlanBody
import com.elrelio.service_lib.api.bean.SSADegreeTrendResult
import com.elrelio.service_lib.api.bean.SSADiagnoseSpecial
import com.elrelio.service_lib.api.bean.SSBArchive
import com.elrelio.service_lib.api.bean.SSBComment
import com.elrelio.service_lib.api.bean.SSBDX
import com.elrelio.service_lib.api.bean.SSBPG
import com.elrelio.service_lib.api.bean.SSBUserInfo
import com.elrelio.service_lib.api.bean.ScheduleTask
import com.elrelio.service_lib.api.bean.SchoolAimVo5510
import com.elrelio.service_lib.api.bean.SchoolBean
import com.elrelio.service_lib.api.bean.SchoolDetailsBean
import com.elrelio.service_lib.api.bean.SchoolFilterParam
import com.elrelio.service_lib.api.bean.SchoolFormItem
import com.elrelio.service_lib.api.bean.SchoolItem
import com.elrelio.service_lib.api.bean.SchoolPageBean
import com.elrelio.service_lib.api.bean.SchoolReminderBean
import com.elrelio.service_lib.api.bean.SchoolResp
import com.elrelio.service_lib.api.bean.SchoolSpecialtyIntro
import com.elrelio.service_lib.api.bean.SearchPhotoSo
import com.elrelio.service_lib.api.bean.SearchQuesBean
import com.elrelio.service_lib.api.bean.SearchResult
import com.elrelio.service_lib.api.bean.SeckillSku
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionNote
import com.elrelio.service_lib.api.bean.SectionNoteResp
import com.elrelio.service_lib.api.bean.ServiceQrCode
import com.elrelio.service_lib.api.bean.ShareRegisterUserPageList
import com.elrelio.service_lib.api.bean.ShieldReq
import com.elrelio.service_lib.api.bean.ShildData
import com.elrelio.service_lib.api.bean.ShortcutType
import com.elrelio.service_lib.api.bean.SignResult
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.api.bean.SortType
import com.elrelio.service_lib.api.bean.SpecialKnowDetail
import com.elrelio.service_lib.api.bean.SpecialKnowRep
import com.elrelio.service_lib.api.bean.SpecialTreeBean
import com.elrelio.service_lib.api.bean.StagePlanLabel
import com.elrelio.service_lib.api.bean.StudyActivity
import com.elrelio.service_lib.api.bean.StudyDegreeWeekReportBean
import com.elrelio.service_lib.api.bean.StudyHomeListResp
import com.elrelio.service_lib.api.bean.StudyLastRecordBean
import com.elrelio.service_lib.api.bean.StudyReportBean
import com.elrelio.service_lib.api.bean.StudyReportDetail
import com.elrelio.service_lib.api.bean.StudyStatistic
import com.elrelio.service_lib.api.bean.StudyTeacherWechatBean
import com.elrelio.service_lib.api.bean.StudyToolBean
import com.elrelio.service_lib.api.bean.StudyToolIndex
import com.elrelio.service_lib.api.bean.Subject
import com.elrelio.service_lib.api.bean.SubjectPredictScore
import com.elrelio.service_lib.api.bean.SubjectTestExam
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import com.elrelio.service_lib.api.bean.SubmitNewBiePreferenceBean
import com.elrelio.service_lib.api.bean.SubscribeResult
import com.elrelio.service_lib.api.bean.SysConfig
import com.elrelio.service_lib.api.bean.TakeCourseBean
import com.elrelio.service_lib.api.bean.TaskMonthInfoBean
import com.elrelio.service_lib.api.bean.TaskStudyReminder
import com.elrelio.service_lib.api.bean.TaskStudyReminderDaily
import com.elrelio.service_lib.api.bean.TeacherInfoBean
import com.elrelio.service_lib.api.bean.TeacherWXQrCode
import com.elrelio.service_lib.api.bean.TodayPlanBean
import com.elrelio.service_lib.api.bean.TodayTaskStatusBean
import com.elrelio.service_lib.api.bean.TopicInfo
import com.elrelio.service_lib.api.bean.TranslateBean
import com.elrelio.service_lib.api.bean.TrySeeCourse
import com.elrelio.service_lib.api.bean.TrySeeSurvey
import com.elrelio.service_lib.api.bean.UserCouponResp
import com.elrelio.service_lib.api.bean.VideoProgressReq
import com.elrelio.service_lib.api.bean.VideoSign
import com.elrelio.service_lib.api.bean.WechatConsult
import com.elrelio.service_lib.api.bean.WeekReportV2
import com.elrelio.service_lib.api.bean.WeekScheduleBean
import com.elrelio.service_lib.api.bean.Welfare
import com.elrelio.service_lib.api.bean.aiEdu.AboutPageBean
import com.elrelio.service_lib.api.bean.aiEdu.AiEduEntranceInfo
import com.elrelio.service_lib.api.bean.aiEdu.AiEduGateInfo
import com.elrelio.service_lib.api.bean.aiEdu.AiEduVodRecordReq
import com.elrelio.service_lib.api.bean.aiEdu.AiTaskVideoInfo
import com.elrelio.service_lib.api.bean.aiEdu.GameLevel
import com.elrelio.service_lib.api.bean.aiEdu.GamePlate
import com.elrelio.service_lib.api.bean.aiEdu.GameSubject
import com.elrelio.service_lib.api.bean.aiEdu.GameTaskQuesBean
import com.elrelio.service_lib.api.bean.aiEdu.GateTaskSummary
import com.elrelio.service_lib.api.bean.aiEdu.HistoryQuesBean
import com.elrelio.service_lib.api.bean.aiEdu.MapSubject
import com.elrelio.service_lib.api.bean.aiEdu.QuesErrorBean
import com.elrelio.service_lib.api.bean.aiEdu.QuesTaskPaper
import com.elrelio.service_lib.api.bean.aiEdu.StudyRepost

import com.elrelio.service_lib.firstOpenTime

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations. Every method here needs
 * exactly one HTTP-method annotation, and every parameter needs exactly one parameter annotation.
 * Kotlin default values on parameters apply only when a Kotlin caller omits the argument; the
 * request still carries whatever value results.
 */
interface ApiStores {

    //获取服务器配置
    @GET("common/initConfig")
    @Headers("Mba-Http-Cache-Stale-Second:8640086400")
    suspend fun sysConfig(): ComResp<SysConfig>

    //登录
    @POST("authorizations/login")
    suspend fun author(@Body authorReq: AuthorReq): ComResp<AuthorResp>

    /**
     * 绑定手机号
     */
    @POST("authorizations/bind")
    suspend fun bind(
        @Query("paramToken") paramToken: String? = null,
        @Body bindReq: BindReq
    ): ComResp<BindResp>

    /**
     * Posts a raw okhttp3 RequestBody as-is, with no converter, so the caller chooses both the
     * content and the media type.
     */
    @POST("authorizations/login/qrcode")
    suspend fun qrAuthor(@Body body: RequestBody): ComResp<Any>

    /**
     * 发送验证码
     */
    @GET("authorizations/smscode")
    suspend fun sms(@Query("mobile") mobile: String): ComResp<Any>

    //退出登录
    @DELETE("authorizations/logout")
    suspend fun logout(): ComResp<Any>

    /**
     * The integer type is sent as the query pair type=<value>, and the result is parsed into a
     * FileToken.
     */
    @GET("authorizations/fileupload")
    suspend fun uploadToken(@Query("type") type: Int): ComResp<FileToken>

    //获取H5刷新token
    @GET("common/getCommonUserToken")
    suspend fun refreshUserToken(): ComResp<RefreshSignToken>

    //首页启动层
    @GET("home/pages/adv5280")
    suspend fun appAd(
        @Query("type") type: Int,
        @Query("appInstallTime") appInstallTime: String = firstOpenTime(),
        @Query("appOpenFirst") appOpenFirst: Boolean = false
    ): ComResp<Ad>

    /**
     * Takes no parameters and returns a list of StudyToolIndex entries from the home pages path.
     */
    @GET("home/pages/studyTools")
    suspend fun homeStudyTools(): ComResp<List<StudyToolIndex>>

    /**
     * Uses a different path from homeStudyTools and returns a single StudyToolBean instead of a
     * list.
     */
    @GET("home/discover")
    suspend fun homeStudyTools1(): ComResp<StudyToolBean>

    /**
     * Fetches a single HomeTile object, with no query parameters.
     */
    @GET("home/pages/homeTile")
    suspend fun homeTile(): ComResp<HomeTile>

    /**
     * Returns a bare Boolean inside ComResp. Its counterpart switchSignNotifySubscribe changes the
     * flag that this call reads.
     */
    @GET("signin/isCheckinUser")
    suspend fun checkSignNotifySubscribe(): ComResp<Boolean>

    /**
     * The Boolean is written as checkinFlag=true or checkinFlag=false, and the server's resulting
     * flag comes back as a Boolean.
     */
    @GET("signin/changeCheckinFlag")
    suspend fun switchSignNotifySubscribe(@Query("checkinFlag") flag: Boolean): ComResp<Boolean>

    //首页标签
    @GET("home/pages/labels")
    suspend fun courseLabel(): ComResp<List<CourseLabel>>

    //首页直播卡片
    @GET("home/pages/live/card")
    suspend fun courseLiveCard(
        @Query("showCount") showCount: Int,
    ): ComResp<List<Card>>

    /**
     * Same query shape and result type as courseLiveCard, but it targets the past card path. For
     * example, showCount=5 becomes ?showCount=5.
     */
    @GET("home/pages/live/card/past")
    suspend fun historyLive(
        @Query("showCount") showCount: Int,
    ): ComResp<List<Card>>

    //首页标签二级目录
    @GET("home/pages/{label_id}")
    suspend fun courseChildLabel(@Path("label_id") labelId: String): ComResp<List<CourseChildLabel>>

    //首页班型目录
    @GET("course/getCourseTypeV525")
    suspend fun courseType(@Query("dxFlag") dxFlag: Boolean? = false): ComResp<List<CourseType>>

    //讲义资料类型
    @GET("course/file/type")
    suspend fun handoutsType(@Query("courseId") courseId: String): ComResp<List<HandoutsType>>

    /**
     * The result is a bare Int inside ComResp. Nothing in this interface gives its unit.
     */
    @GET("home/pages/examLeftTime")
    suspend fun examLeftTime(): ComResp<Int>

    //讲义资料类型对应数据
    @GET("course/file/list")
    suspend fun handoutsByType(
        @Query("courseId") courseId: String,
        @Query("fileType") fileType: Int,
    ): ComResp<List<CourseFile>>

    //新手礼
    @GET("home/newerWelfare")
    suspend fun newerWelfare(): ComResp<Welfare>

    //新手区
    @GET("home/newer/region")
    suspend fun newerZone(@Query("label_id") labelId: String): ComResp<List<CourseChildLabel>>

    //直播课类型查询
    @GET("course/section/sectionType")
    suspend fun liveTypeBySectionId(
        @Query("sectionId") sectionId: Long,
    ): ComResp<Int>

    //直播讲义
    @GET("course/section/handout")
    suspend fun fetchCourseHandouts(@Query("sectionId") sectionId: String): ComResp<List<HandoutsModel>>

    //直播间讨论组信息
    @GET("msg/im/getLiveGroupInfo/{sectionId}")
    suspend fun liveGroupDetail(@Path("sectionId") sectionId: String): ComResp<ImGroup>

    //课程评价标签接口
    @GET("course/evaluate/label")
    suspend fun evaluateLabels(@Query("labelType") labelType: Int = 1): ComResp<List<EvaluateLabel>>

    //直播间 点击购物车
    @GET("live/cart/list")
    suspend fun liveShoppingCart(
        @Query("sectionId") sectionId: String,
    ): ComResp<LiveShoppingCart>

    //模考直播查看老师企业微信二维码
    @GET("msg/im/wxImgList")
    suspend fun liveWxImgList(@Query("groupId") groupId: String): ComResp<List<TeacherWXQrCode>>

    //模考直播查看老师企业微信二维码入口展示公共接口
    @GET("msg/im/wxImgShowFlag")
    suspend fun liveWxImgShowFlag(): ComResp<Boolean>

    /**
     * The sectionId string replaces {section_id} and is URL-encoded by Retrofit, so reserved
     * characters cannot change the path structure.
     */
    @GET("course/section/{section_id}")
    suspend fun sectionDetail(@Path("section_id") sectionId: String): ComResp<LiveSection>

    /**
     * courseId fills the path and label is always sent. dxFlag defaults to false and is still sent
     * as dxFlag=false when omitted, because only null query values are dropped.
     */
    @GET("course/{courseId}/note")
    suspend fun courseNote(
        @Path("courseId") courseId: String,
        @Query("label") label: String,
        @Query("dxFlag") dxFlag: Boolean = false
    ): ComResp<NoteResp>

    //获取课程简介
    @GET("course/{course_id}")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun courseDetail(@Path("course_id") topicId: String): ComResp<CourseDetail>

    //获取课程简介
    @GET("course/specialCourse/{id}")
    suspend fun courseTopic(@Path("id") id: String): ComResp<CourseTopic>

    //获取课程评论
    @GET("course/{course_id}/comments")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun loadCourseComment(
        @Path("course_id") topicId: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): ComResp<ClassComment>

    /**
     * Returns only an Int count for the course. courseRelatedNote returns the matching chapter
     * list.
     */
    @GET("course/mangeNote/countSignNote")
    suspend fun countRelatedNote(@Query("courseId") courseId: String): ComResp<Int>

    /**
     * The body is a HashMap. Kotlin's HashMap is invariant, so the generated Java signature has no
     * wildcard, and that is why this method needs no JvmSuppressWildcards, unlike the Map bodies
     * further down.
     */
    @POST("course/mangeNote/noteList")
    suspend fun courseRelatedNote(@Body reqMap: @JvmSuppressWildcards Map<String, Any>): ComResp<List<RelatedNoteChapter>>

    //获取课程目录
    @GET("course/{course_id}/chapters")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun courseIndex(
        @Path("course_id") courseId: String, @Query("needStage") needStage: Boolean = false,
    ): ComResp<CourseIndexResp>

    /**
     * Uses the same courseId query as courseIndexList but parses into CourseIndexResp, while that
     * method parses into CourseResp.
     */
    @GET("course/chapterList530")
    suspend fun chapterList530(@Query("courseId") courseId: String): ComResp<CourseIndexResp>

    /**
     * Returns the same CourseIndexResp shape as the course chapter calls, but selects by the
     * dxRole string instead of a course id.
     */
    @GET("dx/taskd/v3/mission/chapterList")
    suspend fun getPlanChapterList(@Query("dxRole") dxRole: String): ComResp<CourseIndexResp>

    /**
     * Same courseId query as chapterList530 but a different path and a different result type,
     * CourseResp. The two are not interchangeable.
     */
    @GET("course/chapterList532")
    suspend fun courseIndexList(@Query("courseId") courseId: String): ComResp<CourseResp>

    //获取分享H5
    @GET("share/listShareDoc")
    suspend fun listShareDoc(): ComResp<InviteDoc>

    //获取分享海报
    @GET("share/listSharePoster")
    suspend fun listSharePoster(): ComResp<List<String>>

    /**
     * Takes no parameters and returns a list of MiniProgram entries.
     */
    @GET("common/listApplet")
    suspend fun miniProgramList(): ComResp<List<MiniProgram>>

    //game页面
    @GET("aiedu/gate/list")
    suspend fun aiEduMapGateList(@Query("plateId") plateId: Long): ComResp<List<GameLevel>>

    /**
     * Both arguments are required and sent as gateId and passStatus. For example, gateId=12 and
     * passStatus=1 give ?gateId=12&passStatus=1.
     */
    @GET("aiedu/gate/task/info")
    suspend fun aiEduGateInfo(
        @Query("gateId") gateId: Long,
        @Query("passStatus") passStatus: Int
    ): ComResp<AiEduGateInfo>

    //保存刷题中题目的视频播放信息
    @JvmSuppressWildcards
    @POST("aiedu/gate/task/video/batchUpload")
    suspend fun aiEduBatchUploadVodRecord(@Body vodRecordReq: Map<String, List<AiEduVodRecordReq>>): ComResp<Any>

    //结束答题时，记录视频播放次数
    @JvmSuppressWildcards
    @POST("aiedu/gate/task/video/upload")
    suspend fun aiEduUploadVodRecord(@Body vodRecordReq: Map<String, List<AiEduVodRecordReq>>): ComResp<Any>

    //陌生题——题目讲解
    @GET("aiedu/gate/task/ques/course")
    suspend fun quesCourse(@Query("quesId") quesId: Long):ComResp<List<QuesVideo>>

    //AI刷题复位
    @GET("aiedu/gate/reset")
    suspend fun aiEduGateRest(@Query("subject") subject: Int, @Query("isGxt") isGxt: Boolean): ComResp<Any>

    //获取AI刷题游戏入口信息
    @GET("aiedu/enter/info")
    suspend fun aiEduEntrance(): ComResp<AiEduEntranceInfo>

    //获取刷题讲解视频
    @GET("aiedu/gate/task/video")
    suspend fun AiEduTaskVideo(@Query("taskId") taskId:String):ComResp<AiTaskVideoInfo>

    //获取AI刷题游戏学科组列表
    @GET("aiedu/plate/enterList")
    suspend fun AiEduSubjectMap(): ComResp<List<MapSubject>>

    //打开刷题时，获取指定游戏板块的信息
    @GET("aiedu/plate/enterInfo")
    suspend fun aiEduMapPlateList(@Query("plateId") plateId: Long?): ComResp<List<GamePlate>>

    //切换学科地图使用
    @GET("aiedu/plate/list")
    suspend fun aiEduMapSwitchPlateList(): ComResp<List<GameSubject>>

    //任务结束之后，获取最新的任务概要
    @GET("aiedu/gate/task/summary")
    suspend fun aiEduMapGateTaskSummary(@Query("gateId") gateId: Long): ComResp<GateTaskSummary>

    /**
     * 学习播放记录
     */
    @POST("course/record/upload")
    suspend fun uploadPlayProgress(@Body videoProgressReq: VideoProgressReq): ComResp<Any>

    /**
     * Kotlin would emit a Java wildcard for the covariant List element type in this Map body, and
     * Retrofit rejects parameter types that contain wildcards. JvmSuppressWildcards keeps the
     * signature concrete so the body can be serialized.
     */
    @JvmSuppressWildcards
    @POST("course/record/batchUpload")
    suspend fun batchUploadPlayProgress(@Body videoProgressReq: Map<String, List<VideoProgressReq>>): ComResp<Any>

    //获取视频播放凭证
    @Deprecated(
        message = "升级播放器 SDK 最新后使用播放器签名，请使用新的签名接口"
    )
    /**
     * Sends fileId and percent as query pairs. The signVideoAsync method below targets this same
     * path with the same parameters, so either one yields the same VideoSign.
     */
    @GET("vod/playinfo")
    suspend fun signVideo(@Query("fileId") fileId: String, @Query("percent") percent: Int): ComResp<VideoSign>

    /**
     * Identical path, parameters and result to signVideo, but without the deprecation marker.
     */
    @GET("vod/playinfo")
    suspend fun signVideoAsync(@Query("fileId") fileId: String, @Query("percent") percent: Int): ComResp<VideoSign>

    //获取视频播放凭证新
    @GET("vod/playSign")
    suspend fun signPlay(@Query("fileId") fileId: String, @Query("percent") percent: Int): ComResp<VideoSign>

    /**
     * Not a suspend function. appId and fileId fill the two path segments in order, and the Kotlin
     * parameter named timeout is sent under the short key t, alongside us and sign.
     */
    @GET("getplayinfo/v2/{app_id}/{file_id}")
    fun getTencentPlayInfo(
        @Path("app_id") appId: String,
        @Path("file_id") fileId: String,
        @Query("t") timeout: String,
        @Query("us") us: String,
        @Query("sign") sign: String
    ): ComResp<Int>

    /**
     * The answered QuesTaskPaper is sent as the JSON body, and the server's reply is parsed back
     * into a QuesTaskPaper.
     */
    @POST("aiedu/gate/task/ques/submitAnswer")
    suspend fun submitAnswer(@Body paperDetail: QuesTaskPaper): ComResp<QuesTaskPaper>

    /**
     * Both ids are required Ints. For example, historyId=7 and quesId=99 become
     * ?historyId=7&quesId=99.
     */
    @GET("ques/v5460/subjectiveSubmitAnswer")
    suspend fun subjectiveSubmitAnswer(
        @Query("historyId") historyId: Int,
        @Query("quesId") quesId: Int
    ): ComResp<SubjectiveSubmitAnswerBean>

    /**
     * Takes the same historyId and quesId pair as subjectiveSubmitAnswer but returns the base
     * correction data.
     */
    @GET("ques/v5460/subjectiveBaseCorrection")
    suspend fun subjectiveBaseCorrection(
        @Query("historyId") historyId: Int,
        @Query("quesId") quesId: Int
    ): ComResp<SubjectiveBaseCorrectionBean>


    //添加评论
    @POST("course/{course_id}/comments")
    suspend fun commentCourse(
        @Path("course_id") topicId: String,
        @Body commentReq: CommentReq,
    ): ComResp<Any>

    //点赞
    @POST("course/comments/{comment_id}/like")
    suspend fun likeComment(@Path("comment_id") commentId: Int): ComResp<Any>

    /**
     * teacherId is nullable. When it is null, Retrofit leaves the teacherId pair out of the URL
     * entirely.
     */
    @GET("course/teacherInfo")
    suspend fun teacherInfo(@Query("teacherId") teacherId: Int?): ComResp<TeacherInfoBean>

    /**
     * Serializes the MuteReq as the request body. The reply carries no typed payload, so it is
     * read as Any.
     */
    @POST("msg/im/forbidSendMsg")
    suspend fun muteLiveMember(@Body muteReq: MuteReq): ComResp<Any>

    /**
     * The Kotlin parameter userId is sent under the lowercase key userid. Renaming the Query value
     * would change what the server receives.
     */
    @GET("msg/im/getUserShield")
    suspend fun getShieldTime(@Query("groupId") groupId: String, @Query("userid") userId: String): ComResp<ShildData>

    /**
     * Posts the ShieldReq body. getShieldTime reads back the resulting ShildData for a group and
     * user.
     */
    @POST("msg/im/updateUserShieldTime")
    suspend fun shieldMember(@Body shieldReq: ShieldReq): ComResp<Any>

    /**
     * The body is Map of String to String. String is final, so Kotlin emits no wildcard here and
     * the call works without JvmSuppressWildcards.
     */
    @POST("msg/im/toReportLive")
    suspend fun toReportLive(@Body param: Map<String, String>): ComResp<Any>

    //用户信息
    @GET("user/info")
    suspend fun userProfile(): ComResp<Profile>

    //默认地址
    @GET("user/address/placeOrderAddress")
    suspend fun placeOrderAddress(@Query("id") addressId: Int): ComResp<Address>

    //地址列表
    @GET("user/address/list")
    suspend fun loadAddress(@Query("selectedId") selectedId: Int): ComResp<List<Address>>

    //删除地址
    @DELETE("user/address/delete/{id}")
    suspend fun deleteAddress(@Path("id") id: Int): ComResp<Any>

    //新增地址
    @POST("user/address/edit")
    suspend fun addOrUpdateAddress(@Body address: Address): ComResp<Int>

    //我的课程
    @GET("course/getMyCourse")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun mineCourse(@Query("courseType") courseType: Int): ComResp<List<MineCourse>>

    //我的课程
    @GET("course/getMyCourseV525")
    suspend fun mineCourseV580(
        @Query("offset") offset: Int,
        @Query("courseType") courseType: Int,
        @Query("hideState") hideState: Int,
        @Query("limit") limit: Int = 10, //十个一页
        @Query("keyword") keyword: String? = null,
    ): ComResp<StudyHomeListResp>

    //我的课程
    @GET("course/getMyCourse")
    suspend fun mineCourse(
        @Query("courseType") courseType: Int,
        @Query("labelType") labelType: Int,
        @Query("hideState") hideState: Int,
    ): ComResp<List<MineCourse>>

    //笔记和讨论组列表请求
    @POST("course/note/list")
    suspend fun mineNoteCourse(@Body reqMap: HashMap<String, Any>): ComResp<List<MineNoteCourse>>

    //隐藏/取消隐藏笔记和讨论组
    @POST("course/myCourse/hide")
    suspend fun hideMineCourse(@Body body: MineCourseHideRequest): ComResp<Any>

    //笔记个数
    @GET("course/note/leftCnt")
    suspend fun noteLeftTry(): ComResp<Int>

    //理解记忆,考点总结
    @GET("course/section/outlookList")
    suspend fun outlookList(@Query("sectionId") sectionId: Long): ComResp<List<SectionHighlight>>

    //保存笔记
    @POST("course/note/add")
    suspend fun note(@Body note: NoteBean): ComResp<SectionNote>

    //更新笔记
    @POST("course/note/update")
    suspend fun updateNote(@Body note: NoteBean): ComResp<Boolean>

    //删除笔记
    @DELETE("course/note/delete/{id}")
    suspend fun deleteNote(@Path("id") id: String): ComResp<Any>

    //获取笔记
    @GET("course/section/{sectionId}/note")
    suspend fun sectionNotes(@Path("sectionId") sectionId: String): ComResp<SectionNoteResp>

    //签名
    @POST("course/mangeNote/sign")
    suspend fun noteSign(@Body sign: NoteUserSignSoResp): ComResp<SignResult>

    //收藏题
    @POST("ques/collect/change")
    suspend fun collectQues(@Body collectReq: CollectReq): ComResp<CollectResp>

    //收藏题
    @GET("ques/v5460/collect/change")
    suspend fun collectQuesV2(@Query("quesId") quesId: Int): ComResp<CollectResp>

    //收藏试卷
    @POST("ques/v5460/collect/paper")
    suspend fun mineCollectPaper(@Body collectReq: CollectPaper): ComResp<PaperDetail>

    //收藏--随机考
    @POST("ques/v5460/collect/random")
    suspend fun mineCollectExam(@Body collectReq: CollectPaper): ComResp<PaperDetail>

    //收藏列表
    @POST("ques/v5460/collect/pageList")
    suspend fun mineCollectQues(@Body body: QuesCollectRequest?): ComResp<MineCollectResp>

    //错题库
    @POST("ques/v5460/error/pageList")
    suspend fun mineErrQues(@Body body: QuesCollectRequest?): ComResp<MineWrongResp>

    //错题库
    @POST("ques/v5460/error/paper") //根据题id生成试卷
    suspend fun mineErrPager(@Body collectReq: CollectPaper): ComResp<PaperDetail>

    //错题库
    @POST("ques/v5460/error/random") //随机考
    suspend fun mineErrExam(@Body collectReq: CollectPaper): ComResp<PaperDetail>

    /**
     * A POST with no body. All data travels as query pairs, and when reasonId is null Retrofit
     * drops it, leaving only reasonCustom and mobile.
     */
    @POST("authorizations/logoff/apply")
    suspend fun applyCancelAccount(
        @Query("reasonId") id: Int?,
        @Query("reasonCustom") reasonCustom: String,
        @Query("mobile") mobile: String?
    ): ComResp<Boolean>

    /**
     * A POST with neither a body nor parameters. Only the path and the response type are fixed
     * here.
     */
    @POST("authorizations/logoff/sendMsg")
    suspend fun cancelAccountSendMsg(): ComResp<Any>

    /**
     * Reads the CancelAccountMsg details, with no parameters.
     */
    @GET("authorizations/logoff/detail")
    suspend fun getCancelAccountMsg(): ComResp<CancelAccountMsg>

    /**
     * Sends the authCode as a query pair on a bodiless POST.
     */
    @POST("authorizations/logoff/affirm")
    suspend fun configCancelAccount(@Query("authCode") authCode: String): ComResp<Any>

    //获取课表
    @GET("course/schedule")
    suspend fun mineSchedule(
        @Query("flag") courseType: Int,
    ): ComResp<List<LearningSchedule>>

    //学习记录
    @GET("course/record/last")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun mineWatchRecord(): ComResp<LastWatch>

    //假期计划（卡）
    @GET("dx/taskd/taskCourseList")
    suspend fun taskCourse(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20,
    ): ComResp<StudyHomeListResp>

    //获取订单中小图
    @GET("ecom/v5430/getOrderDatumList")
    suspend fun getOrderDatumList(
        @Query("orderCode") orderCode: String
    ): ComResp<List<GoodsDatumBean>>

    // 添加收藏的题库
    @GET("ques/v5460/collect/specialTree")
    suspend fun collectSpecialTree(@Query("subjectId") subjectId: String): ComResp<KnowSpecialTree>

    /**
     * Takes no parameters and returns the TrySeeSurvey configuration.
     */
    @GET("course/trySeeConfig")
    suspend fun trySeeConfig(): ComResp<TrySeeSurvey>

    //试听课提交试卷
    @POST("course/takeTrial")
    suspend fun takeTrial(@Body req: TakeCourseBean): ComResp<Boolean>

    //试听课
    @GET("course/trySeeList")
    suspend fun trySeeList(): ComResp<List<TrySeeCourse>>

    /**
     * courseId is sent as a query pair, and the result is a list of Section items.
     */
    @GET("course/info/trySee")
    suspend fun courseTrySee(@Query("courseId") courseId: String): ComResp<List<Section>>

    //题库发现
    @GET("ques/listPaperStore")
    suspend fun quesBank(@Query("subject") subject: String): ComResp<List<QuesBank>>

    //详情
    @GET("ques/getSpecialStoreSetList")
    suspend fun specialStoreSetList(@Query("subject") subject: Int): ComResp<List<QuesBankLable>>

    //题库试卷
    @GET("paper/list")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun paperList(
        @Query("subject") subjectId: String,
        @Query("storeType") storeType: String,
        @Query("storeId") storeId: String
    ): ComResp<List<PaperSection>>

    //题型
    @GET("ques/getList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun quesDetail(
        @Query("ids") ids: Array<String>, //quesIdList
        @Query("paperId") paperId: Int,
        @Query("analysisVideo") analysisVideo: Boolean = false
    ): ComResp<List<QuesDetail>>

    //题型
    @GET("ques/v5460/getList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun quesDetailV2(
        @Query("ids") ids: Array<String>, //quesIdList
        @Query("paperId") paperId: Int,
        @Query("analysisVideo") analysisVideo: Boolean = false,
        @Query("messOption") messOption: Boolean = false
    ): ComResp<List<QuesDetail>>

    //根据考点id生成试卷
    @GET("ques/random/{knowId}")
    suspend fun knowPaper(
        @Path("knowId") knowId: String,
        @Query("quesNum") quesNum: Int = 10,
        @Query("storeId") storeId: Int = 0,
        @Query("subject") subject: Int
    ): ComResp<PaperDetail>

    //题库专项(考点题库)tab
    @GET("studydegree/specialDetail")
    suspend fun specialDetail(@Query("knowSpecialId") knowSpecialId: Long): ComResp<SpecialTreeBean>

    //查询考点
    @GET("ques/know/homeList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun knowledges(
        @Query("subject") subjectId: String,
        @Query("storeId") storeId: Int,
        @Query("filterKnowPackage") flag: Boolean = false
    ): ComResp<List<Knowledge>>

    //根据考点id生成试卷(专项考点)
    @GET("ques/getSpecialKnowSetList")
    suspend fun specialKnowDateils(@Query("subject") subject: Int): ComResp<SpecialKnowDetail>

    //根据考点id生成试卷(专项考点)
    @GET("ques/getSpecialKnowSetList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun findStoreIdByKnowDateils(
        @Query("subject") subject: Int,
        @Query("storeIdList") storeIdList: String
    ): ComResp<SpecialKnowDetail>

    //保存专项考点勾选状态
    @POST("ques/saveSpecialKnowSetList")
    suspend fun saveSpecialKnowSetList(@Body specialKnow: SpecialKnowRep): ComResp<Any>

    /**
     * The URL is absolute, so Retrofit ignores the base URL for this call. It also returns a bare
     * HelpQuesResp instead of a ComResp wrapper, so callers must not expect the usual envelope.
     */
    @GET("https://files.example/temp/20210512095338634.json")
    suspend fun commonQues(@Query("version") version: String): HelpQuesResp

    //搜索
    @GET("ques/search")
    suspend fun searchQues(
        @Query("keywords") keywords: String,
        @Query("photoFlag") photoFlag: Boolean = false,
        @Query("subjectId") subjectId: Int? = null,
        @Query("quesStoreFilter") quesStoreFilter: Int? = null,
    ): ComResp<SearchQuesBean>

    //搜索结果
    @GET("ques/v5460/searchQuesResult")
    suspend fun searchQuesResult(): ComResp<AISearchQuesResultBean>

    /**
     * Serializes ChangeRandomPracticeReq as the body and gets a Boolean back.
     */
    @POST("paper/randomPractice/change")
    suspend fun changeRandomPractice(@Body req: ChangeRandomPracticeReq): ComResp<Boolean>

    /**
     * The Int paperId is sent as a query pair, and the answer is a Boolean.
     */
    @GET("ques/v5460/checkPaperStorePerm")
    suspend fun checkPaperStorePerm(@Query("paperId") paperId: Int): ComResp<Boolean>

    //获取试卷
    @GET("paper/answerSheet")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun scanAnswerSheet(@Query("paperId") paperId: String): ComResp<PaperDetail>

    //每日自动推送试卷
    @GET("paper/randomPractice")
    suspend fun randomPractice(@Query("subject") subject: Int): ComResp<RandomPractice>

    //当日试卷
    @GET("paper/randomPractice/quesList")
    suspend fun randomPracticeDetail(@Query("paperId") paperId: String): ComResp<PaperDetail>

    //快速随机组卷
    @GET("ques/v5460/practice/storeRandom")
    suspend fun gk328StoreRandom(
        @Query("subject") subject: Int,
        @Query("storeId") storeId: Int
    ): ComResp<PaperDetail>

    //每日自动推送试卷
    @GET("ques/v5460/practice/random/subject")
    suspend fun randomPracticeDetailV2(@Query("subject") subject: Int): ComResp<PaperDetail>

    /**
     * Uses the same subject parameter as randomPractice, but returns a list of RandomPractice
     * entries instead of one.
     */
    @GET("paper/randomPractice/list")
    suspend fun randomPracticeList(@Query("subject") subject: Int): ComResp<List<RandomPractice>>

    /**
     * The paperId fills the path. sectionId, taskdRelaId, storeType and timeSuggest are all
     * non-null, so every call sends all four query pairs. The one-hour stale header is attached as
     * well.
     */
    @GET("paper/detail/{paperId}")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun paperDetail(
        @Path("paperId") paperId: String, @Query("sectionId") sectionId: String,
        @Query("taskdRelaId") taskdRelaId: String, @Query("storeType") storeType: Int,
        @Query("timeSuggest") timeSuggest: Int
    ): ComResp<PaperDetail>

    //提交试卷
    @POST("ques/submitAnswer")
    suspend fun submitPaper(@Body paperDetail: PaperDetail): ComResp<PaperDetail?>

    //提交试卷
    @POST("ques/v5460/submitAnswer")
    suspend fun submitPaperV2(@Body paperDetail: PaperDetail): ComResp<PaperDetail?>

    /**
     * The body is an invariant HashMap of String to Any, so its keys and values are serialized as
     * given.
     */
    @POST("common/feedback")
    suspend fun submitFeedback(@Body reqMap: @JvmSuppressWildcards Map<String, Any?>): ComResp<Any>

    //添加问不理解的题目(讨论组)
    @POST("ques/addQuesAsk")
    suspend fun submitQuesAsk(@Body reqMap: HashMap<String, String>): ComResp<Any>

    //添加问不理解的题目(单题反馈)
    @POST("ques/feedback")
    suspend fun quesFeedback(@Body reqMap: HashMap<String, String>): ComResp<Any>

    /**
     * Takes no parameters and returns the list of feedback types.
     */
    @GET("ques/getFeedbackType")
    suspend fun feedBackType(): ComResp<List<QuesFeedBackBean>>

    //成绩预测
    @GET("studydegree/predictScore")
    suspend fun getPredictScore(): ComResp<SubjectPredictScore>

    //成绩预测表
    @GET("studydegree/predictChart")
    suspend fun predictChart(): ComResp<PredictChartBean>

    //学习日报
    @GET("studyreport/simpleReport")
    suspend fun studyStatistic(): ComResp<StudyStatistic>

    //学习日志
    @GET("studyreport/detail")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun studyReportDetail(): ComResp<StudyReportDetail>

    // 洗脑学习报告详情
    @GET("dx/mission/dxReport534")
    suspend fun insistStudyReport(@Query("refreshReport") isRefresh: Boolean): ComResp<StudyReportBean>

    //学习指导
    @GET("studyreport/guide")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun studyReportGuide(): ComResp<String>

    //刷新学习报告
    @GET("studyreport/refresh")
    suspend fun studyReportRefresh(): ComResp<Any>

    //搜索优学院
    @GET("home/pages/globalSearch")
    suspend fun search(
        @Query("keywords") keywords: String,
        @Query("searchType") searchType: Int,
        @Query("subjectId") subjectId: Int? = null,
        @Query("quesStoreFilter") quesStoreFilter: Int? = null,
    ): ComResp<SearchResult>

    //搜索优学院ById
    @GET("home/pages/globalSearch")
    suspend fun getCourseById(
        @Query("courseId") courseId: Int,
        @Query("searchType") searchType: Int = 1
    ): ComResp<SearchResult>

    /**
     * The date string is passed through unchanged as date=<value>. This interface does not fix its
     * format.
     */
    @GET("course/myTask")
    suspend fun scheduleTask(@Query("date") date: String): ComResp<List<ScheduleTask>>

    /**
     * monthStart is sent verbatim, and each month entry comes back as a TaskMonthInfoBean.
     */
    @GET("dx/taskd/v3/month/taskList")
    suspend fun taskMonthInfo(@Query("monthStart") monthStart: String): ComResp<List<TaskMonthInfoBean>>

    /**
     * Returns a bare Int status for the course id. This interface does not define its meaning.
     */
    @GET("course/subscribeCheck")
    suspend fun subscribeCheck(@Query("courseId") courseId: String): ComResp<Int>

    //今日任务内的状态
    @GET("dx/taskd/v3/daily/taskList/option")
    suspend fun dailyOptionTaskV3(
        @Query("dxRole") role: String? = null,
        @Query("taskDay") taskDay: String? = null
    ): ComResp<CourseIndex>

    //今日任务内的状态
    @GET("dx/taskd/v2/daily/taskList/option")
    suspend fun dailyOptionTask(
        @Query("dxRole") role: String? = null,
        @Query("taskDay") taskDay: String? = null
    ): ComResp<PlanBean>

    /**
     * The literal segment in the path is part of the fixed URL. joinFlag is a required Int query
     * pair.
     */
    @GET("dx/taskd/v3/edit/missionList/5420")
    suspend fun fetchNewPlanList(@Query("joinFlag") joinFlag: Int): ComResp<PlanCardWrap>

    /**
     * Same PlanCardWrap result as fetchNewPlanList, but with a different path and no joinFlag
     * parameter.
     */
    @GET("dx/taskd/v3/edit/missionList")
    suspend fun queryMissionList(): ComResp<PlanCardWrap>

    /**
     * The dxRole string selects which PlanDetails the server returns.
     */
    @GET("dx/taskd/v3/mission/detail")
    suspend fun queryMissionDetail(@Query("dxRole") dxRole: String): ComResp<PlanDetails>

    /**
     * Takes no parameters and returns a PrimaryDxRoleBean.
     */
    @GET("dx/mission/primaryDxRole")
    suspend fun primaryDxRole(): ComResp<PrimaryDxRoleBean>

    /**
     * Takes the same dxRole query as queryMissionDetail but returns a list of PlanBean instead of
     * one detail object.
     */
    @GET("dx/taskd/v2/mission/daily")
    suspend fun queryMissionDaily(@Query("dxRole") dxRole: String): ComResp<List<PlanBean>>

    /**
     * The Int type is sent as a query pair, and a plain String key comes back.
     */
    @GET("common/getCrmWechatKey")
    suspend fun getCrmWechatKey(@Query("type") type: Int): ComResp<String>

    /**
     * Posts the same CrmClueBean body as exchangeCrmWechatUrl but gets a structured CourseConsult
     * back instead of a String.
     */
    @POST("common/exchangeCrmWechatUrlMap")
    suspend fun exchangeCrmWechatCodeUrl(@Body bean: CrmClueBean): ComResp<CourseConsult>

    /**
     * Same body as exchangeCrmWechatCodeUrl. Here the result is a bare String.
     */
    @POST("common/exchangeCrmWechatUrl")
    suspend fun exchangeCrmWechatUrl(@Body bean: CrmClueBean): ComResp<String>

    /**
     * The showUrl value is URL-encoded into the query by Retrofit, so a full URL passed in stays
     * one query value.
     */
    @GET("common/exchangeRoutePath")
    suspend fun exchangeRoutePath(@Query("showUrl") showUrl: String?): ComResp<String>

    /**
     * classifyId is required, and the result is a list of CourseRecommend.
     */
    @GET("course/getMyCourseRecommendList")
    suspend fun getMyCourseRecommendList(@Query("classifyId") classifyId: Int): ComResp<List<CourseRecommend>>

    //学习训练
    @GET("training/getClockInList")
    suspend fun clockTrainList():ComResp<List<ClockTrain>>

    //学习训练
    @GET("task/bfj/week")
    suspend fun taskWeek(@Query("isRefresh") isRefresh: Boolean):ComResp<List<BFJTaskWeekBean>>

    //学习训练
    @GET("task/bfj/{taskWeekId}/day")
    suspend fun taskFromWeek(@Path("taskWeekId") taskWeekId:Int):ComResp<List<BFJTaskFromWeekBean>>

    //评价
    @POST("course/evaluate/add")
    suspend fun evaluateAdd(@Body req: EvaluateModel): ComResp<Any>

    /**
     * Reuses the Ad result type that appAd returns, so both can feed the same display code.
     */
    @GET("schoolInfo/getSchoolHomeDialog")
    suspend fun getSchoolHomeDialog(): ComResp<Ad>

    //智能选大学
    @GET("schoolInfo/getSchoolAimVo5510")
    suspend fun getSchoolAimVo5510(): ComResp<SchoolAimVo5510>

    //智能选大学
    //申请提醒服务
    @GET("schoolInfo/serviceRemind")
    suspend fun schoolReminder(): ComResp<SchoolReminderBean>

    /**
     * Reads the ReminderBean. saveReminder and closeReminder change the same reminder settings.
     */
    @GET("user/study/remind/get")
    suspend fun reminderInfo(): ComResp<ReminderBean>

    /**
     * Map of String to String needs no JvmSuppressWildcards, because String is final and Kotlin
     * emits no wildcard for it.
     */
    @POST("user/study/remind/save")
    suspend fun saveReminder(@Body reqMap: Map<String, String>): ComResp<Any>

    //师兄微信
    @GET("task/getWechat")
    suspend fun contactTeacher(@Query("packageId") packageId: Long?): ComResp<ContactTeacherBean>

    //日常练习
    @GET("practice/getList")
    suspend fun dailyPractice(): ComResp<List<DailyPractice>>

    //日常练习
    @POST("practice/content/{id}/finishStudy")
    suspend fun completeDailyReading(
        @Path("id") id: String,
        @Query("sectionId") sectionId: String? = null
    ): ComResp<Any>

    //日常阅读
    @GET("practice/content/getList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun dailyReading(
        @Query("isStudy") isStudy: Int,
        @Query("dailyPracticeId") dailyPracticeId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): ComResp<DailyReadingResp>

    //日常阅读Detail
    @GET("practice/content/{id}")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun dailyReadingDetail(@Path("id") id: String): ComResp<DailyReading>

    /**
     * Returns a list of CourseBanner, the same element type that dsbBanner and schoolBanner
     * return.
     */
    @GET("home/pages/banner")
    suspend fun courseBanner(): ComResp<List<CourseBanner>>

    //优学院班型目录
    @GET("course/label")
    suspend fun courseLabelType(): ComResp<List<CourseLabelType>>

    //每日分享
    @POST("signin/assignment/daily/share")
    fun dailyShare(): Call<ComResp<Any>>

    //新人班
    @GET("newer/pred/checkpred")
    suspend fun checkNewbie(): ComResp<Boolean>

    //新人班
    @GET("newer/pred/getCourseList")
    suspend fun freeCourse(): ComResp<List<NewBieFreeCourseBean>>

    //新人班
    @POST("newer/pred/addpred")
    suspend fun submitPreference(@Body role: SubmitNewBiePreferenceBean): ComResp<Any>

    //新人班
    @GET("newer/pred/listpred")
    suspend fun preference(): ComResp<List<NewBiePreferenceBean>>

    //新人班
    @GET("newer/pred/newerWelfareDetail")
    suspend fun newbieWelfareDetail(): ComResp<NewbieWelfareDetail>

    //新人班
    @POST("newer/pred/sendNewerWelfareMsg")
    suspend fun sendNewbieMsg(): ComResp<Boolean>

    //新人班
    @GET("user/registerGiftSuccess")
    suspend fun newBieSuccess(): ComResp<String>

    //新人班
    @POST("newer/pred/takeCourse")
    suspend fun takeCourse(@Body ids: TakeCourseBean): ComResp<Any>

    //新人班
    @GET("newer/pred/getplus")
    suspend fun plus(): ComResp<PlusBean>

    //新人班
    @POST("newer/pred/takeplus")
    suspend fun takePlus(): ComResp<Any>

    //新人班
    @POST("newer/pred/takeNewerWelfare")
    suspend fun takeWelfare(): ComResp<Any>

    //新人班
    @GET("plus/desc")
    suspend fun plusRights(): ComResp<PlusDescBean>

    //新人班
    @GET("ecom/plususer/skuList")
    suspend fun plusSku(): ComResp<PlusSkuResp>

    //获取订单
    @GET("ecom/order/detail/{orderCode}")
    suspend fun orderDetail(
        @Path("orderCode") orderCode: String
    ): ComResp<OrderInfo>

    //快捷入口
    @GET("home/pages/fastEntry")
    suspend fun fastEntry(): ComResp<FastEntry>

    //用户信息
    @GET("user/newUserInfo")
    suspend fun newUserInfo(): ComResp<NewUserInfo>

    //兑换码兑换
    @POST("ecom/exchangecode/exchange")
    suspend fun exchangeCodeExchange(@Body resp: ExchangeResp): ComResp<ExchangeResult>

    //兑换码记录
    @GET("ecom/exchangecode/record")
    suspend fun exchangeRecord(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): ComResp<ExchangeRecord>

    //兑换码介绍
    @GET("ecom/exchangecode/intro")
    suspend fun exchangeIntro(): ComResp<String>

    //领取兑换码
    @GET("ecom/exchangecode/receive")
    suspend fun receiveExchangeCode(
        @Query("exchangeCode") exchangeCode: String
    ): ComResp<ReceiveExchangeCodeResp>

    //优惠券
    @GET("ecom/coupon/pageList")
    suspend fun mineCoupon(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("useStatus") useStatus: Int
    ): ComResp<UserCouponResp>

    // 领取优惠券
    @POST("ecom/coupon/take/{couponId}")
    suspend fun takeCoupon(@Path("couponId") couponId: Int): ComResp<ReceiveCouponResp>

    /**
     * Takes no parameters and returns a Boolean.
     */
    @GET("common/wx/isSetRemind")
    suspend fun isSetRemind(): ComResp<Boolean>

    // 打卡
    @POST("signin/exec")
    suspend fun toSign(): ComResp<Any>

    //打卡
    @GET("signin/assignment/info")
    suspend fun assignmentInfo(): ComResp<CheckTaskBean>

    // 打卡
    @POST("signin/assignment/getAward")
    suspend fun checkInAward(@Query("userAssignmentId") userAssignmentId: String?): ComResp<Any>

    /**
     * Takes no parameters and returns a WechatConsult object.
     */
    @GET("common/wx/consult")
    suspend fun wechatConsult(): ComResp<WechatConsult>

    //留言板
    @GET("course/mangeNote/sectionNoteList")
    suspend fun sectionNoteList(@Query("sectionId") sectionId: String): ComResp<List<CorrelationNote>>

    // 浏览消息
    @POST("information/uploadView")
    suspend fun reportNewsReadEvent(@Query("id") id: String): ComResp<Any>

    // 获取消息
    @GET("information/carousel")
    suspend fun newsCarousel(): ComResp<List<News>>

    /**
     * 浏览消息
     */
    @GET("information/getList?")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun news(
        @Query("typeId") typeId: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): ComResp<NewsResp>

    /**
     * 了解你的活动
     */
    @GET("home/pages/studyactivity")
    suspend fun studyActivity(): ComResp<StudyActivity>

    /**
     * Reads the current ProgramBean. saveProgram posts the same type back.
     */
    @GET("dx/mission/schemechange/get")
    suspend fun programList(): ComResp<ProgramBean>

    /**
     * 加入方案
     */
    @POST("dx/taskd/v3/edit/joinMission")
    suspend fun joinPlan(@Query("dxRole") dxRole: String): ComResp<JoinPlanResult>

    /**
     * A bodiless POST carrying dxRole and delayDate as query pairs. For example, dxRole=a and
     * delayDate=2 give ?dxRole=a&delayDate=2.
     */
    @POST("dx/taskd/v3/edit/delayMission")
    suspend fun changePlanTime(@Query("dxRole") dxRole: String?, @Query("delayDate") delayDate: String): ComResp<Any>

    /**
     * 退出方案
     */
    @POST("dx/taskd/v3/edit/quitMission")
    suspend fun quitPlan(@Query("dxRole") dxRole: String): ComResp<Any>

    /**
     * Shares the LessonPreReq body type with joinLesson. Here the reply is a LessonPlanPreResp,
     * while joinLesson gets a String back.
     */
    @POST("dx/lesson/previewLesson")
    suspend fun previewLesson(@Body req: LessonPreReq): ComResp<LessonPlanPreResp>

    /**
     * 加入课程
     */
    @POST("dx/lesson/joinLesson")
    suspend fun joinLesson(@Body req: LessonPreReq): ComResp<String>

    /**
     * 方案切换
     */
    @POST("dx/mission/schemechange/save")
    suspend fun saveProgram(@Body programBean: ProgramBean?): ComResp<Boolean>

    /**
     * 调整顺序
     */
    @POST("dx/taskd/v3/edit/resortMission")
    suspend fun resortMission(@Body param: ResortPlanBody): ComResp<Any>

    /**
     * 退出课程
     */
    @POST("dx/lesson/quitLesson")
    suspend fun quitLesson(@Query("courseId") courseId: Long): ComResp<Any>

    /**
     * 课程调整顺序
     */
    @POST("dx/lesson/resortLesson")
    suspend fun resortLesson(@Body param: ResortPlanBody): ComResp<Any>

    /**
     * 获取自定义课程
     */
    @GET("dx/lesson/customSectionList")
    suspend fun customSectionList(@Query("courseId") courseId: Long): ComResp<List<LessonUserTaskResp>>

    //留学产品标签
    @GET("common/majorflagList")
    suspend fun majorflagList(): ComResp<List<Project>>

    /**
     * Callers send {"majorFlag": Int} in maps of Int or Any values; wildcards are suppressed so
     * Retrofit accepts the body type.
     */
    @POST("common/refreshMajorFlagCur")
    suspend fun refreshMajorFlagCur(@Body map: @JvmSuppressWildcards Map<String, Any>): ComResp<Any>


    /**
     * 每日任务
     */
    @GET("dx/taskd/v3/daily/missionList")
    suspend fun queryStudyPlanList(
        @Query("taskDay") taskDay: String
    ): ComResp<TodayPlanBean>

    /**
     * 提交意见反馈菜单
     */
    @GET("dx/taskd/v3/feedback/getReason")
    suspend fun planReason(
        @Query("type") type: Int
    ): ComResp<List<PlanFeedbackReasonBean>>

    /**
     * 提交意见反馈
     */
    @POST("dx/taskd/v3/feedback/insert")
    suspend fun commitPlanFeedback(
        @Body map: @JvmSuppressWildcards Map<String, Any?>
    ): ComResp<Any>

    /**
     * endDate is declared before startDate, so positional Kotlin callers must pass the end date
     * first. Named arguments avoid mixing them up.
     */
    @GET("dx/taskd/v3/ssbAimTrainTaskList")
    suspend fun ssbAimTrainTaskList(
        @Query("endDate") endDate: String?,
        @Query("startDate") startDate: String?, ): ComResp<List<AimTrainBean>>

    /**
     * 获取商城信息
     */
    @GET("ecom/mall/banner")
    suspend fun mallBanner(): ComResp<List<MallBannerBean>>

    /**
     * 获取分类列表
     */
    @GET("ecom/mall/getSpuCategory")
    suspend fun mallCategory(): ComResp<List<MallCategory>>


    /**
     * 根据分类信息请求数据
     */
    @GET("ecom/mall/skuList")
    suspend fun mallSkuList(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("sortFlag") sort: Int,
        @Query("spuCategoryId") type: Int,
    ): ComResp<MbaMall>

    /**
     * 获取spu详情
     */
    @GET("ecom/mall/spuDetail")
    suspend fun mallSkuDetail(
        @Query("spuId") spuId: Long
    ): ComResp<MbaMallDetail>

    /**
     * 获取dsb兑换列表
     */
    @GET("signin/assignment/dsbExchangeSpuList")
    suspend fun dsbExchangeSpuList(
    ): ComResp<List<DSBMall>>

    /**
     * skuId is nullable and omitted when null. deductDetailFlag defaults to true and is then sent
     * as deductDetailFlag=true.
     */
    @GET("ecom/estimate")
    suspend fun courseEstimate(
        @Query("skuId") skuId: Int?, @Query("deductDetailFlag") deductDetailFlag: Boolean = true
    ): ComResp<CourseEstimateBean>

    /**
     * skuId fills the path. initPayMode defaults to 0 and is always sent. pintuanId and
     * pintuanGroupId are required Longs. couponId and orderCode are dropped from the URL when
     * null, so a first reservation can leave them out.
     */
    @GET("ecom/reserve/{skuId}")
    suspend fun preOrder(
        @Path("skuId") skuId: String,
        @Query("initPayMode") initPayMode: Int = 0, @Query("pintuanId") pintuanId: Long,
        @Query("pintuanGroupId") pintuanGroupIdH5: Long, @Query("couponId") couponId: Long?,
        @Query("orderCode") orderCode: String?
    ): ComResp<OrderInfo>

    /**
     * The path ends in a question mark. Retrofit appends the orderCode pair after it, so the
     * request carries orderCode as its only query pair.
     */
    @GET("ecom/payOrderAfter?")
    suspend fun payOrderAfter(@Query("orderCode") orderCode: String): ComResp<PayOrderAfter>

    /**
     * Serializes PlaceOrderReq as the body and returns a PlaceOrderInfo.
     */
    @POST("ecom/placeOrder")
    suspend fun placeOrder(@Body placeOrderReq: PlaceOrderReq): ComResp<PlaceOrderInfo>

    /**
     * orderCode is sent as a query pair, and the payment data comes back as a PayResp.
     */
    @GET("ecom/payAppOrder")
    suspend fun payOrder(@Query("orderCode") orderCode: String): ComResp<PayResp>

    /**
     * Takes no parameters and returns a FreeTrialBean.
     */
    @GET("course/freeTrial")
    suspend fun freeTrial(): ComResp<FreeTrialBean>

    /**
     * The Int skuId is sent as a query pair, and the result is a single Sku.
     */
    @GET("ecom/seckill/skuDetail")
    suspend fun skuDetail(
        @Query("skuId") skuId: Int
    ): ComResp<Sku>

    /**
     * Takes no parameters and returns a list of SeckillSku.
     */
    @GET("ecom/seckill/seckillSkuList")
    suspend fun secKillSkuList(): ComResp<List<SeckillSku>>

    /**
     * Serializes the OrderRefundSo body. repealApplyRefund and refundProgressInfo act on the same
     * order by its code.
     */
    @POST("ecom/refund/submit")
    suspend fun applyRefund(@Body req: OrderRefundSo): ComResp<Any>

    /**
     * A bodiless POST with orderCode as its only query pair.
     */
    @POST("ecom/refund/repeal")
    suspend fun repealApplyRefund(@Query("orderCode") orderCode: String): ComResp<Any>

    /**
     * The orderCode query selects the OrderRefund detail that is returned.
     */
    @GET("ecom/refund/detail")
    suspend fun refundProgressInfo(@Query("orderCode") orderCode: String): ComResp<OrderRefund>

    /**
     * orderCode fills the path segment here, unlike the refund calls, which send it as a query
     * pair.
     */
    @GET("ecom/progress/{orderCode}")
    suspend fun orderProgress(@Path("orderCode") orderCode: String): ComResp<OrderProgress>

    /**
     * The audio URL travels as one encoded query value, and the server answers with a String.
     */
    @GET("vod/playAudio")
    suspend fun playAudio(@Query("audioUrl") url: String): ComResp<String>

    /**
     * Takes no parameters and returns a PageLayout.
     */
    @GET("common/initPageLayout")
    suspend fun pageLayout(): ComResp<PageLayout>

    /**
     * The result is a list of SortType, with the one-hour stale header attached.
     */
    @GET("paper/storetype/list")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun storeTypeList(): ComResp<List<SortType>>

    /**
     * A bodiless POST with a Long id query pair. The outcome is a Boolean.
     */
    @POST("dx/taskd/v2/handouts/finish")
    suspend fun datumFinish(@Query("id") id: Long): ComResp<Boolean>

    /**
     * Takes no parameters and returns a TaskStudyReminder. The daily variant below uses its own
     * result type.
     */
    @GET("dx/taskd/v3/reminderSchedule")
    suspend fun reminderSchedule(): ComResp<TaskStudyReminder>

    /**
     * Takes no parameters and returns a TaskStudyReminderDaily.
     */
    @GET("dx/taskd/v3/reminderScheduleDaily")
    suspend fun reminderScheduleDaily(): ComResp<TaskStudyReminderDaily>

    /**
     * Overloads contactTeacher by parameter type. A call with a String picks this path, while
     * contactTeacher(null) resolves to the Long? packageId version, since role is non-null.
     */
    @GET("dx/taskd/v3/class/teacherWechat")
    suspend fun contactTeacher(@Query("dxRole") role: String?): ComResp<ContactTeacherBean>

    /**
     * Takes no parameters and returns a StudyTeacherWechatBean.
     */
    @GET("dx/taskd/v2/class/teacherWechat")
    suspend fun teacherWechat(): ComResp<StudyTeacherWechatBean>

    /**
     * Takes no parameters and returns a TodayTaskStatusBean.
     */
    @GET("dx/taskd/simpleTask")
    suspend fun simpleTask(): ComResp<TodayTaskStatusBean>

    /**
     * Takes no parameters and returns a bare String.
     */
    @GET("dx/taskd/v3/checkAttendance")
    suspend fun checkAttendance(): ComResp<String>

    // 学习时间排行榜
    @GET("task/studyTimeRank")
    suspend fun insistRankingTime(
        @Query("type") type: Int,
        @Query("range") range: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): ComResp<InsistRankingTime>

    // 学习进度排行榜
    @GET("task/studyProgressRank")
    suspend fun insistRankingProgress(
        @Query("type") type: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): ComResp<InsistRankingProgress>

    /**
     * Takes no parameters and returns an InsistRankingShare.
     */
    @GET("task/shareData")
    suspend fun insistRankingShare(): ComResp<InsistRankingShare>

    /**
     * Takes no parameters and returns a list of SubjectTestExam.
     */
    @GET("studydegree/5481/degreeExamList")
    suspend fun degreeExamList(): ComResp<List<SubjectTestExam>>

    /**
     * Both Ints are required. For example, subjectId=1 and sortWay=0 give ?subjectId=1&sortWay=0,
     * and the whole tree comes back as KnowSpecialTreeAll.
     */
    @GET("studydegree/5481/specialTree")
    suspend fun getSpecialTree(
        @Query("subjectId") subjectId: Int,
        @Query("sortWay") sortWay: Int
    ): ComResp<KnowSpecialTreeAll>

    /**
     * The Long knowSpecialId is sent as a query pair, and the result is an SSADegreeTrendResult.
     */
    @GET("studydegree/5540/getDegreeTrendCheck")
    suspend fun degreeTrendCheck(@Query("knowSpecialId") knowSpecialId: Long): ComResp<SSADegreeTrendResult>

    //智能诊断     考点全部补卷（考点全部结束了，自动生成测试题库）
    @GET("aist/arrangeAistKnowSpecial")
    suspend fun arrangeAistKnowSpecial(): ComResp<Boolean>

    //智能诊断    考点：下一个考点
    @GET("aist/nextKnowSpecial")
    suspend fun nextKnowSpecial(@Query("nextFlag") nextFlag: Int?): ComResp<Boolean>

    //智能诊断    测试：下一个测试
    @GET("aist/nextAistExam")
    suspend fun nextAistExam(@Query("nextFlag") nextFlag: Int?): ComResp<Boolean>

    //智能诊断    一轮测试完成，准备做二轮诊断测试
    @GET("aist/nextAistDiagnose")
    suspend fun nextAistDiagnose(): ComResp<Any>

    //智能诊断    获取考点的考试信息和数据
    @GET("aist/getAistKnowSpecialShow")
    suspend fun getAistKnowSpecialShow(): ComResp<AistKnowSpecialBean>

    //智能诊断    考点测试：查询是否哟啊重做考点的详情
    @GET("aist/getAistExamShow")
    suspend fun getAistExamShow(): ComResp<AistKnowExamBean>

    //智能诊断    获取活动的出题接口
    @GET("aist/randomKnowQuesPaper")
    suspend fun randomKnowQuesPaper(@Query("knowSpecialId") knowSpecialId: Int?): ComResp<String?>

    //智能诊断    获取测试分析和诊断
    @GET("aist/getAistDiagnose")
    suspend fun getAistDiagnose(): ComResp<AistDiagnoseBean>

    //智能诊断    获取测试分析和诊断
    @GET("aist/getTestResult")
    suspend fun getAistTestResult(): ComResp<AistDiagnoseBean>


    //智能诊断    获取智能诊断完成情况
    @GET("aist/getAistFinishEnd")
    suspend fun getAistFinishEnd(): ComResp<AistFinishEndBean>

    /**
     * The Map of String to String is serialized as the body. String is final, so no wildcard
     * annotation is needed.
     */
    @POST("course/trtcLive/signin")
    suspend fun icrSignIn(@Body so: Map<String, String>): ComResp<Any>

    /**
     * Same body form as icrSignIn, but a different path. The reply carries no typed payload.
     */
    @POST("course/trtcLive/startLiveStudent")
    suspend fun icrStartLiveStudent(@Body so: Map<String, String>): ComResp<Any>

    /**
     * Takes no parameters and returns a GxtTask.
     */
    @GET("course/getGxtTodayTask")
    suspend fun gxtTask(): ComResp<GxtTask>

    /**
     * Takes no parameters and returns an AboutPageBean.
     */
    @GET("aiedu/intro")
    suspend fun aboutPageData(): ComResp<AboutPageBean>

    /**
     * The comment fields travel as a Map of String to String body. deleteQuesComment and
     * likeQuesComment use Map of String to Int bodies instead.
     */
    @POST("ques/comment/add")
    suspend fun addQuesComment(@Body quesComment: Map<String, String>): ComResp<Any>

    /**
     * Serializes AiAnswerConfirmSo and returns a bare Int.
     */
    @POST("aianswer/aiAnswerConfirmScore")
    suspend fun aiAnswerConfirmScore(@Body so: AiAnswerConfirmSo): ComResp<Int>

    /**
     * Takes no parameters and returns an SSADiagnoseSpecial.
     */
    @GET("studydegree/5540/aiDiagnoseSpecial")
    suspend fun aiDiagnoseSpecial(): ComResp<SSADiagnoseSpecial>

    /**
     * Takes no parameters and returns a StudyRepost.
     */
    @GET("aiedu/studyRepost")
    suspend fun aiEduStudyRepost(): ComResp<StudyRepost>

    /**
     * A GET carrying gateId as a query pair. The reply carries no typed payload.
     */
    @GET("aiedu/gate/award/take")
    suspend fun aiEduTakeAward(@Query("gateId") gateId: Long): ComResp<Any>

    /**
     * offset is required. limit defaults to 100, so aiPGChangeLogPage(0) requests
     * ?offset=0&limit=100.
     */
    @GET("ques/v5460/aipgChangeLogPage")
    suspend fun aiPGChangeLogPage(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 100
    ): ComResp<AIPGPageList>

    /**
     * Takes no parameters and returns an AIPGChangeLogShowVo.
     */
    @GET("ques/v5460/aipgChangeLogShow")
    suspend fun aiPGChangeLogShow(): ComResp<AIPGChangeLogShowVo>

    /**
     * Returns a list of AIReportSubjectBean. These, together with the week list below, supply the
     * inputs for aiWeekReportSubject.
     */
    @GET("aireport/week/getReportSubjectList")
    suspend fun aiReportSubject(): ComResp<List<AIReportSubjectBean>>

    /**
     * Returns a list of AIReportWeekBean, with no parameters.
     */
    @GET("aireport/week/getWeekDateList")
    suspend fun aiReportWeekList(): ComResp<List<AIReportWeekBean>>

    /**
     * Needs both a week start string and a subject id. For example, weekStartStr=w and subjectId=2
     * give ?weekStartStr=w&subjectId=2.
     */
    @GET("aireport/week/getAiWeekReportSubject")
    suspend fun aiWeekReportSubject(
        @Query("weekStartStr") weekStartStr: String,
        @Query("subjectId") subjectId: Int
    ): ComResp<AIWeekReportBean>

    /**
     * Takes no parameters and returns a bare String.
     */
    @GET("ques/v5460/aipgExample")
    suspend fun aipgExample(): ComResp<String>

    /**
     * Each id in the array becomes its own quesIdList pair, so two ids produce
     * quesIdList=a&quesIdList=b. The defaulted scalars are always sent. Only knowSpecialId is
     * nullable, so it is the only pair Retrofit can drop.
     */
    @GET("ques/v5460/assemblyPaper")
    suspend fun assemblyPaper(
        @Query("quesIdList") ids: Array<String>,
        @Query("splitTitle") splitTitle: Int = 0,
        @Query("storeType") storeType: Int = 0,
        @Query("paperName") paperName: String = "",
        @Query("sectionId") sectionId: String = "",
        @Query("dailyPracticeId") dailyPracticeId: String = "",
        @Query("trainTaskId") trainTaskId: String = "",
        @Query("subjectId") subjectId: Int = 0,
        @Query("knowSpecialId") knowSpecialId: Long? = null
    ): ComResp<PaperDetail>

    /**
     * A GET with no parameters returning a String. confirmRestudy has the same shape.
     */
    @GET("aidx/cancelRestudyDay")
    suspend fun cancelRestudy(): ComResp<String>

    /**
     * FormUrlEncoded makes each Field a form pair in the POST body. The Boolean is sent through
     * its string form, so isEditAll=true or isEditAll=false appears in the body.
     */
    @FormUrlEncoded
    @POST("ecom/changeOrderAddress")
    suspend fun changeOrderAddress(
        @Field("orderCode") orderCode: String,
        @Field("addressId") addressId: Int,
        @Field("isEditAll") isEditAll: Boolean
    ): ComResp<Any>

    /**
     * Takes the same historyId as generateAIReportPlanStatus and also returns a bare Int.
     */
    @GET("aianswer/checkAidxPlan")
    suspend fun checkAIReportPlanStatus(@Query("historyId") historyId: Int): ComResp<Int>

    /**
     * The sectionId here is an Int, while checkSectionCompleteState takes it as a String.
     */
    @GET("course/550/section/checkDxMissionFinish")
    suspend fun checkDxMissionFinish(@Query("sectionId") sectionId: Int): ComResp<DxMissionFinishResult>

    /**
     * Both Ints are required query pairs, and the answer is a Boolean.
     */
    @GET("user/checkSchoolChangeValid")
    suspend fun checkSchoolChangeValid(
        @Query("masterClassify") masterClassify: Int,
        @Query("masterType") masterType: Int
    ): ComResp<Boolean>

    /**
     * sectionId is a String query pair, and the answer is a Boolean.
     */
    @GET("course/section/finishCheck")
    suspend fun checkSectionCompleteState(@Query("sectionId") sectionId: String): ComResp<Boolean>

    /**
     * Reads a Boolean, with no parameters. showScoreMarkDialog uses a different path and also
     * returns a Boolean.
     */
    @GET("home/scoreMarkDialogShow")
    suspend fun checkShowScoreMarkDialog(): ComResp<Boolean>

    /**
     * historyId and quesId are both required Ints, and the result is a bare Int.
     */
    @GET("aianswer/choiceAskQues")
    suspend fun choiceAskQues(@Query("historyId") historyId: Int, @Query("quesId") quesId: Int): ComResp<Int>

    /**
     * historyId selects the AiChoiceSchoolDialogSo that is returned.
     */
    @GET("aianswer/choiceSchoolDialog")
    suspend fun choiceSchoolDialog(@Query("historyId") historyId: Int): ComResp<AiChoiceSchoolDialogSo>

    /**
     * A POST with neither a body nor parameters.
     */
    @POST("user/study/remind/close")
    suspend fun closeReminder(): ComResp<Any>

    /**
     * offset is required and limit defaults to 20. mbaCoinDetail hits a different path but parses
     * into the same CoinDetails type.
     */
    @GET("ecom/coin/changeDetail")
    suspend fun coinDetail(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): ComResp<CoinDetails>

    /**
     * The Map of String to Any body would otherwise get a Java wildcard on its covariant value
     * type, which Retrofit rejects. JvmSuppressWildcards prevents that.
     */
    @JvmSuppressWildcards
    @POST("schoolInfo/collectSchool")
    suspend fun collectSchool(@Body map: Map<String, Any?>): ComResp<CollectSchoolBean>

    /**
     * Returns the same OrderInfo type as preOrder and orderDetail, so the caller can render all
     * three results the same way.
     */
    @POST("ecom/computeAmount")
    suspend fun computeOrder(@Body computeReq: ComputeOrderReq): ComResp<OrderInfo>

    /**
     * A GET with no parameters returning a String, the same shape as cancelRestudy.
     */
    @GET("aidx/confirmRestudyDay")
    suspend fun confirmRestudy(): ComResp<String>

    /**
     * limit, which defaults to 10, is declared before the required subjectId. A positional call
     * must therefore pass limit as well, while a named subjectId argument lets the default apply.
     */
    @GET("xzpg/pageTaskList")
    suspend fun correctList(
        @Query("pgStatus") pgStatus: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 10,
        @Query("subjectId") subject: Int
    ): ComResp<ListCorrect>

    /**
     * pgTaskId and quesId are both required. The result type is the same one that correctSubmit
     * posts back.
     */
    @GET("xzpg/pgResult")
    suspend fun correctQuesResult(
        @Query("pgTaskId") pgTaskId: Int,
        @Query("quesId") quesId: Int
    ): ComResp<CorrectQuesResultBean>

    /**
     * Posts a CorrectQuesResultBean, the type correctQuesResult returns, and gets a Boolean back.
     */
    @POST("xzpg/saveSubmitRecord")
    suspend fun correctSubmit(@Body correctQuesBean: CorrectQuesResultBean?): ComResp<Boolean>

    /**
     * The id string fills the path segment and is URL-encoded by Retrofit.
     */
    @GET("correction/{id}")
    suspend fun correcting(@Path("id") id: String): ComResp<Correcting>

    /**
     * Takes no parameters and returns a bare Int count.
     */
    @GET("ecom/countArtificialUnpaidOrder")
    suspend fun countArtificialUnpaidOrder(): ComResp<Int>

    /**
     * The Kotlin parameter id is sent under the key relaId, together with courseType.
     */
    @GET("course/getCourseTabDict")
    suspend fun courseDetailTab(
        @Query("relaId") id: String,
        @Query("courseType") courseType: Int
    ): ComResp<List<CourseTabBean>>

    /**
     * Takes no parameters and returns a list of DatumExpressBean.
     */
    @GET("ecom/datumExpress")
    suspend fun datumExpress(): ComResp<List<DatumExpressBean>>

    /**
     * A DELETE carrying the ids as query pairs. Each element of the IntArray becomes its own pair,
     * so [3, 5] gives ids=3&ids=5.
     */
    @DELETE("ques/v5460/history/delete")
    suspend fun delQuesHistory(@Query("ids") ids: IntArray): ComResp<Any>

    /**
     * The Int values are boxed to Integer, which is final, so this Map body needs no wildcard
     * annotation.
     */
    @POST("ques/comment/del")
    suspend fun deleteQuesComment(@Body body: Map<String, Int?>): ComResp<Any>

    /**
     * Returns the same CourseBanner element type as courseBanner, from a different path.
     */
    @GET("signin/assignment/bannerList")
    suspend fun dsbBanner(): ComResp<List<CourseBanner>>

    /**
     * offset and subject are required, and limit defaults to 10. For example, offset=10 and
     * subject=1 give ?offset=10&subject=1&limit=10.
     */
    @GET("aiedu/ques/error/pageList")
    suspend fun errorPageList(
        @Query("offset") offset: Int,
        @Query("subject") subject: Int,
        @Query("limit") limit: Int = 10
    ): ComResp<QuesErrorBean>

    /**
     * quesId is nullable. When it is null, the quesId pair is left out and the request has no
     * query string.
     */
    @GET("aiedu/ques/error/detail")
    suspend fun errorQuesDetail(@Query("quesId") quesId: Int?): ComResp<QuesTaskPaper>

    /**
     * subject is required, and limit defaults to 10, so errorRandom(1) requests
     * ?subject=1&limit=10.
     */
    @GET("aiedu/ques/error/random")
    suspend fun errorRandom(
        @Query("subject") subject: Int,
        @Query("limit") limit: Int = 10
    ): ComResp<QuesTaskPaper>

    /**
     * subjectId and knowSpecialId are always sent as strings. filterType is dropped from the URL
     * when null.
     */
    @GET("ques/v5460/error/specialTree")
    suspend fun errorSpecialTree(
        @Query("subjectId") subjectId: String,
        @Query("knowSpecialId") knowSpecialId: String,
        @Query("filterType") filterType: Int?
    ): ComResp<KnowSpecialTree>

    /**
     * Takes no parameters and returns a bare String.
     */
    @GET("aidx/exerciseRandomQuestion")
    suspend fun exerciseRandomQuestion(): ComResp<String>

    /**
     * Serializes AiAnswerFeedbackVo and returns a Boolean.
     */
    @POST("aianswer/feedbackSubmit")
    suspend fun feedbackSubmit(@Body so: AiAnswerFeedbackVo): ComResp<Boolean>

    /**
     * Uses the same week and subject pair as aiWeekReportSubject, but returns only a Boolean.
     */
    @GET("aireport/week/genAiWeekReport")
    suspend fun genAiWeekReport(
        @Query("weekStartStr") weekStartStr: String,
        @Query("subjectId") subjectId: Int
    ): ComResp<Boolean>

    /**
     * Takes the same historyId as checkAIReportPlanStatus and returns a bare Int.
     */
    @GET("aianswer/generateAidxPlan")
    suspend fun generateAIReportPlanStatus(@Query("historyId") historyId: Int): ComResp<Int>

    /**
     * sectionId defaults to null, so a call without it sends no query string at all.
     */
    @GET("ques/v5460/aipgRemainCnt")
    suspend fun getAICorrectionCount(@Query("sectionId") sectionId: Long? = null): ComResp<AICorrectionCount>

    /**
     * Takes no parameters and returns an AistPlanReportVo.
     */
    @GET("aist/plan/getReportDetail")
    suspend fun getAISTReportDetail(): ComResp<AistPlanReportVo>

    /**
     * Takes no parameters and returns a Boolean.
     */
    @GET("aist/plan/genSummaryContent")
    suspend fun getAISTSummaryContent(): ComResp<Boolean>

    /**
     * weekStart is passed through as a string, and the result is an AistPlanWeekVo.
     */
    @GET("aist/plan/getWeekDetail")
    suspend fun getAISTWeekDetail(@Query("weekStart") weekStart: String): ComResp<AistPlanWeekVo>

    /**
     * Returns a list of AIstWeekLabelVo, with no parameters.
     */
    @GET("aist/plan/getWeekList")
    suspend fun getAISTWeekList(): ComResp<List<AIstWeekLabelVo>>

    /**
     * Takes no parameters and returns an AIClassConfigBean.
     */
    @GET("aidx/getAidxConfigUser")
    suspend fun getAidxConfigUser(): ComResp<AIClassConfigBean>

    /**
     * Takes no parameters and returns an AIClassQuesConfigBean.
     */
    @GET("aist/getAistConfigUser")
    suspend fun getAistConfigUser(): ComResp<AIClassQuesConfigBean>

    /**
     * monthStart is sent verbatim, and each entry comes back as an AIClassCalendarInfoBean.
     */
    @GET("aidx/getCalendarMonthList")
    suspend fun getCalendarMonthList(@Query("monthStart") monthStart: String): ComResp<List<AIClassCalendarInfoBean>>

    /**
     * Takes no parameters and returns a CalendarIntervalBean.
     */
    @GET("aidx/getCalendarSpan")
    suspend fun getCalendarSpan(): ComResp<CalendarIntervalBean>

    /**
     * Same historyId parameter and same list result type as getChoiceSchoolReport, but a different
     * path.
     */
    @GET("aianswer/getChoiceSchoolAIAnalysis")
    suspend fun getChoiceSchoolAIAnalysis(@Query("historyId") historyId: Int): ComResp<List<AITargetSchoolReport>>

    /**
     * The Kotlin parameter type is sent under the key quesBusinessType.
     */
    @GET("aianswer/getChoiceSchoolQues")
    suspend fun getChoiceSchoolQues(@Query("quesBusinessType") businessType: Int): ComResp<AIAnswerChoiceSchool>

    /**
     * Returns a list of AITargetSchoolReport, the same shape as getChoiceSchoolAIAnalysis.
     */
    @GET("aianswer/getChoiceSchoolReport")
    suspend fun getChoiceSchoolReport(@Query("historyId") historyId: Int): ComResp<List<AITargetSchoolReport>>

    /**
     * historyId is a Long here, while most of the other aianswer calls take an Int.
     */
    @GET("aianswer/getChoiceSurvey")
    suspend fun getChoiceSurvey(@Query("historyId") historyId: Long): ComResp<AIBackgroundSurvey>

    /**
     * Both ids are required Ints, and the result is a plain list of Int.
     */
    @GET("course/550/section/getCourseMissionDailySection")
    suspend fun getCourseMissionDailySection(
        @Query("courseId") courseId: Int,
        @Query("taskdId") taskdId: Int
    ): ComResp<List<Int>>

    /**
     * Takes no parameters and returns a QuesHomeIncentive.
     */
    @GET("ques/v5460/getCurIncentiveDialog")
    suspend fun getCurIncentiveDialog(): ComResp<QuesHomeIncentive>

    /**
     * taskDay is passed through as a string, and the result is a list of AIClassPlanBean.
     */
    @GET("aidx/getDailyTaskList")
    suspend fun getDailyTaskList(@Query("taskDay") taskDay: String): ComResp<List<AIClassPlanBean>>

    /**
     * Takes no parameters and returns a DailyTaskStatsBean.
     */
    @GET("aidx/getDailyTaskStats")
    suspend fun getDailyTaskStats(): ComResp<DailyTaskStatsBean>

    /**
     * orderCode is a query pair, and the result is a list of DeliverGoodsBean.
     */
    @GET("ecom/v5430/getExpressList")
    suspend fun getExpressList(@Query("orderCode") orderCode: String): ComResp<List<DeliverGoodsBean>>

    /**
     * weekStartStr is sent verbatim, and the result is a list of FeebleBean.
     */
    @GET("aireport/week/getFeebleList")
    suspend fun getFeebleList(@Query("weekStartStr") weekStartStr: String): ComResp<List<FeebleBean>>

    /**
     * Takes no parameters and returns a list of AIReasonType.
     */
    @GET("aianswer/getFeedbackReasonList")
    suspend fun getFeedbackReasonList(): ComResp<List<AIReasonType>>

    /**
     * Takes no parameters and returns a list of AiAnswerHistoryWrap.
     */
    @GET("aianswer/getHistoryList")
    suspend fun getHistoryList(): ComResp<List<AiAnswerHistoryWrap>>

    /**
     * The literal number in the path is part of the fixed URL. The result is a HomeTopWrap.
     */
    @GET("home/getHomeShow5490")
    suspend fun getHomeShow5490(): ComResp<HomeTopWrap>

    /**
     * Takes the same Long historyId and returns the same AIBackgroundSurvey type as
     * getChoiceSurvey, from a different path.
     */
    @GET("aianswer/getLastChoiceSurveyRecord")
    suspend fun getLastChoiceSurveyRecord(@Query("historyId") historyId: Long): ComResp<AIBackgroundSurvey>

    /**
     * Returns a single AiAnswerMessageVo for one messageId. getMessagesList returns the whole list
     * for a history.
     */
    @GET("aianswer/getMessageDetail")
    suspend fun getMessageDetail(@Query("messageId") messageId: Int): ComResp<AiAnswerMessageVo>

    /**
     * historyId selects the history, and the result is the list of its messages.
     */
    @GET("aianswer/getMessagesList")
    suspend fun getMessagesList(@Query("historyId") aiSessionId: Int): ComResp<List<AiAnswerMessageVo>>

    /**
     * quesBusinessType is sent as a query pair, and the result is a SchoolSpecialtyIntro.
     */
    @GET("aianswer/getQuesContentDetail")
    suspend fun getQuesContentDetail(@Query("quesBusinessType") quesBusinessType: Int): ComResp<SchoolSpecialtyIntro>

    /**
     * Takes no parameters and returns a list of AIClassRestudyBean.
     */
    @GET("aidx/getRestudyDayDialogList")
    suspend fun getRestudyDayDialogList(): ComResp<List<AIClassRestudyBean>>

    /**
     * Takes no parameters and returns a bare String.
     */
    @GET("aidx/getRestudyDayDialogTimeLong")
    suspend fun getRestudyDayDialogTimeLong(): ComResp<String>

    /**
     * Both arrays default to null and are then dropped. When given, each element becomes a
     * separate pair, so majors ["a", "b"] yields majors=a&majors=b.
     */
    @GET("schoolInfo/getSchoolProvinceList")
    suspend fun getSchoolProvinceList(
        @Query("itemCategorys") itemCategorys: Array<String>? = null,
        @Query("majors") majors: Array<String>? = null
    ): ComResp<List<Province>>

    /**
     * historyId selects the list of ShortcutType entries that is returned.
     */
    @GET("aianswer/getShortcutList")
    suspend fun getShortcutList(@Query("historyId") historyId: Int): ComResp<List<ShortcutType>>

    /**
     * Takes no parameters and returns a list of StagePlanLabel.
     */
    @GET("aidx/getStageDictList")
    suspend fun getStageDictList(): ComResp<List<StagePlanLabel>>

    /**
     * stageIndex is a required Int, and the result is one AidxStageVo.
     */
    @GET("aidx/getStagePlan")
    suspend fun getStagePlanByIndex(@Query("stageIndex") stageIndex: Int): ComResp<AidxStageVo>

    /**
     * Takes no parameters and returns an AIStagePlan.
     */
    @GET("aidx/getStagePlanList")
    suspend fun getStagePlanList(): ComResp<AIStagePlan>

    /**
     * id is a Long and majorType a String. Both are always sent.
     */
    @GET("schoolInfo/getUniversityDetail")
    suspend fun getUniversityDetail(
        @Query("id") id: Long,
        @Query("majorType") majorType: String
    ): ComResp<SchoolDetailsBean>

    /**
     * Posts a SchoolFilterParam body, the same type universityQueryParam returns, so a fetched
     * filter can be edited and posted back.
     */
    @POST("schoolInfo/getUniversityList")
    suspend fun getUniversityList(@Body param: SchoolFilterParam): ComResp<List<SchoolBean>>

    /**
     * sourceType is a required Int, and the result is a bare Int.
     */
    @GET("aianswer/getUserAiAnswerCnt")
    suspend fun getUserAiAnswerCnt(@Query("sourceType") sourceType: Int): ComResp<Int>

    /**
     * Returns the AISchoolInfo that setUserTargetSchool posts.
     */
    @GET("aianswer/getUserTargetSchool")
    suspend fun getUserTargetSchool(): ComResp<AISchoolInfo>

    /**
     * Takes no parameters and returns a bare String.
     */
    @GET("xzpg/getWechatUrl")
    suspend fun getWechatUrl(): ComResp<String>

    /**
     * stageIndex and weekStart are both required. For example, stageIndex=1 and weekStart=w give
     * ?stageIndex=1&weekStart=w.
     */
    @GET("aidx/getWeekPlan")
    suspend fun getWeekPlan(
        @Query("stageIndex") stageIndex: Int,
        @Query("weekStart") weekStart: String
    ): ComResp<AidxWeekVo>

    /**
     * The Kotlin parameter fileId is sent under the key weekReportId.
     */
    @GET("studyreport/weekReport")
    suspend fun getWeekReport(@Query("weekReportId") fileId: String): ComResp<WeekReportV2>

    /**
     * The Map of String to Any body is given JvmSuppressWildcards so Retrofit does not see a
     * wildcard value type. The reply is a bare Int.
     */
    @JvmSuppressWildcards
    @POST("aidx/habitFlagReset")
    suspend fun habitFlagReset(@Body map: Map<String, Any?>): ComResp<Int>

    /**
     * historyId is always sent. userId defaults to null and is then omitted. When given, it is
     * sent under the lowercase key userid.
     */
    @GET("ques/v5460/history/detail")
    suspend fun historyPaper(
        @Query("historyId") historyId: Int,
        @Query("userid") userId: Int? = null
    ): ComResp<PaperDetail>

    /**
     * subject and offset are required, and limit defaults to 10.
     */
    @GET("aiedu/ques/history/pageList")
    suspend fun historyQues(
        @Query("subject") subject: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 10
    ): ComResp<HistoryQuesBean>

    /**
     * historyId is nullable. A null leaves the pair out of the URL.
     */
    @GET("aiedu/ques/history/paper")
    suspend fun historyQuesDetails(@Query("historyId") historyId: Int?): ComResp<QuesTaskPaper>

    /**
     * Takes no parameters and returns a HomeTopBanner.
     */
    @GET("home/hometop")
    suspend fun homeTop(): ComResp<HomeTopBanner>

    /**
     * Only entryType is non-null. Every null among id, sourceType, quesId and initMsgId is
     * dropped, so a call with just entryType=2 sends ?entryType=2.
     */
    @GET("aianswer/initAiAnswerHistory")
    suspend fun initAiAnswerHistory(
        @Query("id") id: Int?,
        @Query("sourceType") sourceType: Int?,
        @Query("quesId") quesId: Long?,
        @Query("initMsgId") initMsgId: Int?,
        @Query("entryType") entryType: Int
    ): ComResp<AiAnswerHistoryVo>

    /**
     * The Boolean is sent as enableThinking=true or enableThinking=false next to historyId.
     */
    @GET("aianswer/initEnableThinking")
    suspend fun initEnableThinking(
        @Query("historyId") historyId: Int,
        @Query("enableThinking") enableThinking: Boolean
    ): ComResp<Any>

    /**
     * knowSpecialId is always sent. quesCnt and storeType are omitted when null.
     */
    @GET("ques/v5460/practice/random/knowspecial")
    suspend fun knowSpecialPaper(
        @Query("knowSpecialId") knowSpecialId: String,
        @Query("quesCnt") quesCnt: Int?,
        @Query("storeType") storeType: Int?
    ): ComResp<PaperDetail>

    /**
     * Takes the same knowSpecialId as knowSpecialPaper plus a subjectId string, and returns a
     * String.
     */
    @GET("ques/v5460/practice/random/knowspecialCheck")
    suspend fun knowSpecialPaperCheck(
        @Query("knowSpecialId") knowSpecialId: String,
        @Query("subjectId") subjectId: String
    ): ComResp<String>

    /**
     * Takes no parameters and returns a StudyLastRecordBean.
     */
    @GET("course/lastSectionRecord")
    suspend fun lastSectionRecord(): ComResp<StudyLastRecordBean>

    /**
     * Uses the same Map of String to Int body form as deleteQuesComment, on a different path.
     */
    @POST("ques/comment/like")
    suspend fun likeQuesComment(@Body body: Map<String, Int?>): ComResp<Any>

    /**
     * Takes no parameters and returns a plain list of String.
     */
    @GET("schoolInfo/getMajors")
    suspend fun majors(): ComResp<List<String>>

    /**
     * Same paging parameters and CoinDetails result as coinDetail, but a different path.
     */
    @GET("ecom/dsb/changeDetail")
    suspend fun mbaCoinDetail(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): ComResp<CoinDetails>

    /**
     * offset and limit are both required, and the one-hour stale header is attached.
     */
    @GET("ecom/pageOrderList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun mineOrder(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): ComResp<MineOrderResp>

    /**
     * The Kotlin parameter subject is sent under the key subjectId.
     */
    @GET("ques/v5460/error/statisErrorKnowSpecial")
    suspend fun mineWrongKnowledge(@Query("subjectId") subject: String): ComResp<MineWrongKnowledgeResp>

    /**
     * Same subjectId mapping as mineWrongKnowledge, but the result is a MineWrongSummary.
     */
    @GET("ques/v5460/error/homeErrorKnowSpecial")
    suspend fun mineWrongSummary(@Query("subjectId") subject: String): ComResp<MineWrongSummary>

    /**
     * Takes no parameters and returns a NewFlag.
     */
    @GET("common/getNewFlag")
    suspend fun newFlag(): ComResp<NewFlag>

    /**
     * Every filter defaults to null and is dropped when omitted. Array filters repeat their key
     * once per element. majors is a single string here, unlike the arrays. limit defaults to
     * Int.MAX_VALUE, so a call with no arguments sends only ?limit=2147483647&offset=0.
     */
    @GET("schoolInfo/getListV5290")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun newSchoolList(
        @Query("regionCode") regionCode: Array<String>? = null,
        @Query("itemCategorys") itemCategorys: Array<String>? = null,
        @Query("majors") majors: String? = null,
        @Query("natures") nature: Array<String>? = null,
        @Query("adjustFlag") adjustFlag: Boolean? = null,
        @Query("earlyInterviewFlag") earlyInterviewFlag: Boolean? = null,
        @Query("tuitionCategorys") tuitionCategorys: Array<Int>? = null,
        @Query("scoreCategorys") scoreCategorys: Array<String>? = null,
        @Query("limit") size: Int = Int.MAX_VALUE,
        @Query("offset") offset: Int = 0
    ): ComResp<List<SchoolBean>>

    /**
     * The path ends in a question mark and takes no parameters. The one-hour stale header is
     * attached.
     */
    @GET("information/type?")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun newsType(): ComResp<List<NewsType>>

    /**
     * imageUrl is URL-encoded as one query value, and the result is an OCRConvertPositionBean.
     */
    @GET("ques/v5460/ocrConvertPosition")
    suspend fun ocrConvertPosition(@Query("imageUrl") imageUrl: String): ComResp<OCRConvertPositionBean>

    /**
     * Shares its path with quesPhotoOCR. Here subjectId is optional and dropped when null, and no
     * quesId is sent.
     */
    @GET("ques/v5460/ocrConvertText")
    suspend fun ocrConvertText(
        @Query("imageUrl") imageUrl: String,
        @Query("subjectId") subjectId: Int? = null
    ): ComResp<List<String>>

    /**
     * packageId is sent as a query pair, and the result is a list of Addition.
     */
    @GET("course/package/additionList")
    suspend fun packageAdditions(@Query("packageId") packageId: String): ComResp<List<Addition>>

    /**
     * Uses the same packageId query as packageAdditions but returns a PackageIncludeCourse.
     */
    @GET("course/package/courseList")
    suspend fun packageChildren(@Query("packageId") packageId: String): ComResp<PackageIncludeCourse>

    /**
     * Posts to the same path shape as commentCourse, with the course segment fixed to 0, and sends
     * a PackageCommentReq body instead of a CommentReq.
     */
    @POST("course/0/comments")
    suspend fun packageComment(@Body commentReq: PackageCommentReq): ComResp<Any>

    /**
     * Returns the same ClassComment type as loadCourseComment, paged by limit and offset, but
     * selected by packageRole.
     */
    @GET("course/comment/list")
    suspend fun packageComments(
        @Query("packageRole") packageRole: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): ComResp<ClassComment>

    /**
     * packageId is a query pair, and the result is a PackageCourseDetail.
     */
    @GET("course/package/detail")
    suspend fun packageDetails(@Query("packageId") packageId: String): ComResp<PackageCourseDetail>

    /**
     * Overloaded with the method below. This version takes one paperId string and carries the
     * one-hour stale header.
     */
    @GET("paper/printPaper")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun paperPrintPreview(@Query("paperId") paperId: String): ComResp<PaperPrint>

    /**
     * Overload of paperPrintPreview chosen when the argument is an Array of String. Each id
     * becomes its own quesIdList pair, and no cache header is sent.
     */
    @GET("ques/printQues")
    suspend fun paperPrintPreview(@Query("quesIdList") ids: Array<String>): ComResp<PaperPrint>

    /**
     * subject is a String query pair, and the result is a list of PaperStore.
     */
    @GET("paper/store/list")
    suspend fun paperStoreList(@Query("subject") subject: String): ComResp<List<PaperStore>>

    /**
     * Shares the user info path with userProfile, but uses PATCH with a ProfileX body, while the
     * GET returns a Profile.
     */
    @PATCH("user/info")
    suspend fun patchProfile(@Body profile: ProfileX): ComResp<Any>

    /**
     * subjectId is a required Int, and the result is a bare Long.
     */
    @GET("xzpg/pgCheckLastTime")
    suspend fun pgCheckLastTime(@Query("subjectId") subject: Int): ComResp<Long>

    /**
     * A bodiless POST with sectionId as a query pair. The outcome is a Boolean.
     */
    @POST("course/handouts/finish")
    suspend fun planHandoutsFinish(@Query("sectionId") sectionId: String): ComResp<Boolean>

    /**
     * Takes no parameters and returns a list of Province, with the one-hour stale header attached.
     */
    @GET("common/listProvince")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun provinces(): ComResp<List<Province>>

    /**
     * The literal numbers in the path are fixed parts of the URL. subjectId is a String query
     * pair.
     */
    @GET("ques/v5460/5490/banner/list")
    suspend fun quesBankBanner(@Query("subjectId") subjectId: String): ComResp<QuesTopBean>

    /**
     * Pages by size and current instead of offset and limit. quesId is nullable and dropped when
     * null.
     */
    @GET("ques/comment/getList")
    suspend fun quesCommentList(
        @Query("quesId") quesId: Int?,
        @Query("size") size: Int,
        @Query("current") current: Int
    ): ComResp<QuestionCommentBean>

    /**
     * Shares the RequestQuesSettingBody body type with quesSettingSpecialTree and saveQuesSetting.
     */
    @POST("ques/v5460/configKnowSpecial/difficultyList")
    suspend fun quesDifficulty(@Body body: RequestQuesSettingBody): ComResp<List<Difficulty>>

    /**
     * The List of Int repeats its key per element, so [1, 2] gives
     * historySourceList=1&historySourceList=2. size defaults to 20 and is sent as limit=20.
     */
    @GET("ques/v5460/history/pageList5160")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun quesHistory(
        @Query("subjectId") subject: String,
        @Query("offset") offset: Int,
        @Query("aipgFlag") aipgFlag: Boolean,
        @Query("historySourceList") recordFlag: List<Int>,
        @Query("limit") size: Int = 20
    ): ComResp<QuesHistoryResp>

    /**
     * subjectId is a String query pair, and the result is a list of QuesHistorySourceBean.
     */
    @GET("ques/v5460/historySourceDictList")
    suspend fun quesHistorySourceDictList(@Query("subjectId") subjectId: String): ComResp<List<QuesHistorySourceBean>>

    /**
     * Takes no parameters and returns a QuesLooperBean.
     */
    @GET("ques/v5460/loopShow")
    suspend fun quesLoopShow(): ComResp<QuesLooperBean>

    /**
     * Shares its path with ocrConvertText, but subjectId is a non-null Long and quesId is
     * required, so all three pairs are always sent.
     */
    @GET("ques/v5460/ocrConvertText")
    suspend fun quesPhotoOCR(
        @Query("subjectId") subject: Long,
        @Query("quesId") quesId: Int,
        @Query("imageUrl") imgUrl: String
    ): ComResp<List<String>>

    /**
     * subjectId is nullable. A null sends no query string.
     */
    @GET("ques/v5460/configKnowSpecial/detail")
    suspend fun quesSetting(@Query("subjectId") subjectId: Int?): ComResp<QuesSettingBean>

    /**
     * Posts the same RequestQuesSettingBody body type as quesDifficulty, and returns a
     * KnowSpecialTree.
     */
    @POST("ques/v5460/configKnowSpecial/specialTree")
    suspend fun quesSettingSpecialTree(@Body body: RequestQuesSettingBody): ComResp<KnowSpecialTree>

    /**
     * quesId fills the path segment here, while quesCourse sends its id as a query pair. Both
     * return a list of QuesVideo.
     */
    @GET("ques/{quesId}/course")
    suspend fun quesVideo(@Path("quesId") quesId: String): ComResp<List<QuesVideo>>

    /**
     * Takes no parameters and returns a Boolean.
     */
    @GET("aidx/reStudyAidxUser")
    suspend fun reStudyAidxUser(): ComResp<Boolean>

    /**
     * JvmSuppressWildcards keeps the Map of String to Any body free of wildcards so Retrofit
     * accepts it.
     */
    @JvmSuppressWildcards
    @POST("aidx/rearrangeToday")
    suspend fun rearrangeToday(@Body map: Map<String, Any>): ComResp<Any>

    /**
     * Takes no parameters, and the reply carries no typed payload.
     */
    @GET("aidx/rearrangeTodayClear")
    suspend fun rearrangeTodayClear(): ComResp<Any>

    /**
     * Takes no parameters and returns a plain list of Int.
     */
    @GET("aidx/rearrangeTodaySubjectList")
    suspend fun rearrangeTodaySubjectList(): ComResp<List<Int>>

    /**
     * Takes no parameters and returns a list of RecentHistory, with the one-hour stale header
     * attached.
     */
    @GET("course/record/history")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun recentHistory(): ComResp<List<RecentHistory>>

    /**
     * knowSpecialId is a required Long, and the result is a Boolean.
     */
    @GET("studydegree/5540/refreshAnalysisAi")
    suspend fun refreshAnalysisAi(@Query("knowSpecialId") knowSpecialId: Long): ComResp<Boolean>

    /**
     * Takes no parameters, and the reply carries no typed payload.
     */
    @GET("aidx/regenerateAidxPlan")
    suspend fun regenerateAidxPlan(): ComResp<Any>

    /**
     * sectionId is nullable. A null sends no query string, and the result is a String.
     */
    @GET("ques/v5460/repeatSectionHomework")
    suspend fun repeatSectionHomework(@Query("sectionId") sectionId: Long?): ComResp<String>

    /**
     * Serializes the whole event list as one JSON array body.
     */
    @POST("common/im/uploadMsgLog")
    suspend fun reportMsgEvent(@Body eventList: List<MsgEvent>): ComResp<Any>

    /**
     * Takes no parameters, and the reply carries no typed payload.
     */
    @GET("aidx/resetStage")
    suspend fun resetStage(): ComResp<Any>

    /**
     * historyId is a required Int, and the result is a Boolean.
     */
    @GET("aianswer/retryChoiceSchoolAIAnalysis")
    suspend fun retryChoiceSchoolAIAnalysis(@Query("historyId") historyId: Int): ComResp<Boolean>

    /**
     * The Map of String to Any body carries JvmSuppressWildcards so its generated Java type has no
     * wildcard.
     */
    @JvmSuppressWildcards
    @POST("ques/v5460/saveQuesErrorReason")
    suspend fun saveQuesErrorReason(@Body map: Map<String, Any>): ComResp<Boolean>

    /**
     * Posts the same RequestQuesSettingBody type as quesDifficulty and returns a Boolean.
     */
    @POST("ques/v5460/configKnowSpecial/save")
    suspend fun saveQuesSetting(@Body body: RequestQuesSettingBody): ComResp<Boolean>

    /**
     * playId is a required Long, and the result is a bare String.
     */
    @GET("vod/scanPlayVideo")
    suspend fun scanPlayVideo(@Query("playId") playId: Long): ComResp<String>

    /**
     * Returns the same CourseBanner element type as courseBanner and dsbBanner.
     */
    @GET("schoolInfo/banner")
    suspend fun schoolBanner(): ComResp<List<CourseBanner>>

    /**
     * The Kotlin parameter majors is sent under the key major, and size is sent as limit. With no
     * arguments, the call sends only ?limit=2147483647&offset=0.
     */
    @GET("schoolInfo/collectList")
    suspend fun schoolCollectList(
        @Query("major") majors: String? = null,
        @Query("limit") size: Int = Int.MAX_VALUE,
        @Query("offset") offset: Int = 0
    ): ComResp<SchoolPageBean>

    /**
     * Takes the same optional major filter as schoolCollectList, but returns a plain list of
     * SchoolItem without paging.
     */
    @GET("schoolInfo/collectList5390")
    suspend fun schoolCollectList5390(@Query("major") majors: String? = null): ComResp<List<SchoolItem>>

    /**
     * Unlike newSchoolList, limit and offset have no defaults here, so every call must choose a
     * page. The nullable filters are dropped when null, and arrays repeat their key per element.
     */
    @GET("schoolInfo/getList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun schoolList(
        @Query("keyword") keyword: String? = null,
        @Query("regionCode") regionCode: Array<String>? = null,
        @Query("itemCategorys") itemCategorys: Array<String>? = null,
        @Query("majors") majors: Array<String>? = null,
        @Query("natures") nature: Array<String>? = null,
        @Query("adjustFlag") adjustFlag: Boolean? = null,
        @Query("earlyInterviewFlag") earlyInterviewFlag: Boolean? = null,
        @Query("limit") size: Int,
        @Query("offset") offset: Int
    ): ComResp<SchoolResp>

    /**
     * Serializes SearchPhotoSo as the body and returns a QuesSearchPhotoResult.
     */
    @POST("ques/searchPhoto55140")
    suspend fun searchPhoto(@Body req: SearchPhotoSo): ComResp<QuesSearchPhotoResult>

    /**
     * The Map of String to String body needs no wildcard annotation, because String is final.
     */
    @POST("ques/v5460/searchQuesByAnswer")
    suspend fun searchQuesByAnswer(@Body map: Map<String, String>): ComResp<Boolean>

    /**
     * Serializes AiAnswerQuesSearchSo and returns a bare Int.
     */
    @POST("aianswer/searchQuesList")
    suspend fun searchQuesList(@Body so: AiAnswerQuesSearchSo): ComResp<Int>

    /**
     * Kotlin names differ from the keys. itemCategorys is sent as projectTypeSingle and majors as
     * majorType, and each is dropped when null.
     */
    @GET("schoolInfo/searchV5390")
    suspend fun searchSchool(
        @Query("keyword") keyword: String? = null,
        @Query("projectTypeSingle") itemCategorys: String? = null,
        @Query("majorType") majors: String? = null
    ): ComResp<List<SchoolItem>>

    /**
     * keyword is optional. A call without it sends no query string. The one-hour stale header is
     * attached.
     */
    @GET("schoolInfo/search")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun searchSchoolList(@Query("keyword") keyword: String? = null): ComResp<List<AcademyInfoBean>>

    /**
     * Serializes AiAnswerAskSo and returns a bare Int.
     */
    @POST("aianswer/sendAiAsk")
    suspend fun sendAiAsk(@Body so: AiAnswerAskSo): ComResp<Int>

    /**
     * Takes no parameters and returns a list of ServiceQrCode.
     */
    @GET("ques/getAskUsConfigList")
    suspend fun serviceQrCode(): ComResp<List<ServiceQrCode>>

    /**
     * Posts an AISchoolInfo, the same type getUserTargetSchool returns, and gets an Int back.
     */
    @POST("aianswer/setUserTargetSchool")
    suspend fun setUserTargetSchool(@Body info: AISchoolInfo): ComResp<Int>

    /**
     * Pages by current and size. size is a Long defaulting to 20, so monthStart=m with current=1
     * gives ?monthStart=m&current=1&size=20.
     */
    @GET("share/shareRegisterUserPage")
    suspend fun shareRegisterUserPage(
        @Query("monthStart") monthStart: String,
        @Query("current") current: Int,
        @Query("size") size: Long = 20L
    ): ComResp<ShareRegisterUserPageList>

    /**
     * A GET returning a Boolean, with no parameters.
     */
    @GET("home/calendar/putaway")
    suspend fun showCalendar(): ComResp<Boolean>

    /**
     * A GET returning a Boolean, on a different path from checkShowScoreMarkDialog.
     */
    @GET("home/scoreMarkDialogFinish")
    suspend fun showScoreMarkDialog(): ComResp<Boolean>

    /**
     * The id string is sent as a query pair, and the result is a Boolean.
     */
    @GET("aidx/skipSpecialTask")
    suspend fun skipSpecialTask(@Query("id") id: String?): ComResp<Boolean>

    /**
     * subjectId is a String query pair, and the result is a KnowSpecialTree.
     */
    @GET("ques/v5460/practice/specialTree")
    suspend fun specialTree(@Query("subjectId") subjectId: String): ComResp<KnowSpecialTree>

    /**
     * subjectId is nullable and dropped when null, so a call without it asks with no subject
     * filter.
     */
    @GET("dx/ssb/commentList")
    suspend fun ssb1v1CommentList(@Query("subjectId") subjectId: Int?): ComResp<List<SSBComment>>

    /**
     * Takes no parameters and returns a list of Subject.
     */
    @GET("dx/ssb/subject")
    suspend fun ssb1v1Subject(): ComResp<List<Subject>>

    /**
     * Takes no parameters and returns an SSBArchive.
     */
    @GET("dx/ssb/archive")
    suspend fun ssbArchive(): ComResp<SSBArchive>

    /**
     * Takes no parameters and returns a list of SSBPG.
     */
    @GET("dx/ssb/pigaiList")
    suspend fun ssbCorrect(): ComResp<List<SSBPG>>

    /**
     * Takes no parameters and returns a list of SSBDX.
     */
    @GET("dx/ssb/dxClassList")
    suspend fun ssbDX(): ComResp<List<SSBDX>>

    /**
     * Takes no parameters and returns an SSBUserInfo.
     */
    @GET("dx/ssb/userinfo")
    suspend fun ssbUserInfo(): ComResp<SSBUserInfo>

    /**
     * subjectId is nullable. A null sends no query string.
     */
    @GET("studydegree/5540/weekreport")
    suspend fun studyDegreeWeekReport(@Query("subjectId") subjectId: Int?): ComResp<StudyDegreeWeekReportBean>

    /**
     * filterFlag is a required Int, and the one-hour stale header is attached.
     */
    @GET("ques/subject/getList")
    @Headers("Mba-Http-Cache-Stale-Second:3600")
    suspend fun subject(@Query("filterFlag") filterFlag: Int): ComResp<List<Subject>>

    /**
     * Posts an AIBackgroundSurvey, the type getChoiceSurvey returns, and gets a Boolean back.
     */
    @POST("aianswer/submitChoiceSurveyAnswer")
    suspend fun submitChoiceSurveyAnswer(@Body surveyVo: AIBackgroundSurvey): ComResp<Boolean>

    /**
     * A GET carrying the Long pgTaskId. The result is a Boolean.
     */
    @GET("xzpg/submitPgTask")
    suspend fun submitPgTask(@Query("pgTaskId") pgTaskId: Long): ComResp<Boolean>

    /**
     * Takes no parameters and returns a SubscribeResult, the same type subscribeRemind returns.
     */
    @GET("xzpg/subscribePgNotify")
    suspend fun subscribePgNotify(): ComResp<SubscribeResult>

    /**
     * A bodiless POST whose courseId and Boolean subscribeRemind both travel as query pairs.
     */
    @POST("course/subscribeRemind")
    suspend fun subscribeRemind(
        @Query("courseId") courseId: String,
        @Query("subscribeRemind") subscribeRemind: Boolean
    ): ComResp<SubscribeResult>

    /**
     * stageIndex is a required Int, and the result is a Boolean.
     */
    @GET("aidx/syncAiSummary")
    suspend fun syncAiSummary(@Query("stageIndex") stageIndex: Int): ComResp<Boolean>

    /**
     * taskId is a required Int, and the result is a GameTaskQuesBean.
     */
    @GET("aiedu/gate/task/ques")
    suspend fun taskQues(@Query("taskId") taskId: Int): ComResp<GameTaskQuesBean>

    /**
     * The body is an invariant HashMap of String to String, so no wildcard annotation is needed.
     */
    @POST("course/myCourse/top")
    suspend fun topMineCourse(@Body reqMap: HashMap<String, String>): ComResp<Any>

    /**
     * pgTaskId is a Long query pair, and the result is a TopicInfo.
     */
    @GET("xzpg/taskInfo")
    suspend fun topicDetails(@Query("pgTaskId") pgTaskId: Long): ComResp<TopicInfo>

    /**
     * The word is URL-encoded as one query value, and the result is a TranslateBean.
     */
    @GET("ques/translate")
    suspend fun translate(@Query("word") word: String): ComResp<TranslateBean>

    /**
     * Takes no parameters and returns a QuickFilterParam.
     */
    @GET("schoolInfo/universityFastParam")
    suspend fun universityFastParam(): ComResp<QuickFilterParam>

    /**
     * Returns a SchoolFilterParam, the same type getUniversityList accepts as its body.
     */
    @GET("schoolInfo/universityQueryParam")
    suspend fun universityQueryParam(): ComResp<SchoolFilterParam>

    /**
     * Serializes a SchoolFormItem as the body and returns a Boolean.
     */
    @POST("aianswer/updateChoiceSchoolQues")
    suspend fun updateChoiceSchoolQues(@Body item: SchoolFormItem): ComResp<Boolean>

    /**
     * The Map of String to String body is sent as-is, and the result is a Boolean.
     */
    @POST("noAuth/asa/saveHuaweiAd")
    suspend fun uploadHuaWeiAppMarket(@Body map: Map<String, String>): ComResp<Boolean>

    /**
     * The Map of String to Any body carries JvmSuppressWildcards so Retrofit does not reject a
     * wildcard value type.
     */
    @JvmSuppressWildcards
    @POST("ques/v5460/uploadQues")
    suspend fun uploadQues(@Body map: Map<String, Any>): ComResp<Boolean>

    /**
     * Takes no parameters and returns a list of WeekScheduleBean.
     */
    @GET("dx/mission/weekSchedule/list")
    suspend fun weekScheduleList(): ComResp<List<WeekScheduleBean>>

    /**
     * weekStart is passed through as a string, and the result is a bare String.
     */
    @GET("dx/mission/weekSchedule/genTable")
    suspend fun weekScheduleTable(@Query("weekStart") weekStart: String): ComResp<String>
}
