// Stand-in for the Tencent COS upload SDK (not served): the storage server can't be reached, so every transfer
// fails through its listeners with a client (network) exception (see notes/stubs-sdk.md).
package com.tencent.qcloud.core.auth;

/** Temporary credentials: secret id and key, session token and expiry time. */
public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.expiredTime = expiredTime;
    }

    /** Valid until the expiry time; a time below 10^11 is read as seconds, a larger one as milliseconds. */
    @Override
    public boolean isValid() {
        long expiryMs = expiredTime < 100_000_000_000L ? expiredTime * 1000 : expiredTime;
        return System.currentTimeMillis() < expiryMs;
    }
}
