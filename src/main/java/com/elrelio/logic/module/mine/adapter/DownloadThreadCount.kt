/*
 * Pairs an option's display label with the download thread count it selects.
 */
package com.elrelio.logic.module.mine.adapter

data class DownloadThreadCount(val name: String, val count: Int)
