/*
 * Callback that receives the Section to prepare a player for.
 */
package com.elrelio.logic.module.study

import com.elrelio.service_lib.api.bean.Section

/**
 * 播放器切换事件监听
 */
interface OnPlanPlayerEventListener {
    fun preparePlayer(entity: Section)
}
