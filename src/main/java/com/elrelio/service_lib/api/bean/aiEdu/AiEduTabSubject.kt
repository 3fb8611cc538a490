/*
 * Enumerates the AI education tab types, each given a Chinese label.
 */
package com.elrelio.service_lib.api.bean.aiEdu

/**
 * ai教育tab类型
 */
enum class AiEduTabSubject(name: String) {
    /**
     * 跟学团逻辑
     */
    GXT_LOGIC("跟学团逻辑"),

    /**
     * 跟学团数学
     */
    GXT_MATH("跟学团数学"),

    /**
     * 跟学团
     */
    LOGIC("跟学团"),
    /**
     * Same label as LOGIC.
     */
    MATH("跟学团")
}
