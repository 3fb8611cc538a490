// Stand-in for Tencent HTTPDNS (not served): the HTTP DNS server can't be reached (and no fixed resolver IP
// is ever called), so every lookup answers "0;0", the no-result form, and callers fall back to the system resolver.
package com.tencent.msdk.dns;

import android.content.Context;

public class MSDKDnsResolver {
    /** "ipv4;ipv6" with "0" for no address. */
    public static final String NO_RESULT = "0;0";
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();
    private DnsConfig config;
    private String openId;

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DnsConfig config) {
        this.config = config;
    }

    public boolean WGSetDnsOpenId(String openId) {
        this.openId = openId;
        return true;
    }

    public String getAddrByName(String domain) {
        return NO_RESULT;
    }
}
