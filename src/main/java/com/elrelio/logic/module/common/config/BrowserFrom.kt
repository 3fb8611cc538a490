/*
 * String constants naming where a browser screen was opened from.
 */
package com.elrelio.logic.module.common.config

object BrowserFrom {
    const val FORM_NEWS_LIST = "newsList"
    const val FORM_BOOK_STORE = "bookStore"
    const val FORM_NEWS_AD = "newsAD"
}
