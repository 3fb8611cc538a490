/*
 * Holds one banner record; every field is nullable so any may be absent, and all except appImg5490
 * can be reassigned.
 */
package com.elrelio.service_lib.api.bean

data class QuesBankBanner(
        var appImg: String?,
        var id: Int?,
        var name: String?,
        var relaId: Int?,
        var relaType: Int?,
        var relaUrl: String?,
        var relaUrlBefore5210: String?,
        var rolesVisible: String?,
        var sortFlag: Int?,
        var userClassify: String?,
        val appImg5490: String?
)
