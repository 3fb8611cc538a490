/*
 * Handles the result of a paper record lookup. With a record, it gives block two actions: one
 * opens url with PaperRouteCallback, and the other clears the stored data and then reopens url.
 * With null, it runs down.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.router.MbaRouter
import kotlinx.coroutines.launch

/**
 * 查询到 PaperRecordModel 后的处理
 * - 有记录：交给 block，可直接跳转原卷，或删除记录后重新跳转
 * - 无记录：执行 down
 * */
class QueryPaperRecordsHandler(
    private val block: ((() -> Unit, () -> Unit) -> Unit),
    private val url: String,
    private val presenter: BasisChapterPresenter,
    private val paperId: Int,
    private val down: (() -> Unit),
) : Function1<PaperRecordModel?, Unit> {

    override fun invoke(record: PaperRecordModel?) {
        if (null != record) {
            // The first lambda opens the existing paper. The trailing lambda clears the record
            // first. block alone decides which one runs, if either.
            block(
                { MbaRouter.routerWithUrl(url, urlInterceptor = PaperRecordUrlMapper::invoke) }
            ) {
                // The deletions run in a coroutine on presenter's scope. The reroute is issued
                // only from the delete callback, so url is not opened straight away, and it is
                // opened without PaperRouteCallback.
                presenter.launch {
                    /** 删除主观题照片 */
                    PaperRecordUtils.deleteSubjectiveQuesPhoto {
                        record
                    }
                    /** 删除试卷记录和题目标记 */
                    PaperRecordUtils.deletePaperRecordAndQuesMarks(
                        paperId,
                        callback = {
                            /** 删除完成后重新跳转 */
                            MbaRouter.routerWithUrl(url)
                        })
                }
            }
        } else {
            /** 无记录时执行 down */
            down()
        }
    }
}
