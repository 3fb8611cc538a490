/*
 * Collects the fixed label strings that event reports use to name pages, buttons, dialogs, states
 * and share channels, grouped by app area, plus a few functions that build or map labels from
 * numbers and codes. Every constant is a compile-time string, so callers get the text inlined and
 * a changed value changes what is reported without touching any call site. Several names hold
 * exactly the same text, so a receiver that sees only the string cannot tell which constant
 * produced it. The functions keep no state and can be called in any order.
 */
package com.elrelio.logic.sys.eventreport

/**
 * A Kotlin object, so there is one shared instance; it holds only const vals and stateless
 * functions, so nothing in it depends on initialization order or needs synchronization.
 */
object EventLabel {
    /**
     * 页面
     */
    const val EVENT_HOME = "首页"//首页
    /**
     * Labels are matched as exact text by whatever reads the reports, so a changed character,
     * space or parenthesis becomes a different label. Because const vals are inlined at compile
     * time, every module that uses one must be rebuilt to pick up a new value.
     */
    const val EVENT_ALL_QUES_BANK = "全部题库"
    const val EVENT_STUDY_COURSE = "课程"
    /**
     * Has the same text as EVENT_STUDY_VIEW, and PAGE_NAME_MINE matches EVENT_MINE, so either name
     * of each pair yields an identical report.
     */
    const val PAGE_NAME_STUDY = "学习页"
    const val PAGE_NAME_MINE = "我的页"
    /**
     * Identical in value to EVENT_COURSE_DIRECTORY; changing one without the other splits what is
     * now one label into two.
     */
    const val PAGE_NAME_COURSE_CATALOGUE = "课程目录页"
    const val EVENT_COURSE_SEARCH = "课程搜索"
    const val EVENT_DISCOVERY_VIEW = "发现页"
    const val EVENT_QUES_BANK_VIEW = "题库页"
    const val EVENT_STUDY_VIEW = "学习页"
    const val EVENT_COURSE_DIRECTORY = "课程目录页"
    /**
     * Same text as EVENT_COURSE_DETAIL_PAGE further down, so both report as one label.
     */
    const val EVENT_COURSE_DETAIL = "课程页"
    /**
     * The text contains a half-width space before the parenthesis, and that space is part of the
     * exact label.
     */
    const val EVENT_COURSE_PLAYER_PAGE_OLD = "课程播放页 (老)"
    const val EVENT_NEW_COURSE_PLAY = "新课程播放"
    const val EVENT_SEARCH_RESULT = "搜索结果页"
    const val EVENT_USER_ACCOUNT_PAGE = "账号管理"
    const val EVENT_MSG_CENTER = "消息中心"
    const val EVENT_USER_CENTER_PAGE = "个人中心页"
    const val EVENT_TOPIC_PAGE = "专题页"
    const val EVENT_DATUM_EXPRESS_PAGE = "邮寄信息"// 邮寄信息页
    const val EVENT_COURSE_HOME_SEARCH = "首页搜索"// 首页搜索
    const val EVENT_SCHOOL_COLLECT = "学院收藏"// 学院库-收藏
    const val EVENT_EXAM_REPORT_PAGE = "考试报告"// 考试模块-考试报告
    const val EVENT_NEWS_LIST = "咨询列表"// 讯息列表
    const val EVENT_SCHOOL_PAGE = "院校库页"//院校库页
    const val EVENT_PAY_CLASS = "付费课"//付费课
    const val EVENT_SCHOOL_LIST_PAGE = "学院列表页"
    const val EVENT_ENGLISH_WRITING_PAGE_LIST = "英语批改题目列表页" //英语批改-题目列表页
    const val EVENT_BATCH_DOWNLOAD = "批量下载"
    const val EVENT_DOWNLOADED = "已下载"
    const val EVENT_MINE = "我的页"
    const val EVENT_SIGN = "签到页"
    const val EVENT_TASK_PAGE = "任务页面"
    const val EVENT_BUY_SUCCESS = "购买成功页"
    const val EVENT_PLAN_DETAILS_PAGE = "计划详情页"
    const val EVENT_HANDOUTS_PAGE = "课程讲义页"
    const val EVENT_LIVE_LIST_VIEW = "直播列表"
    const val EVENT_LIVE_MORE = "直播更多页"
    const val EVENT_SETTING = "设置"
    const val EVENT_MESSAGE = "消息"
    /**
     * 题库模块
     */
    const val EVENT_EXAM_VIEW = "做题页"
    const val EVENT_RESOLVE_VIEW = "解析页"
    const val EVENT_PHOTO_SEARCH_QUES_RESULT_PAGE = "拍照搜题结果页"
    /**
     * This and the next label spell out the result-page text again rather than building on
     * EVENT_PHOTO_SEARCH_QUES_RESULT_PAGE, so editing the page label leaves these two unchanged.
     */
    const val EVENT_PHOTO_SEARCH_QUES_RESULT_CONSULT = "拍照搜题结果页咨询老师"
    const val EVENT_PHOTO_SEARCH_QUES_RESULT_AGAIN = "拍照搜题结果页再拍一张"
    const val EVENT_SCHOOL_BANK = "院校库"
    const val EVENT_PACKAGE_VIEW = "打包课界面"
    const val EVENT_QUESTION_BANK = "题库"
    const val EVENT_SSB_ARCHIVE = "私塾档案"
    const val EVENT_QUES_PAGE = "题库页面"
    const val EVENT_QUES_SEARCH = "试题搜索"
    const val EVENT_QUES_QUES_PAGE = "做题页面"
    const val EVENT_QUES_SETTING = "题库设置"
    const val EVENT_QUES_SUBMIT = "题库交卷"
    const val EVENT_HISTORY = "最近学习"
    const val EVENT_HOME_COURSE_MORE = "课程更多页"
    const val EVENT_QUES_SHARE_IMG = "做题页面长图"
    const val EVENT_QUES_ANALYZE_PAGE = "解析页面"
    const val EVENT_AD_POP_UP = "弹窗"
    /**
     * Differs from EVENT_CAPSULE, which adds 区 to the same word, so the two are reported as
     * separate labels.
     */
    const val EVENT_HOME_AD = "胶囊"
    const val EVENT_GRADUATE_ADVISORY = "考研资讯"
    const val EVENT_SEARCH_TAKE_PHOTO = "拍照搜题"
    const val EVENT_QUES_PIC_SEARCH_CONFORM = "拍照搜题确认搜索"
    const val EVENT_QUES_PIC_SEARCH_CROP_PAGE = "拍照搜题剪裁图片页"
    const val EVENT_QUE_FEEDBACK = "题目反馈"
    const val EVENT_WRONG_REPORT = "错题报告"
    const val EVENT_VIEW_ANALYSIS_LOGIN_GUIDE = "查看解析登录"
    const val EVENT_SYNTHESIZE = "综合"
    const val EVENT_SINGLE_COURSE = "单科"
    const val EVENT_SUBJECT_WITTING = "写作"
    const val EVENT_GLOBA_MBA_EVALUATION = "测评"

