package com.elrelio.common.res.constant

/**
 * 申论相关事件
 */
class CloseQuesPhotoRecognition(val subject:Int,val quesId: Int, val path: Map<Int, String>)
