package com.elrelio.service_lib.api.bean.aiEdu

//视频弹窗信息
data class AiTaskVideoDialog(
    val dialogType: Int? = 0,//	dialogType number 1客位上视频2客位下视频3学生
    val guide: String? = "",//	guide string 引导语
    val teacherHead: String? = "",//	teacherHead string 老师头像
    val teacherName: String? = ""//	teacherName string 老师姓名
)
