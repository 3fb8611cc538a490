/*
 * Callback contract through which a session's views tell their host about scrolling, expand
 * changes, output start and stop, shortcut sends, video switches, size changes and form edits;
 * every method is abstract, so implementers must handle all.
 */
package com.elrelio.logic.module.ai.mdoel

import android.view.View
import com.elrelio.service_lib.api.bean.SchoolFormItem

interface OnSessionChangeListener {

    /**
     * 页面需要滚动到底部
     */
    fun onNeedScrollToBottom()

    /**
     * 展开收起变化
     */
    fun onExpandChanged()

    /**
     * AI停止输出
     */
    fun onPrintStop()

    /**
     * AI开始输出
     */
    fun onPrintStart()

    /**
     * 发送快捷消息
     */
    fun onSendShortcutMsg(shortcutType: Int, shortcutTitle: String)

    /**
     * 切换当前播放的视频
     */
    fun onVideoSwitch(index: Int, view: View, model: AIVideoContent)

    fun onMarkDownSizeChanged(height: Int)

    /**
     * 编辑表格
     */
    fun onSchoolInfoFormEdit(form: SchoolFormItem)
}
