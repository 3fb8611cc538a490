/*
 * Decides whether a URL's host should bypass HTTP DNS by matching its parsed host against a fixed
 * list; any parse exception is logged and treated as not excluded.
 */
package com.elrelio.logic.sys.dns

import android.net.Uri

import com.elrelio.logic.sys.utils.printErrorLog

object HttpDnsExclude {
    // Hosts that skip HTTP DNS resolution
    val excludeDomainArray = arrayOf("youzanyun.com", "yzcdn.cn", "youzan.com", "file.appvendor.example", "file.qa.appvendor.example", "fileqa.appvendor.example" ,"media-bucket.storage.example", "f1.appvendor.example")
    fun isExcludeDomain(url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            for (s in excludeDomainArray) {
                // Substring match, so subdomains such as img.yzcdn.cn also match; a null host
                // never matches.
                if (uri.host?.contains(s) == true) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
           printErrorLog(e)
        }
        return false
    }
}
