/*
 * Records one overall refresh timestamp and one timestamp per Int item id.
 */
package com.elrelio.logic.sys

import java.util.HashMap

data class KeepLearnMark(
    var lastRefreshTs: Long,
    var itemRefreshTsMap: HashMap<Int, Long>,
)