    /**
     * 学习模块
     */
    const val EVENT_STUDY_PLAN = "计划"
    const val EVENT_STUDY = "学习"
    const val EVENT_STUDY_PLAY = "学习计划"
    const val EVENT_COURSE_JOIN_PLAN_TIP = "加入计划横幅"
    const val EVENT_COURSE_JOIN_PLAN_CLOSE = "加入计划横幅关闭"
    const val EVENT_COURSE_JOIN_PLAN = "添加学习计划"
    const val EVENT_COURSE_ADD_PLAN = "添加计划"
    const val EVENT_ADD_PLAN = "计划报名"
    const val EVENT_COURSE_APPLY = "课程报名"
    const val EVENT_COURSE_INTRO = "课程简介"
    /**
     * Same text as EVENT_SUBSCRIBE_LIVE in the live-detail group.
     */
    const val EVENT_COURSE_LIVE_SUBSCRIBE = "预约直播"
    const val EVENT_ACTIVE_CLICK = "主动点击"
    const val EVENT_AUTO_JUMP = "自动跳转"
    const val EVENT_PLAYER = "播放"
    const val EVENT_NOTE = "笔记"
    const val EVENT_FILES = "讲义"
    const val EVENT_QUESTION = "试题"
    const val EVENT_MULTIPLE = "倍速"
    /**
     * EVENT_MINE_STUDY_REPORT holds the same text, so a report using either constant carries an
     * identical label.
     */
    const val EVENT_STUDY_REPORT = "学习报告"
    const val EVENT_ROUTER = "跳转"
    const val EVENT_FREE = "免费"
    const val EVENT_NOT_FREE = "收费"
    const val EVENT_EXPRESS = "查快递"
    const val EVENT_PLAN_DETAILS = "计划详情"
    const val EVENT_CAPSULE = "胶囊区"
    /**
     * Unlike most labels this one is lowercase Latin text; exact matching makes case significant,
     * so a capitalized form would count as a different label.
     */
    const val EVENT_BANNER = "banner"
    const val EVENT_IS_NOT_TOP = "未置顶"//us计划列表
    const val EVENT_IS_TOP = "置顶"//us计划列表
    const val EVENT_STUDY_TOOLS = "学习工具"
    const val EVENT_STUDY_SITUATION_ANALYSIS = "学情分析"
    const val EVENT_STUDY_PLAN_ADD_CALENDAR = "计划加入日历弹窗"
    const val EVENT_STUDY_PLAN_SETTING_CALENDAR = "去个人中心加入日历弹窗"
    /**
     * The three guide steps differ only in the digit inside full-width parentheses; half-width
     * parentheses would produce labels that do not match these.
     */
    const val EVENT_STUDY_GUIDE_STEP_1 = "学习引导（1）"
    const val EVENT_STUDY_GUIDE_STEP_2 = "学习引导（2）"
    const val EVENT_STUDY_GUIDE_STEP_3 = "学习引导（3）"
    const val EVENT_CLOCK_TRAIN = "打卡训练营"

