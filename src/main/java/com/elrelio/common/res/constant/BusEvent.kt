/*
 * Defines a message object made of an integer id naming what happened plus an optional payload.
 * The known ids are held as companion constants that senders set and receivers compare. Because
 * receivers branch on the number alone, two names that share a value cannot be told apart, and
 * gaps in the sequence carry no meaning. Most ids are const val and are inlined into callers at
 * compile time, while a few are @JvmField fields read at run time.
 */
package com.elrelio.common.res.constant

/**
 * Both properties are mutable and nullable. Any holder can change the id or payload after
 * construction, and receivers must handle a null id.
 */
class BusEvent(
    var eventId: Int?,
    var obg: Any? = null
) {

    companion object {
        /**
         * Ids start at 0 and mostly rise by one. Because a const value is copied into every
         * caller, changing a number requires recompiling all of them.
         */
        const val EVENT_REFRESHED_ADDR = 0 // 刷新地址

        const val EVENT_SCHOOL_SELECTED = 1
        const val EVENT_REFRESH_PROFILE = 2 // 刷新个人中心
        const val EVENT_PROVIDE_COURSE_DETAIL = 3 // 所有课参数
        const val EVENT_COURSE_COMMENT_REFRESH = 4 // 刷新点评
        const val EVENT_COURSE_COMMENT_LEFT_CNT = 5
        const val EVENT_COURSE_INDEX_LOADED = 6 // 刷新课程目录
        const val EVENT_COURSE_PLAY_SECTION = 7 // 选中某节课
        const val EVENT_COURSE_PLAY_BEGIN = 8 // 播放
        const val EVENT_COURSE_PLAY_PAUSED = 9 // 暂停
        const val EVENT_COURSE_PLAY_END = 10
        const val EVENT_COURSE_ROTATION_INDEX_CLICKED = 11 // 旋转目录点击
        const val EVENT_COURSE_PLAY_NEXT = 12 // 加载下一个
        const val EVENT_COURSE_PLAY_DEF = 13 // 重新调用播放
        const val EVENT_COURSE_STOP_UI = 14 // 中断播放相关UI

        const val EVENT_PAY_SUCCESS = 15
        const val EVENT_WECHAT_PAY_RESULT = 16


        const val EVENT_LOAD_CHILD_PAPER_INDEX = 17
        const val EVENT_RESET_EXAM_TIME = 18
        const val EVENT_CLOSE_EXAM_ACTIVITY = 19
        const val EVENT_RETURN_EXAM_FROM_ANSWER_SHEET = 20
        const val EVENT_RETURN_EXAM_FROM_REPORT = 21
        const val EVENT_SWITCH_QUES_HISTORY_EDIT_STATE = 22
        const val EVENT_SWITCH_EXAM_STATE_RESOLVE = 23
        const val EVENT_REFRESH_EXAM_QUES = 24
        /**
         * Value 25 is never assigned, so the exam ids jump from 24 to 26.
         */
        const val EVENT_SWITCH_QUES_NEXT = 26
        const val EVENT_UPDATE_USER_PROFILE = 27
        const val EVENT_REFRESH_PLAYING_CACHPTER = 28

        const val EVENT_REFRESH_QUES_BANK = 29
        const val EVENT_LOGIN_OUT = 30
        const val EVENT_BIND_SUCCESS = 31
        const val EVENT_EXAM_STOP_TIME = 32


        const val EVENT_SWITCH_QUES_HISTORY_ALL_CHECK_STATE = 33

        const val EVENT_DOWNLOAD_START = 34
        const val EVENT_DOWNLOAD_ERR = 35
        const val EVENT_DOWNLOAD_STOP = 36
        const val EVENT_DOWNLOAD_FINISH = 37
        const val EVENT_DOWNLOAD_PROGRESS = 38// 更新进度
        const val EVENT_DOWNLOAD_EDIT_SWITCH = 39 // 切换编辑状态
        const val EVENT_DOWNLOAD_SELECT_ALL = 40 // 全选后
        const val EVENT_DOWNLOAD_NET_SWITCH = 41 // 切换网络后
        const val EVENT_RESET_EDIT_TITLE = 42 // 更改删除数量

        const val EVENT_REFRESH_HOME = 43//刷新首页


        /**
         * Shares the value 44 with EVENT_REFRESH_CARD below, so a receiver checking for either id
         * also reacts to the other.
         */
        const val EVENT_SHOW_PLAYER_MSG = 44//显示刷卡提示信息

        const val EVENT_REFRESH_CARD = 44//刷新课卡

        const val EVENT_NO_DEF_CAN_PLAY = 45

        const val EVENT_LIVE_END = 46

        const val EVENT_DAILY_READING_COMPLETE = 47

        const val EVENT_CLOSE_BROSWER = 48


        const val EVENT_COURSE_LOAD_DEF = 49  // 24小时倒计时，重新调用GetCourseDef
        const val EVENT_COURSE_RECORD_UPDATE = 50
        // 课程卡加载完成，重置APP_BAR_LAYOUT布局行为
        const val EVENT_COURSE_CARD_LOAD_FINISH_TO_RESET_APP_BAR_BEHAVIOR = 51
        // 删除下载
        const val EVENT_DOWNLOAD_DELETE = 52
        // 开启网络，加载首页，但是进行了本地缓存加载，返回内容当做参数
        const val EVENT_HOME_LOAD_CACHE_FAIL_ON_NO_NET = 53


        // 笔记添加成功
        const val EVENT_COURSE_NOTE_ADD_SUCCESS = 54

        /**
         * The play position named in the note can only travel in obg, the sole payload field.
         */
        const val EVENT_NOTE_SECTION_PLAY = 55 // 所要播放的视频 point（播放到多少秒）

        const val EVENT_EXAM_MOCK_SUBMIT = 56
        const val EVENT_COURSE_NOTE_DELETE_SUCCESS = 57 // 笔记删除
        const val EVENT_REFRESH_HOME_FINISH = 58
        const val EVENT_EXAM_SUBMIT_SUCCESS = 59
        const val EVENT_DAILY_WORD_COMPLETE = 60

        // 如果在stop，无法切换界面
        const val EVENT_EXAM_RECORD_CHANGED = 61
        const val EVENT_IM_LOGIN = 62


        const val EVENT_GO_MAIN_ACTIVITY = 63//去主页
        const val EVENT_MINE_COURSE_HIDE = 64 // 首页可能定位到我的课程
        const val EVENT_MINE_COURSE_CANCEL_HIDE = 65 // 取消隐藏我的课程
        const val EVENT_NAV_TO = 66 // 我的课程，点击到课程卡
        const val EVENT_COUPON_COUNT_REFRESH = 67 // 优惠券数量刷新

        const val EVENT_FREE_JOIN_SUCCESS = 68

        const val EVENT_RESET_DOWNLOAD_EDIT = 69


        const val EVENT_REFRESH_NEW_FLAG = 70 // 刷新左侧头像new标志
        const val EVENT_DAILY_EXAM_SUBMIT_SUCCESS = 71 // 提交成功，需要重新调用GetDailyExam
        const val EVENT_TRAIN_CLOCK_SUBMIT_SUCCESS = 72 // 打卡成功，刷新实战训练打卡状态

        const val EVENT_PROVIDE_NEW_FLAG = 73

        const val EVENT_SHOW_LIVE_TIP = 74 // 展示直播tip
        const val EVENT_HIDE_LIVE_TIP = 75 // 隐藏直播tip

        const val EVENT_WEB_BROWSER_RELOAD = 76
        const val EVENT_PAPER_RECORD_OR_QUES_MARKS_UPDATED = 77// 真题试卷收藏进入标识

        const val EVENT_GET_PLUS_MEMBER = 78 // 开通Plus后，统一重新调用GetUserProfile，更新下信息

        const val EVENT_RANDOM_PRACTICE_BANK_CHANGED = 79

        /**
         * Values 80 and 81 are skipped here.
         */
        const val EVENT_COURSE_NOTE_UPDATE = 82 // 更新数据

        const val EVENT_NOTE_SECTION_PLAY_FROM_MINE_NOTE = 83 // 笔记界面点击到视频
        const val EVENT_POST_CHILD_QUES_VIDEO = 84 // 发送考研详情开始刷题消息

        const val EVENT_NOTIFY_CLICK_MSG_PAGE = 85 // 点击消息列表回到首页

        const val EVENT_APPOINT_PAGE = 86 // 激活时处理指定页面

        const val EVENT_READING_DETAIL = 87 // 真题文章详情进来

        const val EVENT_RELATED_NOTE_SECTION_PLAY = 88 // 文章点击到视频
        const val EVENT_RELATED_NOTE_SECTION_PLAY_FROM_MINE_NOTE = 89 // 我的笔记文章点击到视频

        const val EVENT_NEED_REFRESH_RELATED_NOTE = 90 // 添加相关笔记成功

        const val EVENT_PAY_ERR = 91 // 支付失败
        const val EVENT_AI_EDU_TASK_PASS_SUCCESS = 92 // 任务过关
        const val EVENT_AI_EDU_VOD_RECORD_UPDATE = 93 // 更新视频记录
        const val EVENT_AI_EDU_GATE_PASS = 94
        const val EVENT_AI_EDU_REST_MAP = 95
        const val EVENT_AI_EDU_REFRESH_WRONG_PAGE =96 // 刷新错题页

        const val EVENT_COURSE_PRACTICE_COMPLETE = 97 // qbk自动跳转

        const val EVENT_NEW_COURSE_REFRESH = 98 // 更改课程，需要通知页面刷新
        const val EVENT_REFRESH_CHAPTER = 99 // 章节标记更新
        const val EVENT_REFRESH_CLASS_PLAN = 100 // 班级服务号，刷新定制计划

        /**
         * Value 101 is not assigned.
         */
        const val EVENT_NEED_PAUSE_VIDEO = 102 // 需要暂停

        const val EVENT_MINE_COURSE_FILTER_SELECTED = 103 // 课程筛选

        const val EVENT_MINE_COURSE_RESUME_FROM_HIDDEN = 104 // 下次继续学习



        // 用户登陆时加载完成
        const val EVENT_LOGIN_SUCCESS = 107

        /**
         * Values 105 and 106 are unassigned, so the ids run from 104 straight to
         * EVENT_LOGIN_SUCCESS at 107 and then this one at 108.
         */
        const val EVENT_REFRESH_STORAGE_SPACE = 108
        const val EVENT_REFRESH_DOWNLOAD_LIST = 109 // 刷新下载列表
        const val EVENT_REFRESH_COURSE_COMMENT_COUNT = 110 // 点评数更新

        const val EVENT_REFRESH_LIVE_SUBSCRIBE = 111 // 直播预约状态更新

        /**
         * Values 112 and 113 are unassigned.
         */
        const val EVENT_TRIAL_COURSE_FINISH = 114 // 体验课结束


        // 进入视频或则考试时，视频或考试已经购买
        const val EVENT_QUES_EXAM_VIDEO_HAVE_BUY = 115

        const val EVENT_PLAN_JOIN_SUCCESS = 116
        const val EVENT_PLAN_QUIT_SUCCESS = 117
        const val EVENT_CHANGE_PROJECT = 118

        const val EVENT_PLAN_SORT = 119
        const val EVENT_PLAN_CHANGE_TIME = 120

        const val EVENT_WRITE_CORRECT_SUCCESS = 121

        const val EVENT_CORRECT_PAPER_SUBMIT_SUCCESS = 122

        const val EVENT_WATCH_DURATION_EXCEED_15S = 123

        const val EVENT_FINISH_LOGIN_PAGE = 124 // 关闭

        const val EVENT_UPDATE_SCHOOL_COLLECT = 125 // 更新收藏状态
        const val EVENT_REFRESH_MBA_NOTE_FROM_HANDOUTS = 126
        const val EVENT_PRE_ORDER_SUCCESS = 127//预下单数据请求成功
        const val EVENT_REFRESH_MBA_NOTE_FROM_NOTE = 128//更新笔记
        @JvmField
        val EVENT_CHANGE_STUDY_PROGRAM: Int = 128//改变排课计划
        const val EVENT_PAY_ORDER_SUCCESS = 129//生成订单
        const val EVENT_REFRESH_MINE_ORDER_LIST = 130
        const val EVENT_DATUM_DOWNLOAD_COMPLETE = 131//mba资料顺利下载
        const val EVENT_USER_MAJOR_UPDATE = 132//用户专业更新
        /**
         * A runtime static field like the one above; its value 133 is not shared with any other
         * name.
         */
        @JvmField
        val EVENT_AIM_TRAIN_REFRESH: Int = 133 //我的课程，刷新成功
        const val EVENT_RESUME_HIDDEN_BY_SUBJECT = 134
        const val EVENT_LIVE_CARD_SUBSCRIBE_CLICK = 135
        const val EVENT_NEWER_CARD_COURSE_BUY_BTN_CLICK = 136
        const val EVENT_NEWER_CARD_PLAN_BUY_BTN_CLICK = 137
        /**
         * Value 138 is skipped in sequence here and assigned at the end of the block.
         */
        const val EVENT_SCHOOL_CANCEL_COLLECT = 139
        const val EVENT_CHANGE_STUDY_DAY = 140
        const val EVENT_LESSON_PLAN_QUIT = 141
        const val EVENT_LESSON_PLAN_UPDATE = 142


        // 中断重新问问题引导设置
        const val EVENT_CHECK_QUES_SETTING_GUIDE = 143

        const val EVENT_QUES_VIDEO_BUY_COURSE_SUCCESS = 144//题目视频解析页面，
        const val EVENT_ON_CHANGE_HANDOUTS_FONT_SIZE = 145//改变字体大小的时候，为了更改其他位置大小，统一发个通知吧。
        const val EVENT_RECHARGE_MEMBER_SUCCESS = 146//充值会员成功
        /**
         * Shares 146 with EVENT_RECHARGE_MEMBER_SUCCESS, so a course purchase and a membership
         * recharge look identical to receivers unless the payload tells them apart.
         */
        const val EVENT_BUY__SUCCESS = 146//课程购买成功
        const val EVENT_CHANGE_SCHOOL_SUCCESS = 147//改变专业学校
        const val EVENT_BACKGROUND_SURVEY_FROM_SESSION = 148//背景调查之从session返回更新
        const val EVENT_BACKGROUND_SURVEY_FROM_REPORT = 149//背景调查之从报告返回更新
        const val EVENT_SET_USER_TARGET_SCHOOL = 150//目标院校
        const val EVENT_GENERATED_AI_PLAN = 151//生成ai计划
        @JvmField
        val EVENT_NEED_REFRESH_STUDY_REMINDER = 138;//需要刷新学习提醒status
    }
}
