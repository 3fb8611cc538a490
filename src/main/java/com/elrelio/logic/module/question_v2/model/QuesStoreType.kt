/*
 * Gives each question storage mode an integer code, and fromInt turns a stored code back into its
 * constant. The codes are not contiguous: 14, 15, 23, 28 and 29 have no constant.
 * STORE_TYPE_UNKNOWN (0) serves both as a real code and as the fallback for codes that match
 * nothing.
 */
package com.elrelio.logic.module.question_v2.model

enum class QuesStoreType(val type: Int) {
    STORE_TYPE_UNKNOWN(0),                  //未定义类型 兼容老版本逻辑使用
    STORE_TYPE_TRUE(1),                     //按考试类型存
    STORE_TYPE_MOCK(2),                     //按模考类型存
    STORE_TYPE_PREDICT(3),                  //按押题类型存
    STORE_TYPE_SIMULATION(4),               //按模拟类型存
    STORE_TYPE_KNOW(5),                     //按考点类型存
    STORE_TYPE_MINE_WRONG(6),               //按错题本存
    STORE_TYPE_MINE_COLLECT(7),             //按收藏本存
    STORE_TYPE_SEARCH(8),                   //按找题类型存(文字)
    STORE_TYPE_COURSE_PRACTICE(9),          //按系统练习类型存
    STORE_TYPE_DAILY_PRACTICE(10),          //按每日一练类型存
    STORE_TYPE_CLOCK_TRAIN(11),             //按定时训练类型存
    STORE_TYPE_PREDICT_SCORE(12),           //按80分预测卷

    STORE_TYPE_RANDOM_PRACTICE(13),         //按随机练习类型存

    STORE_TYPE_RECOMMEND_TRAIN(16),          //推荐训练
    STORE_TYPE_INTENSIVE_TRAIN(17),          //考点突破（章节/年份-专项）
    STORE_TYPE_RECOMMEND_TRAIN_HOMEWORK(18), //推荐训练-作业
    STORE_TYPE_STUDY_DEGREE_EXAM(19),        //学历测试
    STORE_TYPE_SEARCH_PRACTICE(20),          //按找题类型存(练习)
    STORE_TYPE_SCAN_EXAM(21),          //按扫码练习类型存
    STORE_TYPE_SSA_PRACTICE(22),        // 单科专项练习（818、818理论）
    STORE_TYPE_TAKE_PHOTO_PG(24),           //拍照搜题过来的解析
    STORE_TYPE_AI_ANSWER(25),               //智能批改过来的解析
    STORE_TYPE_AI_ST_TEST_EXAM(26),           //智能批改，联考试卷解析
    STORE_TYPE_AI_ST_QUES(27),           //智能批改，单题解析（零散）

    STORE_TYPE_GK_328_RANDOM_PRACTICE(30), //初级 概率高频
    ;

    companion object {
        fun fromInt(type: Int): QuesStoreType {
            // Searches values() one by one. Any code with no match, such as 14 or a negative
            // number, returns STORE_TYPE_UNKNOWN, so the result is never null and nothing is
            // thrown.
            return values().find { it.type == type } ?: STORE_TYPE_UNKNOWN
        }
    }
}