    /**
     * 播放器讲义
     */
    const val EVENT_DETAILS_KNOWLEDGE = "知识点详情"
    const val EVENT_HANDOUTS_CLICK = "讲义卡片"
    const val EVENT_PLAYER_HANDOUTS_CHANGE = "讲义切换"
    const val EVENT_PLAYER_HANDOUTS_PAGE_DOWN = "讲义向后切换"
    const val EVENT_PLAYER_HANDOUTS_PAGE_UP = "讲义向前切换"
    /**
     * The 15s appears only in the label text of this pair; nothing in this object sets how far
     * playback moves.
     */
    const val EVENT_FAST_FORWARD = "快进 15s"
    const val EVENT_FAST_BACK = "快退 15s"

    /**
     * 试看
     */
    const val EVENT_TRY = "试看"
    const val EVENT_TRY_ACCOUNT = "试用账户"
    const val EVENT_TRY_SEE_PLAYER_COURSE = "试看课程"
    const val EVENT_TRY_SEE_PLAYER_LOGIN_GUIDE = "试看登录引导"
    const val EVENT_TRY_SEE_SECTION = "试看小节登录"
    const val EVENT_NOT_TRY_SEE_SECTION = "非试看小节点击"

    /**
     * 每日内容
     */
    const val EVENT_DAILY_NEWEST_CONTENT = "最新内容"
    const val EVENT_DAILY_NOT_STUDY = "未学内容"
    const val EVENT_DAILY_OLD_CONTENT = "往期内容"
    const val EVENT_DAILY_STUDY = "已学内容"

    /**
     * 发现页上报
     */
    const val EVENT_HOME_TILE = "瓷片"
    const val EVENT_TILE_BANNER = "大磁片"
    const val EVENT_TILE_SINGLE = "小磁片"
    const val EVENT_HAS_RED_DOT = "有红点"
    const val EVENT_NOT_RED_DOT = "无红点"
    const val EVENT_DISCOVERY_CARD = "瓷片区"
    const val EVENT_HIDDEN = "已隐藏"
    /**
     * EVENT_NO here and EVENT_YES below give fixed yes and no text, so a caller can turn a boolean
     * into a label by picking one of the two.
     */
    const val EVENT_NO = "否"
    const val EVENT_CANCEL_REMIND = "取消提醒"
    const val EVENT_REMINDER_ADD_APPEND = "添加日历提醒"
    const val EVENT_REMINDER_SYS = "系统内提醒"
    const val EVENT_YES = "是"
    const val EVENT_SAVE_REMIND = "保存提醒"
    const val EVENT_CONFIRM = "确认"
    const val EVENT_NOT_AVAILABLE = "无法获取"

