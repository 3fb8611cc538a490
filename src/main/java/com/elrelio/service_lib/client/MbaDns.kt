/*
 * Resolves host names for OkHttp through MSDKDnsResolver and falls back to the system resolver
 * when that yields no usable address.
 */
package com.elrelio.service_lib.client

import com.elneren.common.util.logD
import com.elneren.common.util.logE
import com.tencent.msdk.dns.MSDKDnsResolver
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import okhttp3.Dns

class MbaDns : Dns {
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // Any failure, including one from the system fallback, surfaces as UnknownHostException,
        // the type OkHttp expects from a lookup.
        try {
            if (hostname.isEmpty()) return emptyList()
            val ipAddr = MSDKDnsResolver.getInstance().getAddrByName(hostname)
            val ipArr = ipAddr.split(";".toRegex()).toTypedArray()
            if (ipArr.isEmpty()) return emptyList()
            val realIPs = ArrayList<InetAddress>(ipArr.size)
            for (ip in ipArr) {
                if ("0" != ip) {
                    try {
                        realIPs.add(InetAddress.getByName(ip))
                    } catch (e: UnknownHostException) {
                        logE(false, "resolve dns err: ${e.message}")
                    }
                }
            }
            logD("net address $realIPs")
            // An empty list here means every entry was "0" or failed to parse, so the system
            // resolver is tried.
            return if (realIPs.isEmpty()) {
                Dns.SYSTEM.lookup(hostname)
            } else {
                realIPs
            }
        } catch (e: Exception) {
            // avoid any exception
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname")
        }
    }
}
