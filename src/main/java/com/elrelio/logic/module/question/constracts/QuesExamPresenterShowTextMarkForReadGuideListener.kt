/*
 * Layer listener that finishes its queue task when the read guide layer is dismissed; showing the
 * layer does nothing.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.TaskQueen
import per.goweii.anylayer.Layer

class QuesExamPresenterShowTextMarkForReadGuideListener(
    private val task: TaskQueen.Task
) :
    Layer.OnVisibleChangeListener {
    override fun onShow(layer: Layer) {

    }

    override fun onDismiss(layer: Layer) {

        task.finish()
    }
}
