package com.elrelio.service_lib.api.bean

/**
 * 我的错题 list
 * */
data class MineWrongResp(
    val current: Int,
    val list: List<MineWrong>,
    val size: Int,
    val total: Int,
    val totalShow: Int,
)
