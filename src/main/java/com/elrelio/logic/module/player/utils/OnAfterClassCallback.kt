/*
 * Declares one callback that passes a tapped SectionHomeWork to its implementer.
 */
package com.elrelio.logic.module.player.utils

import com.elrelio.service_lib.api.bean.SectionHomeWork

interface OnAfterClassCallback {

    /**
     * 点击了作业
     */
    fun onClickAfterClass(homework: SectionHomeWork)
}
