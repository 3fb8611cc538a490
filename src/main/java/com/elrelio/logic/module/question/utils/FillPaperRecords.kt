/*
 * Copies saved progress onto papers: all paper ids go into one cMbaDao query, and each paper gets
 * a PaperRecord built from its first matching record.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperRecord
import com.elrelio.service_lib.api.bean.PaperSection

internal fun fillPaperRecords(
    paperSectionList: List<PaperSection>
) {
    val paperIds = mutableListOf<Int>()
    paperSectionList.forEach {
        it.paperList.forEach { p ->
            paperIds.add(p.id)
        }
    }
    val records = cMbaDao.queryPaperRecordForListByIds(paperIds).toMutableList()
    // With no records, every paper keeps its current paperRecord.
    if (records.isEmpty()) {
        return
    }
    paperSectionList.forEach {
        it.paperList.forEach { p ->
            for (i in 0 until records.size) {
                val r = records[i]
                if (p.id == r.paperId) {
                    p.paperRecord = PaperRecord(
                        r.totalCount,
                        r.answerCount,
                        r.quesIndex,
                        r.useTime
                    )
                    //记录找到后，从数组中删除，避免无效遍历
                    records.removeAt(i)
                    // Break right after removeAt so the shifted list is never indexed again; for
                    // example, ids [3,5] with records [5,3] leave [5] for paper 5.
                    break
                }
            }
        }
    }
}
