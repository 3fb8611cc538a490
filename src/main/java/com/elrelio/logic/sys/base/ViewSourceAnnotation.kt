/*
 * Runtime-visible class annotation carrying a name, readable by reflection.
 */
package com.elrelio.logic.sys.base

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewSourceAnnotation(
    val name: String
)
