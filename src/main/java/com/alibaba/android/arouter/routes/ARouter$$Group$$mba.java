/*
 * Registers the activity destinations of the "mba" route group into a path-to-metadata map
 * supplied by the ARouter framework. The only entry point is loadInto. The caller passes in its
 * route table, and each statement adds one entry keyed by a path string. Each value bundles the
 * destination activity class, a path, the group name, and fixed priority and extra fields. The
 * class keeps no state of its own, so a call has no effect beyond the writes into the map it is
 * given.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity;
import com.elrelio.logic.module.ai.ui.SelectSchoolReportActivity;
import com.elrelio.logic.module.common.ui.BrowserActivity;
import com.elrelio.logic.module.common.ui.MainActivity;
import com.elrelio.logic.module.common.ui.ScanActivity;
import com.elrelio.logic.module.correct.ui.CorrectListActivity;
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity;
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity;
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity;
import com.elrelio.logic.module.course.new_course.ui.TrySeeCourseActivity;
import com.elrelio.logic.module.course.ui.BuySuccessActivity;
import com.elrelio.logic.module.course.ui.CoursePackageActivity;
import com.elrelio.logic.module.course.ui.CourseTopicActivity;
import com.elrelio.logic.module.course.ui.RecentHistoryActivity;
import com.elrelio.logic.module.course.ui.RecentLiveActivity;
import com.elrelio.logic.module.course.ui.SearchActivity;
import com.elrelio.logic.module.course.ui.WithoutPlayerActivity;
import com.elrelio.logic.module.course.ui.mission_center.MissionCenterActivity;
import com.elrelio.logic.module.discover.ui.DailyReadingActivity;
import com.elrelio.logic.module.discover.ui.DailyReadingDetailActivity;
import com.elrelio.logic.module.discover.ui.DailyWordActivity;
import com.elrelio.logic.module.discover.ui.DailyWordDetailActivity;
import com.elrelio.logic.module.discover.ui.InformationActivity;
import com.elrelio.logic.module.discover.ui.SchoolActivity;
import com.elrelio.logic.module.discover.ui.SchoolCollectActivity;
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePlayerActivity;
import com.elrelio.logic.module.login.ui.AuthorActivity;
import com.elrelio.logic.module.login.ui.BindActivity;
import com.elrelio.logic.module.login.ui.PhoneLoginActivity;
import com.elrelio.logic.module.mine.ui.AboutActivity;
import com.elrelio.logic.module.mine.ui.AddEditActivity;
import com.elrelio.logic.module.mine.ui.AddManagerActivity;
import com.elrelio.logic.module.mine.ui.ChangeOrderAddressActivity;
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity;
import com.elrelio.logic.module.mine.ui.InviteFriendActivity;
import com.elrelio.logic.module.mine.ui.MbaMallActivity;
import com.elrelio.logic.module.mine.ui.MbaMallDetailsActivity;
import com.elrelio.logic.module.mine.ui.MineCollectQuesActivity;
import com.elrelio.logic.module.mine.ui.MineCouponActivity;
import com.elrelio.logic.module.mine.ui.MineCourseRouterActivity;
import com.elrelio.logic.module.mine.ui.MineExchangeActivity;
import com.elrelio.logic.module.mine.ui.MineOrderActivity;
import com.elrelio.logic.module.mine.ui.MineOrderDetailActivity;
import com.elrelio.logic.module.mine.ui.MineSettingActivity;
import com.elrelio.logic.module.mine.ui.MineWrongQuesActivity;
import com.elrelio.logic.module.mine.ui.MsgFlowActivity;
import com.elrelio.logic.module.mine.ui.MsgPushSettingActivity;
import com.elrelio.logic.module.mine.ui.OrderActivity;
import com.elrelio.logic.module.mine.ui.PlusCenterActivity;
import com.elrelio.logic.module.mine.ui.ReminderActivity;
import com.elrelio.logic.module.mine.ui.StudyReminderActivity;
import com.elrelio.logic.module.mine.ui.SubscribeServiceActivity;
import com.elrelio.logic.module.mine.ui.UserAccountActivity;
import com.elrelio.logic.module.mine.ui.UserCenterActivity;
import com.elrelio.logic.module.mine.ui.UserSchoolActivity;
import com.elrelio.logic.module.mine.ui.UserVoluntaryTargetsActivity;
import com.elrelio.logic.module.mine.ui.WeekReportActivity;
import com.elrelio.logic.module.question.ui.CorrectingActivity;
import com.elrelio.logic.module.question.ui.ExamReportActivity;
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity;
import com.elrelio.logic.module.question.ui.QuesFeedBackActivity;
import com.elrelio.logic.module.question.ui.QuesHistoryActivity;
import com.elrelio.logic.module.question.ui.QuesPicSearchActivity;
import com.elrelio.logic.module.question.ui.QuesSearchActivity;
import com.elrelio.logic.module.question.ui.ScanAnswerSheetActivity;
import com.elrelio.logic.module.question_v2.ui.AIStudyWeekReportActivity;
import com.elrelio.logic.module.question_v2.ui.DetailsKnowledgeActivity;
import com.elrelio.logic.module.question_v2.ui.QuesPhotoRecognitionActivity;
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity;
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity;
import com.elrelio.logic.module.question_v2.view.GradingResultActivity;
import com.elrelio.logic.module.roomkit.page.InteractClassRoomActivity;
import com.elrelio.logic.module.study.ui.AIClassStudyActivity;
import com.elrelio.logic.module.study.ui.InsistRankingActivity;
import com.elrelio.logic.module.study.ui.LearningReportActivity;
import com.elrelio.logic.module.study.ui.LessonPlanPlanActivity;
import com.elrelio.logic.module.study.ui.MorePlanListActivity;
import com.elrelio.logic.module.study.ui.PlanDetailActivity;
import com.elrelio.logic.module.study.ui.PlanPlayerActivity;
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity;
import com.elrelio.logic.sys.router.BindWechatIdRouterActivity;
import com.elrelio.logic.sys.router.CrmKeyRouterActivity;
import com.elrelio.logic.sys.router.OpenMiniProgramRouterActivity;
import com.elrelio.logic.sys.router.WechatCustomerRouterActivity;

import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity;
import com.elrelio.logic.module.mine.ui.WeChatConsultActivity;
import com.elrelio.logic.module.mine.ui.HelpAndFeedbackActivity;
import com.elrelio.logic.module.question.ui.PaperPrintPreviewActivity;
import com.elrelio.logic.module.question.ui.QuesExamActivity;
import com.elrelio.logic.module.study.ui.InsistStudyReportActivity;
import com.elrelio.logic.module.study.ui.StudyOptionTaskActivity;
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePurchaseActivity;

import java.util.Map;

/**
 * Implementing IRouteGroup lets the router use this class as the loader for one group. It has no
 * fields, so any instance behaves the same, and calling loadInto again on a fresh map yields the
 * same 100 entries.
 */
