/*
 * Assigns each project type the integer compared with a stored majorFlag.
 */
package com.elrelio.logic.sys

/**
 * 项目类型标识
 */
enum class ProjectType(val value: Int) {
    Mba(1),
    MPcc(2),
    GlobalMab(8),  // 全球MBA
    GK(32),
}
