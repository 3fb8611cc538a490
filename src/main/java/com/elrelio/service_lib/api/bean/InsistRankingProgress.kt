/*
 * The outer class pairs a UserBean for self with a ListBean whose list also holds UserBean values,
 * so both share one row shape.
 */
package com.elrelio.service_lib.api.bean

data class InsistRankingProgress(

    val self: UserBean,

    val list: ListBean,

    val topLimit: Int,
) {
    data class UserBean(

        val rank: Int,

        val avatar: String,

        val userNum: String,

        val taskNumFinish: Int,

        val taskNumAll: Int,
    )

    data class ListBean(

        val current: Int,

        val total: Int,

        val size: Int,

        val list: List<UserBean>,
    )
}
