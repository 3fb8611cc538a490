/*
 * Thrown with a fixed message asking the user to switch project type and retry.
 */
package com.misalix.router.exception

class ProjectException : Exception("请切换项目类型后重试")