    /**
     * 刷题模块
     */
    const val EVENT_QUES_ANSWER_SHEET ="答题卡"
    const val EVENT_QUES_SCRATCH_PAPER ="草稿纸"
    const val EVENT_QUES_ANSWER_RESULT_PAGE ="做题结果页面"
    const val EVENT_ERROR_VIDEO_ANALYZE = "错题解析"
    const val EVENT_ALL_VIDEO_ANALYZE = "全部解析"
    const val EVENT_VIEW_ANALYZE = "查看解析"
    const val EVENT_BUY_OR_APPLY_SUCCESS = "报名/购买成功"
    const val EVENT_ANALYZE_VIDEO = "解析视频"
    const val EVENT_ANALYZE_VIDEO_BUY = "解析视频报名/购买"

    const val EVENT_USER_VOLUNTARY_TARGETS_PAGE = "志愿目标"//志愿目标页面-上报
    const val EVENT_USER_ORDER = "用户订单"//用户订单页面-上报

    /**
     * 会员中心
     */
    const val EVENT_MEMBER_CENTER = "会员中心"//会员中心页面-上报
    const val EVENT_BUY_BIND = "购买绑定"
    const val EVENT_COUPON = "优惠券"
    const val EVENT_HOME_CARD = "首页卡片"

    /**
     * 评价模块
     */
    const val EVENT_STOP = "停止"
    const val EVENT_CONFIRM_EXIT = "确认退出"

    /**
     * 其他
     */
    const val EVENT_HOME_AD_BOTTOM = "底部浮窗"
    const val EVENT_HOME_AD_RIGHT = "首页侧边浮窗"
    /**
     * Same text as EVENT_LAUNCH_OTHERS in the long-image launch group.
     */
    const val EVENT_OTHERS = "其他"
    const val EVENT_PAY = "支付"
    const val EVENT_PHONE_BIND = "绑定手机"
    const val EVENT_ONE_KEY_LOGIN_FAIL = "一键登录失败"
    const val EVENT_NEW_BIE_GET = "注册礼获得"
    const val EVENT_INVITE_FRIEND = "邀请好友"
    const val EVENT_HELP = "帮助与反馈"
    const val EVENT_ATTENTION_SERVICE_NUMBER = "关注服务号"
    const val EVENT_CONNECT_TEACHER = "联系老师"
    const val EVENT_ONLINE_CONSULT = "在线咨询"
    const val EVENT_WECHAT_CONSULT = "微信咨询"
    const val EVENT_SURVEY = "问卷"

    const val EVENT_COIN = "我的金币"
    const val EVENT_HB_PAY = "花呗支付"

    const val EVENT_ORDER = "订单"
    const val EVENT_QUESTION_RECORD = "做题记录"

    /**
     * 应用
     */
    const val EVENT_APP = "app"
    const val EVENT_ANDROID = "Android"
    const val EVENT_APP_NAME = "MBA 大师"
    const val EVENT_FAST_ENTRY = "金刚区"

    /**
     * 直播详情页
     */
    const val EVENT_SUBSCRIBE_LIVE = "预约直播"
    const val EVENT_SEE_COURSE = "看课"
    const val EVENT_LIVE = "直播观看"
    const val EVENT_RECENT_LIVE = "近期直播"
    const val EVENT_RESERVATION_SUCCESS_FEEDBACK = "预约成功反馈"
    const val EVENT_NEW_COURSE_DETAILS = "课程介绍"
    const val EVENT_NEW_COURSE_PURCHASE = "新课程介绍"
    const val EVENT_LIVING = "直播间"
    const val EVENT_SUBSCRIBE_COURSE = "预约课程"
    const val EVENT_EXCHANGE_CODE = "兑换码"
    const val EVENT_START_DOWNLOAD = "开始下载"
    const val EVENT_PAY_SUCCESS_DIALOG = "报名&购买成功弹窗"
    const val EVENT_SPLASH_PAGE = "启动页"

