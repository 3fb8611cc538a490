/*
 * Wraps a list of News together with the current, size and total integers.
 */
package com.elrelio.service_lib.api.bean

data class NewsResp(val current: Int, val list: List<News>, val size: Int, val total: Int)
