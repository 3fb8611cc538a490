package com.elrelio.service_lib.api.bean

/**
 * 小节笔记内容
 */
data class SectionNote(
    var id: Int = 0,
    var sectionId: Int = 0,
    var image: String = "",
    var playPercent: Int = 0,
    var text: String = ""
)
