/*
 * Holds a ranking result as immutable data: the caller's own entry, one page of other entries, and
 * a top limit.
 */
package com.elrelio.service_lib.api.bean

data class InsistRankingTime(
    val self : UserBean,
    val list : ListBean,
    val topLimit : Int,
){
    data class ListBean(
        val current : Int,
        val total : Int,
        val size : Int,
        val list : List<UserBean>
    )
    /**
     * One entry in the ranking, shared by self and the page list.
     */
    data class UserBean(
        val rank : Int,
        val avatar : String,
        val userNum : String,
        val timeLongName : String,
    )
}
