/*
 * InsistTaskSuper item summarizing exercises, with question counts and a mutable fold state.
 */
package com.elrelio.service_lib.api.bean

data class Exercises(
    val debugMsg: String,
    val exercisesName: String,
    val quesIds: String,
    val rightQuesCnt: Int,
    val sectionId: Int,
    val tipMessage: String,
    val totalQuesCnt: Int,
    override var fold: FoldState?
) : InsistTaskSuper {
    /**
     * Always 2, whatever the fields.
     */
    override fun getItemType(): Int {
        return 2
    }
}
