/*
 * Names the three connection states with the int codes that NetConnectManager compares against
 * NetworkInfo.type; convert maps 0 to Mobile, 1 to Wifi and any other code to None.
 */
package com.elrelio.logic.sys.network

sealed class ConnectType(val value: Int, val name: String) {
    /**移动网络**/
    object Mobile : ConnectType(0, "mobile")

    /**wifi**/
    object Wifi : ConnectType(1, "wifi")

    /**无网络**/
    object None : ConnectType(-1, "none")

    companion object {
        fun convert(value: Int): ConnectType {
            return when (value) {
                Mobile.value -> Mobile
                Wifi.value -> Wifi
                else -> None
            }

        }
    }
}
