/*
 * Layer listener that finishes its queue task only once the guide layer is dismissed, so the task
 * stays open while the guide shows.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.TaskQueen
import per.goweii.anylayer.Layer

class QuesExamPresenterShowOptionExcludeGuideListener(
    private val task: TaskQueen.Task
) : Layer.OnVisibleChangeListener {
    override fun onShow(layer: Layer) {

    }

    override fun onDismiss(layer: Layer) {

        task.finish()
    }
}
