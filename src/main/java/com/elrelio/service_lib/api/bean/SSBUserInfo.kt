/*
 * Holds a user's target score, school, major classification, package and routing paths as mutable,
 * non-null fields, so every value must be supplied at construction.
 */
package com.elrelio.service_lib.api.bean

data class SSBUserInfo(
    /**
     * 选课目标分数
     */
    var aimScore: Int,

    var avatar: String,

    var masterClassify: Int,

    var masterClassifyName: String,

    var masterType: Int,

    var masterTypeName: String,

    var packageId: Int,

    var routerPath: String,

    var schoolId: Int,

    var schoolName: String,

    var tipMessage: String,

    var userid: Int,

    var zsdxName: String,

    //学校专业对应的跳转路由
    var schoolRouterPath: String
)
