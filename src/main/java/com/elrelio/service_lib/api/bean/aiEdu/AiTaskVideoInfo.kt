package com.elrelio.service_lib.api.bean.aiEdu

//视频环节
data class AiTaskVideoInfo(
    val course: AiTaskVideo,// course object 课程
    val guide: String,//	guide string 引导语
    val name: String,//	name string 课程名
    val showGuide: Boolean,//	showGuide boolean 是否展示引导语
    val subtitle: String,//	subtitle string 副标题
    var gateTaskId: String,
    val dialog: AiTaskVideoDialog?,//	dialog object 视频弹窗信息
    val isFinish: Boolean, // 标记完成
)
