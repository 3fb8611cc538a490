/*
 * Every part's endpoints of the API stand-in: one line per part (see /work/tools/notes/apistub.md).
 */
package com.elrelio.apistub

val ALL_ROUTES: List<Routes> = listOf(
    StartRoutes,
    SysRoutes,
    CourseRoutes,
    QuestionRoutes,
    MediaRoutes,
    AiRoutes,
    CosRoutes,
    MineRoutes,
    StudyRoutes,
)
