/*
 * Lists question kinds by numeric id. Ids 1 to 9 match the list above, 11 and 12 follow, and id 10
 * has no constant.
 */
package com.elrelio.logic.module.question_v2.model

/*
1 选择题
2 完形填空
3 阅读A
4 阅读B
5 汉译英
6 书面表达
7 应用文
8 材料分析题
9 论证有效性分析
 */
enum class QuesType(val id: Int) {
    SELECTION(1),
    CLOZE(2),
    READING_A(3),
    READING_B(4),
    TRANSLATE(5),
    WRITING_S(6),
    WRITING_B(7),
    ANALYSIS(8),
    ARGUMENTATION(9),
    INTERVIEW(11),
    LOGIC_REASON(12)
}
