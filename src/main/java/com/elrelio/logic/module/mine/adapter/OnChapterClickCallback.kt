/*
 * Callback invoked with the SectionModel whose chapter row was tapped.
 */
package com.elrelio.logic.module.mine.adapter

import com.elrelio.logic.database_lib.SectionModel

interface OnChapterClickCallback {
    fun onChapterClick(section: SectionModel)
}
