/*
 * Wraps one set of temporary session credentials, given at construction, in a lifecycle provider
 * that the COS SDK uses to sign requests.
 */
package com.elrelio.logic.sys.uploader

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

class MyCredentialProvider(
    private val tmpSecretId: String,
    private val tmpSecretKey: String,
    private val sessionToken: String,
    private val expiredTime: Long
) :
    BasicLifecycleCredentialProvider() {
    /**
     * Returns the same constructor values on every call, so nothing here refreshes expired
     * credentials.
     */
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        return SessionQCloudCredentials(tmpSecretId, tmpSecretKey,
            sessionToken, expiredTime)
    }
}
