/*
 * Synchronous main-process task at level 0 that builds an HTTP DNS config from MbaBuildConfig
 * credentials and a fixed resolver IP, then initializes the shared MSDKDnsResolver.
 */
package com.elrelio.logic.main

import android.app.Application

import com.elrelio.logic.config.MbaBuildConfig
import com.tencent.msdk.dns.DnsConfig
import com.tencent.msdk.dns.MSDKDnsResolver

class HttpDnsInitTask : SyncInitTask() {
    
    override fun onlyMainProcess() = true
    
    override fun level() = 0
    
    override fun init(application: Application) {
        val config = DnsConfig.Builder()
                .dnsId(MbaBuildConfig.dnsId())
                .appId(MbaBuildConfig.dnsAppKey())
                .dnsKey(MbaBuildConfig.dnsKey())
                .dnsIp("119.29.29.99")
                .logLevel(2)
                .desHttp()
                .build()
        
        MSDKDnsResolver.getInstance().init(application, config)
        // Called after init, on the same singleton instance the config was applied to.
        MSDKDnsResolver.getInstance().WGSetDnsOpenId("NULL")
    }
}