public class ARouter$$Group$$mba implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps a capital I, but the path stored inside the RouteMeta is all lowercase. A
    // lookup against the map must use the key exactly as written, while code reading the RouteMeta
    // path sees "/mba/insist_study_rank". Keys are listed in ASCII order, which is why this
    // uppercase-led key comes before "/mba/about".
    atlas.put("/mba/Insist_study_rank", RouteMeta.build(RouteType.ACTIVITY, InsistRankingActivity.class, "/mba/insist_study_rank", "mba", null, -1, Integer.MIN_VALUE));
    // RouteMeta.build takes, in order, the route type, the destination class, the path, the group,
    // a map of parameter names to types, a priority and an extra int. Every entry here passes null
    // for the parameter map, -1 for priority and Integer.MIN_VALUE for extra. As a result, routes
    // in this group differ only in key, class and path.
    atlas.put("/mba/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/mba/about", "mba", null, -1, Integer.MIN_VALUE));
    // Paths are not derived from class names: "account_binded" leads to BindActivity. When
    // changing a route, locate it by the class it names rather than guessing from the path text.
    atlas.put("/mba/account_binded", RouteMeta.build(RouteType.ACTIVITY, BindActivity.class, "/mba/account_binded", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/account_manager", RouteMeta.build(RouteType.ACTIVITY, UserAccountActivity.class, "/mba/account_manager", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/address_edit", RouteMeta.build(RouteType.ACTIVITY, AddEditActivity.class, "/mba/address_edit", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/address_manager", RouteMeta.build(RouteType.ACTIVITY, AddManagerActivity.class, "/mba/address_manager", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ai_class_plan", RouteMeta.build(RouteType.ACTIVITY, AIClassStudyActivity.class, "/mba/ai_class_plan", "mba", null, -1, Integer.MIN_VALUE));
    // "/mba/ai_qa_home" opens SessionShellActivity, another case where the key and the class name
    // share no words.
    atlas.put("/mba/ai_qa_home", RouteMeta.build(RouteType.ACTIVITY, SessionShellActivity.class, "/mba/ai_qa_home", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ai_sc_analyze_report", RouteMeta.build(RouteType.ACTIVITY, SelectSchoolReportActivity.class, "/mba/ai_sc_analyze_report", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/aspiration_target", RouteMeta.build(RouteType.ACTIVITY, UserVoluntaryTargetsActivity.class, "/mba/aspiration_target", "mba", null, -1, Integer.MIN_VALUE));
    // The fourth argument "mba" is repeated on every line and equals the first segment of every
    // key. An entry whose key began with a different segment would still be written into this map,
    // but its group field and path would disagree.
    atlas.put("/mba/auth_wechat_bind_user", RouteMeta.build(RouteType.ACTIVITY, BindWechatIdRouterActivity.class, "/mba/auth_wechat_bind_user", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/bind_wechat_service", RouteMeta.build(RouteType.ACTIVITY, SubscribeServiceActivity.class, "/mba/bind_wechat_service", "mba", null, -1, Integer.MIN_VALUE));
    // This is the second key that keeps an uppercase letter ("explanatoryVideo") while the stored
    // path is folded to "explanatoryvideo". It also shows that keys may span more than two
    // segments.
    atlas.put("/mba/book/explanatoryVideo", RouteMeta.build(RouteType.ACTIVITY, WithoutPlayerActivity.class, "/mba/book/explanatoryvideo", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/buy_success", RouteMeta.build(RouteType.ACTIVITY, BuySuccessActivity.class, "/mba/buy_success", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/correction", RouteMeta.build(RouteType.ACTIVITY, CorrectingActivity.class, "/mba/correction", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/course_pay", RouteMeta.build(RouteType.ACTIVITY, OrderActivity.class, "/mba/course_pay", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/course_plan_preview", RouteMeta.build(RouteType.ACTIVITY, LessonPlanPlanActivity.class, "/mba/course_plan_preview", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/course_try_see", RouteMeta.build(RouteType.ACTIVITY, TrySeeCourseActivity.class, "/mba/course_try_see", "mba", null, -1, Integer.MIN_VALUE));
    // This is the third case-folded pair: the key ends in "wechatUrl" and the stored path in
    // "wechaturl". Callers must spell the key with the capital U for the map lookup to hit.
    atlas.put("/mba/crm_exchange_wechatUrl", RouteMeta.build(RouteType.ACTIVITY, CrmKeyRouterActivity.class, "/mba/crm_exchange_wechaturl", "mba", null, -1, Integer.MIN_VALUE));
    // "daily_practice" and "daily_practice_detail" lead to the DailyReading classes, not to
    // classes named after practice.
    atlas.put("/mba/daily_practice", RouteMeta.build(RouteType.ACTIVITY, DailyReadingActivity.class, "/mba/daily_practice", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/daily_practice_detail", RouteMeta.build(RouteType.ACTIVITY, DailyReadingDetailActivity.class, "/mba/daily_practice_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/daily_word", RouteMeta.build(RouteType.ACTIVITY, DailyWordActivity.class, "/mba/daily_word", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/daily_word_detail", RouteMeta.build(RouteType.ACTIVITY, DailyWordDetailActivity.class, "/mba/daily_word_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/download_manager", RouteMeta.build(RouteType.ACTIVITY, DownloadManagerActivity.class, "/mba/download_manager", "mba", null, -1, Integer.MIN_VALUE));
    // A three-segment key leading to ScanAnswerSheetActivity. The segment "exam_paper" is part of
    // the key only and forms no separate group.
    atlas.put("/mba/exam_paper/answer_card", RouteMeta.build(RouteType.ACTIVITY, ScanAnswerSheetActivity.class, "/mba/exam_paper/answer_card", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/exchange_code", RouteMeta.build(RouteType.ACTIVITY, MineExchangeActivity.class, "/mba/exchange_code", "mba", null, -1, Integer.MIN_VALUE));
    // "/mba/home" is the entry that opens MainActivity.
    atlas.put("/mba/home", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/mba/home", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/information", RouteMeta.build(RouteType.ACTIVITY, InformationActivity.class, "/mba/information", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/interact_trtc_room", RouteMeta.build(RouteType.ACTIVITY, InteractClassRoomActivity.class, "/mba/interact_trtc_room", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/invite_friend", RouteMeta.build(RouteType.ACTIVITY, InviteFriendActivity.class, "/mba/invite_friend", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/learning_report", RouteMeta.build(RouteType.ACTIVITY, LearningReportActivity.class, "/mba/learning_report", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/learning_week_report", RouteMeta.build(RouteType.ACTIVITY, WeekReportActivity.class, "/mba/learning_week_report", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/live_page", RouteMeta.build(RouteType.ACTIVITY, RecentLiveActivity.class, "/mba/live_page", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/live_play_2023", RouteMeta.build(RouteType.ACTIVITY, CourseLiveActivity.class, "/mba/live_play_2023", "mba", null, -1, Integer.MIN_VALUE));
    // There are two login keys with different targets: "/mba/login" opens AuthorActivity here, and
    // "/mba/native_login" opens PhoneLoginActivity further down. Callers choose the screen purely
    // by which key they pass.
    atlas.put("/mba/login", RouteMeta.build(RouteType.ACTIVITY, AuthorActivity.class, "/mba/login", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/mission_center", RouteMeta.build(RouteType.ACTIVITY, MissionCenterActivity.class, "/mba/mission_center", "mba", null, -1, Integer.MIN_VALUE));
    // This key and "/mba/traincamp_course_player" share their last segment but are separate
    // entries for different classes: GlobalMbaCoursePlayerActivity here, CoursePlayerActivity
    // there. Dropping the "mlk" segment reaches the other player.
    atlas.put("/mba/mlk/traincamp_course_player", RouteMeta.build(RouteType.ACTIVITY, GlobalMbaCoursePlayerActivity.class, "/mba/mlk/traincamp_course_player", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/more_plan_list", RouteMeta.build(RouteType.ACTIVITY, MorePlanListActivity.class, "/mba/more_plan_list", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/msg_center", RouteMeta.build(RouteType.ACTIVITY, MsgFlowActivity.class, "/mba/msg_center", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/msg_push_setting", RouteMeta.build(RouteType.ACTIVITY, MsgPushSettingActivity.class, "/mba/msg_push_setting", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/native_login", RouteMeta.build(RouteType.ACTIVITY, PhoneLoginActivity.class, "/mba/native_login", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/open_mini_program", RouteMeta.build(RouteType.ACTIVITY, OpenMiniProgramRouterActivity.class, "/mba/open_mini_program", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/open_wx_customer_service", RouteMeta.build(RouteType.ACTIVITY, WechatCustomerRouterActivity.class, "/mba/open_wx_customer_service", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/order_address_change", RouteMeta.build(RouteType.ACTIVITY, ChangeOrderAddressActivity.class, "/mba/order_address_change", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/order_detail", RouteMeta.build(RouteType.ACTIVITY, MineOrderDetailActivity.class, "/mba/order_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/order_list", RouteMeta.build(RouteType.ACTIVITY, MineOrderActivity.class, "/mba/order_list", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/package_course", RouteMeta.build(RouteType.ACTIVITY, CoursePackageActivity.class, "/mba/package_course", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/pdf_preview", RouteMeta.build(RouteType.ACTIVITY, PdfViewActivity.class, "/mba/pdf_preview", "mba", null, -1, Integer.MIN_VALUE));
    // "physical_sku_detail" and "physical_sku_home" open the MbaMall detail and mall screens
    // respectively.
    atlas.put("/mba/physical_sku_detail", RouteMeta.build(RouteType.ACTIVITY, MbaMallDetailsActivity.class, "/mba/physical_sku_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/physical_sku_home", RouteMeta.build(RouteType.ACTIVITY, MbaMallActivity.class, "/mba/physical_sku_home", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/plan_detail", RouteMeta.build(RouteType.ACTIVITY, PlanDetailActivity.class, "/mba/plan_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/plan_video_player", RouteMeta.build(RouteType.ACTIVITY, PlanPlayerActivity.class, "/mba/plan_video_player", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/qr_scan", RouteMeta.build(RouteType.ACTIVITY, ScanActivity.class, "/mba/qr_scan", "mba", null, -1, Integer.MIN_VALUE));
    // "/mba/ques_exercise" opens QuestionBankActivity, which is imported from the question_v2
    // package rather than the question package.
    atlas.put("/mba/ques_exercise", RouteMeta.build(RouteType.ACTIVITY, QuestionBankActivity.class, "/mba/ques_exercise", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_feedback", RouteMeta.build(RouteType.ACTIVITY, QuesFeedBackActivity.class, "/mba/ques_feedback", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_history", RouteMeta.build(RouteType.ACTIVITY, QuesHistoryActivity.class, "/mba/ques_history", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_know_degree_detail", RouteMeta.build(RouteType.ACTIVITY, DetailsKnowledgeActivity.class, "/mba/ques_know_degree_detail", "mba", null, -1, Integer.MIN_VALUE));
    // The name QuesPicSearchActivity suggests this key, but it sits on
    // "/mba/ques_pic_search_result" on the next line. "/mba/ques_pic_search" itself opens
    // PhotoSearchCaptureActivity. Swapping the two keys would open the wrong screen for each.
    atlas.put("/mba/ques_pic_search", RouteMeta.build(RouteType.ACTIVITY, PhotoSearchCaptureActivity.class, "/mba/ques_pic_search", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_pic_search_result", RouteMeta.build(RouteType.ACTIVITY, QuesPicSearchActivity.class, "/mba/ques_pic_search_result", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_report", RouteMeta.build(RouteType.ACTIVITY, ExamReportActivity.class, "/mba/ques_report", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_search", RouteMeta.build(RouteType.ACTIVITY, QuesSearchActivity.class, "/mba/ques_search", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_study_degree", RouteMeta.build(RouteType.ACTIVITY, StudySituationAnalysisActivity.class, "/mba/ques_study_degree", "mba", null, -1, Integer.MIN_VALUE));
    // GradingResultActivity is imported from a view package rather than ui; the import location
    // has no bearing on how the route is registered.
    atlas.put("/mba/ques_subjective_ai_mark_detail", RouteMeta.build(RouteType.ACTIVITY, GradingResultActivity.class, "/mba/ques_subjective_ai_mark_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_subjective_photo", RouteMeta.build(RouteType.ACTIVITY, QuesPhotoRecognitionActivity.class, "/mba/ques_subjective_photo", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/recent_history", RouteMeta.build(RouteType.ACTIVITY, RecentHistoryActivity.class, "/mba/recent_history", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/school_collect", RouteMeta.build(RouteType.ACTIVITY, SchoolCollectActivity.class, "/mba/school_collect", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/school_guide", RouteMeta.build(RouteType.ACTIVITY, SchoolActivity.class, "/mba/school_guide", "mba", null, -1, Integer.MIN_VALUE));
    // "/mba/search" opens the course-package SearchActivity, while question searching has its own
    // key, "/mba/ques_search", leading to QuesSearchActivity.
    atlas.put("/mba/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/mba/search", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/set_remind_plan_page", RouteMeta.build(RouteType.ACTIVITY, ReminderActivity.class, "/mba/set_remind_plan_page", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/set_study_remind", RouteMeta.build(RouteType.ACTIVITY, StudyReminderActivity.class, "/mba/set_study_remind", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/setting", RouteMeta.build(RouteType.ACTIVITY, MineSettingActivity.class, "/mba/setting", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/special_course", RouteMeta.build(RouteType.ACTIVITY, CourseTopicActivity.class, "/mba/special_course", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/traincamp_course_player", RouteMeta.build(RouteType.ACTIVITY, CoursePlayerActivity.class, "/mba/traincamp_course_player", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/trainingcamp_course_detail", RouteMeta.build(RouteType.ACTIVITY, CourseDirectoryActivity.class, "/mba/trainingcamp_course_detail", "mba", null, -1, Integer.MIN_VALUE));
    // Keys can nest several segments under "mba" ("user/info/school"). Nesting is only part of the
    // string and implies no relationship to other entries.
    atlas.put("/mba/user/info/school", RouteMeta.build(RouteType.ACTIVITY, UserSchoolActivity.class, "/mba/user/info/school", "mba", null, -1, Integer.MIN_VALUE));
    // "/mba/user_center" and the "/mba/user_center/my_*" keys below it are independent map
    // entries. The map has no hierarchy, so removing or renaming this parent key leaves the child
    // routes untouched.
    atlas.put("/mba/user_center", RouteMeta.build(RouteType.ACTIVITY, UserCenterActivity.class, "/mba/user_center", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/user_center/my_collect", RouteMeta.build(RouteType.ACTIVITY, MineCollectQuesActivity.class, "/mba/user_center/my_collect", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/user_center/my_coupon", RouteMeta.build(RouteType.ACTIVITY, MineCouponActivity.class, "/mba/user_center/my_coupon", "mba", null, -1, Integer.MIN_VALUE));
    // "my_course" opens MineCourseRouterActivity, while the other "my_*" keys open Mine-prefixed
    // or differently named screens.
    atlas.put("/mba/user_center/my_course", RouteMeta.build(RouteType.ACTIVITY, MineCourseRouterActivity.class, "/mba/user_center/my_course", "mba", null, -1, Integer.MIN_VALUE));
    // "my_member" opens PlusCenterActivity.
    atlas.put("/mba/user_center/my_member", RouteMeta.build(RouteType.ACTIVITY, PlusCenterActivity.class, "/mba/user_center/my_member", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/user_center/my_mistakes", RouteMeta.build(RouteType.ACTIVITY, MineWrongQuesActivity.class, "/mba/user_center/my_mistakes", "mba", null, -1, Integer.MIN_VALUE));
    // "/mba/web_browser" opens the common BrowserActivity.
    atlas.put("/mba/web_browser", RouteMeta.build(RouteType.ACTIVITY, BrowserActivity.class, "/mba/web_browser", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/week_analysis_report", RouteMeta.build(RouteType.ACTIVITY, AIStudyWeekReportActivity.class, "/mba/week_analysis_report", "mba", null, -1, Integer.MIN_VALUE));
    // Paths that RouterRegex decodes but the generated table above lacked, each on the screen that
    // shows it (MainActivity: home entries it handles through its own tabs and dialogs).
    atlas.put("/mba/course_detail", RouteMeta.build(RouteType.ACTIVITY, CoursePurchaseActivity.class, "/mba/course_detail", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/live_play", RouteMeta.build(RouteType.ACTIVITY, CourseLiveActivity.class, "/mba/live_play", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/customer_service", RouteMeta.build(RouteType.ACTIVITY, WeChatConsultActivity.class, "/mba/customer_service", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/help", RouteMeta.build(RouteType.ACTIVITY, HelpAndFeedbackActivity.class, "/mba/help", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_print_type", RouteMeta.build(RouteType.ACTIVITY, PaperPrintPreviewActivity.class, "/mba/ques_print_type", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_print", RouteMeta.build(RouteType.ACTIVITY, PaperPrintPreviewActivity.class, "/mba/ques_print", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ques_exam", RouteMeta.build(RouteType.ACTIVITY, QuesExamActivity.class, "/mba/ques_exam", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/Insist_study_center", RouteMeta.build(RouteType.ACTIVITY, InsistStudyReportActivity.class, "/mba/insist_study_center", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/course/gxt/task", RouteMeta.build(RouteType.ACTIVITY, StudyOptionTaskActivity.class, "/mba/course/gxt/task", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/ai_edu", RouteMeta.build(RouteType.ACTIVITY, SessionShellActivity.class, "/mba/ai_edu", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/bfj_task_center", RouteMeta.build(RouteType.ACTIVITY, MissionCenterActivity.class, "/mba/bfj_task_center", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/bfj_day_task", RouteMeta.build(RouteType.ACTIVITY, MissionCenterActivity.class, "/mba/bfj_day_task", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/new_user_handbook", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/mba/new_user_handbook", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/study_task_center", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/mba/study_task_center", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/receive_trial_course", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/mba/receive_trial_course", "mba", null, -1, Integer.MIN_VALUE));
    atlas.put("/mba/mlk/trainingcamp_course_detail", RouteMeta.build(RouteType.ACTIVITY, GlobalMbaCoursePurchaseActivity.class, "/mba/mlk/trainingcamp_course_detail", "mba", null, -1, Integer.MIN_VALUE));
    // After this last put the method returns without clearing or otherwise touching atlas. Entries
    // other groups have already placed there remain alongside these 100.
    atlas.put("/mba/writing_correct", RouteMeta.build(RouteType.ACTIVITY, CorrectListActivity.class, "/mba/writing_correct", "mba", null, -1, Integer.MIN_VALUE));
  }
}
