package com.elrelio.service_lib.api.bean

/**
 * Every field has a default, so Profile() builds an empty instance; the var fields such as token,
 * mobile and isRemind can be updated in place, while the rest are fixed at construction.
 */
data class Profile(
    var bindQQ: Int = 0,
    var bindWeixin: Int = 0,
    val imIdentify: String = "",
    val imToken: String = "",
    val isRegister: Int = 0,
    val loginWay: Int = 0,
    var mobile: String = "",
    var profile: ProfileX = ProfileX(),
    val tipMessage: String = "",
    var token: String = "",
    val userEnable: Int = 0,
    val userid: Int = 0,  //当前登录的用户ID
    val username: String = "",
    val yzInfo: YzInfo = YzInfo(),
    val plusUser: PlusUser = PlusUser(),
    val statis: Statis = Statis(),//订单状态数量
    val registerTime: String = "",
    var isRemind: Boolean = false,//是否提醒过强制设置用户名

) {
    /**
     * Recomputed from isRegister on each read: only the value 1 gives true, so the default 0 or
     * any other number, such as 2, gives false.
     */
    val hasRegister: Boolean
        get() = isRegister == 1
}
