/*
 * The values stored in AITargetSchool.targetSchoolType.
 */
package com.elrelio.logic.module.ai.mdoel

object AITargetSchoolType {
    const val AI_TARGET_SCHOOL_MYSELF = 1
    const val AI_TARGET_SCHOOL_MATCHED = 2
}
