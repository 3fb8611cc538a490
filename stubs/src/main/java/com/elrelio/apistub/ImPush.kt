/*
 * How the API stand-in hands a server push to the IM stand-in: a C2C custom message from a server
 * account (e.g. "aianswer") to the user's IM account. Only called as the consequence of a request
 * the app made (an AI question).
 */
package com.elrelio.apistub

object ImPush {
    fun deliver(fromUserId: String, to: Account, data: ByteArray) =
        com.tencent.imsdk.v2.ImStubServer.deliverC2CCustom(fromUserId, to.imIdentify, data)
}
