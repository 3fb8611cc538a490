// Stand-in for Tencent HTTPDNS (not served): the HTTP DNS server can't be reached (and no fixed resolver IP
// is ever called), so every lookup answers "0;0", the no-result form, and callers fall back to the system resolver.
package com.tencent.msdk.dns;

public class DnsConfig {
    public final String dnsId;
    public final String appId;
    public final String dnsKey;
    public final String dnsIp;
    public final int logLevel;
    public final boolean desHttp;

    private DnsConfig(Builder b) {
        dnsId = b.dnsId;
        appId = b.appId;
        dnsKey = b.dnsKey;
        dnsIp = b.dnsIp;
        logLevel = b.logLevel;
        desHttp = b.desHttp;
    }

    public static class Builder {
        private String dnsId;
        private String appId;
        private String dnsKey;
        private String dnsIp;
        private int logLevel;
        private boolean desHttp;

        public Builder dnsId(String id) {
            dnsId = id;
            return this;
        }

        public Builder appId(String id) {
            appId = id;
            return this;
        }

        public Builder dnsKey(String key) {
            dnsKey = key;
            return this;
        }

        public Builder dnsIp(String ip) {
            dnsIp = ip;
            return this;
        }

        public Builder logLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder desHttp() {
            desHttp = true;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