    /**
     * 小程序
     */
    const val EVENT_MINI_MINI_PROGRAM_ADD_WECHAT = "小程序添加老师"

    /**
     * 点击类型
     */
    //跳转到H5页面
    const val EVENT_H5_PAGE = "活动页"
    const val EVENT_DATUM_DOWNLOAD = "资料下载"
    const val EVENT_SAVE_OR_JOIN = "保存并加入"
    //点击确认
    const val EVENT_CONFIRM_BUTTON = "确认按钮"
    //点击收藏
    const val EVENT_COLLECT = "收藏"

    //点击评价
    const val EVENT_COMMENT = "评价"

    //点击提交反馈
    const val EVENT_COMMIT_FEEDBACK = "提交反馈"
    //点击加入老师
    const val EVENT_ADD_TEACHER = "添加老师"
    //点击播放按钮
    const val EVENT_ONLINE_PLAY = "在线播放"
    //点击播放按钮
    const val EVENT_VOD_PLAY = "录播观看"
    //视频快进快退
    const val EVENT_FAST_FORWARD_AND_FAST_BACK = "快进快退"

    const val EVENT_SWITCH_PROJECT = "项目切换"

    /**
     * 题库
     */
    const val EVENT_SWITCH_QUES = "切换题库"

    /**
     * 领取按钮
     */
    const val EVENT_HOME_NEW_BIE_GET = "首页注册礼按键"

    /**
     * 问卷引导按钮
     */
    const val EVENT_GUIDE_SURVEY = "问卷报名引导"

    /**
     * 笔记引导按钮
     */
    const val EVENT_GUIDE_NOTE = "笔记引导"

    /**
     * 做题引导按钮
     */
    const val EVENT_GUIDE_EXERCISE = "做题引导"

    const val EVENT_NEW_GUIDE = "新人引导"

    /**
     * 用户退出计划反馈模块
     */
    const val EVENT_PLAN_EXIT_FEEDBACK = "退出计划反馈"
    const val EVENT_PLAN_FEEDBACK_POPUP = "计划反馈弹窗"
    const val EVENT_PLAN_FEEDBACK = "整体计划反馈"
    const val EVENT_SUBMIT_PAPER_LOGIN_GUIDE = "交卷登录引导"
    const val EVENT_PLAN_EXIT = "退出计划"
    const val EVENT_USER_CENTER = "个人中心"

    const val EVENT_PLAN_JOIN = "加入计划"
    const val EVENT_JOIN_SUCCESS = "报名成功"
    const val EVENT_NOT_LOGIN = "未登录"
    const val EVENT_COURSE_DETAIL_PAGE = "课程页"
    const val EVENT_PLAN_LIST = "计划列表"
    const val EVENT_DOWNLOAD = "下载"
    const val EVENT_MORE = "更多"
    const val EVENT_STUDY_PLAN_LIST_MORE = "计划列表更多"
    const val EVENT_COPY_WECHAT = "复制微信号"
    const val EVENT_KEEP_LEARN = "考研随身学"
    const val EVENT_RESUME_STUDY = "继续学习"
    const val EVENT_SIGN_TASK = "签到任务"
    const val EVENT_FEEDBACK = "意见反馈"

    /**
     * 弹窗类型与购买状态
     */
    const val EVENT_DIALOG_TYPE_UPGRADES = "升级弹窗"
    const val EVENT_DIALOG_TYPE_AD = "广告弹窗"
    const val EVENT_DIALOG_TYPE_OTHER = "其他弹窗"
    const val EVENT_NOT_BUY = "未购"
    const val EVENT_ALREADY_BUY = "已购"
    const val EVENT_CONTINUE_PRACTICE = "继续练习"

