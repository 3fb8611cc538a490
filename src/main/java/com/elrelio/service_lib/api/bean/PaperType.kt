/*
 * String codes for paper categories; each trailing comment names its category.
 */
package com.elrelio.service_lib.api.bean

object PaperType {
    const val MOKAO = "2"//模考
    const val YATI = "3"//压题
    const val SUIJILIANXI = "5"//随机练习
    const val MONILIANXI = "4"//模拟练习
    const val LINIANZHENTI = "1"//历年真题
}
