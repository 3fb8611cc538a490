/*
 * Runtime-visible function annotation with a name and target, marked deprecated.
 */
package com.elrelio.logic.sys.base

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@Deprecated(message = "过期,已经无效")
annotation class ViewSourceMethodAnnotation(
    val name: String,
    val target: String
)