    /**
     * 我的页
     */
    const val EVENT_MINE_PAGE_BUTTON = "我的页面按钮"
    const val EVENT_MINE_NOTE = "我的笔记"
    const val EVENT_MINE_COLLECT = "我的收藏"
    const val EVENT_MINE_DOWNLOAD = "我的下载"
    const val EVENT_MINE_CORRECTION = "批改次数"
    const val EVENT_MINE_WRONG = "我的错题"
    const val EVENT_MINE_STUDY_REPORT = "学习报告"
    /**
     * Lowercase Latin text, sent as written; case matters under exact matching.
     */
    const val EVENT_MINE_PUSH = "push"
    /**
     * This line and the next give the two states of the notification permission, and the two
     * unread-notification labels after them form a similar pair, so a caller picks one of each
     * pair from a boolean.
     */
    const val EVENT_MINE_NOTIFI_PERMISSION_OPEN = "通知权限开启"
    const val EVENT_MINE_NOTIFI_PERMISSION_CLOSE = "通知权限关闭"
    const val EVENT_MINE_NOT_UNREAD_NOTIFICATION = "无未读通知"
    const val EVENT_MINE_HAS_UNREAD_NOTIFICATION = "有未读通知"

    const val EVENT_COURSE_DOWNLOAD = "课程下载"
    const val EVENT_STUDY_REMINDER = "学习提醒"
    const val EVENT_TASK_CENTER = "任务中心"
    const val EVENT_DISCOVERY_GO_IN = "发现页直接进入"

    /**
     * 做题记录
     */
    const val EVENT_RANDOM_PRACTICE = "随机练习"
    const val EVENT_SPECIAL_PRACTICE = "专项练习"
    const val EVENT_PAST_PAPERS = "历年真题"

    // 新人首页领取礼品
    const val EVENT_NEW_PERSON_GIF_GET = "新人礼领取"

    /**
     * 刷题设置
     */
    const val EVENT_ST_SETTING = "刷题设置"

    /**
     * 真题细节拆解
     */
    const val EVENT_TRUE_QUES_DIS = "真题拆解"

    /**
     * 搜索
     */
    const val EVENT_SEARCH = "搜索"

    const val EVENT_HIDDEN_COURSE = "隐藏的课程"

    /**
     * dialog
     */
    const val EVENT_CLOCK_SIGN_IN = "打卡签到"
    const val EVENT_JUMP_OVER = "跳过"

    /**
     * dialog
     */
    const val EVENT_COURSE_DSB_SIGN_IN = "大师币签到"
    const val EVENT_OWEN_AVATAR = "我的头像"

    /**
     * 收藏
     */
    const val EVENT_QUES_COLLECT = "题库收藏"

    /**
     * 评价
     */
    const val EVENT_QUES_COMMENT = "题库评价"

    const val EVENT_CLICK_IN_EDIT = "点击进入编辑"

    /**
     * 学习计划设置
     */
    const val EVENT_LESSON_PLAN_PRE_CUSTOM = "计划预览（自定义）"    // dialog名称
    const val EVENT_LESSON_PLAN_STUDY_TIME = "学习时间"
    const val EVENT_LESSON_PLAN_STUDY_SECTION = "要学习的小节"
    const val EVENT_LESSON_PLAN_STUDY_SECTION_NUM = "学习小节数"
    const val EVENT_LESSON_PLAN_PRE_DEFAULT = "计划预览（默认）"
    const val EVENT_LESSON_PLAN_DETAILS = "查看详情"
    const val EVENT_LESSON_PLAN_CUSTOM = "自定义计划"
    const val EVENT_SEARCH_CONFORM = "确认搜索"     //首页搜索框搜索按钮点击

    const val EVENT_QUES_SURVEY = "问卷调查"
     const val EVENT_SEARCH_PAGE = "搜索页面" // 搜索页面
     const val EVENT_CHANGE_TASK_DATE = "调整任务日期" // 调整任务日期
     const val EVENT_CHANGE_TASK_DATE_CONFIRM = "调整任务日历确认" // 调整任务日历确认
     const val EVENT_QUES_FINISH_HAS_ERROR = "已完成有错题" // 已完成有错题
     const val EVENT_QUES_FINISH_NOT_ERROR = "已完成无错题" // 已完成无错题
     const val EVENT_QUES_NOT_FINISH = "未完成" // 未完成

