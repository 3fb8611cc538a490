/*
 * Maps each assembly store kind to the integer type code it carries.
 */
package com.elrelio.logic.module.question.constracts

enum class AssemblyStoreType(val type: Int) {

    SEARCH(Integer.parseInt("8")),      // 搜题本
    COURSE(Integer.parseInt("9")),      // 课程本
    DAILY_PRACTICE(Integer.parseInt("10")), // 日常练习本
    CLOCK_TRAIN(Integer.parseInt("11")), // 定时训练本
    PREDICT_SCORE(Integer.parseInt("12"))  // 预测估分本
}
