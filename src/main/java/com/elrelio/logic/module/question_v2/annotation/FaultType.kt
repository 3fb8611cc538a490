/*
 * Marker annotation kept only in source, applied to fault-type integers.
 */
package com.elrelio.logic.module.question_v2.annotation

@Retention(AnnotationRetention.SOURCE)
annotation class FaultType {
}