     const val EVENT_GXT_ALL_TASK_VIEW = "跟学团全部任务界面" // 跟学团全部任务界面
     const val EVENT_GXT_NO_TASK = "跟学团复习日" // 跟学团复习日
     const val EVENT_GXT_NOT_OPEN = "跟学团未开班" // 跟学团未开班
     const val EVENT_GXT_CLASS_END = "跟学团已结束" // 跟学团已结束
     const val EVENT_GXT_TODAY = "跟学团今日任务" // 跟学团今日任务
     const val EVENT_HANDOUTS_EX_CLICK = "知识点详解" // 知识点详解
     const val EVENT_HANDOUTS_MARK_CLICK = "标记笔记" // 标记笔记
     const val EVENT_GXT_FINISHED = "跟学团任务已完成" // 跟学团任务已完成
     const val EVENT_GXT_NOT_FINISH = "跟学团任务未完成"  // 跟学团任务未完成
     const val EVENT_GXT_IS_TODAY = "当天任务"  // 当天任务
     const val EVENT_GXT_IS_NOT_TODAY = "非当天任务" // 非当天任务
     /**
      * Contains a half-width space and half-width parentheses, unlike the full-width parentheses
      * in the survey and guide labels.
      */
     const val EVENT_GXT_NOT_MEMBER = "普通用户 (未购买)"
     const val EVENT_FREE_CLASS = "免费课"

     const val EVENT_PACKAGE_COURSE = "打包课"

     const val EVENT_REALITY_PRODUCT = "实物商品介绍页"
     const val EVENT_VIRTUAL_PRODUCT = "虚拟商品介绍页"
     const val EVENT_EXIT_PLAN_CONFIRM = "退出计划确认"


     const val EVENT_ENGLISH_WRITING_CLICK_ENTRANCE = "英语写作批改入口"
     const val EVENT_WRITING_CLICK_ENGLISH_SUBMIT = "英语主观题交卷"
     const val EVENT_WRITING_CLICK_ENGLISH_SUBSCRIBE = "英语订阅批改通知"

    // 写作批改
     const val EVENT_WRITING_TOPIC = "写作批改"
     const val EVENT_WRITING_CLICK_ENTRANCE = "写作批改入口"
     /**
      * Holds only the bare submit text with no subject prefix, while the English submit label
      * above carries its own full text.
      */
     const val EVENT_WRITING_CLICK_SUBMIT = "交卷"
     const val EVENT_WRITING_CLICK_SUBSCRIBE = "订阅批改通知"
     const val EVENT_WRITING_CORRECT_EMPTY = "写作批改空页面"
     const val EVENT_WRITING_CORRECT_RESULT = "写作批改结果页"
     /**
      * Same text as EVENT_WRITING_PAGE_LIST two lines below; EVENT_ENGLISH_WRITING_PAGE_LIST near
      * the top is a different label.
      */
     const val EVENT_WRITING_CORRECT_TOPIC_LIST = "写作批改题目列表页"
     const val EVENT_WRITING_PAGE_ENTRANCE = "题库首页"
     const val EVENT_WRITING_PAGE_LIST = "写作批改题目列表页"

     const val EVENT_GOODS_DETAILS_PAGE = "货架详情页"
     const val EVENT_MALL = "商城页"

     /**
      * Names the combined mall category; the two constants after it name each single category on
      * its own.
      */
     const val EVENT_MALL_TYPE = "周边或书籍"
     const val EVENT_MALL_TYPE_SURROUNDING = "周边"

     const val EVENT_MALL_TYPE_BOOK = "书籍"

     const val EVENT_MALL_BUY = "商城商品购买"

     //  记录弹框登录的button点击
     const val EVENT_QUE_RECORDS_DIALOG = "做题记录登录弹窗"

    // 院校
     const val EVENT_SCHOOL_COLLECT_LABEL = "收藏"
     const val EVENT_SCHOOL_SEARCH = "学院搜索"
     const val EVENT_SCHOOL_SEARCH_RESULT = "搜索结果"
     const val EVENT_SET_TARGET_SCHOOL = "设置目标院校"

