/*
 * Carries temporary secret id, key and session token, their expiry, and the bucket and path they
 * apply to.
 */
package com.elrelio.service_lib.api.bean

data class FileToken(
    val expiredTime: String,
    val federatedUser: String,
    val sessionToken: String,
    val tmpSecretId: String,
    val tmpSecretKey: String,
    val bucketName: String,//桶
    val path: String,//路径
)