    // 扫码
     const val EVENT_SCAN = "扫一扫"
     /**
      * EVENT_SCAN and EVENT_SCAN_CODE are distinct texts; the remaining scan labels name the kind
      * of code that was read, with EVENT_SCAN_NO_RESULT for a code that is none of them.
      */
     const val EVENT_SCAN_CODE = "扫码"
     const val EVENT_SCAN_COURSE = "课程二维码"
     const val EVENT_SCAN_COURSE_PACKAGE = "课程包二维码"
     const val EVENT_SCAN_LOGIN = "登录二维码"
     const val EVENT_SCAN_NO_RESULT = "无法识别的二维码"

     // 长图
     const val EVENT_LAUNCH_COURSE = "课程分享"
     const val EVENT_LAUNCH_NOTE = "笔记分享"

     // 长图发起
     const val EVENT_LAUNCH_NORMAL = "正常打开"
     const val EVENT_LAUNCH_INSIST_RANKING = "跟学排名"
     const val EVENT_LAUNCH_INSIST_STUDY_CENTER = "跟学学习中心"
     const val EVENT_LAUNCH_OTHERS = "其他"

    // 分享
     const val EVENT_SHARE = "分享"
     /**
      * EVENT_SHARE_ANSWER and EVENT_SHARE_QUES hold the same text, as do EVENT_SHARE_IMG and
      * EVENT_SHARE_LONG_CHART, so each pair reports identically.
      */
     const val EVENT_SHARE_ANSWER = "分享做题"
     const val EVENT_SHARE_QUES = "分享做题"
     const val EVENT_SHARE_IMG = "分享长图"
     const val EVENT_SAVE_POSTER = "保存海报"
     const val EVENT_SAVE_QR_CODE = "保存二维码"
     /**
      * These two have the same text as EVENT_SHARE_CHANNEL_WECHAT and
      * EVENT_SHARE_CHANNEL_TIME_LINE in the channel group below.
      */
     const val EVENT_WECHAT = "微信"
     const val EVENT_WECHAT_MOMENTS = "朋友圈"

    // 分享渠道
     const val EVENT_SHARE_CHANNEL_GALLERY = "保存图片"
     const val EVENT_SHARE_CHANNEL_COPY_URL = "复制链接"
     const val EVENT_SHARE_CHANNEL_BROWSER = "浏览器打开"
     const val EVENT_SHARE_CHANNEL_EWX = "企业微信"
     const val EVENT_SHARE_CHANNEL_QQ = "QQ"
     const val EVENT_SHARE_CHANNEL_TIME_LINE = "朋友圈"
     const val EVENT_SHARE_CHANNEL_WECHAT = "微信"
     const val EVENT_SHARE_CHANNEL_WEIBO = "微博"
    // shareLong Chart
     const val EVENT_SHARE_LONG_CHART = "分享长图"
     const val EVENT_JOIN_PLAY_SUCCESS_POPUP = "加入计划成功弹窗"

    const val EVENT_NOT_SELECTED = "未自选"

    /**
     * 问卷选项：num 为题号
     */
    fun EVENT_SURVEY_FORWARD(num: Int) = "问卷（$num-是）"
    /**
     * Same shape as the forward label with 否 in place of 是; num = 3 gives 问卷（3-否）.
     */
    fun EVENT_SURVEY_REVERSE(num: Int) = "问卷（$num-否）"
    /**
     * Carries no survey prefix and no parentheses, only the number and suffix; num = 3 gives 3-关闭.
     */
    fun EVENT_SURVEY_CLOSE(num: Int) = "$num-关闭"



    /**
     * 视频类型：2 为回放，其余为录播
     */
    fun fetchVodType(type: Int) = when (type) {
        2 -> "回放"
        else -> "录播"
    }

    /**
     * 学科
     */
    fun fetchSubject(subject: String): String {
        // Matches the whole string exactly, so "1" maps to 逻辑 while "01" or " 1" fall to the else
        // branch and get no subject name.
        return when (subject) {
            "1" -> "逻辑"
            "2" -> "数学"
            "3" -> "英语"
            "4" -> "写作"
            else -> ""
        }
    }
}
